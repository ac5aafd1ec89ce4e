/*
 * Holds process-wide lazy singletons: one pooled HTTP client built from a static config map, and
 * on top of it one core, one FssClient and one CloudStorageClient. Configure through config,
 * configServers or confiBadServerRecoverInterval before the first getter runs, because once the
 * pooled client exists the map is not read again. Each getter uses double-checked locking on
 * volatile fields with one shared ReentrantLock. Because that lock is reentrant, getFssClient can
 * call getFssClientCore, which calls getFssPoolingHttpClient, while already holding it.
 */
package com.dalvonor.inf.fss.client;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class Clients {

    /**
     * The keys read are "servers" (a String) and "badServerRecoverInterval" (an Integer). config
     * replaces the whole map, so calling it after configServers drops the server entry.
     */
    private static Map<String, Object> cfg;

    public static void config(Map<String, Object> config) {
        cfg = config;
    }

    public static void configServers(String servers) {
        if (cfg == null) {
            cfg = new HashMap<String, Object>();
        }
        cfg.put("servers", servers);
    }

    public static void confiBadServerRecoverInterval(Integer minutes) {
        if (cfg == null) {
            cfg = new HashMap<String, Object>();
        }
        cfg.put("badServerRecoverInterval", minutes);
    }

    protected static volatile FssPoolingHttpClient httpClient;
    private static volatile FssClientCore core;
    private static volatile FssClient internalStorageClient;
    private static volatile CloudStorageClient cloudStorageClient;

    /**
     * One lock guards all four lazy fields, and it must be reentrant because the getters call each
     * other while holding it.
     */
    private static ReentrantLock lock = new ReentrantLock();

    private static FssPoolingHttpClient getFssPoolingHttpClient() {
        if (httpClient != null) {
            return httpClient;
        }

        lock.lock();
        try {
            if (httpClient != null) {
                return httpClient;
            }

            FssPoolingHttpClient hc = new FssPoolingHttpClient();
            // Precondition: one of the config methods has run, otherwise cfg is null at this
            // point.
            hc.setServers((String) cfg.get("servers"));
            // The interval is optional; without it the pooled client keeps its own default.
            if (cfg.get("badServerRecoverInterval") != null) {
                hc.setBadServerCheckInterval((Integer) cfg.get("badServerRecoverInterval"));
            }
            hc.init();
            hc.startBadServerChecker();
            // Assigned only after init and startBadServerChecker, so unlocked readers never
            // receive an unstarted client.
            httpClient = hc;
        } finally {
            lock.unlock();
        }

        return httpClient;
    }

    private static FssClientCore getFssClientCore() {
        if (core != null) {
            return core;
        }

        lock.lock();
        try {
            if (core != null) {
                return core;
            }

            FssPoolingHttpClient fphc = getFssPoolingHttpClient();
            FssClientCore fcc = new FssClientCore();
            fcc.setHc(fphc);
            core = fcc;
            return fcc;
        } finally {
            lock.unlock();
        }
    }

    public static FssClient getFssClient() {
        if (internalStorageClient != null) {
            return internalStorageClient;
        }

        lock.lock();
        try {
            if (internalStorageClient != null) {
                return internalStorageClient;
            }

            FssClientCore fcc = getFssClientCore();
            FssClientImpl fss = new FssClientImpl();
            fss.setFcc(fcc);
            internalStorageClient = fss;
            return fss;
        } finally {
            lock.unlock();
        }
    }

    public static CloudStorageClient getCloudStorageClient() {
        if (cloudStorageClient != null) {
            return cloudStorageClient;
        }

        lock.lock();
        try {
            if (cloudStorageClient != null) {
                return cloudStorageClient;
            }

            FssPoolingHttpClient fphc = getFssPoolingHttpClient();

            // Uses the same pooled client as the core, so both client kinds share one server list
            // and one connection pool.
            CloudStorageClientImpl csc = new CloudStorageClientImpl();
            csc.setHc(fphc);
            cloudStorageClient = csc;
        } finally {
            lock.unlock();
        }
        return cloudStorageClient;
    }

}
