/*
 * Encodes and decodes the client–server wire format on a ServerConn's data streams. Each client
 * call writes a request (a leading int, then length-prefixed strings or values), flushes, and then
 * reads the matching reply from the same connection, so requests and replies stay in lockstep and
 * a reply must be fully consumed before the next request. Most replies begin with an error section
 * that is thrown as an SQLException when present, then an optional warning, then a typed payload.
 * Each write* method produces the layout its read* counterpart expects. SQL values travel as a
 * type code plus bytes, and command output travels as gzipped Java serialization.
 */
package com.netease.ddb.lightweight.comm;

import com.netease.ddb.lightweight.Field;
import com.netease.ddb.lightweight.LWBlob;
import com.netease.ddb.lightweight.LWPreparedStatement;
import com.netease.ddb.lightweight.LWResultSet;
import com.netease.ddb.lightweight.LWResultSetMetaData;
import com.netease.ddb.lightweight.LWStatement;
import com.netease.ddb.lightweight.exec.ServerConn;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Blob;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class Protocol {
  /**
   * Command words go out as a string after the leading int 6; the server tells the commands apart
   * by this text.
   */
  public static final String CMD_CONNECT = "CONNECT";
  public static final String CMD_BEGIN = "BEGIN";
  public static final String CMD_COMMIT = "COMMIT";
  public static final String CMD_ROLLBACK = "ROLLBACK";
  public static final String CMD_AUTO_COMMIT = "AUTO COMMIT";
  /**
   * Ends with a space because allocateRecordId appends the table name directly.
   */
  public static final String CMD_ALLOC_ID = "ALLOCATE RECORD ID ";
  public static final String CMD_TEST_AVAIL = "TEST AVAILABILITY";
  public static final String CMD_GET_PROMPT = "GET PROMPT";
  public static final String CMD_GET_COMMANDS = "GET COMMANDS";
  public static final String CMD_GET_OPTIONS = "GET OPTIONS";
  public static final String CMD_EXIT = "EXIT";
  // the packages of the classes a server's result objects are made of
  private static final String[] RESULT_PACKAGES = {"java.lang.", "java.util.", "java.math.",
      "java.sql.", "java.time.", "com.netease."};

  /**
   * Sends CONNECT followed by the credentials, then reads a plain Result. An error in the reply is
   * thrown by readResult, so a normal return means the reply carried no error.
   */
  public static void auth(ServerConn conn, Auth auth) throws SQLException, IOException,
      ProtocolException {
    conn.getOutputStream().writeInt(6);
    writeString(conn.getOutputStream(), CMD_CONNECT);
    writeAuth(conn.getOutputStream(), auth);
    conn.getOutputStream().flush();

    readResult(conn.getInputStream());
  }

  /**
   * Request layout: the SQL type int, the SQL text, then maxRows, fetchSize and the query timeout,
   * then the parameter block (-1 when there is no prepared statement). readQueryResult parses the
   * reply.
   */
  public static QueryResult query(ServerConn conn, LWStatement s) throws SQLException, IOException,
      ProtocolException {
    conn.getOutputStream().writeInt(s.getSqlType());
    writeString(conn.getOutputStream(), s.getSql());
    conn.getOutputStream().writeInt(s.getMaxRows());
    conn.getOutputStream().writeInt(s.getFetchSize());
    conn.getOutputStream().writeInt(s.getQueryTimeout());
    writePreparedStatement(conn.getOutputStream(), s.getPs());
    conn.getOutputStream().flush();

    return readQueryResult(conn.getInputStream());
  }

  /**
   * Same layout as query without the maxRows and fetchSize fields. The reply carries an update
   * count and any generated keys.
   */
  public static UpdateResult update(ServerConn conn, LWStatement s) throws SQLException,
      IOException, ProtocolException {
    conn.getOutputStream().writeInt(s.getSqlType());
    writeString(conn.getOutputStream(), s.getSql());
    conn.getOutputStream().writeInt(s.getQueryTimeout());
    writePreparedStatement(conn.getOutputStream(), s.getPs());
    conn.getOutputStream().flush();

    return readUpdateResult(conn.getInputStream());
  }

  public static Result begin(ServerConn conn) throws SQLException, IOException, ProtocolException {
    return plainOperation(conn, Protocol.CMD_BEGIN);
  }
  
  public static Result commit(ServerConn conn) throws SQLException, IOException, ProtocolException {
    return plainOperation(conn, Protocol.CMD_COMMIT);
  }

  public static Result rollback(ServerConn conn) throws SQLException, IOException,
      ProtocolException {
    return plainOperation(conn, Protocol.CMD_ROLLBACK);
  }

  public static Result setAutoCommit(ServerConn conn) throws SQLException, IOException,
      ProtocolException {
    return plainOperation(conn, Protocol.CMD_AUTO_COMMIT);
  }

  /**
   * The table name is joined to the command text, so table "t1" sends "ALLOCATE RECORD ID t1". The
   * reply adds a long id after the usual error and warning.
   */
  public static IdAllocationResult allocateRecordId(ServerConn conn, String tableName)
      throws SQLException, IOException, ProtocolException {
    conn.getOutputStream().writeInt(6);
    writeString(conn.getOutputStream(), CMD_ALLOC_ID + tableName);
    conn.getOutputStream().flush();

    return readIdAllocationResult(conn.getInputStream());
  }

  /**
   * The reply has no error section, only a warning and a boolean. For that reason this method
   * declares no SQLException.
   */
  public static Availability testAvailability(ServerConn conn, String url, boolean xa)
      throws IOException, ProtocolException {
    conn.getOutputStream().writeInt(6);
    writeString(conn.getOutputStream(), CMD_TEST_AVAIL);
    writeString(conn.getOutputStream(), url);
    conn.getOutputStream().writeBoolean(xa);
    conn.getOutputStream().flush();

    return readAvailability(conn.getInputStream());
  }

  /**
   * Writes EXIT and returns without reading any reply.
   */
  public static void exit(ServerConn conn) throws IOException {
    conn.getOutputStream().writeInt(6);
    writeString(conn.getOutputStream(), CMD_EXIT);
    conn.getOutputStream().flush();
  }

  /**
   * Sends any command line, then collects the objects the server returns, each framed as by
   * writeObject. A zero-length frame, which readObject maps to null, ends the list, so null never
   * appears inside it. An error in any frame is thrown and the objects gathered so far are
   * dropped.
   */
  public static List<Object> doCommand(ServerConn conn, String command) throws IOException,
      SQLException, ProtocolException {
    conn.getOutputStream().writeInt(6);
    writeString(conn.getOutputStream(), command);
    conn.getOutputStream().flush();

    List<Object> results = new LinkedList<Object>();
    for (;;) {
      Object o = readObject(conn.getInputStream());
      if (o == null) {
        break;
      }
      results.add(o);
    }

    return results;
  }

  /**
   * Shared path for BEGIN, COMMIT, ROLLBACK and AUTO COMMIT: it sends the command word and reads a
   * Result whose error, if present, is thrown.
   */
  private static Result plainOperation(ServerConn conn, String op) throws SQLException, IOException,
      ProtocolException {
    conn.getOutputStream().writeInt(6);
    writeString(conn.getOutputStream(), op);
    conn.getOutputStream().flush();

    return readResult(conn.getInputStream());
  }

  /**
   * A null Auth becomes -1 in the user-string slot, which readAuth reads as a null user and turns
   * back into null. The tri-state chkDupKey is written as -1, 1 or 0, and a null timeout as -1.
   */
  private static void writeAuth(DataOutputStream out, Auth auth) throws IOException {
    if (auth == null) {
      out.writeInt(-1);
    } else {
      writeString(out, auth.getUser());
      out.writeInt(auth.getEncryptUser().length);
      out.write(auth.getEncryptUser());
      out.writeInt(auth.getEncryptPassword().length);
      out.write(auth.getEncryptPassword());
      out.writeBoolean(auth.isIsql());
      if (auth.getChkDupKey() == null) {
        out.writeInt(-1);
      } else if (auth.getChkDupKey()) {
        out.writeInt(1);
      } else {
        out.writeInt(0);
      }
      if (auth.getTimeout() == null) {
        out.writeInt(-1);
      } else {
        out.writeInt(auth.getTimeout());
      }
    }
  }

  /**
   * Reads the fields in the same order writeAuth wrote them. A chkDupKey code other than 0 or 1
   * leaves the value null, and any negative timeout leaves it null, so an unset timeout survives
   * the round trip as unset.
   */
  public static Auth readAuth(DataInputStream in) throws IOException, ProtocolException {
    String user = readString(in);
    if (user == null) {
      return null;
    }

    int l = in.readInt();
    byte[] encryptUser = new byte[l];
    in.readFully(encryptUser);
    l = in.readInt();
    byte[] pass = new byte[l];
    in.readFully(pass);
    boolean isql = in.readBoolean();
    Auth auth = new Auth(user, encryptUser, pass, isql);
    int v = in.readInt();
    if (v == 0) {
      auth.setChkDupKey(false);
    } else if (v == 1) {
      auth.setChkDupKey(true);
    }
    v = in.readInt();
    if (v >= 0) {
      auth.setTimeout(v);
    }

    return auth;
  }

  /**
   * Bytes use the platform default charset, and readString decodes the same way. Null is sent as
   * length -1, so readString can tell it apart from the empty string (length 0).
   */
  public static void writeString(DataOutputStream out, String v) throws IOException {
    if (v != null) {
      byte[] ba = v.getBytes();
      out.writeInt(ba.length);
      out.write(ba);
    } else {
      out.writeInt(-1);
    }
  }

  /**
   * -1 yields null. Any other negative length, or a length above 10,000,000 bytes, throws
   * ProtocolException before a buffer is allocated.
   */
  public static String readString(DataInputStream in) throws IOException, ProtocolException {
    int l = in.readInt();
    if (l == -1) {
      return null;
    }
    if (l < 0 || l > 10000000) {
      throw new ProtocolException("字符串过长: " + l);
    }
    byte[] ba = new byte[l];
    in.readFully(ba);

    return new String(ba);
  }

  /**
   * Writes the parameter count, then passes each of the first paramCount entries of getParams() to
   * writeSQLItem. A null statement writes -1 in place of the count.
   */
  public static void writePreparedStatement(DataOutputStream out, LWPreparedStatement ps)
      throws IOException, SQLException {
    if (ps == null) {
      out.writeInt(-1);
      return;
    }

    out.writeInt(ps.getParamCount());
    Object[] params = ps.getParams();
    int paramCount = ps.getParamCount();
    for (int i = 0; i < paramCount; i++) {
      writeSQLItem(out, params[i]);
    }
  }

  /**
   * Each value is written as a java.sql.Types code followed by a fixed-size or length-prefixed
   * payload, which readSQLItem decodes. Null is the NULL code with no payload, and any class not
   * listed below throws SQLException naming it.
   */
  public static void writeSQLItem(DataOutputStream out, Object v) throws IOException, SQLException {
    if (v == null) {
      out.writeInt(Types.NULL);
    } else if (v instanceof InputStream) {
      // The whole stream is buffered first, because its total length has to be written before its
      // bytes.
      InputStream in = (InputStream)v;
      LinkedList<byte[]> bufferList = new LinkedList<byte[]>();
      int totalSize = 0;
      int remain;
      // A chunk that fills completely (remain 0) means more data may follow. The first short chunk
      // marks end of stream, is trimmed to pos bytes and ends the loop. For example, with 10000
      // bytes, chunk one holds 8192, chunk two holds 1808 before read returns -1, and totalSize is
      // 10000. A stream of exactly 8192 bytes leaves a trailing empty chunk.
      do {
        byte[] b = new byte[8192];
        
        remain = b.length;
        int pos = 0;
        while (remain > 0) {
          int count = in.read(b, pos, remain);
          if (count < 0) {
            break;
          }
          pos += count;
          totalSize += count;
          remain -= count;
        }
        
        if (remain > 0) {
          byte[] nb = new byte[pos];
          System.arraycopy(b, 0, nb, 0, pos);
          b = nb;
        }
        bufferList.add(b);
      } while (remain <= 0);
      
      // stream marker, followed by the total length and the raw bytes
      out.writeInt(-2);
      out.writeInt(totalSize);
      for (byte[] b : bufferList) {
        out.write(b);
      }
    } else if (v instanceof Boolean) {
      out.writeInt(Types.BOOLEAN);
      out.writeBoolean((Boolean)v);
    } else if (v instanceof Byte) {
      out.writeInt(Types.TINYINT);
      out.writeByte(((Byte)v).byteValue());
    } else if (v instanceof byte[]) {
      // Raw byte arrays use the ARRAY code and are read back as byte[].
      out.writeInt(Types.ARRAY);
      out.writeInt(((byte[])v).length);
      out.write((byte[])v);
    } else if (v instanceof Date) {
      out.writeInt(Types.DATE);
      // Dates, times and timestamps all travel as epoch milliseconds from getTime().
      out.writeLong(((Date)v).getTime());
    } else if (v instanceof Double) {
      out.writeInt(Types.DOUBLE);
      out.writeDouble(((Double)v).doubleValue());
    } else if (v instanceof Float) {
      out.writeInt(Types.FLOAT);
      out.writeFloat(((Float)v).floatValue());
    } else if (v instanceof BigDecimal) {
      out.writeInt(Types.DECIMAL);
      // Sent as its toString text, and readSQLItem rebuilds it with new BigDecimal(String).
      writeString(out, ((BigDecimal)v).toString());
    } else if (v instanceof Integer) {
      out.writeInt(Types.INTEGER);
      out.writeInt(((Integer)v).intValue());
    } else if (v instanceof Long) {
      out.writeInt(Types.BIGINT);
      out.writeLong(((Long)v).longValue());
    } else if (v instanceof Short) {
      out.writeInt(Types.SMALLINT);
      out.writeShort(((Short)v).shortValue());
    } else if (v instanceof Character) {
      out.writeInt(Types.CHAR);
      out.writeChar(((Character)v).charValue());
    } else if (v instanceof String) {
      out.writeInt(Types.VARCHAR);
      writeString(out, (String)v);
    } else if (v instanceof Time) {
      out.writeInt(Types.TIME);
      out.writeLong(((Time)v).getTime());
    } else if (v instanceof Timestamp) {
      out.writeInt(Types.TIMESTAMP);
      out.writeLong(((Timestamp)v).getTime());
    } else if (v instanceof Blob) {
      // The whole Blob is copied into memory; Blob positions start at 1.
      byte[] data = ((Blob) v).getBytes(1, (int) ((Blob) v).length());
      out.writeInt(Types.BLOB);
      out.writeInt(data.length);
      out.write(data);
    } else if (v instanceof BigInteger) {
      // Shares the BIGINT code with Long, so the reading side gets a Long.
      out.writeInt(Types.BIGINT);
      out.writeLong(((BigInteger) v).longValue());
    } else {
      throw new SQLException("Unsupported data type: " + v.getClass().getName());
    }
  }

  /**
   * Reverses writeSQLItem: it reads the type code, then the payload for that code. Stream values
   * (-2) and ARRAY values both come back as byte[], BLOB comes back as an LWBlob, and an unknown
   * code throws ProtocolException.
   */
  public static Object readSQLItem(DataInputStream in) throws IOException, ProtocolException {
    int type = in.readInt();
    if (type == Types.NULL) {
      return null;
    } else if (type == -2) {
      int l = in.readInt();
      byte[] ba = new byte[l];
      in.readFully(ba);
      return ba;
    } else if (type == Types.BOOLEAN) {
      return Boolean.valueOf(in.readBoolean());
    } else if (type == Types.TINYINT) {
      return Byte.valueOf(in.readByte());
    } else if (type == Types.CHAR) {
      return Character.valueOf(in.readChar());
    } else if (type == Types.ARRAY) {
      int l = in.readInt();
      byte[] ba = new byte[l];
      in.readFully(ba);
      
      return ba;
    } else if (type == Types.DATE) {
      long time = in.readLong();
      return new Date(time);
    } else if (type == Types.DOUBLE) {
      return Double.valueOf(in.readDouble());
    } else if (type == Types.FLOAT) {
      return Float.valueOf(in.readFloat());
    } else if (type == Types.DECIMAL) {
      String s = readString(in);
      return new BigDecimal(s);
    } else if (type == Types.INTEGER) {
      return Integer.valueOf(in.readInt());
    } else if (type == Types.BIGINT) {
      return Long.valueOf(in.readLong());
    } else if (type == Types.SMALLINT) {
      return Short.valueOf(in.readShort());
    } else if (type == Types.VARCHAR) {
      return readString(in);
    } else if (type == Types.TIME) {
      long time = in.readLong();
      return new Time(time);
    } else if (type == Types.TIMESTAMP) {
      long time = in.readLong();
      return new Timestamp(time);
    } else if (type == Types.BLOB) {
      int size = in.readInt();
      byte[] data = new byte[size];
      in.readFully(data);
      return new LWBlob(data);
    } else {
      throw new ProtocolException("Invalid data type: " + type);
    }
  }

  /**
   * A null warning writes -1 in the message slot. Otherwise the message, SQLState and error code
   * follow one another.
   */
  public static void writeSQLWarning(DataOutputStream out, SQLWarning v) throws IOException {
    if (v == null) {
      out.writeInt(-1);
    } else {
      writeString(out, v.getMessage());
      writeString(out, v.getSQLState());
      out.writeInt(v.getErrorCode());
    }
  }

  /**
   * A null message stops reading at once, which matches the single -1 that writeSQLWarning emits
   * for no warning.
   */
  public static SQLWarning readSQLWarning(DataInputStream in) throws IOException,
      ProtocolException {
    String msg = readString(in);
    if (msg != null) {
      String sqlState = readString(in);
      int vendorCode = in.readInt();

      return new SQLWarning(msg, sqlState, vendorCode);
    }

    return null;
  }

  /**
   * Same three-field layout as writeSQLWarning, with -1 meaning no exception.
   */
  public static void writeSQLException(DataOutputStream out, SQLException v) throws IOException {
    if (v == null) {
      out.writeInt(-1);
    } else {
      writeString(out, v.getMessage());
      writeString(out, v.getSQLState());
      out.writeInt(v.getErrorCode());
    }
  }

  /**
   * Throws instead of returning. A present message becomes a ShuttingDownException when the vendor
   * code equals ShuttingDownException.errorCode, and a plain SQLException otherwise. With no
   * message it reads only the -1 and returns, so the caller can go on with the rest of the reply.
   */
  public static void readSQLException(DataInputStream in) throws SQLException, IOException,
      ProtocolException {
    String msg = readString(in);
    if (msg != null) {
      String sqlState = readString(in);
      int vendorCode = in.readInt();
      if (vendorCode == ShuttingDownException.errorCode) {
        throw new ShuttingDownException(msg, sqlState);
      } else {
        throw new SQLException(msg, sqlState, vendorCode);
      }
    }
  }

  /**
   * Writes the writeSQLException fields, then the URL count and each URL, then the two full URLs
   * and the xa flag.
   */
  public static void writeConnFullException(DataOutputStream out, SQLException e,
      Vector<String> dbnVec, String ddbFullUrl, String dbnFullUrl, boolean xa) throws IOException {
    writeSQLException(out, e);
    out.writeInt(dbnVec.size());
    for (String url : dbnVec) {
      writeString(out, url);
    }
    writeString(out, ddbFullUrl);
    writeString(out, dbnFullUrl);
    out.writeBoolean(xa);
  }

  /**
   * With no message it returns after reading one int. With a message, a URL count of 0 throws a
   * plain SQLException. Otherwise it reads the URLs, then both full URLs and xa, and throws a
   * ConnFullException. For example, a count of 2 reads two URL strings, then two more strings and
   * a boolean.
   */
  public static void readConnFullException(DataInputStream in) throws SQLException, IOException,
      ProtocolException {
    String msg = readString(in);
    if (msg != null) {
      String sqlState = readString(in);
      int vendorCode = in.readInt();
      int urlCount = in.readInt();
      if (urlCount == 0) {
        throw new SQLException(msg, sqlState, vendorCode);
      } else {
        String[] urls = new String[urlCount];
        for (int i = 0; i < urlCount; i++) {
          urls[i] = readString(in);
        }
        String ddbFullUrl = readString(in);
        String dbnFullUrl = readString(in);
        boolean xa = in.readBoolean();

        throw new ConnFullException(msg, sqlState, vendorCode, urls, ddbFullUrl, dbnFullUrl, xa);
      }
    }
  }

  /**
   * Reply order: the error section (possibly a ConnFullException), then the warning, then the
   * result set. writeQueryResult keeps this order, and its error slot is always the -1 of a null
   * exception.
   */
  public static QueryResult readQueryResult(DataInputStream in) throws SQLException, IOException,
      ProtocolException {
    readConnFullException(in);

    SQLWarning warning = readSQLWarning(in);
    LWResultSet rs = readResultSet(in);

    return new QueryResult(warning, rs);
  }

  public static void writeQueryResult(DataOutputStream out, QueryResult result) throws IOException,
      SQLException {
    writeResult(out, result);
    writeResultSet(out, result.getRs());
  }

  /**
   * A column count of -1 means there is no result set and yields null. Otherwise it reads each
   * column's name, type code, type name and table name. Then each row follows behind a marker of
   * 1, with its values in column order, and any other marker (writeResultSet sends 0) ends the
   * rows.
   */
  public static LWResultSet readResultSet(DataInputStream in) throws IOException, ProtocolException {
    // Meta Data
    int numFields = in.readInt();
    if (numFields == -1) {
      return null;
    }
    Field[] fields = new Field[numFields];
    for (int i = 0; i < numFields; i++) {
      String columnName = readString(in);
      int columnType = in.readInt();
      String columnTypeName = readString(in);
      String tableName = readString(in);
      fields[i] = new Field(columnName, columnType, columnTypeName, tableName);
    }
    LWResultSetMetaData metaData = new LWResultSetMetaData(fields);
    LWResultSet rs = new LWResultSet(metaData);

    // Records
    while (in.readInt() == 1) {
      Object[] columns = new Object[numFields];
      for (int c = 0; c < numFields; c++) {
        columns[c] = readSQLItem(in);
      }
      rs.addRecord(columns);
    }

    return rs;
  }

  /**
   * Column indexes are 1-based in ResultSetMetaData and ResultSet, hence i + 1 and c + 1. The loop
   * moves the cursor to the end, so rs is consumed.
   */
  private static void writeResultSet(DataOutputStream out, ResultSet rs) throws IOException,
      SQLException {
    if (rs == null) {
      out.writeInt(-1);
      return;
    }
    // Meta Data
    ResultSetMetaData metaData = rs.getMetaData();
    int numFields = metaData.getColumnCount();
    out.writeInt(numFields);
    for (int i = 0; i < numFields; i++) {
      writeString(out, metaData.getColumnName(i + 1));
      out.writeInt(metaData.getColumnType(i + 1));
      writeString(out, metaData.getColumnTypeName(i + 1));
      writeString(out, metaData.getTableName(i + 1));
    }
    // Records
    while (rs.next()) {
      out.writeInt(1);
      for (int c = 0; c < numFields; c++) {
        writeSQLItem(out, rs.getObject(c + 1));
      }
    }
    out.writeInt(0);
  }

  /**
   * Reads the error section, the warning, the update count, and then the generated keys, which are
   * null when the server wrote -1.
   */
  public static UpdateResult readUpdateResult(DataInputStream in) throws SQLException, IOException,
      ProtocolException {
    readConnFullException(in);

    SQLWarning warning = readSQLWarning(in);
    int updateCount = in.readInt();
    LWResultSet generatedKeys = readResultSet(in);

    return new UpdateResult(warning, updateCount, generatedKeys);
  }

  public static void writeUpdateResult(DataOutputStream out, UpdateResult result)
      throws IOException, SQLException {
    writeResult(out, result);
    out.writeInt(result.getUpdateCount());
    writeResultSet(out, result.getGeneratedKeys());
  }

  /**
   * The basic reply used by auth and the plain commands: an error that is thrown if present, then
   * a warning.
   */
  public static Result readResult(DataInputStream in) throws SQLException, IOException,
      ProtocolException {
    readSQLException(in);
    SQLWarning w = readSQLWarning(in);

    return new Result(w);
  }

  /**
   * The error slot is always the -1 of a null exception, so a Result written here never makes the
   * reader throw.
   */
  public static void writeResult(DataOutputStream out, Result r) throws IOException {
    writeSQLException(out, null);
    writeSQLWarning(out, r.getWarning());
  }

  /**
   * Uses readSQLException, so this reply never yields a ConnFullException. The long id follows the
   * warning.
   */
  public static IdAllocationResult readIdAllocationResult(DataInputStream in) throws SQLException,
      IOException, ProtocolException {
    readSQLException(in);
    SQLWarning warning = readSQLWarning(in);
    long id = in.readLong();

    return new IdAllocationResult(warning, id);
  }

  public static void writeIdAllocationResult(DataOutputStream out, IdAllocationResult result)
      throws IOException {
    writeResult(out, result);
    out.writeLong(result.getId());
  }

  /**
   * There is no error section: the warning comes first, then the boolean, as writeAvailability
   * writes them.
   */
  public static Availability readAvailability(DataInputStream in) throws IOException,
      ProtocolException {
    SQLWarning warning = readSQLWarning(in);
    boolean av = in.readBoolean();

    return new Availability(warning, av);
  }

  public static void writeAvailability(DataOutputStream out, Availability availability)
      throws IOException {
    writeSQLWarning(out, availability.getWarning());
    out.writeBoolean(availability.isAvailable());
  }

  /**
   * Reads one frame of command output: a Result header whose error is thrown if set, then a byte
   * length. A length of 0 means there is no object and returns null; any other length is read in
   * full, gunzipped and deserialized.
   */
  public static Object readObject(DataInputStream in) throws IOException, SQLException,
      ProtocolException {
    readResult(in);
    int length = in.readInt();
    if (length == 0) {
      return null;
    }

    byte[] data = new byte[length];
    in.readFully(data);

    ByteArrayInputStream bais = new ByteArrayInputStream(data);
    GZIPInputStream unzipper = new GZIPInputStream(bais);
    ObjectInputStream ois = new ObjectInputStream(unzipper) {
      @Override
      protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException,
          ClassNotFoundException {
        // an array's element class, or "" for an array of primitives
        String name = desc.getName().replaceFirst("^\\[+(L|.$)", "");
        // Only classes whose names start with one of RESULT_PACKAGES are resolved; any other class
        // fails with InvalidClassException before it is loaded. For example, "[Ljava.lang.String;"
        // strips to "java.lang.String;" and matches java.lang., while "[[I" strips to "" and
        // passes as a primitive array.
        for (String p : RESULT_PACKAGES) {
          if (name.isEmpty() || name.startsWith(p)) {
            return super.resolveClass(desc);
          }
        }
        throw new InvalidClassException(name, "not a class of result objects");
      }
    };
    // A ClassNotFoundException is returned as a ProtocolException object instead of being thrown,
    // so doCommand adds it to its list like any other result.
    try {
      return ois.readObject();
    } catch (ClassNotFoundException e) {
      return new ProtocolException(e.getMessage(), e);
    } finally {
      ois.close();
      unzipper.close();
    }
  }

  /**
   * Server side of readObject: it writes an error-free Result header, then the length and the
   * gzipped serialized bytes, or length 0 for null, which ends a doCommand list. An object that is
   * not Serializable is sent as its toString() text.
   */
  public static void writeObject(DataOutputStream out, Object o) throws IOException {
    Protocol.writeResult(out, new Result(null));
    if (o != null) {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      GZIPOutputStream zipper = new GZIPOutputStream(baos);
      ObjectOutputStream oos = new ObjectOutputStream(zipper);
      if (o instanceof Serializable) {
        oos.writeObject(o);
      } else {
        oos.writeObject(o.toString());
      }
      // The object stream and the gzip stream must be closed before toByteArray, so that the gzip
      // trailer is in baos. Bytes taken earlier would form an incomplete gzip stream.
      oos.flush();
      oos.close();
      zipper.close();
      byte[] data = baos.toByteArray();
      baos.close();
      out.writeInt(data.length);
      out.write(data);
    } else {
      out.writeInt(0);
    }
  }
}
