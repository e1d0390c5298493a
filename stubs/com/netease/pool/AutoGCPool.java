/*
 * Stand-in for NetEase's pool library (com.netease.pool), which no registry serves: only the
 * members the driver calls.
 */
package com.netease.pool;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeoutException;

/**
 * A pool that disposes its idle resources by itself, with named sub-pools of its own.
 */
public class AutoGCPool<R extends Disposable, A> implements Pool<R, A> {
    private static final Timer gcTimer = new Timer("AutoGCPool", true);

    private static class Free<R> {
        final R resource;
        final long since = System.currentTimeMillis();

        Free(R resource) {
            this.resource = resource;
        }
    }

    private String name;
    private AutoGCPoolSetting<R, A> setting;
    private Map<String, AutoGCPool<R, A>> subPools = new ConcurrentHashMap<String, AutoGCPool<R, A>>();
    // most recently released first
    private LinkedList<Free<R>> frees = new LinkedList<Free<R>>();
    // resources created and not yet disposed, out or free
    private int size;
    private boolean closed;
    private TimerTask gcTask;

    public AutoGCPool(AutoGCPool<R, A> parent, String name, AutoGCPoolSetting<R, A> setting) {
        this.name = name;
        this.setting = setting;
        gcTask = new TimerTask() {
            @Override
            public void run() {
                gc();
            }
        };
        gcTimer.schedule(gcTask, setting.gcInterval, setting.gcInterval);
    }

    /**
     * @return the sub-pool of that name; when there is none, a new one with that setting if
     *         create is true, else null
     */
    public synchronized AutoGCPool<R, A> getSubPoolByName(String name, boolean create,
            AutoGCPoolSetting<R, A> setting) {
        AutoGCPool<R, A> subPool = subPools.get(name);
        if (subPool == null && create) {
            subPool = new AutoGCPool<R, A>(this, name, setting);
            subPools.put(name, subPool);
        }
        return subPool;
    }

    public R get(long timeoutMillis, boolean block, A arg, ReqPriority priority) throws Exception {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        synchronized (this) {
            while (frees.isEmpty() && size >= setting.maxSize) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    throw new TimeoutException("No resource of pool " + name + " came back in "
                            + timeoutMillis + " ms");
                }
                wait(left);
            }
            if (!frees.isEmpty()) {
                return frees.removeFirst().resource;
            }
            size++;
        }
        try {
            return setting.factory.createResource(arg, this);
        } catch (Exception e) {
            remove(null);
            throw e;
        }
    }

    @SuppressWarnings("unchecked")
    public void release(Object resource) {
        synchronized (this) {
            if (!closed) {
                frees.addFirst(new Free<R>((R) resource));
                notifyAll();
                return;
            }
        }
        ((Disposable) resource).dispose();
    }

    public synchronized void remove(Object resource) {
        size--;
        for (Iterator<Free<R>> it = frees.iterator(); it.hasNext();) {
            if (it.next().resource == resource) {
                it.remove();
            }
        }
        notifyAll();
    }

    /**
     * Disposes the free resources idle longer than the threshold, keeping reserveSize of them.
     */
    private void gc() {
        List<R> idle = new ArrayList<R>();
        synchronized (this) {
            long now = System.currentTimeMillis();
            for (Iterator<Free<R>> it = frees.descendingIterator(); it.hasNext()
                    && frees.size() > setting.reserveSize;) {
                Free<R> free = it.next();
                if (now - free.since > setting.gcThreshold) {
                    it.remove();
                    idle.add(free.resource);
                }
            }
        }
        dispose(idle);
    }

    private void dispose(List<R> resources) {
        for (R r : resources) {
            r.dispose();
        }
    }

    private synchronized List<R> takeFrees() {
        List<R> taken = new ArrayList<R>();
        for (Free<R> free : frees) {
            taken.add(free.resource);
        }
        frees.clear();
        return taken;
    }

    /**
     * Disposes the free resources of this pool and of its sub-pools.
     */
    public void dropAllFrees() {
        dispose(takeFrees());
        for (AutoGCPool<R, A> subPool : subPools.values()) {
            subPool.dropAllFrees();
        }
    }

    /**
     * Drops the free resources and closes the pool: resources released later are disposed.
     */
    public void close() {
        synchronized (this) {
            closed = true;
        }
        gcTask.cancel();
        dispose(takeFrees());
        for (AutoGCPool<R, A> subPool : subPools.values()) {
            subPool.close();
        }
    }

    public synchronized void setMaxSize(int maxSize) {
        setting.maxSize = maxSize;
        notifyAll();
        for (AutoGCPool<R, A> subPool : subPools.values()) {
            subPool.setMaxSize(maxSize);
        }
    }

    public void setReserveSize(int reserveSize) {
        setting.reserveSize = reserveSize;
        for (AutoGCPool<R, A> subPool : subPools.values()) {
            subPool.setReserveSize(reserveSize);
        }
    }

    public void setGcThreshold(long gcThreshold) {
        setting.gcThreshold = gcThreshold;
        for (AutoGCPool<R, A> subPool : subPools.values()) {
            subPool.setGcThreshold(gcThreshold);
        }
    }
}
