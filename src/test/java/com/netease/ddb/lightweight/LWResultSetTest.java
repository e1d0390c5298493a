/*
 * Exercises LWResultSet on one- and two-row sets built in memory, with no server. It covers
 * conversions in the getters, wasNull, finding columns by name or by index, and the cursor from
 * before the first row to after close. fails() runs a call that must throw SQLException and
 * compares the message only when one is given.
 */
package com.netease.ddb.lightweight;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import org.junit.Test;

public class LWResultSetTest {
    interface Call {
        void run() throws Exception;
    }

    /** Expects call to throw an SQLException, with the given message unless it is null. */
    static void fails(String message, Call call) throws Exception {
        try {
            call.run();
            // fail throws AssertionError, not SQLException, so it escapes the catch below and
            // fails the test.
            fail("expected SQLException");
        } catch (SQLException e) {
            if (message != null) {
                assertEquals(message, e.getMessage());
            }
        }
    }

    /** A result set of one row, columns named C1, C2, ... */
    private static LWResultSet row(Object... values) {
        Field[] fields = new Field[values.length];
        for (int i = 0; i < values.length; i++) {
            // Every column gets the same type info, so what each getter returns rests on the Java
            // value alone.
            fields[i] = new Field("C" + (i + 1), Types.OTHER, "OTHER", "T");
        }
        LWResultSet rs = new LWResultSet(new LWResultSetMetaData(fields));
        // The cursor starts before this record, so callers must call next before reading.
        rs.addRecord(values);
        return rs;
    }

    @Test
    public void gettersConvertValues() throws Exception {
        Timestamp ts = new Timestamp(1500000000123L);
        Date date = new Date(1400000000000L);
        byte[] bytes = {1, 2, 3};
        final LWResultSet rs = row(7L, new BigDecimal("2.50"), new BigDecimal("0.00"),
                Boolean.TRUE, 3, ts, date, bytes);
        assertTrue(rs.next());

        assertEquals(7, rs.getInt(1));
        // BigDecimal 2.50 read as int or long drops the fraction to 2, while the double and float
        // getters keep 2.5.
        assertEquals(2, rs.getInt(2));
        // Boolean.TRUE reads as int 1. Below, BigDecimal 0.00 reads as false and Integer 3 as
        // true.
        assertEquals(1, rs.getInt(4));
        assertEquals(2L, rs.getLong(2));
        assertEquals(2.5d, rs.getDouble(2), 0d);
        assertEquals(2.5f, rs.getFloat(2), 0f);
        assertFalse(rs.getBoolean(3));
        assertTrue(rs.getBoolean(5));
        assertEquals("3", rs.getString(5));
        assertEquals(new BigDecimal(3), rs.getBigDecimal(5));
        assertEquals(new Timestamp(date.getTime()), rs.getTimestamp(7));
        // The Date getter keeps the full millisecond value of the Timestamp, 1500000000123, time
        // of day included.
        assertEquals(ts.getTime(), rs.getDate(6).getTime());

        assertArrayEquals(bytes, rs.getBytes(8));
        InputStream in = rs.getBinaryStream(8);
        byte[] read = new byte[4];
        // The stream holds only the three bytes: a 4-byte read returns 3, then read gives -1.
        assertEquals(3, in.read(read));
        assertEquals(-1, in.read());
        assertArrayEquals(bytes, rs.getBlob(8).getBytes(1, 3));

        // The message names the source class as Class.getName gives it, "[B" for byte[].
        fails("Type conversion failed. From [B to int", () -> rs.getInt(8));

        final LWResultSet tiny = row((byte) 5);
        assertTrue(tiny.next());
        assertEquals(5L, tiny.getLong(1));
        assertEquals(5, tiny.getShort(1));
        assertEquals(5d, tiny.getDouble(1), 0d);
        assertEquals(5f, tiny.getFloat(1), 0f);
        assertEquals(new BigDecimal(5), tiny.getBigDecimal(1));
    }

    @Test
    public void wasNullReportsTheLastRead() throws Exception {
        LWResultSet rs = row(null, 1);
        assertTrue(rs.next());
        // A null read as int gives 0, and only wasNull tells it apart from a stored 0. The next
        // getter resets the flag.
        assertEquals(0, rs.getInt(1));
        assertTrue(rs.wasNull());
        assertEquals(1, rs.getInt(2));
        assertFalse(rs.wasNull());
    }

    @Test
    public void columnsAreFoundByNameIgnoringCaseOrByValidIndex() throws Exception {
        final LWResultSet rs = row("a", "b");
        assertTrue(rs.next());
        // "c2" finds column C2 despite the case. The not-found message repeats the name as asked,
        // and indexes 0 and 3 both fall outside 1..2.
        assertEquals("b", rs.getString("c2"));
        fails("Column not found: C3", () -> rs.getString("C3"));
        fails("Invalid column index: 0", () -> rs.getString(0));
        fails("Invalid column index: 3", () -> rs.getString(3));
    }

    @Test
    public void cursorMovesOverTheRowsUntilClosed() throws Exception {
        final LWResultSet rs = row("a");
        rs.addRecord(new Object[] {"b"});
        // Before the first next there is no current row.
        fails("Invalid cursor position", () -> rs.getString(1));
        assertTrue(rs.next());
        assertEquals("a", rs.getString(1));
        assertTrue(rs.next());
        assertEquals("b", rs.getString(1));
        assertFalse(rs.next());
        rs.close();
        // After close, even a valid index on a row read earlier fails.
        fails("Records has been closed", () -> rs.getString(1));
    }
}
