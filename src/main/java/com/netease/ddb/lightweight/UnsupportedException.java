package com.netease.ddb.lightweight;

import java.sql.SQLFeatureNotSupportedException;

/**
 * Thrown by every JDBC member that the lightweight driver does not support.
 */
public class UnsupportedException extends SQLFeatureNotSupportedException {
    private static final long serialVersionUID = 1L;

    public UnsupportedException() {
        super("Unsupported operation");
    }
}
