/*
 * Stand-in for NetEase's resource-tracking library (com.netease.resource), which no registry
 * serves: only the members the driver calls.
 */
package com.netease.resource;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the open resources of one kind, with the last operation of each.
 */
public class ResourceMgr<T> {
    final Map<ResourceRef<T>, String> open = new ConcurrentHashMap<ResourceRef<T>, String>();

    public ResourceMgr(String name) {
    }
}
