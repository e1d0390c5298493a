/*
 * Records that a Server was disabled and whether its pooled connections were to be cleared. Its
 * availability test probes the server with no URL and without XA. Equality is by Server instance,
 * and the hash uses the host:port identifier, so two events for the same Server are treated as one
 * in hash-based collections.
 */
package com.netease.ddb.lightweight.exec;

public class ServerDisabledEvent extends DisabledEvent {
	private Server server;
	private boolean clearConns;
	
	public ServerDisabledEvent(Server server, boolean clearConns) {
		this.server = server;
		this.clearConns = clearConns;
	}

	@Override
	public boolean testAvailability() {
		return server.testAvailability(null, false);
	}

	public Server getServer() {
		return server;
	}
	
	@Override
	public int hashCode(){
		return server.getIdentifier().hashCode();
	}
	
	@Override
	public boolean equals(Object obj){
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ServerDisabledEvent other = (ServerDisabledEvent) obj;
		// Compares Server references, not identifiers, so two Server objects with the same host
		// and port stay unequal.
		return other.server == this.server;
	}

	public boolean isClearConns() {
		return clearConns;
	}

	public void setClearConns(boolean clearConns) {
		this.clearConns = clearConns;
	}
}
