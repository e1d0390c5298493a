/*
 * Checks, through DriverManager against one server, that each malformed or unsupported connection
 * URL is refused with an SQLException whose message names the fault.
 */
package com.netease.ddb.lightweight;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.DriverManager;
import java.sql.SQLException;

import org.junit.Test;

public class LWDriverTest {

    private static void assertConnectFails(String url, String message) {
        try {
            DriverManager.getConnection(url);
            fail(url);
        } catch (SQLException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }

    @Test
    public void urlErrors() throws Exception {
        TestEnv env = new TestEnv(false, 1);
        try {
            String config = "jdbc:netease:lightweight://" + env.cfgFile;
            // The scheme is missing its "//".
            assertConnectFails("jdbc:netease:lightweight:" + env.cfgFile, "Wrong url");
            assertConnectFails(env.url("&color=red"), "Wrong argument: color");
            assertConnectFails(env.url("&user="), "Wrong url");
            assertConnectFails(env.url("&user"), "Wrong url");
            assertConnectFails(env.url("&timeout=soon"), "must be integer");
            assertConnectFails(env.url("&timeout=-1"), "non-negative");
            assertConnectFails(config + ".missing?key=" + env.keyFile, "Unable to load configuration");
            // A good connection with the first key file comes before the URL that reuses the same
            // config with another key file, which must be refused with "different key file".
            DriverManager.getConnection(env.url("")).close();
            assertConnectFails(config + "?key=" + env.keyFile + ".other", "different key file");
        } finally {
            // In finally, so the servers stop even when an assertion fails.
            env.stop();
        }
    }
}
