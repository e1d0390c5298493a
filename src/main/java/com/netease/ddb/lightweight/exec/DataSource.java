/*
 * Hands out authenticated connections to backend servers chosen by a weighted load balancer, and
 * reacts to failures by disabling a whole server or one path on it. Every connection failure goes
 * to the DisabledEventHandler thread, which later re-enables what recovers. ReloadConfThread
 * applies file changes through the package-private setters and the add and remove methods, which
 * keep the configuration, the server list, the balancer and each server's pool in step.
 */
package com.netease.ddb.lightweight.exec;

import com.netease.backend.db.common.utils.CryptUtils;
import com.netease.ddb.lightweight.LWConnection;
import com.netease.ddb.lightweight.LWStatement;
import com.netease.ddb.lightweight.comm.ConnFullException;
import com.netease.ddb.lightweight.comm.Protocol;
import com.netease.ddb.lightweight.comm.ProtocolException;
import com.netease.ddb.lightweight.comm.ShuttingDownException;
import com.netease.ddb.lightweight.conf.DSConf;
import com.netease.ddb.lightweight.conf.ServerConf;
import com.netease.lb.DefaultLoadBalancer;
import com.netease.lb.LoadBalancer;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.Key;
import java.sql.SQLException;
import java.util.Vector;
import java.util.concurrent.TimeoutException;

import org.apache.log4j.Logger;

public class DataSource {
    public static Logger logger = Logger.getLogger(DataSource.class); 
    
    /**
     * Stays null when no key file is given, and then no key is loaded.
     */
    private String keyFile; // key file of crypted password
    private Key key; // key of crypted password
    private DSConf conf;
    private Vector<Server> servers;
    private LoadBalancer<Server> loadBalancer;
    private DisabledEventHandler disabledEventHandler;
    private ReloadConfThread reloadConfThread;

    /**
     * Servers and the balancer are built before the two background threads start, because both
     * threads read the server list and the balancer.
     */
    public DataSource(DSConf conf, String keyFile) throws Exception {
        this.conf = conf;
        this.keyFile = keyFile;
        if (keyFile != null) {
            key = CryptUtils.getKey(keyFile);
        }
        servers = new Vector<Server>();
        for (ServerConf sc : conf.getServers()) {
            servers.add(new Server(sc, this));
        }
        // Each server gets the weight from its ServerConf.
        loadBalancer = new DefaultLoadBalancer<Server>("servers", servers);
        for (Server s : servers) {
            loadBalancer.setWeight(s, s.getConf().getWeight());
        }
        
        disabledEventHandler = new DisabledEventHandler(this);
        disabledEventHandler.start();
        reloadConfThread = new ReloadConfThread(this);
        reloadConfThread.start();
    }

    /**
     * Loops until it returns an authenticated connection or throws: a server that fails to give a
     * connection is disabled and another is chosen, and TimeoutException is thrown once the
     * balancer returns no server.
     */
    public ConnResource getServerConn(LWStatement s, LWConnection c)
            throws TimeoutException, SQLException {
        ConnResource conn = null;
        while (true) {
            Server server = null;
            if (s != null) {
                // Tries a server that suits the statement's request metric first; if none fits a
                // non-null metric, it falls back to any server.
                server = loadBalancer.choose(s.getRequestMetric());
                if (server == null && s.getRequestMetric() != null) {
                    server = loadBalancer.choose(null);
                }
            } else {
            	server = loadBalancer.choose(null);           	   
            }
            if (server == null) {
                throw new TimeoutException("No server available");
            }
            logger.debug("Choose server '" + server.getIdentifier() + "'");
            try {
                conn = server.getConnection(c.getAuth());
            } catch (TimeoutException e) {
                throw e;
            } catch (UnknownHostException e) {
                disabledEventHandler.disableServer(server, true);
                continue;
            } catch (Exception e) {
                disabledEventHandler.disableServer(server, false);
                continue;
            }
            // A pooled connection that already holds credentials is reused without authenticating
            // again.
            if (conn.getAuth() != null) {
                return conn;
            }
            try {
                Protocol.auth((ServerConn) conn.get(), c.getAuth());
                conn.setAuth(c.getAuth());
                return conn;
            } catch (SQLException e) {
                conn.dispose();
                throw e;
            } catch (Exception e) {
                // Other failures are classified by handleException (disposing or disabling as
                // needed), and the loop picks a server again.
                handleException(conn, e, s);
            }
        }
    }

    /**
     * Opens a fresh ServerConn outside the pools and authenticates it with the isql flag on; the
     * finally block turns the flag off again on both success and failure.
     */
    public ServerConn getUtilityConn(LWConnection c) throws TimeoutException,
            IOException, ProtocolException, SQLException {
        ServerConn conn;
        while (true) {
            Server server = loadBalancer.choose(null);
            if (server == null) {
                throw new TimeoutException("No server available");
            }
            logger.debug("Choose server '" + server.getIdentifier() + "'");
            try {
                conn = new ServerConn(server.getConf().getHost(), server
                        .getConf().getPort());
            } catch (UnknownHostException e) {
                disabledEventHandler.disableServer(server, true);
                continue;
            } catch (Exception e) {
                disabledEventHandler.disableServer(server, false);
                continue;
            }

            try {
                c.getAuth().setIsql(true);
                Protocol.auth(conn, c.getAuth());
                return conn;
            } catch (Exception e) {
                conn.dispose();
                // Unlike getServerConn, an authentication failure here is not retried on another
                // server.
                throw e;
            } finally {
                c.getAuth().setIsql(false);
            }
        }
    }

    /**
     * @param connResource
     * @param e
     * @param s
     * @return understand this exception or not
     */
    @SuppressWarnings("deprecation")
    public boolean handleException(ConnResource connResource, Exception e,
            LWStatement s) {
        Server server = null;
        if (connResource != null) {
            server = ((ServerConn) connResource.get()).getServer();
        }
        if (e instanceof SocketTimeoutException 
                || e instanceof ProtocolException) {
            if (connResource != null) {
                connResource.dispose();
            }
            return true;
        } else if (e instanceof IOException) {
            if (connResource != null) {
                connResource.dispose();
                disabledEventHandler.disableServer(server, true);
            }
            return true;
        } else if (e instanceof ConnFullException) {
            ConnFullException cfe = (ConnFullException) e;
            // Prefers the DDB URL and falls back to the DBN URL to name the full path; the
            // statement then receives the URLs carried by the exception.
            String url = cfe.getDdbFullUrl();
            if (url == null) {
                url = cfe.getDbnFullUrl();
            }
            disabledEventHandler.disablePath(server, url, cfe.isXa());
            if (s != null) {
                s.setUrls(cfe.getUrls());
            }

            return true;
        } else if (e instanceof ShuttingDownException) {
            if (connResource != null) {
                connResource.dispose();
                disabledEventHandler.disableServer(server, true);
            }
            return true;
        }
        return false;
    }

    public LoadBalancer<Server> getLoadBalancer() {
        return loadBalancer;
    }

    public Vector<Server> getServers() {
        return servers;
    }

    public DSConf getConf() {
        return conf;
    }

    public String getKeyFile() {
        return keyFile;
    }

    public Key getKey() {
        return key;
    }

    /**
     * Add a server to data source
     * 
     * @param serverConf
     */
    @SuppressWarnings("deprecation")
    void addServer(ServerConf serverConf) {
        Server s = new Server(serverConf, this);
        servers.add(s);
        loadBalancer.add(s, true);
        loadBalancer.setWeight(s, serverConf.getWeight());
        logger.info("Add server " + s.getIdentifier());
    }

    /**
     * Does nothing and returns false if the server is not in the list; otherwise it also drops its
     * pending disabled events before the server itself is dropped.
     */
    boolean removeServer(Server server) {
        boolean r = servers.remove(server);
        if (r) {
            loadBalancer.remove(server);
            disabledEventHandler.dropServer(server);
            server.drop();
        }
        return r;
    }

    @SuppressWarnings("deprecation")
    void setWeight(Server server, double weight) {
        server.getConf().setWeight(weight);
        loadBalancer.setWeight(server, weight);
        logger.info("Set weight of " + server.getIdentifier() + " to " + weight);
    }

    /**
     * Each setter writes the shared Variables first so the next reload sees the value as current;
     * pool-related values are also pushed to every server's pool.
     */
    void setConnIdleThreshold(long value) {
        conf.getVariables().setConnIdleThreshold(value);
        for (Server server : servers) {
            server.getConnPool().setGcThreshold(value);
        }
        logger.info("Set connIdleThreshold to " + value);
    }

    /**
     * Only stored in the shared Variables; no pool is changed.
     */
    void setExecTimeout(int execTimeout) {
        conf.getVariables().setExecTimeout(execTimeout);
        logger.info("Set execTimeout to " + execTimeout);
    }

    void setMaxPoolSize(int maxPoolSize) {
        conf.getVariables().setMaxPoolSize(maxPoolSize);
        for (Server server : servers) {
            server.getConnPool().setMaxSize(maxPoolSize);
        }
        logger.info("Set maxPoolSize to " + maxPoolSize);
    }

    void setMaxRetry(int maxRetry) {
        conf.getVariables().setMaxRetry(maxRetry);
        logger.info("Set maxRetry to " + maxRetry);
    }

    void setReservedPoolSize(int reservedPoolSize) {
        conf.getVariables().setReservedPoolSize(reservedPoolSize);
        for (Server server : servers) {
            server.getConnPool().setReserveSize(reservedPoolSize);
        }
        logger.info("Set reservedPoolSize to " + reservedPoolSize);
    }
}
