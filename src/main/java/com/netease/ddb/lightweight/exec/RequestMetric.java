/*
 * Holds an array of URL strings behind the Metric interface; both Metric operations, normalize and
 * sub, throw UnsupportedOperationException, so only getUrls is usable.
 */
package com.netease.ddb.lightweight.exec;

import com.netease.lb.Metric;

public class RequestMetric implements Metric {

	private String[] urls;

	public RequestMetric(String[] urls) {
		this.urls = urls;
	}

	@Override
	public double normalize() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Metric sub(Metric another) {
		throw new UnsupportedOperationException();
	}

	public String[] getUrls() {
		return urls;
	}
}
