/*
 * Represents one backend at a host and port and serves as its own factory for a pool of
 * ConnResource objects, each wrapping a fresh ServerConn. getConnection routes each request to a
 * sub-pool keyed on the caller's Auth settings, creating that sub-pool on first use, and borrows a
 * connection from it. testAvailability bypasses the pool: it opens a throwaway connection,
 * authenticates and asks the backend whether it is available. Disabled URL paths live in a
 * DisabledMetric, which is exposed through getPerfMetrics. disable can empty idle pool entries,
 * while drop closes the whole pool.
 */
package com.netease.ddb.lightweight.exec;

import com.netease.ddb.lightweight.comm.Auth;
import com.netease.ddb.lightweight.comm.Availability;
import com.netease.ddb.lightweight.comm.Protocol;
import com.netease.ddb.lightweight.comm.ProtocolException;
import com.netease.ddb.lightweight.conf.ServerConf;
import com.netease.lb.Metric;
import com.netease.pool.AutoGCPool;
import com.netease.pool.AutoGCPoolSetting;
import com.netease.pool.Factory;
import com.netease.pool.Pool;
import com.netease.pool.ReqPriority;
import com.netease.pool.ReqSchedulePolicy;

import java.io.IOException;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.util.concurrent.TimeoutException;

import org.apache.log4j.Logger;

public class Server implements Factory<ConnResource, Server> {
	public static Logger logger = Logger.getLogger(Server.class);

	private ServerConf conf;
	private DataSource dataSource;
	private AutoGCPool<ConnResource, Server> connPool;
	private DisabledMetric metric;
	
	@Override
	public String getIdentifier() {
		// Gives "host:port", for example "db1:3306"; the same string names the top-level pool
		// built in the constructor.
		return conf.getHost() + ":" + conf.getPort();
	}
	
	public Server(ServerConf conf, DataSource dataSource) {
		this.conf = conf;
		this.dataSource = dataSource;
		// Pool size, reserved size and idle threshold all come from the owning data source's
		// variables, so every Server of one data source shares these limits.
		this.connPool = 
			new AutoGCPool<ConnResource, Server>(null, conf.getHost() + ":" + conf.getPort(),
					new AutoGCPoolSetting<ConnResource, Server>(
							this,
							this,
							dataSource.getConf().getVariables().getMaxPoolSize(),
							ReqSchedulePolicy.DEFAULT,
							dataSource.getConf().getVariables().getReservedPoolSize(),
							dataSource.getConf().getVariables().getConnIdleThreshold(),
							30 * 1000));
		metric = new DisabledMetric();
	}
	
	/**
	 * Any exception, including a failed connect, authentication or probe, is logged at debug level
	 * and reported as false; the finally block disposes the probe connection on every path once it
	 * exists.
	 */
	public boolean testAvailability(String url, boolean xa){
		logger.debug("Test availability of " + "'" + getIdentifier() + "'");
		ServerConn conn = null;
		try{
			conn = new ServerConn(this);
			Protocol.auth(conn, null);
			Availability a = Protocol.testAvailability(conn, url, xa);
			return a.isAvailable();
		}catch(Exception e){
			logger.debug(e.getMessage());
			return false;
		}finally{
			if(conn != null)
				conn.dispose();
		}
	}

	public ConnResource getConnection(Auth auth)
		throws TimeoutException, Exception {
		// For user "app", chkdupkey true and timeout 30 this gives
		// "user:app;chkdupkey:true;timeout:30", so connections opened under different auth
		// settings sit in separate sub-pools.
		String subPoolName = "user:" + auth.getUser() + ";chkdupkey:" + auth.getChkDupKey() + ";timeout:" + auth.getTimeout();
		// The first lookup passes false and no settings, so it only finds an existing sub-pool;
		// the call at the end of the block passes true with settings to create one.
		Pool<ConnResource, Server> subPool = connPool.getSubPoolByName(subPoolName, false, null);
		if(subPool==null){
			// The sub-pool copies the parent pool's size and idle settings from the same data
			// source variables.
			AutoGCPoolSetting<ConnResource, Server> subPoolSetting = 
				new AutoGCPoolSetting<ConnResource, Server>(
						this,
						this,
						dataSource.getConf().getVariables().getMaxPoolSize(),
						ReqSchedulePolicy.DEFAULT,
						dataSource.getConf().getVariables().getReservedPoolSize(),
						dataSource.getConf().getVariables().getConnIdleThreshold(),
						30 * 1000);
			subPool = connPool.getSubPoolByName(subPoolName, true, subPoolSetting);
		}
		// Borrows with a wait argument of 2000 at normal priority, passing this Server as the
		// argument the pool hands back to createResource.
		return subPool.get(2000, true, this, ReqPriority.NORMAL);
	}

	@Override
	public ConnResource createResource(Server server, Pool<?, ?> pool)
			throws UnknownHostException, IOException, SQLException,
			ProtocolException {
		// Each pooled resource opens its own socket through the Server constructor of ServerConn,
		// so it also gets the exec-timeout read limit.
		ServerConn conn = new ServerConn(server);
		return new ConnResource(conn, pool);
	}

	public ServerConf getConf() {
		return conf;
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	/**
	 * Calls dropAllFrees only when clearConns is true; otherwise the method just logs.
	 */
	public void disable(boolean clearConns) {
		logger.info("Disable server '" + getIdentifier() + "'");
		if(clearConns)
			connPool.dropAllFrees();
	}
	
	/**
	 * Adds the URL to the same metric object that getPerfMetrics returns, so readers of that
	 * metric see the change.
	 */
	public void disablePath(String url) {
		this.metric.addDisabledPath(url);
	}
	
	public void enablePath(String url) {
		this.metric.removeDisabledPath(url);
	}
	
	public Metric getPerfMetrics(){
		return metric;
	}

	/**
	 * Unlike disable, this closes the connection pool itself.
	 */
	public void drop() {
		logger.info("Drop server '" + getIdentifier() + "'");
		connPool.close();
	}

	public AutoGCPool<ConnResource, Server> getConnPool() {
		return connPool;
	}

}
