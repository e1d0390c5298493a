/*
 * Stand-in for NetEase's load-balancer library (com.netease.lb), which no registry serves:
 * only the members the driver calls.
 */
package com.netease.lb;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

/**
 * Picks among the enabled items at random, each with the share of its weight, times its metric's
 * normalize() and, for a request metric, times what its metric leaves of the request.
 */
public class DefaultLoadBalancer<T> implements LoadBalancer<T> {
    private static class Item {
        double weight = 1.0;
        boolean enabled = true;
        Metric metric;
    }

    private Map<T, Item> items = new LinkedHashMap<T, Item>();
    private Random random = new Random();

    public DefaultLoadBalancer(String name, Vector<T> items) {
        for (T item : items) {
            this.items.put(item, new Item());
        }
    }

    public synchronized T choose(Metric request) {
        Map<T, Double> shares = new LinkedHashMap<T, Double>();
        double total = 0;
        for (Map.Entry<T, Item> e : items.entrySet()) {
            Item item = e.getValue();
            if (!item.enabled) {
                continue;
            }
            double share = item.weight;
            if (item.metric != null) {
                share *= item.metric.normalize();
                if (request != null) {
                    share *= item.metric.sub(request).normalize();
                }
            }
            if (share > 0) {
                shares.put(e.getKey(), share);
                total += share;
            }
        }
        double point = random.nextDouble() * total;
        T chosen = null;
        for (Map.Entry<T, Double> e : shares.entrySet()) {
            chosen = e.getKey();
            point -= e.getValue();
            if (point < 0) {
                break;
            }
        }
        return chosen;
    }

    public synchronized void setWeight(T item, double weight) {
        items.get(item).weight = weight;
    }

    public synchronized void disable(T item) {
        items.get(item).enabled = false;
    }

    public synchronized void enable(T item) {
        items.get(item).enabled = true;
    }

    public synchronized void setPerfMetics(T item, Metric metric) {
        items.get(item).metric = metric;
    }

    public synchronized void add(T item, boolean enabled) {
        Item added = new Item();
        added.enabled = enabled;
        items.put(item, added);
    }

    public synchronized void remove(T item) {
        items.remove(item);
    }
}
