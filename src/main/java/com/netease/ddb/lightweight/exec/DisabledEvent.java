/*
 * Base for a disabled server or path; subclasses probe recovery in testAvailability, and touch
 * records each repeated disable.
 */
package com.netease.ddb.lightweight.exec;

public abstract class DisabledEvent {
    protected long lastOccur;
    
    public abstract boolean testAvailability();
    
    public void touch() {
        // Wall-clock milliseconds of the latest disable or re-disable.
        lastOccur = System.currentTimeMillis();
    }

    public long getLastOccur() {
        return lastOccur;
    }
}
