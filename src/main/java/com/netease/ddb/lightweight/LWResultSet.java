/*
 * Holds query results in memory as a forward-only JDBC result set. The owning code supplies rows
 * through addRecord as Object arrays, and each one is wrapped in a Record. next moves an index
 * over that list and pins currentRecord. Each typed getter reads the raw column object from that
 * row, records whether it was null in the shared wasNull flag, and converts by testing the runtime
 * class against a fixed list of types, throwing SQLException naming that class otherwise. Getters
 * that take a column name look up the index through the metadata and delegate to the index form.
 * Rows must be added, then next must succeed, before any column can be read.
 */
package com.netease.ddb.lightweight;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

public class LWResultSet implements ResultSet {
    /**
     * Used to turn column names into indexes. close sets it to null, so the named getters call
     * checkValid before touching it.
     */
    private LWResultSetMetaData metaData;
    /**
     * Always equal to records.size() after each addRecord. next compares the cursor against this
     * count rather than the list itself, so the two must stay in step.
     */
    private int numRecords = 0;
    /**
     * Rows in the order they were added. A null list marks the closed state that checkValid tests
     * for.
     */
    private ArrayList<Record> records;
    /**
     * The row chosen by the most recent successful next. It stays null until then, and
     * checkCurrent turns that into an "Invalid cursor position" error.
     */
    private Record currentRecord;
    /**
     * Zero-based index of currentRecord within records. A value of -1 means the cursor is before
     * the first row.
     */
    private int cursor;
    /**
     * Null flag from the most recent typed getter. It is set before the type conversion runs, so a
     * non-null value that then fails to convert still leaves it false.
     */
    private boolean wasNull;

    /**
     * Starts with no rows and the cursor before the first position, so next returns false until
     * addRecord has supplied at least one row. The metadata object is kept as given and used for
     * every lookup by name.
     */
    public LWResultSet(LWResultSetMetaData metaData) {
        this.metaData = metaData;
        records = new ArrayList<Record>();
        cursor = -1;
        wasNull = false;
    }

    /**
     * Only forward movement through next is offered. This method and the other positioning calls
     * (afterLast, beforeFirst, first, last, previous, relative) all throw.
     */
    @Override
    public boolean absolute(int row) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void afterLast() throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void beforeFirst() throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * No row can be changed, so there are never pending changes to cancel and the call throws.
     */
    @Override
    public void cancelRowUpdates() throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * No warning chain is kept. Both clearWarnings and getWarnings throw instead of clearing or
     * returning an empty chain.
     */
    @Override
    public void clearWarnings() throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * Dropping the list releases the rows and makes checkValid fail on every later column read.
     * cursor and currentRecord are left as they were, but the getters never reach them because
     * checkValid runs first. Calling close a second time just assigns null again.
     */
    @Override
    public void close() throws SQLException {
        metaData = null;
        records = null;
    }

    /**
     * The result set is read-only. deleteRow, insertRow, updateRow, refreshRow, moveToInsertRow,
     * moveToCurrentRow and every updateXxx method throw, and new rows arrive only through
     * addRecord.
     */
    @Override
    public void deleteRow() throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * The String-named getters look up columns through metaData.getColumnIndex rather than through
     * this method.
     */
    @Override
    public int findColumn(String columnName) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public boolean first() throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * SQL ARRAY values cannot be read; both overloads throw.
     */
    @Override
    public Array getArray(int columnIndex) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public Array getArray(String colName) throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * Text streams are not provided, so callers read text with getString instead.
     */
    @Override
    public InputStream getAsciiStream(int columnIndex) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public InputStream getAsciiStream(String columnName) throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * A BigDecimal value passes through unchanged. Byte, Short and Integer are unboxed and widened
     * into the int constructor, and Long uses the long constructor, so integral values convert
     * exactly.
     */
    @Override
    public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        // checkValid runs before checkCurrent so that a closed set reports "Records has been
        // closed" even when currentRecord still points at an old row.
        checkValid();
        checkCurrent();
        // The raw value comes from Record.getObject; which index base is accepted is decided
        // there.
        Object v = currentRecord.getObject(columnIndex);
        if (v == null) {
            wasNull = true;
            return null;
        }
        wasNull = false;
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        } else if (v instanceof Integer) {
            return new BigDecimal((Integer) v);
        } else if (v instanceof Byte) {
            return new BigDecimal((Byte) v);
        } else if (v instanceof Short) {
            return new BigDecimal((Short) v);
        } else if (v instanceof Long) {
            return new BigDecimal((Long) v);
        } else if (v instanceof Float) {
            // The Float is widened to double, and the BigDecimal(double) constructor keeps the
            // exact binary value. For example, 0.1f becomes 0.100000001490116119384765625 rather
            // than 0.1.
            return new BigDecimal((Float) v);
        } else if (v instanceof Double) {
            // The same exact-binary rule applies here: 0.5 stays 0.5, but 0.1 becomes
            // 0.1000000000000000055511151231257827021181583404541015625.
            return new BigDecimal((Double) v);
        } else {
            // Any other runtime class, such as String, ends here, and the message names that
            // class.
            throw new SQLException("Type conversion failed. From " +
                    v.getClass().getName() + " to BigDecimal");
        }
    }

    /**
     * checkValid comes first because close also clears metaData, so a closed set gets a clear
     * SQLException instead of a failure on the null field. What happens for an unknown name is
     * decided by getColumnIndex.
     */
    @Override
    public BigDecimal getBigDecimal(String columnName) throws SQLException {
        checkValid();
        return getBigDecimal(metaData.getColumnIndex(columnName));
    }

    /**
     * The scale-taking overloads, deprecated in JDBC, throw. Callers can apply setScale to the
     * result of getBigDecimal(int) instead.
     */
    @Override
    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public BigDecimal getBigDecimal(String columnName, int scale) throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * A byte[] is wrapped in a new stream on each call, so every call starts reading at the first
     * byte. A stored InputStream is returned as is, so a second call continues from wherever the
     * first reader stopped.
     */
    @Override
    public InputStream getBinaryStream(int columnIndex) throws SQLException {
        checkValid();
        checkCurrent();
        Object v = currentRecord.getObject(columnIndex);
        if (v == null) {
            wasNull = true;
            return null;
        }
        wasNull = false;
        if (v instanceof byte[]) {
            return new ByteArrayInputStream((byte[]) v);
        } else if (v instanceof InputStream) {
            return (InputStream) v;
        } else {
            throw new SQLException("Type conversion failed. From " +
                    v.getClass().getName() + " to InputStream");
        }
    }

    /**
     * Guards every column read against use before the first successful next. With zero rows next
     * never succeeds, so every getter throws here.
     */
    private void checkCurrent() throws SQLException {
        if (currentRecord == null) {
            throw new SQLException("Invalid cursor position");
        }
    }

    /**
     * Detects close through the null list. This message is the only sign that the set is closed,
     * because isClosed throws.
     */
    private void checkValid() throws SQLException {
        if (records == null) {
            throw new SQLException("Records has been closed");
        }
    }

    @Override
    public InputStream getBinaryStream(String columnName) throws SQLException {
        checkValid();
        return getBinaryStream(metaData.getColumnIndex(columnName));
    }

    /**
     * A stored Blob is returned as it is. Raw bytes are wrapped in a new LWBlob on each call, so
     * two calls return different Blob objects over the same array.
     */
    @Override
    public Blob getBlob(int columnIndex) throws SQLException {
        checkValid();
        checkCurrent();
        Object v = currentRecord.getObject(columnIndex);
        if (v == null) {
            wasNull = true;
            return null;
        }
        wasNull = false;
        if (v instanceof Blob) {
            return (Blob) v;
        } else if (v instanceof byte[]) {
            return new LWBlob((byte[]) v);
        } else {
            throw new SQLException("Type conversion failed. From " +
                    v.getClass().getName() + " to Blob");
        }
    }

    @Override
    public Blob getBlob(String colName) throws SQLException {
        checkValid();
        return getBlob(metaData.getColumnIndex(colName));
    }

    /**
     * A NULL column gives false with wasNull set. A numeric value is true when it is non-zero:
     * Integer 2 gives true, Double -0.0 gives false because -0.0 != 0D is false, and Double NaN
     * gives true because NaN is unequal to every value.
     */
    @Override
    public boolean getBoolean(int columnIndex) throws SQLException {
        checkValid();
        checkCurrent();
        Object v = currentRecord.getObject(columnIndex);
        if (v == null) {
            wasNull = true;
            return false;
        }
        wasNull = false;
        if (v instanceof Boolean) {
            return (Boolean) v;
        } else if (v instanceof Byte) {
            return (Byte) v != 0;
        } else if (v instanceof Short) {
            return (Short) v != 0;
        } else if (v instanceof Integer) {
            return (Integer) v != 0;
        } else if (v instanceof Long) {
            return (Long) v != 0;
        } else if (v instanceof Float) {
            return (Float) v != 0F;
        } else if (v instanceof Double) {
            return (Double) v != 0D;
        } else if (v instanceof BigInteger) {
            // BigInteger has no scale, so equals against a zero built with valueOf is a pure value
            // test.
            return !((BigInteger) v).equals(BigInteger.valueOf(0));
        } else if (v instanceof BigDecimal) {
            // compare by value so that zero with any scale counts as false
            return ((BigDecimal) v).signum() != 0;
        } else {
            // Any other runtime class ends here, and text values are not parsed.
            throw new SQLException("Type conversion failed. From " +
                    v.getClass().getName() + " to boolean");
        }
    }

    @Override
    public boolean getBoolean(String columnName) throws SQLException {
        checkValid();
        return getBoolean(metaData.getColumnIndex(columnName));
    }

    /**
     * Narrowing keeps the low 8 bits for Integer and Long, so Integer 300 gives 44 (300 - 256).
     * Float and Double convert through int first: 300.9 truncates to 300 and then gives 44, and
     * -1.5 gives -1. BigDecimal drops its fraction before narrowing.
     */
    @Override
    public byte getByte(int columnIndex) throws SQLException {
        checkValid();
        checkCurrent();
        Object v = currentRecord.getObject(columnIndex);
        if (v == null) {
            wasNull = true;
            return 0;
        }
        wasNull = false;
        if (v instanceof Byte) {
            return (Byte) v;
        } else if (v instanceof Integer) {
            return ((Integer) v).byteValue();
        } else if (v instanceof Long) {
            return ((Long) v).byteValue();
        } else if (v instanceof Float) {
            return ((Float) v).byteValue();
        } else if (v instanceof Double) {
            return ((Double) v).byteValue();
        } else if (v instanceof BigDecimal) {
            return ((BigDecimal) v).byteValue();
        } else {
            throw new SQLException("Type conversion failed. From " +
                    v.getClass().getName() + " to byte");
        }
    }

    @Override
    public byte getByte(String columnName) throws SQLException {
        checkValid();
        return getByte(metaData.getColumnIndex(columnName));
    }

    /**
     * Returns the record's own array without copying it. Writing into the result therefore changes
     * what later reads of this column see.
     */
    @Override
    public byte[] getBytes(int columnIndex) throws SQLException {
        checkValid();
        checkCurrent();
        Object v = currentRecord.getObject(columnIndex);
        if (v == null) {
            wasNull = true;
            return null;
        }
        wasNull = false;
        if (v instanceof byte[]) {
            return (byte[]) v;
        } else {
            throw new SQLException("Type conversion failed. From " +
                    v.getClass().getName() + " to byte[]");
        }
    }

    @Override
    public byte[] getBytes(String columnName) throws SQLException {
        checkValid();
        return getBytes(metaData.getColumnIndex(columnName));
    }

    /**
     * Character streams are not provided for either overload. Text comes through getString.
     */
    @Override
    public Reader getCharacterStream(int columnIndex) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public Reader getCharacterStream(String columnName) throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * CLOB values cannot be read; both overloads throw.
     */
    @Override
    public Clob getClob(int columnIndex) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public Clob getClob(String colName) throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * Type, concurrency, cursor name, fetch size and direction, holdability and statement are not
     * tracked. Their getters throw instead of reporting defaults.
     */
    @Override
    public int getConcurrency() throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public String getCursorName() throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * Timestamp needs its own branch because it extends java.util.Date, not java.sql.Date, so the
     * instanceof Date test never matches it.
     */
    @Override
    public Date getDate(int columnIndex) throws SQLException {
        checkValid();
        checkCurrent();
        Object v = currentRecord.getObject(columnIndex);
        if (v == null) {
            wasNull = true;
            return null;
        }
        wasNull = false;
        if (v instanceof Date) {
            return (Date) v;
        } else if (v instanceof Timestamp) {
            // The new Date carries the full millisecond value, including the time of day, because
            // the java.sql.Date constructor does not cut the value back to midnight.
            return new Date(((Timestamp) v).getTime());
        } else {
            throw new SQLException("Type conversion failed. From " +
                    v.getClass().getName() + " to Date");
        }
    }

    @Override
    public Date getDate(String columnName) throws SQLException {
        checkValid();
        return getDate(metaData.getColumnIndex(columnName));
    }

    /**
     * The Calendar-adjusted variants throw. The plain getters return instants exactly as they are
     * stored.
     */
    @Override
    public Date getDate(int columnIndex, Calendar cal) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public Date getDate(String columnName, Calendar cal) throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * A Long converts with rounding above 2^53, so 9007199254740993L reads back as
     * 9007199254740992.0. BigDecimal.doubleValue rounds to the nearest double, and a magnitude
     * beyond the double range becomes infinity.
     */
    @Override
    public double getDouble(int columnIndex) throws SQLException {
        checkValid();
        checkCurrent();
        Object v = currentRecord.getObject(columnIndex);
        if (v == null) {
            wasNull = true;
            return 0;
        }
        wasNull = false;
        if (v instanceof Double) {
            return (Double) v;
        } else if (v instanceof Integer) {
            return ((Integer) v).doubleValue();
        } else if (v instanceof Byte) {
            return ((Byte) v).doubleValue();
        } else if (v instanceof Short) {
            return ((Short) v).doubleValue();
        } else if (v instanceof Long) {
            return ((Long) v).doubleValue();
        } else if (v instanceof Float) {
            return ((Float) v).doubleValue();
        } else if (v instanceof BigDecimal) {
            return ((BigDecimal) v).doubleValue();
        } else {
            throw new SQLException("Type conversion failed. From " +
                    v.getClass().getName() + " to Double");
        }
    }

    @Override
    public double getDouble(String columnName) throws SQLException {
        checkValid();
        return getDouble(metaData.getColumnIndex(columnName));
    }

    @Override
    public int getFetchDirection() throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public int getFetchSize() throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * A float has a 24-bit significand, so Integer 16777217 reads as 16777216.0f. A Double beyond
     * Float.MAX_VALUE becomes infinity, and BigDecimal rounds to the nearest float.
     */
    @Override
    public float getFloat(int columnIndex) throws SQLException {
        checkValid();
        checkCurrent();
        Object v = currentRecord.getObject(columnIndex);
        if (v == null) {
            wasNull = true;
            return 0f;
        }
        wasNull = false;
        if (v instanceof Float) {
            return (Float) v;
        } else if (v instanceof Integer) {
            return ((Integer) v).floatValue();
        } else if (v instanceof Byte) {
            return ((Byte) v).floatValue();
        } else if (v instanceof Short) {
            return ((Short) v).floatValue();
        } else if (v instanceof Long) {
            return ((Long) v).floatValue();
        } else if (v instanceof Double) {
            return ((Double) v).floatValue();
        } else if (v instanceof BigDecimal) {
            return ((BigDecimal) v).floatValue();
        } else {
            throw new SQLException("Type conversion failed. From " +
                    v.getClass().getName() + " to float");
        }
    }

    @Override
    public float getFloat(String columnName) throws SQLException {
        checkValid();
        return getFloat(metaData.getColumnIndex(columnName));
    }

    /**
     * A Long narrows to its low 32 bits, so 4294967297L gives 1. Float and Double truncate toward
     * zero and saturate: -2.7 gives -2, 3e9 gives 2147483647, and NaN gives 0. Boolean maps true
     * to 1 and false to 0.
     */
    @Override
    public int getInt(int columnIndex) throws SQLException {
        checkValid();
        checkCurrent();
        Object v = currentRecord.getObject(columnIndex);
        if (v == null) {
            wasNull = true;
            return 0;
        }
        wasNull = false;
        if (v instanceof Integer) {
            return (Integer) v;
        } else if (v instanceof Byte) {
            return (Byte) v;
        } else if (v instanceof Short) {
            return (Short) v;
        } else if (v instanceof Long) {
            return ((Long) v).intValue();
        } else if (v instanceof Float) {
            return ((Float) v).intValue();
        } else if (v instanceof Double) {
            return ((Double) v).intValue();
        } else if (v instanceof BigDecimal) {
            // BigDecimal.intValue drops the fraction and then keeps the low 32 bits, the same way
            // the Long branch does.
            return ((BigDecimal) v).intValue();
        } else if (v instanceof Boolean) {
            return (Boolean) v ? 1 : 0;
        } else {
            throw new SQLException("Type conversion failed. From " +
                    v.getClass().getName() + " to int");
        }
    }

    @Override
    public int getInt(String columnName) throws SQLException {
        checkValid();
        return getInt(metaData.getColumnIndex(columnName));
    }

    /**
     * Integer, Byte and Short widen exactly. Float and Double truncate and saturate, so Double
     * 1e19 gives Long.MAX_VALUE. BigDecimal keeps the low 64 bits of its integer part.
     */
    @Override
    public long getLong(int columnIndex) throws SQLException {
        checkValid();
        checkCurrent();
        Object v = currentRecord.getObject(columnIndex);
        if (v == null) {
            wasNull = true;
            return 0L;
        }
        wasNull = false;
        if (v instanceof Long) {
            return (Long) v;
        } else if (v instanceof Integer) {
            return (Integer) v;
        } else if (v instanceof Byte) {
            return (Byte) v;
        } else if (v instanceof Short) {
            return (Short) v;
        } else if (v instanceof Float) {
            return ((Float) v).longValue();
        } else if (v instanceof Double) {
            return ((Double) v).longValue();
        } else if (v instanceof BigDecimal) {
            return ((BigDecimal) v).longValue();
        } else {
            throw new SQLException("Type conversion failed. From " +
                    v.getClass().getName() + " to long");
        }
    }

    @Override
    public long getLong(String columnName) throws SQLException {
        checkValid();
        return getLong(metaData.getColumnIndex(columnName));
    }

    /**
     * Returns the object passed to the constructor, or null once close has run, since this method
     * has no checkValid guard.
     */
    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        return metaData;
    }

    /**
     * Returns the stored value with no conversion and does not touch wasNull, so the flag still
     * describes the previous typed getter.
     */
    @Override
    public Object getObject(int columnIndex) throws SQLException {
        checkValid();
        checkCurrent();
        return currentRecord.getObject(columnIndex);
    }

    @Override
    public Object getObject(String columnName) throws SQLException {
        checkValid();
        return getObject(metaData.getColumnIndex(columnName));
    }

    /**
     * Custom type maps are not applied; both map overloads throw.
     */
    @Override
    public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public Object getObject(String columnName, Map<String, Class<?>> map) throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * REF values cannot be read.
     */
    @Override
    public Ref getRef(int columnIndex) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public Ref getRef(String colName) throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * Row numbers are not reported, even though cursor holds the zero-based index of the current
     * row.
     */
    @Override
    public int getRow() throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * Integer 70000 gives 4464 (70000 - 65536). Floating values truncate through int first, so
     * 70000.5 also gives 4464, and a Byte widens exactly.
     */
    @Override
    public short getShort(int columnIndex) throws SQLException {
        checkValid();
        checkCurrent();
        Object v = currentRecord.getObject(columnIndex);
        if (v == null) {
            wasNull = true;
            return 0;
        }
        wasNull = false;
        if (v instanceof Short) {
            return (Short) v;
        } else if (v instanceof Byte) {
            return (Byte) v;
        } else if (v instanceof Integer) {
            return ((Integer) v).shortValue();
        } else if (v instanceof Long) {
            return ((Long) v).shortValue();
        } else if (v instanceof Float) {
            return ((Float) v).shortValue();
        } else if (v instanceof Double) {
            return ((Double) v).shortValue();
        } else if (v instanceof BigDecimal) {
            return ((BigDecimal) v).shortValue();
        } else {
            throw new SQLException("Type conversion failed. From " +
                    v.getClass().getName() + " to short");
        }
    }

    @Override
    public short getShort(String columnName) throws SQLException {
        checkValid();
        return getShort(metaData.getColumnIndex(columnName));
    }

    @Override
    public Statement getStatement() throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * This getter never fails on type: every non-null value is rendered with toString. For
     * example, Integer 42 gives "42", Boolean gives "true", and a BigDecimal may come out in
     * exponent form such as "1E+3".
     */
    @Override
    public String getString(int columnIndex) throws SQLException {
        checkValid();
        checkCurrent();
        Object v = currentRecord.getObject(columnIndex);
        if (v == null) {
            wasNull = true;
            return null;
        }
        wasNull = false;
        if (v instanceof String) {
            return (String) v;
        } else {
            return v.toString();
        }
    }

    @Override
    public String getString(String columnName) throws SQLException {
        checkValid();
        return getString(metaData.getColumnIndex(columnName));
    }

    /**
     * A Time built from a Timestamp keeps the date part inside its millisecond value; only the
     * class changes.
     */
    @Override
    public Time getTime(int columnIndex) throws SQLException {
        checkValid();
        checkCurrent();
        Object v = currentRecord.getObject(columnIndex);
        if (v == null) {
            wasNull = true;
            return null;
        }
        wasNull = false;
        if (v instanceof Time) {
            return ((Time) v);
        } else if (v instanceof Timestamp) {
            return new Time(((Timestamp) v).getTime());
        } else {
            throw new SQLException("Type conversion failed. From " +
                    v.getClass().getName() + " to Time");
        }
    }

    @Override
    public Time getTime(String columnName) throws SQLException {
        checkValid();
        return getTime(metaData.getColumnIndex(columnName));
    }

    @Override
    public Time getTime(int columnIndex, Calendar cal) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public Time getTime(String columnName, Calendar cal) throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * Timestamp is tested first and returned unchanged. java.sql.Date and Time are sibling
     * subclasses of java.util.Date, so their order here does not matter, and each is rebuilt from
     * its millisecond value.
     */
    @Override
    public Timestamp getTimestamp(int columnIndex) throws SQLException {
        checkValid();
        checkCurrent();
        Object v = currentRecord.getObject(columnIndex);
        if (v == null) {
            wasNull = true;
            return null;
        }
        wasNull = false;
        if (v instanceof Timestamp) {
            return ((Timestamp) v);
        } else if (v instanceof Date) {
            return new Timestamp(((Date) v).getTime());
        } else if (v instanceof Time) {
            return new Timestamp(((Time) v).getTime());
        } else {
            throw new SQLException("Type conversion failed. From " +
                    v.getClass().getName() + " to Timestamp");
        }
    }

    @Override
    public Timestamp getTimestamp(String columnName) throws SQLException {
        checkValid();
        return getTimestamp(metaData.getColumnIndex(columnName));
    }

    /**
     * Calendar-based conversion is not offered for timestamps either.
     */
    @Override
    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public Timestamp getTimestamp(String columnName, Calendar cal) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public int getType() throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * URL values cannot be read; both overloads throw.
     */
    @Override
    public URL getURL(int columnIndex) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public URL getURL(String columnName) throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * The Unicode stream getters, deprecated in JDBC, throw.
     */
    @Override
    public InputStream getUnicodeStream(int columnIndex) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public InputStream getUnicodeStream(String columnName) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void insertRow() throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * The position queries throw, so callers must rely on the boolean returned by next.
     */
    @Override
    public boolean isAfterLast() throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public boolean isBeforeFirst() throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public boolean isFirst() throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public boolean isLast() throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public boolean last() throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void moveToCurrentRow() throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void moveToInsertRow() throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * Comparing against numRecords - 1 stops the cursor on the last index. With three rows the
     * cursor moves -1, 0, 1, 2, and the fourth call sees 2 >= 2 and returns false. With zero rows,
     * -1 >= -1 holds at once, so currentRecord stays null. Because numRecords is read on every
     * call, rows added later by addRecord become reachable.
     */
    @Override
    public boolean next() throws SQLException {
        if (cursor >= numRecords - 1) {
            return false;
        }
        // The cursor is advanced before the read so that records.get fetches the new index. The
        // bounds test above keeps that index inside the list.
        cursor += 1;
        currentRecord = records.get(cursor);
        return true;
    }

    @Override
    public boolean previous() throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * Rows live only in memory, so there is nothing to reload and the call throws.
     */
    @Override
    public void refreshRow() throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public boolean relative(int rows) throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * Row-change queries throw, since rows cannot be deleted, inserted or updated.
     */
    @Override
    public boolean rowDeleted() throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public boolean rowInserted() throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public boolean rowUpdated() throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * Fetch hints are rejected rather than ignored, because every row is already held in memory.
     */
    @Override
    public void setFetchDirection(int direction) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void setFetchSize(int rows) throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * From here on each updateXxx overload, whether keyed by index or by label, throws without
     * changing the row.
     */
    @Override
    public void updateArray(int columnIndex, Array x) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateArray(String columnName, Array x) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateAsciiStream(String columnName, InputStream x, int length) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateBigDecimal(String columnName, BigDecimal x) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateBinaryStream(String columnName, InputStream x, int length) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateBlob(int columnIndex, Blob x) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateBlob(String columnName, Blob x) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateBoolean(int columnIndex, boolean x) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateBoolean(String columnName, boolean x) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateByte(int columnIndex, byte x) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateByte(String columnName, byte x) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateBytes(int columnIndex, byte[] x) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateBytes(String columnName, byte[] x) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateCharacterStream(String columnName, Reader reader, int length) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateClob(int columnIndex, Clob x) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateClob(String columnName, Clob x) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateDate(int columnIndex, Date x) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateDate(String columnName, Date x) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateDouble(int columnIndex, double x) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateDouble(String columnName, double x) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateFloat(int columnIndex, float x) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateFloat(String columnName, float x) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateInt(int columnIndex, int x) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateInt(String columnName, int x) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateLong(int columnIndex, long x) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateLong(String columnName, long x) throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * Setting a column to NULL is refused like every other update.
     */
    @Override
    public void updateNull(int columnIndex) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateNull(String columnName) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateObject(int columnIndex, Object x) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateObject(String columnName, Object x) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateObject(int columnIndex, Object x, int scale) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateObject(String columnName, Object x, int scale) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateRef(int columnIndex, Ref x) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateRef(String columnName, Ref x) throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * With no updates possible there is no row to write back.
     */
    @Override
    public void updateRow() throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateShort(int columnIndex, short x) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateShort(String columnName, short x) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateString(int columnIndex, String x) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateString(String columnName, String x) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateTime(int columnIndex, Time x) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateTime(String columnName, Time x) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateTimestamp(String columnName, Timestamp x) throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * Requires a current row and an open set, so it throws before the first successful next or
     * after close, even though it only reads the flag. The answer refers to the last typed getter
     * call, whichever column that call read.
     */
    @Override
    public boolean wasNull() throws SQLException {
        checkValid();
        checkCurrent();
        return wasNull;
    }

    /**
     * Appends the row at the end of the list and then refreshes numRecords so that next can reach
     * it. Rows may be added while iteration is under way, because next checks the count on each
     * call.
     */
    public void addRecord(Object[] columns) {
        records.add(new Record(columns));
        numRecords = records.size();
    }

    @Override
    public RowId getRowId(int columnIndex) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public RowId getRowId(String columnLabel) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateRowId(int columnIndex, RowId x) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateRowId(String columnLabel, RowId x) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public int getHoldability() throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * Throws instead of reporting. Closure shows only through the "Records has been closed"
     * exception from the getters and from wasNull.
     */
    @Override
    public boolean isClosed() throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateNString(int columnIndex, String nString) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateNString(String columnLabel, String nString) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateNClob(int columnIndex, NClob nClob) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateNClob(String columnLabel, NClob nClob) throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * NCLOB values cannot be read.
     */
    @Override
    public NClob getNClob(int columnIndex) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public NClob getNClob(String columnLabel) throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * SQLXML values cannot be read or written; all four SQLXML methods throw.
     */
    @Override
    public SQLXML getSQLXML(int columnIndex) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public SQLXML getSQLXML(String columnLabel) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * The national-character getters throw, and getString covers text columns.
     */
    @Override
    public String getNString(int columnIndex) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public String getNString(String columnLabel) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public Reader getNCharacterStream(int columnIndex) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public Reader getNCharacterStream(String columnLabel) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateClob(int columnIndex, Reader reader, long length) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateClob(String columnLabel, Reader reader, long length) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateClob(int columnIndex, Reader reader) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateClob(String columnLabel, Reader reader) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateNClob(int columnIndex, Reader reader) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void updateNClob(String columnLabel, Reader reader) throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * Fetching by target class is not supported; callers use the typed getters, which do the
     * conversions listed above.
     */
    @Override
    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
        throw new UnsupportedException();
    }

    /**
     * Both wrapper methods throw, so this class cannot be unwrapped or queried through the JDBC
     * wrapper interface.
     */
    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        throw new UnsupportedException();
    }
}
