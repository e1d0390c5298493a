/*
 * Metric over the URLs disabled on one server, used to steer requests away from servers where a
 * needed path is down.
 */
package com.netease.ddb.lightweight.exec;

import com.netease.lb.Metric;
import com.netease.lb.NumericMetric;

import java.util.HashSet;
import java.util.Set;

public class DisabledMetric implements Metric {
    Set<String> disabledUrls = new HashSet<String>();

    /**
     * With no disabled URLs the result is 1.0; otherwise 1/n, so 2 disabled URLs give 0.5.
     */
    public double normalize() {
        if (disabledUrls.size() == 0) {
            return 1.0;
        }
        return 1.0 / disabledUrls.size();
    }

    /**
     * Returns 0.0 if any URL of the request is disabled here, else 1.0; throws
     * IllegalArgumentException for any metric other than a RequestMetric.
     */
    public Metric sub(Metric another) {
        if (!(another instanceof RequestMetric)) {
            throw new IllegalArgumentException("Must be RequestMetric");
        }
        RequestMetric rm = (RequestMetric) another;
        for (String url : rm.getUrls()) {
            if (disabledUrls.contains(url)) {
                return new NumericMetric(0.0);
            }
        }
        return new NumericMetric(1.0);
    }

    public void addDisabledPath(String url) {
        disabledUrls.add(url);
    }

    public void removeDisabledPath(String url) {
        disabledUrls.remove(url);
    }
}
