/*
 * Wraps an in-memory byte array as a read-only JDBC Blob. Callers can read the whole array as a
 * stream or a 1-based slice as a copy, and can ask for its length. Searching, writing, truncating,
 * freeing and ranged streaming all throw UnsupportedException.
 */
package com.netease.ddb.lightweight;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

public class LWBlob implements Blob {

    /**
     * The array is kept as passed in, not copied, so later changes to it by the caller show
     * through every read.
     */
    private byte[] data;
    
    public LWBlob(byte[] data) {
        this.data = data;
    }

    @Override
    public InputStream getBinaryStream() throws SQLException {
        return new ByteArrayInputStream(data);
    }

    @Override
    public byte[] getBytes(long pos, int length) throws SQLException {
        // Positions are 1-based as in JDBC, so pos 1 is the first byte and anything below 1 is
        // rejected.
        if (pos < 1) {
            throw new SQLException("Illegal position: " + pos);
        }
        // The slice must end inside the array: with 10 bytes, pos 3 and length 8 give 11, which is
        // not above 11, and copy indexes 2 to 9, while length 9 gives 12 and is rejected.
        if (length < 0 || pos + length > data.length + 1) {
            throw new SQLException("Illegal length: " + length);
        }
        
        byte[] newData = new byte[length];
        System.arraycopy(data, (int)(pos - 1), newData, 0, length);
        return newData;
    }

    @Override
    public long length() throws SQLException {
        return data.length;
    }

    @Override
    public long position(byte[] pattern, long start) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public long position(Blob pattern, long start) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public OutputStream setBinaryStream(long pos) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public int setBytes(long pos, byte[] bytes) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void truncate(long len) throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public void free() throws SQLException {
        throw new UnsupportedException();
    }

    @Override
    public InputStream getBinaryStream(long pos, long length) throws SQLException {
        throw new UnsupportedException();
    }

}
