/*
 * Stand-in for NetEase's pool library (com.netease.pool), which no registry serves: only the
 * members the driver calls.
 */
package com.netease.pool;

/**
 * A pool of resources: a resource is taken with get, and comes back with release, or leaves the
 * pool with remove once it is disposed.
 */
public interface Pool<R, A> {
    /**
     * @param timeoutMillis how long to wait for a resource when the pool is full
     * @param block ignored: a full pool always waits up to the timeout
     * @throws java.util.concurrent.TimeoutException when no resource came back in time
     * @throws Exception what the factory threw when it created a resource
     */
    R get(long timeoutMillis, boolean block, A arg, ReqPriority priority) throws Exception;

    /**
     * Gives a resource back for reuse.
     */
    void release(Object resource);

    /**
     * Frees the place of a disposed resource.
     */
    void remove(Object resource);
}
