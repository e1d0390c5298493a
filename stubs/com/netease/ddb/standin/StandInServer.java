package com.netease.ddb.standin;

import com.netease.backend.db.common.utils.CryptUtils;
import com.netease.ddb.lightweight.LWBlob;
import com.netease.ddb.lightweight.comm.Auth;
import com.netease.ddb.lightweight.comm.Availability;
import com.netease.ddb.lightweight.comm.IdAllocationResult;
import com.netease.ddb.lightweight.comm.Protocol;
import com.netease.ddb.lightweight.comm.ProtocolException;
import com.netease.ddb.lightweight.comm.QueryResult;
import com.netease.ddb.lightweight.comm.Result;
import com.netease.ddb.lightweight.comm.UpdateResult;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A stand-in for the DDB server, for trying and testing the lightweight driver. It listens on
 * 127.0.0.1, speaks {@link Protocol} and hands the SQL to H2 (or to the database of the JDBC URL
 * given with -Dddb.jdbc=URL). Each client socket has its own connection to that database.
 * <p>
 * Usage: StandInServer &lt;key file&gt; &lt;user&gt; &lt;password&gt; &lt;port&gt;...
 */
public class StandInServer {
    /** One in-memory database, shared by all the ports of the process. */
    public static final String DEFAULT_JDBC_URL = "jdbc:h2:mem:ddb;DB_CLOSE_DELAY=-1";

    // request types, the first int of each request
    private static final int QUERY = 1; // LWStatement.QUERY
    private static final int UPDATE = 2; // LWStatement.UPDATE
    private static final int COMMAND = 6;

    private final String user;
    private final byte[] encryptUser;
    private final byte[] encryptPassword;
    private final int port;
    private final String jdbcUrl;
    private final Set<Socket> clients = new HashSet<Socket>();
    private ServerSocket listener;

    public StandInServer(String keyFile, String user, String password, int port, String jdbcUrl)
            throws IOException, GeneralSecurityException {
        Key key = CryptUtils.getKey(keyFile);
        this.user = user;
        this.encryptUser = CryptUtils.encrypt(user.getBytes(), key);
        this.encryptPassword = CryptUtils.encrypt(password.getBytes(), key);
        this.port = port;
        this.jdbcUrl = jdbcUrl;
    }

    public synchronized void start() throws IOException {
        listener = new ServerSocket();
        listener.setReuseAddress(true);
        listener.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        final ServerSocket l = listener;
        Thread t = new Thread("standin-" + port) {
            @Override
            public void run() {
                accept(l);
            }
        };
        t.setDaemon(true);
        t.start();
        System.out.println("Stand-in DDB server listening on 127.0.0.1:" + port + ", backed by "
                + jdbcUrl);
    }

    /**
     * Closes the listener and all the client sockets.
     */
    public synchronized void stop() throws IOException {
        if (listener != null) {
            listener.close();
            listener = null;
        }
        synchronized (clients) {
            for (Socket s : clients) {
                closeQuietly(s);
            }
            clients.clear();
        }
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private void accept(ServerSocket l) {
        while (true) {
            Socket s;
            try {
                s = l.accept();
            } catch (IOException e) {
                return; // closed by stop()
            }
            synchronized (clients) {
                if (l.isClosed()) { // stopped meanwhile
                    closeQuietly(s);
                    return;
                }
                clients.add(s);
            }
            Thread t = new Thread(new Client(s), "standin-" + port + "-client");
            t.setDaemon(true);
            t.start();
        }
    }

    /**
     * One client socket, with its own connection to the backing database.
     */
    private class Client implements Runnable {
        private final Socket socket;
        private Connection db;
        private DataInputStream in;
        // each answer is built here first, so that an error half way can replace it
        private final ByteArrayOutputStream answer = new ByteArrayOutputStream();
        private final DataOutputStream out = new DataOutputStream(answer);

        Client(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            try (Socket s = socket; Connection c = DriverManager.getConnection(jdbcUrl)) {
                db = c;
                in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
                OutputStream sockOut = new BufferedOutputStream(s.getOutputStream());
                boolean goOn = true;
                while (goOn) {
                    int request = in.readInt();
                    answer.reset();
                    goOn = handle(request);
                    answer.writeTo(sockOut);
                    sockOut.flush();
                }
            } catch (IOException e) {
                // the client has gone
            } catch (ProtocolException e) {
                System.err.println("Stand-in " + port + ": " + e.getMessage());
            } catch (SQLException e) {
                System.err.println("Stand-in " + port + ": cannot open " + jdbcUrl + ": "
                        + e.getMessage());
            } finally {
                synchronized (clients) {
                    clients.remove(socket);
                }
            }
        }

        /**
         * @return false when the socket must be closed after the answer
         */
        private boolean handle(int request) throws IOException, ProtocolException {
            switch (request) {
            case QUERY:
                query();
                return true;
            case UPDATE:
                update();
                return true;
            case COMMAND:
                return command(Protocol.readString(in));
            default:
                throw new ProtocolException("Unknown request type: " + request);
            }
        }

        private void query() throws IOException, ProtocolException {
            String sql = Protocol.readString(in);
            int maxRows = in.readInt();
            int fetchSize = in.readInt();
            int queryTimeout = in.readInt();
            Object[] params = readParams();
            try (PreparedStatement ps = db.prepareStatement(sql)) {
                ps.setMaxRows(maxRows);
                ps.setFetchSize(fetchSize);
                ps.setQueryTimeout(queryTimeout);
                setParams(ps, params);
                try (ResultSet rs = ps.executeQuery()) {
                    Protocol.writeQueryResult(out, new QueryResult(ps.getWarnings(), rs));
                }
            } catch (SQLException e) {
                statementError(e);
            }
        }

        private void update() throws IOException, ProtocolException {
            String sql = Protocol.readString(in);
            int queryTimeout = in.readInt();
            Object[] params = readParams();
            try (PreparedStatement ps = db.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
                ps.setQueryTimeout(queryTimeout);
                setParams(ps, params);
                int count = ps.executeUpdate();
                try (ResultSet keys = ps.getGeneratedKeys()) {
                    Protocol.writeUpdateResult(out, new UpdateResult(ps.getWarnings(), count, keys));
                }
            } catch (SQLException e) {
                statementError(e);
            }
        }

        /** An error of a query or an update, as Protocol.readConnFullException reads it. */
        private void statementError(SQLException e) throws IOException {
            answer.reset();
            Protocol.writeSQLException(out, e);
            out.writeInt(0); // no urls: a plain SQLException
        }

        /** @return null when no parameters were sent */
        private Object[] readParams() throws IOException, ProtocolException {
            int count = in.readInt();
            if (count < 0) {
                return null;
            }
            Object[] params = new Object[count];
            for (int i = 0; i < count; i++) {
                params[i] = Protocol.readSQLItem(in);
            }
            return params;
        }

        private void setParams(PreparedStatement ps, Object[] params) throws SQLException {
            if (params == null) {
                return;
            }
            for (int i = 0; i < params.length; i++) {
                Object p = params[i];
                if (p instanceof LWBlob) {
                    LWBlob blob = (LWBlob) p;
                    ps.setBytes(i + 1, blob.getBytes(1, (int) blob.length()));
                } else if (p instanceof byte[]) {
                    ps.setBytes(i + 1, (byte[]) p);
                } else if (p instanceof Character) {
                    ps.setString(i + 1, p.toString());
                } else {
                    ps.setObject(i + 1, p);
                }
            }
        }

        /**
         * @return false when the socket must be closed after the answer
         */
        private boolean command(String cmd) throws IOException, ProtocolException {
            if (cmd == null) {
                throw new ProtocolException("No command");
            }
            if (cmd.equals(Protocol.CMD_CONNECT)) {
                return connect(Protocol.readAuth(in));
            }
            if (cmd.equals(Protocol.CMD_EXIT)) {
                return false;
            }
            if (cmd.equals(Protocol.CMD_TEST_AVAIL)) {
                Protocol.readString(in); // url
                in.readBoolean(); // xa
                boolean ok;
                try {
                    ok = db.isValid(2);
                } catch (SQLException e) {
                    ok = false;
                }
                Protocol.writeAvailability(out, new Availability(null, ok));
                return true;
            }
            try {
                if (cmd.equals(Protocol.CMD_BEGIN)) {
                    db.setAutoCommit(false);
                    Protocol.writeResult(out, new Result(null));
                } else if (cmd.equals(Protocol.CMD_COMMIT)) {
                    db.commit();
                    db.setAutoCommit(true);
                    Protocol.writeResult(out, new Result(null));
                } else if (cmd.equals(Protocol.CMD_ROLLBACK)) {
                    db.rollback();
                    db.setAutoCommit(true);
                    Protocol.writeResult(out, new Result(null));
                } else if (cmd.equals(Protocol.CMD_AUTO_COMMIT)) {
                    db.setAutoCommit(true);
                    Protocol.writeResult(out, new Result(null));
                } else if (cmd.startsWith(Protocol.CMD_ALLOC_ID)) {
                    Protocol.writeIdAllocationResult(out, new IdAllocationResult(null,
                            allocateId(cmd.substring(Protocol.CMD_ALLOC_ID.length()))));
                } else {
                    runCommand(cmd);
                }
            } catch (SQLException e) {
                // Protocol.readResult throws it and reads nothing after it
                answer.reset();
                Protocol.writeSQLException(out, e);
            }
            return true;
        }

        /**
         * A null auth (the availability probe) is accepted.
         *
         * @return false when access is denied: the socket is closed after the answer
         */
        private boolean connect(Auth auth) throws IOException {
            if (auth == null) {
                Protocol.writeResult(out, new Result(null));
                return true;
            }
            if (user.equals(auth.getUser())
                    && Arrays.equals(encryptUser, auth.getEncryptUser())
                    && Arrays.equals(encryptPassword, auth.getEncryptPassword())) {
                Protocol.writeResult(out, new Result(null));
                return true;
            }
            Protocol.writeSQLException(out,
                    new SQLException("Access denied for user '" + auth.getUser() + "'", "28000"));
            return false;
        }

        /**
         * The next record id of a table, from a sequence of the backing database, so that
         * servers sharing it never hand out the same id twice.
         */
        private long allocateId(String table) throws SQLException {
            String sequence = "\"ID_" + table + "\"";
            try (Statement s = db.createStatement()) {
                s.execute("CREATE SEQUENCE IF NOT EXISTS " + sequence);
                try (ResultSet rs = s.executeQuery("SELECT NEXT VALUE FOR " + sequence)) {
                    rs.next();
                    return rs.getLong(1);
                }
            }
        }

        /** Any other command runs as SQL: one object per row or the update count, then null. */
        private void runCommand(String sql) throws SQLException, IOException {
            try (Statement s = db.createStatement()) {
                if (s.execute(sql)) {
                    try (ResultSet rs = s.getResultSet()) {
                        int n = rs.getMetaData().getColumnCount();
                        while (rs.next()) {
                            List<Object> row = new ArrayList<Object>(n);
                            for (int i = 1; i <= n; i++) {
                                Object v = rs.getObject(i);
                                row.add(v == null || v instanceof Serializable ? v : v.toString());
                            }
                            Protocol.writeObject(out, row);
                        }
                    }
                } else {
                    Protocol.writeObject(out, s.getUpdateCount());
                }
                Protocol.writeObject(out, null);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 4) {
            System.err.println("Usage: StandInServer <key file> <user> <password> <port>...");
            System.err.println("  (backing database: -Dddb.jdbc=<url>, default "
                    + DEFAULT_JDBC_URL + ")");
            System.exit(1);
        }
        String jdbcUrl = System.getProperty("ddb.jdbc", DEFAULT_JDBC_URL);
        for (int i = 3; i < args.length; i++) {
            int port = Integer.parseInt(args[i]);
            new StandInServer(args[0], args[1], args[2], port, jdbcUrl).start();
        }
        // serve until killed
        Thread.currentThread().join();
    }
}
