/*
 * Stand-in for NetEase's pool library (com.netease.pool), which no registry serves: only the
 * members the driver calls.
 */
package com.netease.pool;

/**
 * The settings of an {@link AutoGCPool}: at most maxSize resources, and every gcInterval ms the
 * free ones idle longer than gcThreshold ms are disposed, keeping reserveSize of them.
 */
public class AutoGCPoolSetting<R extends Disposable, A> {
    Factory<R, A> factory;
    int maxSize;
    int reserveSize;
    long gcThreshold;
    long gcInterval;

    public AutoGCPoolSetting(Factory<R, A> factory, A arg, int maxSize, ReqSchedulePolicy policy,
            int reserveSize, long gcThreshold, long gcInterval) {
        this.factory = factory;
        this.maxSize = maxSize;
        this.reserveSize = reserveSize;
        this.gcThreshold = gcThreshold;
        this.gcInterval = gcInterval;
    }
}
