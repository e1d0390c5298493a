/*
 * Daemon that reloads the configuration file every 60 seconds and applies only what changed. Each
 * changed variable goes through the matching DataSource setter, which also updates the running
 * configuration. Servers are matched by host (ignoring case) and port: matches may get a new
 * weight, new entries are added, and running servers missing from the file are removed.
 */
package com.netease.ddb.lightweight.exec;

import com.netease.ddb.lightweight.conf.DSConf;
import com.netease.ddb.lightweight.conf.ServerConf;

import java.io.FileNotFoundException;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

import org.apache.log4j.Logger;

public class ReloadConfThread extends Thread {
    public static Logger logger = Logger.getLogger(DataSource.class);
    private DataSource ds;

    public ReloadConfThread(DataSource ds) {
        this.ds = ds;
        setDaemon(true);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void run() {
        while (true) {
            try {
                sleep(60000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            try {
                reload();
            } catch (FileNotFoundException e) {
                logger.error(
                        "Can not read config file: " + ds.getConf().getCfgFile(), e);
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void reload() throws FileNotFoundException {
        // Reloads from the path of the running configuration, so the loaded copy's cfgFile equals
        // the old one and only real content changes make equals fail.
        DSConf conf = DSConf.load(ds.getConf().getCfgFile());
        DSConf oldConf = ds.getConf();

        if (conf.equals(oldConf))
            return;
        if (conf.getVariables().getConnIdleThreshold() != oldConf
                .getVariables().getConnIdleThreshold()) {
            ds.setConnIdleThreshold(conf.getVariables()
                    .getConnIdleThreshold());
        }

        if (conf.getVariables().getExecTimeout() != oldConf
                .getVariables().getExecTimeout()) {
            ds.setExecTimeout(conf.getVariables().getExecTimeout());
        }

        if (conf.getVariables().getMaxPoolSize() != oldConf
                .getVariables().getMaxPoolSize()) {
            ds.setMaxPoolSize(conf.getVariables().getMaxPoolSize());
        }

        if (conf.getVariables().getMaxRetry() != oldConf.getVariables()
                .getMaxRetry()) {
            ds.setMaxRetry(conf.getVariables().getMaxRetry());
        }

        if (conf.getVariables().getReservedPoolSize() != oldConf
                .getVariables().getReservedPoolSize()) {
            ds.setReservedPoolSize(conf.getVariables()
                    .getReservedPoolSize());
        }

        // A working copy: each old server matched by an entry in the file is removed from it, so
        // what is left at the end is the set to drop.
        LinkedList<Server> oldServerClone = new LinkedList<Server>();
        oldServerClone.addAll(ds.getServers());
        Vector<ServerConf> newServers = conf.getServers();

        for (ServerConf serverConf : newServers) {
            boolean found = false;
            ListIterator<Server> iter = oldServerClone.listIterator();
            while (iter.hasNext()) {
                Server s = iter.next();
                // For example, old servers a:9201 and a:9202 with a file listing A:9201 and
                // b:9300: a:9201 is kept (reweighted if its weight differs), b:9300 is added and
                // a:9202 is removed.
                if (s.getConf().getHost()
                        .equalsIgnoreCase(serverConf.getHost())
                        && s.getConf().getPort() == serverConf.getPort()) {
                    if (s.getConf().getWeight() != serverConf
                            .getWeight()) {
                        ds.setWeight(s, serverConf.getWeight());
                    }
                    iter.remove();
                    found = true;
                    break;
                }
            }
            if (!found) {
                ds.addServer(serverConf);
            }
        }

        // Removal happens after all additions, once every entry in the file has been matched.
        for (Server s : oldServerClone) {
            ds.removeServer(s);
        }
    }
}
