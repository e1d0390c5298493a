/*
 * Adapts JDBC prepared statements to the lightweight driver by keeping the SQL text unchanged and
 * collecting bound values in an array, one slot per question mark. Setters for supported types
 * write into that array through one bounds-checked helper, while unsupported setters and execution
 * forms throw UnsupportedException. Only the parameterless executeQuery and executeUpdate run
 * anything. They pass the stored SQL to LWStatement's query or update, which hand this statement
 * to the connection, and getPs returns this so the bound values can be reached. Values must be
 * bound before execution, and they stay bound across executions until replaced or cleared.
 */
package com.netease.ddb.lightweight;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Calendar;

public class LWPreparedStatement extends LWStatement implements PreparedStatement {
    /**
     * The text given at construction; it is never rewritten with the bound values, which travel
     * separately in params.
     */
    private String sql;
    /**
     * Slot i-1 holds the value for placeholder i. A slot that was never set, was cleared or was
     * set by setNull holds null in every case, so these cannot be told apart.
     */
    private Object[] params;

    public LWPreparedStatement(String sql, LWConnection connection) {
        super(connection);
        this.sql = sql;
        // Counts placeholders as the number of characters lost when every question mark is
        // removed. For "SELECT * FROM t WHERE a = ? AND b = ?" that is 2, so indexes 1 and 2 are
        // valid. Every ? character counts wherever it appears in the text, and the array length
        // never changes afterwards.
        params = new Object[sql.length() - sql.replace("?", "").length()];
    }

    public int getParamCount() {
        return params.length;
    }

    /**
     * Returns the live array itself, so later setter calls or clearParameters are visible to
     * whoever holds it.
     */
    public Object[] getParams() {
        return params;
    }

    @Override
    public LWPreparedStatement getPs() {
        return this;
    }

    @Override
    public ResultSet executeQuery(String sql) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public int executeUpdate(String sql) throws SQLException {
        throw new UnsupportedException();
    }

    private void setParam(int i, Object x) throws SQLException {
        // JDBC indexes are 1-based. With 2 placeholders, index 0 or 3 fails here, while 1 and 2
        // map to slots 0 and 1.
        if (i < 1 || i > params.length) {
            throw new SQLException("Invalid parameter index: " + i);
        }
        // Primitive arguments arrive autoboxed, so an int is stored as Integer and a boolean as
        // Boolean. A later call for the same index replaces the earlier value.
        params[i - 1] = x;
    }

    @Override
    public ResultSet executeQuery() throws SQLException {
        // Runs the text given at construction with whatever values params holds at this moment.
        return query(sql);
    }

    @Override
    public int executeUpdate() throws SQLException {
        return update(sql);
    }

    @Override
    public void setNull(int parameterIndex, int sqlType) throws SQLException {
        // The SQL type is ignored; only a null is recorded.
        setParam(parameterIndex, null);
    }

    @Override
    public void setBoolean(int parameterIndex, boolean x) throws SQLException {
        setParam(parameterIndex, x);
    }

    @Override
    public void setByte(int parameterIndex, byte x) throws SQLException {
        setParam(parameterIndex, x);
    }

    @Override
    public void setShort(int parameterIndex, short x) throws SQLException {
        setParam(parameterIndex, x);
    }

    @Override
    public void setInt(int parameterIndex, int x) throws SQLException {
        setParam(parameterIndex, x);
    }

    @Override
    public void setLong(int parameterIndex, long x) throws SQLException {
        setParam(parameterIndex, x);
    }

    @Override
    public void setFloat(int parameterIndex, float x) throws SQLException {
        setParam(parameterIndex, x);
    }

    @Override
    public void setDouble(int parameterIndex, double x) throws SQLException {
        setParam(parameterIndex, x);
    }

    @Override
    public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
        setParam(parameterIndex, x);
    }

    @Override
    public void setString(int parameterIndex, String x) throws SQLException {
        setParam(parameterIndex, x);
    }

    @Override
    public void setBytes(int parameterIndex, byte[] x) throws SQLException {
        setParam(parameterIndex, x);
    }

    @Override
    public void setDate(int parameterIndex, Date x) throws SQLException {
        setParam(parameterIndex, x);
    }

    @Override
    public void setTime(int parameterIndex, Time x) throws SQLException {
        setParam(parameterIndex, x);
    }

    @Override
    public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
        setParam(parameterIndex, x);
    }

    @Override
    public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
        // The stream itself is stored unread and the length is ignored; the long-length overload
        // below throws instead.
        setParam(parameterIndex, x);
    }

    @Override
    public void clearParameters() throws SQLException {
        // Keeps the array length, so the placeholder count and valid indexes are unchanged; every
        // slot becomes null.
        Arrays.fill(params, null);
    }

    @Override
    public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void setObject(int parameterIndex, Object x) throws SQLException {
        // Stores the object as given with no type check, unlike the overloads taking a target SQL
        // type, which throw.
        setParam(parameterIndex, x);
    }

    @Override
    public boolean execute() throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void addBatch() throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void setRef(int parameterIndex, Ref x) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void setBlob(int parameterIndex, Blob x) throws SQLException {
        // A Blob object is stored as is, while the stream-based setBlob overloads throw.
        setParam(parameterIndex, x);
    }

    @Override
    public void setClob(int parameterIndex, Clob x) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void setArray(int parameterIndex, Array x) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void setURL(int parameterIndex, java.net.URL x) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public ParameterMetaData getParameterMetaData() throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void setRowId(int parameterIndex, RowId x) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void setNString(int parameterIndex, String value) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void setNClob(int parameterIndex, NClob value) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
        // Like the int-length overload, this stores the stream as given; only the long-length form
        // is refused.
        setParam(parameterIndex, x);
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void setClob(int parameterIndex, Reader reader) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void setNClob(int parameterIndex, Reader reader) throws SQLException {
        throw new UnsupportedException();
    }
}
