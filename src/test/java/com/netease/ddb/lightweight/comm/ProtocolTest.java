/*
 * Writes values with Protocol's writers into one in-memory stream and reads them back with the
 * matching readers: SQL parameter items, availability answers, exception replies, serialized
 * objects and strings. in() sees everything written to out so far. Each test therefore writes all
 * its data first, then reads in the same order. Most tests end by checking that available() is 0,
 * showing each reader consumed exactly what its writer produced.
 */
package com.netease.ddb.lightweight.comm;

import static org.junit.Assert.*;

import com.netease.ddb.lightweight.LWBlob;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InvalidClassException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class ProtocolTest {
    /**
     * JUnit 4 creates a new instance for each test method, so every test starts with an empty
     * buffer.
     */
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);

    private DataInputStream in() {
        return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }

    @Test
    public void sqlItemsRoundTripInOneStream() throws Exception {
        // Each of these must come back equal and of the very same class, so a Short stays Short
        // and a Time stays Time.
        Object[] same = {null, Boolean.TRUE, (byte) 5, new Date(86400000L), 1.5d, 2.5f,
            new BigDecimal("12.50"), 42, 1L << 40, (short) 7, 'x', "text",
            new Time(3600000L), new Timestamp(1500000000123L)};
        byte[] data = new byte[10000]; // more than one 8 KB read buffer
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        for (Object v : same) {
            Protocol.writeSQLItem(out, v);
        }
        // These four come back in another form: byte[] compared by content, LWBlob as LWBlob, the
        // 10000-byte InputStream read fully into a byte[], and BigInteger 123 as Long 123.
        Protocol.writeSQLItem(out, new byte[] {1, 2});
        Protocol.writeSQLItem(out, new LWBlob(new byte[] {3, 4}));
        Protocol.writeSQLItem(out, new ByteArrayInputStream(data));
        Protocol.writeSQLItem(out, BigInteger.valueOf(123));

        DataInputStream in = in();
        for (Object v : same) {
            Object read = Protocol.readSQLItem(in);
            assertEquals(v, read);
            if (v != null) {
                assertEquals(v.getClass(), read.getClass());
            }
        }
        assertArrayEquals(new byte[] {1, 2}, (byte[]) Protocol.readSQLItem(in));
        LWBlob blob = (LWBlob) Protocol.readSQLItem(in);
        assertArrayEquals(new byte[] {3, 4}, blob.getBytes(1, 2));
        assertArrayEquals(data, (byte[]) Protocol.readSQLItem(in));
        assertEquals(Long.valueOf(123), Protocol.readSQLItem(in));
        assertEquals(0, in.available());

        try {
            // Written after all the reads, so the refused Object cannot disturb the round trip.
            Protocol.writeSQLItem(out, new Object());
            fail("Object is not an SQL item");
        } catch (SQLException expected) {
        }
    }

    @Test
    public void availabilityRoundTrips() throws Exception {
        // Three answers read back in order, the last carrying a warning whose message survives.
        Protocol.writeAvailability(out, new Availability(null, false));
        Protocol.writeAvailability(out, new Availability(null, true));
        Protocol.writeAvailability(out, new Availability(new SQLWarning("slow", "01000", 7), false));
        DataInputStream in = in();
        assertFalse(Protocol.readAvailability(in).isAvailable());
        assertTrue(Protocol.readAvailability(in).isAvailable());
        Availability a = Protocol.readAvailability(in);
        assertFalse(a.isAvailable());
        assertEquals("slow", a.getWarning().getMessage());
        assertEquals(0, in.available());
    }

    @Test
    public void connFullExceptionNeedsUrls() throws Exception {
        // Written as a plain SQLException followed by an int 0, meaning no urls.
        // readConnFullException rethrows it as an ordinary SQLException with message, state and
        // code intact.
        Protocol.writeSQLException(out, new SQLException("bad", "42000", 1064));
        out.writeInt(0);
        // With urls present, the reader throws ConnFullException carrying the urls, both full urls
        // and the xa flag.
        Protocol.writeConnFullException(out, new SQLException("full", "08004", 1040),
                new Vector<String>(Arrays.asList("u1", "u2")), "ddb", "dbn", true);
        DataInputStream in = in();
        try {
            Protocol.readConnFullException(in);
            fail();
        } catch (SQLException e) {
            assertFalse(e instanceof ConnFullException);
            assertEquals("bad", e.getMessage());
            assertEquals("42000", e.getSQLState());
            assertEquals(1064, e.getErrorCode());
        }
        try {
            Protocol.readConnFullException(in);
            fail();
        } catch (ConnFullException e) {
            assertEquals("full", e.getMessage());
            assertArrayEquals(new String[] {"u1", "u2"}, e.getUrls());
            assertEquals("ddb", e.getDdbFullUrl());
            assertEquals("dbn", e.getDbnFullUrl());
            assertTrue(e.isXa());
        }
    }

    @Test
    public void readSQLExceptionThrowsWhatWasWritten() throws Exception {
        // This exception, with state 08S01 and code 99999, is read back as ShuttingDownException.
        Protocol.writeSQLException(out, new SQLException("bye", "08S01", 99999));
        // A null exception reads back without throwing and still consumes its bytes, as
        // available() 0 shows.
        Protocol.writeSQLException(out, null);
        DataInputStream in = in();
        try {
            Protocol.readSQLException(in);
            fail();
        } catch (ShuttingDownException e) {
            assertEquals("bye", e.getMessage());
        }
        Protocol.readSQLException(in);
        assertEquals(0, in.available());
    }

    @Test
    public void readObjectRefusesClassesOutsideResults() throws Exception {
        // writeObject accepts any Serializable, but readObject refuses java.io.File with
        // InvalidClassException.
        Protocol.writeObject(out, new File("x"));
        try {
            Protocol.readObject(in());
            fail("File is not a result object");
        } catch (InvalidClassException expected) {
        }
    }

    @Test
    public void readStringRejectsBadLengths() throws Exception {
        // One length above ten million and one negative length other than -1; both must throw
        // ProtocolException.
        out.writeInt(10000001);
        out.writeInt(-2);
        DataInputStream in = in();
        for (int i = 0; i < 2; i++) {
            try {
                Protocol.readString(in);
                fail();
            } catch (ProtocolException expected) {
            }
        }
    }
}
