/*
 * SQLException for a server that reports it is shutting down; every instance carries errorCode
 * 99999, and DataSource.handleException disposes the connection and disables the server when it
 * meets one.
 */
package com.netease.ddb.lightweight.comm;

import java.sql.SQLException;

/**
 * Exception indicates the server is shutting down
 * 
 * 
 */
public class ShuttingDownException extends SQLException {
    private static final long   serialVersionUID = -1328525844386599696L;
    public  final static int    errorCode        =     99999;

    public ShuttingDownException(String reason, String SQLState) {
        super(reason, SQLState, errorCode);
    }
}
