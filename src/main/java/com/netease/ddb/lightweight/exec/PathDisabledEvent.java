/*
 * Disabled state of one URL on one server, split by the xa flag; recovery is probed through the
 * server for that URL and flag.
 */
package com.netease.ddb.lightweight.exec;

public class PathDisabledEvent extends DisabledEvent {
    private Server server;
    private String url;
    boolean xa;
    
    public PathDisabledEvent(Server server, String url, boolean xa) {
        this.server = server;
        this.url = url;
        this.xa = xa;
    }
    
    @Override
    public boolean testAvailability() {
        return server.testAvailability(url, xa);
    }
    
    public Server getServer() {
        return server;
    }
    
    public String getUrl() {
        return url;
    }

    public boolean isXa() {
        return xa;
    }

    /**
     * Sums the identifier, URL and flag hashes; equal events share the same server instance and so
     * the same identifier, keeping this consistent with equals.
     */
    @Override
    public int hashCode() {
        return server.getIdentifier().hashCode() + url.hashCode()
                + new Boolean(xa).hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final PathDisabledEvent other = (PathDisabledEvent) obj;
        // The server is compared by reference, so an equal Server object that is a different
        // instance does not match.
        return other.server == server && other.url.equals(url) && other.xa == xa;
    }
    
}
