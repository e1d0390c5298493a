/*
 * Stand-in for NetEase's load-balancer library (com.netease.lb), which no registry serves:
 * only the members the driver calls.
 */
package com.netease.lb;

public class NumericMetric implements Metric {
    private double value;

    public NumericMetric(double value) {
        this.value = value;
    }

    public double normalize() {
        return value;
    }

    public Metric sub(Metric another) {
        return new NumericMetric(value - another.normalize());
    }
}
