/*
 * Stand-in for NetEase's load-balancer library (com.netease.lb), which no registry serves:
 * only the members the driver calls.
 */
package com.netease.lb;

/**
 * Chooses one of its items by weight.
 */
public interface LoadBalancer<T> {
    /**
     * @param request the request's metric, or null
     * @return an enabled item, or null when none can take the request
     */
    T choose(Metric request);

    void setWeight(T item, double weight);

    void disable(T item);

    void enable(T item);

    void setPerfMetics(T item, Metric metric);

    void add(T item, boolean enabled);

    void remove(T item);
}
