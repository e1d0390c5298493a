/*
 * Stand-in for NetEase's resource-tracking library (com.netease.resource), which no registry
 * serves: only the members the driver calls.
 */
package com.netease.resource;

/**
 * A resource that a {@link ResourceMgr} keeps track of while it is open.
 */
public interface Resource {
    /**
     * Closes the resource that its user left open.
     */
    void closeHangingResource();

    String getExtraInfo();
}
