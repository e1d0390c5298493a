/*
 * Tunable limits of a data source: pool sizes, connection idle threshold, execution timeout and
 * retry count, each with a default that applies when the field keeps its initializer. DataSource
 * setters change these in place, and equals and hashCode compare all five fields, so a reload can
 * tell whether any value changed.
 */
package com.netease.ddb.lightweight.conf;

public class Variables {
    private int maxPoolSize = 512;
    private int reservedPoolSize = 0;
    /**
     * Default 2 * 60 * 1000 = 120000; DataSource passes it to each pool as the GC threshold.
     */
    private long connIdleThreshold = 2 * 60 * 1000;

    /**
     * Default 2 * 3600 * 1000 = 7200000, which still fits in an int.
     */
    private int execTimeout = 2 * 3600 * 1000;
    private int maxRetry = 3;

    public int getMaxRetry() {
        return maxRetry;
    }

    public int getMaxPoolSize() {
        return maxPoolSize;
    }

    public int getReservedPoolSize() {
        return reservedPoolSize;
    }

    public long getConnIdleThreshold() {
        return connIdleThreshold;
    }

    public int getExecTimeout() {
        return execTimeout;
    }

    public void setConnIdleThreshold(long connIdleThreshold) {
        this.connIdleThreshold = connIdleThreshold;
    }

    public void setExecTimeout(int execTimeout) {
        this.execTimeout = execTimeout;
    }

    public void setMaxPoolSize(int maxPoolSize) {
        this.maxPoolSize = maxPoolSize;
    }

    public void setMaxRetry(int maxRetry) {
        this.maxRetry = maxRetry;
    }

    public void setReservedPoolSize(int reservedPoolSize) {
        this.reservedPoolSize = reservedPoolSize;
    }

    /**
     * The long is folded into an int by xoring its high and low 32 bits before mixing with the int
     * fields.
     */
    @Override
    public int hashCode() {
        final int PRIME = 31;
        int result = 1;
        result = PRIME * result
                + (int) (connIdleThreshold ^ (connIdleThreshold >>> 32));
        result = PRIME * result + execTimeout;
        result = PRIME * result + maxPoolSize;
        result = PRIME * result + maxRetry;
        result = PRIME * result + reservedPoolSize;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        // Field-by-field comparison of all five values; a change in any one makes a reloaded
        // configuration unequal.
        final Variables other = (Variables) obj;
        if (connIdleThreshold != other.connIdleThreshold)
            return false;
        if (execTimeout != other.execTimeout)
            return false;
        if (maxPoolSize != other.maxPoolSize)
            return false;
        if (maxRetry != other.maxRetry)
            return false;
        if (reservedPoolSize != other.reservedPoolSize)
            return false;
        return true;
    }
}
