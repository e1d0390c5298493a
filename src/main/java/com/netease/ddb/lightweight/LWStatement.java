/*
 * Runs plain SQL for the lightweight driver by recording the text and its kind on the statement
 * and handing the statement itself to the LWConnection. query returns the connection's result set,
 * and update keeps the generated keys and returns the update count. Both first pass through start,
 * which refuses a closed statement and overwrites sql and sqlType, so these fields describe the
 * most recent execution. LWPreparedStatement reuses query and update with its fixed text and
 * overrides getPs. Limits such as maxRows, fetchSize and queryTimeout are only stored and returned
 * here; most other JDBC members throw UnsupportedException.
 */
package com.netease.ddb.lightweight;

import com.netease.ddb.lightweight.comm.UpdateResult;
import com.netease.ddb.lightweight.exec.RequestMetric;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

public class LWStatement implements Statement {
    /**
     * Values written to sqlType by start: QUERY for query and UPDATE for update. sqlType is 0
     * until the first execution.
     */
    public static final int QUERY = 1;
    public static final int UPDATE = 2;

    private LWConnection connection;
    /**
     * Null until the first execution; afterwards the text of the last one, even if that call then
     * failed in the connection.
     */
    private String sql;
    private int sqlType;
    private int maxRows;
    private int fetchSize;
    private int queryTimeout;
    /**
     * Null until setUrls is called; each call replaces it with a new RequestMetric built from the
     * given urls.
     */
    private RequestMetric requestMetric;
    /**
     * Replaced on each update; a query leaves the keys of the previous update in place.
     */
    private ResultSet generatedKeys;
    /**
     * Set by close and never reset. It blocks execution only, since setters and getters keep
     * working after close.
     */
    private boolean closed;

    public LWStatement(LWConnection connection) {
        this.connection = connection;
    }

    public String getSql() {
        return sql;
    }

    public int getSqlType() {
        return sqlType;
    }

    /**
     * Returns null for a plain statement, while LWPreparedStatement returns itself, so null marks
     * a plain statement.
     */
    public LWPreparedStatement getPs() {
        return null;
    }

    public RequestMetric getRequestMetric() {
        return requestMetric;
    }

    public void setUrls(String[] urls) {
        requestMetric = new RequestMetric(urls);
    }

    ResultSet query(String sql) throws SQLException {
        start(sql, QUERY);
        // The connection receives only this statement, so start must already have set sql and
        // sqlType before this call.
        return connection.executeQuery(this).getRs();
    }

    int update(String sql) throws SQLException {
        start(sql, UPDATE);
        UpdateResult result = connection.executeUpdate(this);
        // Stored before the count is returned, so getGeneratedKeys sees the keys of this update.
        // If executeUpdate throws, the old keys remain.
        generatedKeys = result.getGeneratedKeys();
        return result.getUpdateCount();
    }

    private void start(String sql, int sqlType) throws SQLException {
        // Checked before any field changes, so a call on a closed statement leaves sql and sqlType
        // as they were.
        if (closed) {
            throw new SQLException("Statement has been closed");
        }
        this.sql = sql;
        this.sqlType = sqlType;
    }

    @Override
    public ResultSet executeQuery(String sql) throws SQLException {
        return query(sql);
    }

    @Override
    public int executeUpdate(String sql) throws SQLException {
        return update(sql);
    }

    @Override
    public void close() throws SQLException {
        // Only sets the flag, and calling it again has no further effect.
        closed = true;
    }

    @Override
    public int getMaxFieldSize() throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void setMaxFieldSize(int max) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public int getMaxRows() throws SQLException {
        return maxRows;
    }

    @Override
    public void setMaxRows(int max) throws SQLException {
        // Stored and returned as given, with no check for negative values.
        maxRows = max;
    }

    @Override
    public void setEscapeProcessing(boolean enable) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public int getQueryTimeout() throws SQLException {
        return queryTimeout;
    }

    @Override
    public void setQueryTimeout(int seconds) throws SQLException {
        queryTimeout = seconds;
    }

    @Override
    public void cancel() throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void clearWarnings() throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void setCursorName(String name) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public boolean execute(String sql) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public ResultSet getResultSet() throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public int getUpdateCount() throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public boolean getMoreResults() throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void setFetchDirection(int direction) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public int getFetchDirection() throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void setFetchSize(int rows) throws SQLException {
        fetchSize = rows;
    }

    @Override
    public int getFetchSize() throws SQLException {
        return fetchSize;
    }

    @Override
    public int getResultSetConcurrency() throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public int getResultSetType() throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void addBatch(String sql) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void clearBatch() throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public int[] executeBatch() throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public Connection getConnection() throws SQLException {
        return connection;
    }

    @Override
    public boolean getMoreResults(int current) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public ResultSet getGeneratedKeys() throws SQLException {
        return generatedKeys;
    }

    @Override
    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public int executeUpdate(String sql, String[] columnNames) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public boolean execute(String sql, int[] columnIndexes) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public boolean execute(String sql, String[] columnNames) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public int getResultSetHoldability() throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public boolean isClosed() throws SQLException {
        return closed;
    }

    @Override
    public void setPoolable(boolean poolable) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public boolean isPoolable() throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void closeOnCompletion() throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public boolean isCloseOnCompletion() throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        throw new UnsupportedException();
    }
}
