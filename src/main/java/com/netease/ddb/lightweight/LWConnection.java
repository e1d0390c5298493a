/*
 * Implements a JDBC connection that runs statements over server connections obtained from a
 * DataSource. executeQuery and executeUpdate hand a statement to execute, which retries when
 * handleException allows and calls doExecute to fetch a server connection and send the Protocol
 * query or update. With auto-commit on, each statement takes a server connection and gives it back
 * afterwards. With auto-commit off, the first statement sends a begin, and the same server
 * connection stays pinned in connResource until commit or rollback releases it. Closing by the
 * user, by finalization or through closeHangingResource rolls back an open transaction and drops
 * all references.
 */
package com.netease.ddb.lightweight;

import com.netease.backend.db.common.utils.CryptUtils;
import com.netease.ddb.lightweight.comm.Auth;
import com.netease.ddb.lightweight.comm.IdAllocationResult;
import com.netease.ddb.lightweight.comm.Protocol;
import com.netease.ddb.lightweight.comm.ProtocolException;
import com.netease.ddb.lightweight.comm.QueryResult;
import com.netease.ddb.lightweight.comm.Result;
import com.netease.ddb.lightweight.comm.UpdateResult;
import com.netease.ddb.lightweight.exec.ConnResource;
import com.netease.ddb.lightweight.exec.DataSource;
import com.netease.ddb.lightweight.exec.ServerConn;
import com.netease.resource.Resource;
import com.netease.resource.ResourceMgr;
import com.netease.resource.ResourceRef;

import java.io.IOException;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeoutException;

import org.apache.log4j.Logger;

/**
 * LWConnection, implementation of java.sql.Connection
 * 
 * @see java.sql.Connection
 */
public class LWConnection implements Connection, Resource {
    public static Logger logger = Logger.getLogger(LWConnection.class);
    private DataSource dataSource;
    private Auth auth;
    /**
     * When false, statements run inside an explicit transaction that doExecute begins lazily on
     * the first statement.
     */
    private boolean autoCommit = true;
    private boolean closed = false;
    /**
     * Registration of this connection with connMgr; close and finalize close it with a reason
     * code, and realClose sets it to null.
     */
    private ResourceRef<LWConnection> resource;
    /**
     * One manager shared by every connection of this class, each registering through its own
     * ResourceRef.
     */
    private static ResourceMgr<LWConnection> connMgr = new ResourceMgr<LWConnection>("Connection");
    
    /**
     * Server connection currently held: null between statements in auto-commit mode, and kept
     * across statements while transactionBegin is true.
     */
    private ConnResource connResource;
    
    // warning, may be null
    private SQLWarning warning;
    
    /**
     * True from a successful begin until commit or rollback finishes; while it is set, execute
     * neither releases connResource nor retries a failed statement.
     */
    private boolean transactionBegin;
    /**
     * True from begin until the first statement of the transaction returns; a failure while it is
     * still true makes execute roll back, so the statement can be retried in a fresh transaction.
     */
    private boolean transactionTrivial;

    /**
     * Without a key, auth stays null, the chkdupkey and timeout properties are never read, and
     * only the ResourceRef is created.
     */
    LWConnection(DataSource dataSource, String user, String password, Properties info) throws SQLException {
        this.dataSource = dataSource;

        // Authentication is only built when the data source has a key.
        if (dataSource.getKey() != null) {
            byte[] encryptUser;
            byte[] encryptPassword;
            try {
                // Both values are encrypted with the same data source key from the strings'
                // default-charset bytes; any failure, including a NullPointerException from a null
                // user or password, becomes an SQLException carrying only its message.
                encryptUser = CryptUtils.encrypt(user.getBytes(), dataSource.getKey());
                encryptPassword = CryptUtils.encrypt(password.getBytes(), dataSource.getKey());
            } catch(Exception ex) {
                throw new SQLException(ex.getMessage());
            }
            auth = new Auth(user, encryptUser, encryptPassword, false);

        	if (info.getProperty("chkdupkey") != null) {
                try {
                    // parseBoolean treats any text other than true, in any case, as false.
                    boolean chkDupKey = Boolean.parseBoolean(info.getProperty("chkdupkey"));
                    auth.setChkDupKey(chkDupKey);
                } catch (NumberFormatException ex) {
                    throw new SQLException("Value of chkdupkey must be true or false.");
                }
            }
        	if (info.getProperty("timeout") != null) {
        		try {
        			int timeout = Integer.parseInt(info.getProperty("timeout"));
        			// The SQLException for a negative value is thrown inside the try and passes
        			// straight out, since only NumberFormatException is caught; text such as 30s
        			// fails parseInt and gets the integer message instead.
        			if (timeout < 0) {
        			    throw new SQLException("Value of timeout must be non-negative number.");
        			}
        			auth.setTimeout(timeout);
        		} catch (NumberFormatException ex) {
        			throw new SQLException("Value of timeout must be integer.");
        		}
        	}
        }
        // Created after every check, so a constructor that throws creates no ResourceRef.
        resource = new ResourceRef<LWConnection>(null, this, connMgr);
    }

    /**
     * @see Connection#clearWarnings()
     */
    @Override
	public void clearWarnings() throws SQLException {
        warning = null;
    }

    /**
     * @see Connection#close()
     */
    @Override
	public void close() throws SQLException {
    	// The closed check must come first: realClose has already set resource to null, so a
    	// second close would otherwise fail on resource.close.
    	if (closed) {
            return;
        }
        
        // 1: closed by the user
        resource.close(1);
        realClose();
    }
    
    @Override
    protected void finalize() throws Throwable {
        // Skips connections closed earlier, whose resource field is already null.
        if (closed) {
            return;
        }

        // 2: closed by finalization
        resource.close(2);
        realClose();
    }
    
    private void realClose() throws SQLException {
        // Rollback runs before closed is set, because rollback calls checkValid, which would throw
        // once closed is true; rollback itself returns at once when no transaction is open.
        if (!autoCommit) {
            rollback();
        }
        // After this, checkValid rejects commit, rollback and setAutoCommit, and the dropped
        // references make the connection unusable.
        closed = true;
        auth=null;
        this.connResource = null;
        this.dataSource = null;
        this.resource = null;
        this.warning = null;
    }

    /**
     * @see Connection#commit()
     */
    @Override
	public void commit() throws SQLException {
    	checkValid();
        if (autoCommit) {
            throw new SQLException("Not in transaction");
        }
        
        if (!transactionBegin) {
            // Nothing to commit.
            return;
        }
        
        try {
            // The commit goes over the server connection pinned since begin.
            Protocol.commit((ServerConn)this.connResource.get());
        } catch(Exception ex) {
            logger.error("SQLException: ", ex.fillInStackTrace());
            // On failure the exception goes to handleException and is rethrown as an SQLException,
            // leaving transactionBegin true and connResource still held.
            dataSource.handleException(this.connResource, ex, null);
            if (ex instanceof SQLException) {
            	throw (SQLException)ex;
            } else {
            	ex.printStackTrace();
            	throw new SQLException(ex.getMessage());
            }
        }
        // After a successful commit the pinned server connection is released only if still valid
        // but dropped either way, so the next statement fetches a new one and begins again.
        transactionBegin = false;
        if (this.connResource.isValid()) {
            this.connResource.release();
        }
        this.connResource = null;
    }

    /**
     * @see Connection#createStatement()
     */
    @Override
	public Statement createStatement() throws SQLException {
        return new LWStatement(this);
    }

    /**
     * @see Connection#createStatement(int, int)
     */
    @Override
	public Statement createStatement(int type, int concurrency) throws SQLException {
    	// ignore type and concurrency
        return createStatement();
    }

    /**
     * @see Connection#createStatement(int, int, int)
     */
    @Override
	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * @see Connection#getAutoCommit()
     */
    @Override
	public boolean getAutoCommit() throws SQLException {
        return this.autoCommit;
    }

    /**
     * @see Connection#getCatalog()
     */
    @Override
	public String getCatalog() throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * @see Connection#getHoldability()
     */
    @Override
	public int getHoldability() throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * @see Connection#getMetaData()
     */
    @Override
	public DatabaseMetaData getMetaData() throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * @see Connection#getTransactionIsolation()
     */
    @Override
	public int getTransactionIsolation() throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * @see Connection#getTypeMap()
     * Type maps are not supported.
     */
    @Override
	public Map<String, Class<?>> getTypeMap() throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * @see Connection#getWarnings()
     */
    @Override
	public SQLWarning getWarnings() throws SQLException {
        // Holds only the warning from the most recent statement, because doExecute replaces the
        // field rather than chaining onto it.
        return this.warning;
    }

    /**
     * @see Connection#isClosed()
     */
    @Override
	public boolean isClosed() throws SQLException {
        return this.closed;
    }

    /**
     * @see Connection#isReadOnly()
     */
   @Override
	public boolean isReadOnly() throws SQLException {
        // All operations allowed, so no read only.
        return false;
    }

    /**
     * @see Connection#nativeSQL(String)
     */
    @Override
	public String nativeSQL(String sql) throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * @see Connection#prepareCall(String)
     */
    @Override
	public CallableStatement prepareCall(String sql) throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * @see Connection#prepareCall(String, int, int)
     */
    @Override
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * @see Connection#prepareCall(String, int, int, int)
     */
    @Override
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * @see Connection#prepareStatement(String)
     */
    @Override
	public PreparedStatement prepareStatement(String sql) throws SQLException {
        return new LWPreparedStatement(sql, this);
    }

    /**
     * @see Connection#prepareStatement(String, int)
     */
    @Override
	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * @see Connection#prepareStatement(String, int[])
     */
    @Override
	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * @see Connection#prepareStatement(String, String[])
     */
    @Override
	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * @see Connection#prepareStatement(String, int, int)
     */
    @Override
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * @see Connection#prepareStatement(String, int, int, int)
     */
    @Override
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * @see Connection#releaseSavepoint(Savepoint)
     */
    @Override
	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * @see Connection#rollback()
     */
    @Override
	public void rollback() throws SQLException {
    	checkValid();
        if (autoCommit) {
            throw new SQLException("Not in transaction");
        }
        
        if (!transactionBegin) {
            // Nothing to roll back.
            return;
        }
        
        try {
            // Unlike commit, a failed rollback is logged and handed to handleException but not
            // rethrown, so the transaction state below is still cleared.
            Protocol.rollback((ServerConn)this.connResource.get());
        } catch(Exception e) {
            logger.error("SQLException: ", e.fillInStackTrace());
        	e.printStackTrace();
            dataSource.handleException(this.connResource, e, null);
        }
        transactionBegin = false;
        if (this.connResource.isValid()) {
            this.connResource.release();
        }
        this.connResource = null;
    }

    /**
     * @see Connection#rollback(Savepoint)
     */
    @Override
	public void rollback(Savepoint point) throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * @see Connection#setAutoCommit(boolean)
     */
    @Override
	public void setAutoCommit(boolean autoCommit) throws SQLException {
    	checkValid();

    	// Turning auto-commit on commits an open transaction first; turning it off sends nothing,
    	// since doExecute begins the transaction on the next statement.
    	if (autoCommit) {
            if (this.transactionBegin) {
                commit();
            }
        }
        // Assigned only after commit, because commit throws while autoCommit is already true.
        this.autoCommit = autoCommit;
    }

    /**
     * @see Connection#setCatalog(String)
     */
    @Override
    public void setCatalog(String catalog) throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * @see Connection#setHoldability(int)
     */
    @Override
	public void setHoldability(int holdability) throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * @see Connection#setReadOnly(boolean)
     */
    @Override
	public void setReadOnly(boolean readOnly) throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * @see Connection#setSavepoint()
     */
    @Override
	public Savepoint setSavepoint() throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * @see Connection#setSavepoint(String)
     */
    @Override
	public Savepoint setSavepoint(String name) throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * @see Connection#setTransactionIsolation(int)
     */
    @Override
	public void setTransactionIsolation(int level) throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * @see Connection#setTypeMap(Map)
     */
    @Override
	public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * @return the auth
     */
    public Auth getAuth() {
        // Null when the data source had no key at construction, and after the connection is
        // closed.
        return auth;
    }
    
    /**
     * Execute query statement. Indeed, this function call #execute to fullfill the execution.
     * 
     * @see #execute(LWStatement)
     * 
     * @param s statement to execute
     * @return query result. 
     * @throws SQLException
     */
    QueryResult executeQuery(LWStatement s) throws SQLException {
    	// The cast holds when s.getSqlType() is QUERY, the only case in which doExecute returns a
    	// QueryResult.
    	return (QueryResult)execute(s);
    }
    
    /**
     * Execute update statement. Indeed, this function call #execute to fullfill the execution.
     * 
     * @see #execute(LWStatement)
     * 
     * @param s statement to execute
     * @return update result.
     * @throws SQLException
     */
    UpdateResult executeUpdate(LWStatement s) throws SQLException {
        // Any statement whose type is not QUERY goes down the update path, which is what makes
        // this cast hold.
        return (UpdateResult)execute(s);
    }
    
    /**
     * Asks the server for a new id for the table, reusing the pinned transaction connection when
     * one is held and otherwise borrowing one just for this call.
     */
    public long allocateRecordId(String tableName) throws SQLException {
        int repeat = 0;
        while(true) {
            // repeat counts attempts: with maxRetry 3, failures on attempts 1 and 2 may retry, and
            // a failure on attempt 3 is thrown.
            repeat += 1;

    		// old records whether a connection was already held, so the finally block gives back
    		// only a connection borrowed here.
    		ConnResource old = this.connResource;
    		if (this.connResource == null) {
    			try {
    				this.connResource = dataSource.getServerConn(null, this);
    			} catch (TimeoutException e) {
    				logger.error("SQLException: ", e.fillInStackTrace());
    				throw new SQLException(e.getMessage());
    			}
    		}
    
    		IdAllocationResult id = null;
    		try {
    			id = Protocol.allocateRecordId((ServerConn)this.connResource.get(), tableName);
    		} catch (Exception ex) {
    			// A retry needs handleException to return true and attempts still left; otherwise
    			// the failure is rethrown as an SQLException.
    			if (dataSource.handleException(this.connResource, ex, null)
    				&& repeat < dataSource.getConf().getVariables().getMaxRetry()) {
    				continue;
    			}
        		if (ex instanceof SQLException) {
        			throw (SQLException)ex;
        		} else {
        			throw new SQLException(ex.getMessage());
        		}
    		} finally {
    			// The finally block runs before continue takes effect, so a borrowed connection is
    			// released and nulled and the next pass borrows a fresh one.
    			if (old == null) {
        			this.connResource.release();
        			this.connResource = null;
    			}
    		}
    		
    		// id is set here, since every exception either retries or throws.
    		return id.getId();
        }
    }

    /**
     * Execute query or update statement.
     * 
     * @param s statement to execute
     * @return {@link QueryResult} or {@link UpdateResult}
     * @throws SQLException
     */
    private Result execute(LWStatement s) throws SQLException {
        // The SQL text is recorded on the ResourceRef before the first attempt.
        resource.setLastOpInfo(s.getSql());
        int repeat = 0;
        while(true) {
            repeat += 1;
            try {
                return doExecute(s);
            } catch (Exception e) {
                logger.error("SQLException: ", e.fillInStackTrace());
                // A retry needs handleException to return true, no open transaction and attempts
                // left; a failure inside a non-trivial transaction is therefore thrown at once,
                // and the transaction stays open.
                if (dataSource.handleException(this.connResource, e, s)) {
                    if (this.transactionBegin && this.transactionTrivial) {
                        // Roll back when begin a trivial transaction.
                        rollback();
                    }

                    // After the trivial rollback, transactionBegin is false, so the statement can
                    // run again and doExecute begins a new transaction on a freshly fetched
                    // connection.
                    if (!this.transactionBegin && repeat < dataSource.getConf().getVariables().getMaxRetry()) {
                        continue;
                    }

                }
                // SQLExceptions pass through unchanged; any other exception is rethrown as an
                // SQLException carrying only its message.
                if (e instanceof SQLException) {
                    throw (SQLException)e;
                } else {
                    throw new SQLException(e.getMessage());
                }
            } finally {
                // Outside a transaction the connection is let go after every attempt, including
                // failed ones, so each retry fetches a new one; inside a transaction it stays
                // pinned.
                if (!this.transactionBegin) {
                    if (this.connResource != null) {
                        if (this.connResource.isValid()) {
                            this.connResource.release();
                        }
                    }
                    this.connResource = null;
                }
            }
        }
    }
    
    private Result doExecute(LWStatement s) throws SQLException, IOException, ProtocolException, TimeoutException, Exception {
        // A server connection is fetched for every statement in auto-commit mode and for the first
        // statement of a transaction; later statements in the transaction reuse the pinned one.
        if (this.autoCommit || !this.transactionBegin) {
            this.connResource = dataSource.getServerConn(s, this);            
        }

        // Begin a transaction when auto-commit is off.
        if (!this.autoCommit && !this.transactionBegin) {
            begin();
        }
        
        Result result;
        // Any sqlType other than QUERY is sent as an update.
        if (s.getSqlType()==LWStatement.QUERY) {
            // get result from the server
            QueryResult qresult = Protocol.query((ServerConn)this.connResource.get(), s);
            warning = qresult.getWarning();
            // transactionTrivial drops only once the server has answered, so a statement that
            // fails as the first of its transaction still counts as trivial and can be retried.
            this.transactionTrivial = false;
            result = qresult;
        } else {
            // get result from server
            UpdateResult uresult = Protocol.update((ServerConn)this.connResource.get(), s);
            warning = uresult.getWarning();
            this.transactionTrivial = false;
            result = uresult;
        }
        return result;
    }
    
    /**
     * Relies on doExecute having set connResource; the flags change only after the begin request
     * returns, so a failed begin leaves transactionBegin false and execute releases the
     * connection.
     */
    private void begin() throws SQLException, IOException, ProtocolException {
        // Begin a transaction.
        Protocol.begin((ServerConn)this.connResource.get());
        this.transactionBegin = true;

        // Flag as trivial transaction.
        this.transactionTrivial = true;
    }

    /**
     * Only commit, rollback and setAutoCommit call this check.
     */
    private void checkValid() throws SQLException {
        if (this.closed) {
            throw new SQLException("Connection has been closed");
        }
    }

    /**
     * Returns a connection from getUtilityConn to the caller instead of storing it in
     * connResource, so it takes no part in this connection's transaction handling; its three
     * checked failures become SQLExceptions with only the message.
     */
    public ServerConn getUtilityConnection() throws SQLException {
        ServerConn conn;
        try {
            conn = dataSource.getUtilityConn(this);
        } catch (TimeoutException e) {
            e.printStackTrace();
            throw new SQLException(e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            throw new SQLException(e.getMessage());
        } catch (ProtocolException e) {
            e.printStackTrace();
            throw new SQLException(e.getMessage());
        }
        return conn;
    }

	/**
	 * Closes through realClose without calling resource.close, unlike close and finalize; a
	 * failure there is printed, not thrown.
	 */
	@Override
	public void closeHangingResource() {
        if (closed) {
            return;
        }
        try {
			realClose();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getExtraInfo() {
		return "";
	}

    /**
     * @see Connection#createClob()
     */
    @Override
	public Clob createClob() throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * @see Connection#createBlob()
     */
    @Override
	public Blob createBlob() throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * @see Connection#createNClob()
     */
    @Override
	public NClob createNClob() throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * @see Connection#createSQLXML()
     */
    @Override
	public SQLXML createSQLXML() throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * @see Connection#isValid(int)
     */
    @Override
	public boolean isValid(int timeout) throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * @see Connection#setClientInfo(String, String)
     */
    @Override
	public void setClientInfo(String name, String value) throws SQLClientInfoException {
        // The interface lets this method throw only SQLClientInfoException, so the
        // UnsupportedException is wrapped as its cause, with a null map of failed properties.
        throw new SQLClientInfoException(null, new UnsupportedException());
    }

    /**
     * @see Connection#setClientInfo(Properties)
     */
    @Override
	public void setClientInfo(Properties properties) throws SQLClientInfoException {
        throw new SQLClientInfoException(null, new UnsupportedException());
    }

    /**
     * @see Connection#getClientInfo(String)
     */
    @Override
	public String getClientInfo(String name) throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * @see Connection#getClientInfo()
     */
    @Override
	public Properties getClientInfo() throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * @see Connection#createArrayOf(String, Object[])
     */
    @Override
	public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * @see Connection#createStruct(String, Object[])
     */
    @Override
	public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * @see Connection#setSchema(String)
     */
    @Override
	public void setSchema(String schema) throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * @see Connection#getSchema()
     */
    @Override
	public String getSchema() throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * @see Connection#abort(Executor)
     */
    @Override
	public void abort(Executor executor) throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * @see Connection#setNetworkTimeout(Executor, int)
     */
    @Override
	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * @see Connection#getNetworkTimeout()
     */
    @Override
	public int getNetworkTimeout() throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * @see Connection#unwrap(Class)
     */
    @Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * @see Connection#isWrapperFor(Class)
     */
    @Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
        throw new UnsupportedException();
    }
}
