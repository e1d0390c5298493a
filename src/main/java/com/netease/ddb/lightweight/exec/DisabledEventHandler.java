/*
 * Background daemon that keeps the set of disabled servers and paths and re-enables them.
 * Disabling takes effect at once in the load balancer or the server, and an event is stored. Every
 * 5 seconds the thread probes each stored event and enables what answers. Every access to the
 * shared map is synchronized on the map, and the map is keyed by the event itself, so a new event
 * equal to a stored one finds the stored instance.
 */
package com.netease.ddb.lightweight.exec;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;

class DisabledEventHandler extends Thread {
    private static Logger logger = Logger.getLogger(DataSource.class);
    private Map<DisabledEvent, DisabledEvent> disabledEvents;
    private DataSource ds;
    
    @SuppressWarnings("deprecation")
    DisabledEventHandler(DataSource ds) {
        this.ds = ds;
        setDaemon(true);
        disabledEvents = new HashMap<DisabledEvent, DisabledEvent>();
    }
    
    @SuppressWarnings("deprecation")
    @Override
    public void run() {
        while (true) {
            try {
                // An interrupt is only printed; the loop keeps running.
                sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Works on a copy taken under the lock so slow availability probes do not block
            // disableServer or disablePath callers.
            Vector<DisabledEvent> currentEvents = new Vector<DisabledEvent>();
            synchronized (disabledEvents) {
                currentEvents.addAll(disabledEvents.values());
            }
            for (DisabledEvent evt : currentEvents) {
                try {
                    if (evt.testAvailability()) {
                        if (evt instanceof ServerDisabledEvent) {
                            ServerDisabledEvent sde = (ServerDisabledEvent)evt;
                            enableServer(sde);
                        } else {
                            PathDisabledEvent pde = (PathDisabledEvent)evt;
                            enablePath(pde);
                        }
                    }
                } catch (Exception e) {
                    logger.error("Exception in test availability", e);
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
    void disableServer(Server server, boolean clearConns) {
        ServerDisabledEvent e = new ServerDisabledEvent(server, clearConns);
        boolean shouldDisableServer = false;
        synchronized (disabledEvents) {
            ServerDisabledEvent old = (ServerDisabledEvent)disabledEvents.get(e);
            if (old != null) { // RE-disable
                logger.debug("Disable " + server.getIdentifier() + " again");
                old.touch();
                
                // need to clean connections
                if (!old.isClearConns() && clearConns) {
                    old.setClearConns(true);
                    // server.disable will also re-clean connections
                    shouldDisableServer = true;
                }
            } else {
                logger.info("Disable " + server.getIdentifier());
                ds.getLoadBalancer().disable(server);
                disabledEvents.put(e, e);
                shouldDisableServer = true;
            }
        }
        if (shouldDisableServer) {
            server.disable(clearConns);
        }
    }
    
    @SuppressWarnings("deprecation")
    void enableServer(ServerDisabledEvent disabledEvent) {
        logger.info("Enable " + disabledEvent.getServer().getIdentifier());
        // The server returns to the balancer before its event is dropped from the map.
        ds.getLoadBalancer().enable(disabledEvent.getServer());
        synchronized (disabledEvents) {
            disabledEvents.remove(disabledEvent);
        }
    }    

    @SuppressWarnings("deprecation")
    void disablePath(Server server, String url, boolean xa) {
        PathDisabledEvent e = new PathDisabledEvent(server, url, xa);
        synchronized (disabledEvents) {
            PathDisabledEvent old = (PathDisabledEvent)disabledEvents.get(e);
            if (old != null) {
                logger.debug("Disable " + server.getIdentifier() + "->"
                        + url + "/" + xa + " again");
                old.touch();
            } else {
                logger.debug("Disable " + server.getIdentifier() + "->" + url
                        + "/" + xa);
                server.disablePath(url);
                ds.getLoadBalancer().setPerfMetics(server, server.getPerfMetrics());
                disabledEvents.put(e, e);
            }
        }
    }
    
    @SuppressWarnings("deprecation")
    void enablePath(PathDisabledEvent disabledEvent) {
        logger.info("Enable " + disabledEvent.getServer().getIdentifier() + "->" + disabledEvent.getUrl() + "/" + disabledEvent.isXa());
        // Refreshes the balancer's metrics after re-enabling so the server is chosen again for
        // that URL.
        disabledEvent.getServer().enablePath(disabledEvent.getUrl());
        ds.getLoadBalancer().setPerfMetics(disabledEvent.getServer(), disabledEvent.getServer().getPerfMetrics());
        synchronized (disabledEvents) {
            disabledEvents.remove(disabledEvent);
        }
    }
    
    /**
     * Rebuilds the map without any event whose server is this exact instance (compared by
     * reference), so no probe runs for a removed server.
     */
    void dropServer(Server server) {
        synchronized (disabledEvents) {
            Vector<DisabledEvent> events = new Vector<DisabledEvent>();
            events.addAll(disabledEvents.values());
            disabledEvents.clear();
            for (DisabledEvent evt : events) {
                if (evt instanceof ServerDisabledEvent) {
                    ServerDisabledEvent sde = (ServerDisabledEvent)evt;
                    if (sde.getServer() != server) {
                        disabledEvents.put(evt, evt);
                    }
                } else {
                    PathDisabledEvent pde = (PathDisabledEvent)evt;
                    if (pde.getServer() != server) {
                        disabledEvents.put(evt, evt);
                    }
                }
            }
        }
        
    }
}
