/*
 * Stand-in for NetEase's pool library (com.netease.pool), which no registry serves: only the
 * members the driver calls.
 */
package com.netease.pool;

/**
 * Creates the resources of a pool.
 */
public interface Factory<R, A> {
    String getIdentifier();

    R createResource(A arg, Pool<?, ?> pool) throws Exception;
}
