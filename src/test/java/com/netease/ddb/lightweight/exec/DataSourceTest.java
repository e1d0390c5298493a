/*
 * Tests how DataSource reacts to failed connections and how Server probes availability, using
 * TestEnv servers. Each test sets env, which stopServers stops after it. dataSource() builds a
 * DataSource from a new one-server config and its key file.
 */
package com.netease.ddb.lightweight.exec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.ddb.lightweight.TestEnv;
import com.netease.ddb.lightweight.comm.Auth;
import com.netease.ddb.lightweight.comm.ProtocolException;
import com.netease.ddb.lightweight.comm.ShuttingDownException;
import com.netease.ddb.lightweight.conf.DSConf;
import com.netease.ddb.lightweight.conf.ServerConf;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;

import org.junit.After;
import org.junit.Test;

public class DataSourceTest {
    private static final Auth AUTH = new Auth(TestEnv.USER, null, null, false);
    private TestEnv env;

    @After
    public void stopServers() throws Exception {
        env.stop();
    }

    private DataSource dataSource() throws Exception {
        env = new TestEnv(false, 1);
        return new DataSource(DSConf.load(env.cfgFile), env.keyFile);
    }

    @Test
    public void brokenConnectionsAreDroppedAndDeadServersDisabled() throws Exception {
        // Timeouts and protocol errors drop the connection but keep the server enabled. An
        // IOException or ShuttingDownException also disables it, and with the only server out,
        // choose(null) returns null.
        Exception[] errors = { new SocketTimeoutException(), new ProtocolException("bad data"),
                new IOException("broken"), new ShuttingDownException("shutting down", null) };
        boolean[] disables = { false, false, true, true };
        for (int i = 0; i < errors.length; i++) {
            DataSource ds = dataSource();
            ConnResource conn = ds.getServers().get(0).getConnection(AUTH);
            assertTrue(ds.handleException(conn, errors[i], null));
            assertFalse(conn.isValid());
            assertEquals(errors[i].toString(), disables[i], ds.getLoadBalancer().choose(null) == null);
            // Each round uses its own env. The @After stops the last one a second time, which
            // StandInServer.stop tolerates because it nulls its listener.
            env.stop();
        }
    }

    @Test
    public void failedProbesCloseTheirSockets() throws Exception {
        // a server that breaks every connection at once
        final ServerSocket breaking = new ServerSocket(0);
        // Accepts and closes at once, so every probe breaks in the middle of the protocol.
        new Thread() {
            @Override
            public void run() {
                try {
                    while (true) {
                        breaking.accept().close();
                    }
                } catch (IOException e) {
                    // closed by the test
                }
            }
        }.start();
        // No weights, so the breaking listener is the only server in the config.
        env = new TestEnv(false);
        env.confs.add(new ServerConf("127.0.0.1", breaking.getLocalPort(), 1));
        env.save();
        Server server = new DataSource(DSConf.load(env.cfgFile), env.keyFile).getServers().get(0);
        // Descriptors are counted before ten failing probes. Growth under 5 shows probe sockets
        // are closed, since one leak per probe would add about 10. The count needs a Unix JVM.
        long open = TestEnv.openFiles();
        for (int i = 0; i < 10; i++) {
            assertFalse(server.testAvailability(null, false));
        }
        assertTrue(TestEnv.openFiles() < open + 5);
        breaking.close();
    }

    @Test
    public void disablingAgainKeepsNewConnections() throws Exception {
        DataSource ds = dataSource();
        Server server = ds.getServers().get(0);
        // The first IOException disables the server and clears its connections. getConnection
        // still hands out new ones afterwards.
        ds.handleException(server.getConnection(AUTH), new IOException("broken"), null);
        ConnResource broken = server.getConnection(AUTH);
        ConnResource free = server.getConnection(AUTH);
        free.release();
        // the connections were cleared when the server was disabled, not again
        ds.handleException(broken, new IOException("broken"), null);
        assertTrue(free.isValid());
    }
}
