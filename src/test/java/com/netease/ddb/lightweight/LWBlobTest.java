/*
 * Checks that getBytes counts positions from 1: (2, 3) on {1, 2, 3, 4} gives {2, 3, 4}. Position
 * 0, a length past the end (2 + 4 - 1 = 5 > 4) and a negative length each throw SQLException.
 */
package com.netease.ddb.lightweight;

import static org.junit.Assert.*;

import java.sql.SQLException;

import org.junit.Test;

public class LWBlobTest {
    private final LWBlob blob = new LWBlob(new byte[] {1, 2, 3, 4});

    @Test
    public void getBytesTakesOneBasedPositionWithinTheData() throws Exception {
        assertArrayEquals(new byte[] {2, 3, 4}, blob.getBytes(2, 3));
        long[][] bad = {{0, 1}, {2, 4}, {1, -1}};
        for (long[] b : bad) {
            try {
                blob.getBytes(b[0], (int) b[1]);
                fail("getBytes(" + b[0] + ", " + b[1] + ") should fail");
            } catch (SQLException expected) {
            }
        }
    }
}
