package com.netease.ddb.lightweight;

import com.netease.ddb.lightweight.conf.DSConf;
import com.netease.ddb.lightweight.conf.ServerConf;
import com.netease.ddb.lightweight.conf.Variables;
import com.netease.ddb.standin.StandInServer;

import com.sun.management.UnixOperatingSystemMXBean;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in servers on free ports, with a key file and a config written by DSConf.save in a
 * temporary folder, for tests that work through DriverManager as a client program does.
 */
public class TestEnv {
    public static final String USER = "ddb";
    public static final String PASSWORD = "secret";
    /**
     * Numbers each env in this JVM, so their H2 in-memory databases get distinct names.
     * DB_CLOSE_DELAY=-1 keeps such a database until the JVM ends, so a reused name would see old
     * tables.
     */
    private static int count;

    public final String keyFile;
    public final String cfgFile;
    public final Variables variables = new Variables();
    public final List<StandInServer> servers = new ArrayList<StandInServer>();
    public final List<ServerConf> confs = new ArrayList<ServerConf>();
    /** the password the servers added next accept */
    public String password = PASSWORD;
    private final String name = "env" + (++count);

    static {
        try {
            // Loading the driver class registers it with DriverManager before any test connects.
            Class.forName("com.netease.ddb.lightweight.LWDriver");
        } catch (ClassNotFoundException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * One stand-in server for each weight, all on one database, or each on its own one.
     */
    public TestEnv(boolean ownDatabases, double... weights) throws Exception {
        File dir = Files.createTempDirectory("ddb").toFile();
        // A fresh 16-byte AES key for each env.
        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        keyFile = new File(dir, "secret.key").getPath();
        Files.write(new File(keyFile).toPath(), key);
        cfgFile = new File(dir, "ddb.xml").getPath();
        for (int i = 0; i < weights.length; i++) {
            addServer(ownDatabases ? database(i) : name, weights[i]);
        }
        save();
    }

    /**
     * @return the name of the i-th own database, as H2's DATABASE() gives it
     */
    public String database(int i) {
        return (name + "s" + i).toUpperCase();
    }

    public StandInServer addServer(String database, double weight) throws Exception {
        int port;
        // The port is only found free here; the server binds it after this socket is closed.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // The server takes the password as it is now. connect() always sends PASSWORD, so a
        // changed password makes this server refuse it.
        StandInServer server = new StandInServer(keyFile, USER, password, port,
                "jdbc:h2:mem:" + database + ";DB_CLOSE_DELAY=-1");
        server.start();
        servers.add(server);
        confs.add(new ServerConf("127.0.0.1", port, weight));
        return server;
    }

    /**
     * Writes the config with the servers of {@link #confs} and the {@link #variables}.
     */
    public void save() throws Exception {
        // Only the servers in confs are written, so call save again after addServer or after a
        // change to variables.
        DSConf conf = new DSConf(cfgFile);
        conf.setVariables(variables);
        for (ServerConf sc : confs) {
            conf.addServer(sc);
        }
        conf.save(cfgFile);
    }

    public String url(String params) {
        // params must start with "&" because key is the first argument, e.g. "&user=ddb".
        return "jdbc:netease:lightweight://" + cfgFile + "?key=" + keyFile + params;
    }

    public Connection connect() throws SQLException {
        return DriverManager.getConnection(url("&user=" + USER + "&password=" + PASSWORD));
    }

    /**
     * @return the files and sockets this JVM has open
     */
    public static long openFiles() {
        // The cast holds only on a Unix JVM with the com.sun.management bean; anywhere else it
        // throws ClassCastException.
        return ((UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean())
                .getOpenFileDescriptorCount();
    }

    public void stop() throws Exception {
        for (StandInServer s : servers) {
            s.stop();
        }
    }
}
