package com.netease.ddb.lightweight.exec;

import com.netease.ddb.lightweight.comm.Auth;
import com.netease.pool.Disposable;
import com.netease.pool.Pool;

/**
 * A pooled connection to one server.
 */
public class ConnResource implements Disposable {
	private ServerConn conn;
	private Pool<?, ?> pool;
	private Auth auth;
	private boolean valid = true;

	public ConnResource(ServerConn conn, Pool<?, ?> pool) {
		this.conn = conn;
		this.pool = pool;
	}

	/**
	 * @return the {@link ServerConn}
	 */
	public Object get() {
		return conn;
	}

	/**
	 * @return the Auth the connection was authenticated with, null until then
	 */
	public Auth getAuth() {
		return auth;
	}

	public void setAuth(Auth auth) {
		this.auth = auth;
	}

	/**
	 * @return false once disposed
	 */
	public boolean isValid() {
		return valid;
	}

	/**
	 * Gives the connection back to its pool for reuse; a disposed one has left the pool.
	 */
	public void release() {
		if (valid) {
			pool.release(this);
		}
	}

	/**
	 * Closes the connection and frees its place in the pool.
	 */
	@Override
	public void dispose() {
		synchronized (this) {
			if (!valid) {
				return;
			}
			valid = false;
		}
		conn.dispose();
		pool.remove(this);
	}
}
