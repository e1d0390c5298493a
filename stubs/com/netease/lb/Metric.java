/*
 * Stand-in for NetEase's load-balancer library (com.netease.lb), which no registry serves:
 * only the members the driver calls.
 */
package com.netease.lb;

/**
 * A measure of a server or of a request that the load balancer weighs servers by.
 */
public interface Metric {
    /**
     * @return the factor this metric puts on a server's share
     */
    double normalize();

    /**
     * @return what is left of this metric for the given request
     */
    Metric sub(Metric another);
}
