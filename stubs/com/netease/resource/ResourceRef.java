/*
 * Stand-in for NetEase's resource-tracking library (com.netease.resource), which no registry
 * serves: only the members the driver calls.
 */
package com.netease.resource;

/**
 * One open resource in its manager; it does not keep the resource from being collected.
 */
public class ResourceRef<T> {
    private ResourceMgr<T> mgr;

    public ResourceRef(ResourceRef<?> parent, T resource, ResourceMgr<T> mgr) {
        this.mgr = mgr;
        mgr.open.put(this, "");
    }

    public void setLastOpInfo(String info) {
        mgr.open.put(this, info);
    }

    /**
     * @param reason 1: closed by its user, 2: closed by finalization
     */
    public void close(int reason) {
        mgr.open.remove(this);
    }
}
