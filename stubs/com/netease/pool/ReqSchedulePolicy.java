/*
 * Stand-in for NetEase's pool library (com.netease.pool), which no registry serves: only the
 * members the driver calls.
 */
package com.netease.pool;

public enum ReqSchedulePolicy {
    DEFAULT
}
