/*
 * Registers itself with DriverManager when the class loads and turns URLs with the
 * jdbc:netease:lightweight prefix into LWConnections. connect fills a Properties object from the
 * URL through transformURL, then checkConfig finds or creates the DataSource for the named
 * configuration file. All connections to one configuration file share a single DataSource held in
 * a static map; checkConfig synchronizes access to that map and rejects a different key file for
 * the same file.
 */
package com.netease.ddb.lightweight;

import com.netease.ddb.lightweight.conf.DSConf;
import com.netease.ddb.lightweight.exec.DataSource;

import java.io.IOException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * LWDriver, implementation of java.sql.Driver.
 * 
 * @see java.sql.Driver
 */
public class LWDriver implements Driver {

    public static final String PROP_ISQL = "com.netease.lightweight.LWDriver.isql";

    public static final int CFG_SERVER_PORT = 9101;
    
    /**
     * Keyed by the configFile value taken from the URL; entries are only ever added.
     */
    private static Map<String, DataSource> dsMap;
    
    static {
        // Runs once per class load, so loading the class, for example with Class.forName, is
        // enough for DriverManager to see the driver.
        try {
            // Register the driver.
            DriverManager.registerDriver(new LWDriver());
        } catch (SQLException e) {
            throw new RuntimeException("Unable to register DDB lightweight driver");
        }
        dsMap = new HashMap<String, DataSource>();
    }
    
    public boolean acceptsURL(String url) throws SQLException {
        return url.startsWith("jdbc:netease:lightweight");
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            // Returning null rather than throwing lets DriverManager move on to the next
            // registered driver.
            return null;
        }
        
        if (info == null) {
            info = new Properties();
        }
        // Writes into the caller's Properties object, and URL parameters overwrite values the
        // caller put there.
        transformURL(url, info);

        DataSource ds = checkConfig(info);
        return new LWConnection(ds, info.getProperty("user"), info.getProperty("password"), info);
    }
    
    /**
     * check if dsMap contains a dataSource of the configFile in parameter info, 
     * create a dataSource instance if not contains.
     */
    private synchronized DataSource checkConfig(Properties info) throws SQLException {
        String configFileName = info.getProperty("configFile");
        DataSource ds = dsMap.get(configFileName);
        if (ds == null) {
            DSConf dsConf;
            try {
                dsConf = readConfig(configFileName);
            } catch (IOException e1) {
                e1.printStackTrace();
                throw new SQLException("Unable to load configuration. Reason: " + e1.getMessage());
            }
            
            try {
                // A DataSource construction failure is rethrown unchecked, while a configuration
                // load failure becomes an SQLException.
                ds = new DataSource(dsConf, info.getProperty("key"));
            }  catch (Exception errException) {
                throw new RuntimeException(errException.getMessage(), errException);
            }
            dsMap.put(configFileName, ds);
        } else {
            // transformURL always sets key, so this compares the requested key file with the one
            // the shared data source was built with.
            if (!info.getProperty("key").equals(ds.getKeyFile())) {
                throw new SQLException("Can not connect to the same data source with different key file[data source: " + 
                        ds.getConf().getCfgFile() + ", org key file: " +
                        ds.getKeyFile() + ", new key file: " + info.getProperty("key") + "]");
            }
        }
        return ds;
    }

    private DSConf readConfig(String configName) throws IOException, SQLException {
        return DSConf.load(configName);
    }
    
    private void transformURL(String url, Properties info) throws SQLException {
        int dslash = url.indexOf("//");
        if (dslash < 0) {
            throw new SQLException("Wrong url: " + url);
        }
        int questionPos = url.indexOf('?', dslash);
        String configFile;
        if (questionPos > 0) {
            configFile = url.substring(dslash + 2, questionPos);
        } else {
            configFile = url.substring(dslash + 2);
        }
        info.put("configFile", configFile);
        
        if (questionPos > 0) {
            String param = url.substring(questionPos + 1);
            String[] pairs = param.split("&");
            for (int i = 0; i < pairs.length; i++) {
                // Splitting at the first equals sign keeps later ones in the value, so
                // password=a=b gives a=b; a pair with no equals sign, or with an empty name or
                // value, rejects the whole URL.
                int eq = pairs[i].indexOf("=");
                if (eq < 0) {
                    throw new SQLException("Wrong url: " + url);
                }
                String name = pairs[i].substring(0, eq);
                String value = pairs[i].substring(eq + 1);
                if (name.length() == 0 || value.length() == 0) {
                    throw new SQLException("Wrong url: " + url);
                }
                // Names match regardless of case but are stored under lower-case keys, which
                // checkConfig and LWConnection read; any other name is an error.
                if (name.equalsIgnoreCase("key")) {
                    info.put("key", value);
                } else if (name.equalsIgnoreCase("user")) {
                    info.put("user", value);
                } else if (name.equalsIgnoreCase("password")) {
                    info.put("password", value);
                } else if (name.equalsIgnoreCase("chkdupkey")) {
                    info.put("chkdupkey", value);
                } else if (name.equalsIgnoreCase("timeout")) {
                	info.put("timeout", value);
                } else {
                    throw new SQLException("Wrong argument: " + name);
                }
            }
        }
        
        // Defaults fill only what neither caller nor URL supplied: the key file comes from the key
        // system property when that is non-empty, else a fixed relative path, and user and
        // password get fixed values.
        if (info.get("key") == null) {
        	String keyProperty = System.getProperty("key");
        	if (keyProperty != null && keyProperty.length() > 0) {
        		info.put("key", keyProperty);
        	} else {
            	info.put("key", "../conf/secret.key");
        	}
        }
        
        if (info.get("user") == null) {
            info.put("user", "ddb");
        }
        
        if (info.get("password") == null) {
            info.put("password", "nosuch");
        }
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        throw new UnsupportedException();
    }

    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new UnsupportedException();
    }

}
