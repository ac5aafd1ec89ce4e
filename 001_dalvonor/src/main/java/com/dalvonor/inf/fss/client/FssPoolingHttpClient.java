/*
 * Sends HTTP requests to a set of file servers given as a comma-separated list, and every client
 * it builds shares one pooled connection manager. setServers fills the list of good servers, init
 * creates the connection manager that getHttpClient reuses, and retrieveFssServer picks a random
 * good server for callers to build request URLs on. When execute cannot connect, the matching
 * server moves from the good list to the bad map with a timestamp, and the timer task from
 * startBadServerChecker probes bad servers and moves those answering 200 back. Request threads and
 * the timer thread both change these collections, so both are concurrent types.
 */
package com.dalvonor.inf.fss.client;

import java.io.Closeable;
import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.RandomUtils;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FssPoolingHttpClient {

    private static final Logger logger = LoggerFactory.getLogger(FssPoolingHttpClient.class);

    /**
     * Raw text last passed to setServers, kept only for getServers.
     */
    private String servers;

    private int httpConnectionPoolMaxSize              = 200;

    private int httpConnectionPoolDefaultMaxPerRoute   = 50;

    private int defaultConnectionTimeOut               = 10000;                                  // 10s.

    private int defaultSocketTimeOut                   = 180000;                                 // 3 minutes.

    private List<String> allServers = new ArrayList<String>(); // all service servers
    // list

    private List<String> goodServers = new CopyOnWriteArrayList<String>(); // connectable
    // service
    // server
    // list

    private Map<String, Long> badServers = new ConcurrentHashMap<String, Long>(); //bad service servers

    private int badServerCheckInterval                 = 1;                                      // minutes.

    private long badServerCheckIgnorePeriod            = 3000;                                    // 3s.

    private PoolingHttpClientConnectionManager pcm; 	
    
    /**
     * Run this after the pool size setters, because the limits are read only here and later setter
     * calls leave the pool unchanged.
     */
    public void init() {
        pcm = new PoolingHttpClientConnectionManager();
        pcm.setMaxTotal(getHttpConnectionPoolMaxSize());
        pcm.setDefaultMaxPerRoute(getHttpConnectionPoolDefaultMaxPerRoute());
    }

	/**
	 * Each call builds a new client object, but all of them share pcm, so connections and limits
	 * are pooled across requests and the checker.
	 */
	private CloseableHttpClient getHttpClient() {
		return HttpClients.custom().setConnectionManager(pcm).build();
	}
	
    /**
     * Execute HTTP request
     */
    public CloseableHttpResponse execute(HttpUriRequest request) throws ClientProtocolException, IOException {
        try {
            // The caller owns the returned response and should close it, for example with
            // closeQuietly, so its connection goes back to pcm.
            return getHttpClient().execute(request);
        } catch (ConnectException | ConnectTimeoutException e) {
            // The server can't be reached: set it aside until the checker finds it answering.
            for (String server : goodServers) {
                if (request.getURI().toString().startsWith(server + "/")) {
                    goodServers.remove(server);
                    badServers.put(server, System.currentTimeMillis());
                    logger.warn("Fss server {} can't be reached, set aside.", server);
                }
            }
            // Only connect failures mark a server bad; other IOExceptions, such as a socket read
            // timeout, leave both collections unchanged and just reach the caller.
            throw e;
        }
    }

    /**
     * Closes a <code>Closeable</code> unconditionally.
     * <p>
     * Equivalent to {@link Closeable#close()}, except any exceptions will be ignored. This is typically used in finally
     * blocks.
     *
     * @param closeable the object to close, may be null or already closed
     */
    public void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable ignore) {
                // ignore
            }
        }
    }

    public String retrieveFssServer() throws IOException {
        // Callers use the returned base URL with execute, so a failure there can set this server
        // aside.
        int n = goodServers.size();
        if (n <= 0) {
            throw new IOException("No fss server is available.");
        }
        if (n == 1) {
            return goodServers.get(0);
        }

        // nextInt(n) returns 0 to n-1 evenly, so with three good servers each is chosen about a
        // third of the time.
        int index = RandomUtils.nextInt(n);

        return goodServers.get(index);
    }
    
    private Timer badServerCheckTimer = null;
    
    /**
     * Runs every badServerCheckInterval minutes, first after one interval; 1 gives 60000 ms. Each
     * call creates a new Timer, a daemon one, so the checker does not keep the JVM running.
     */
    public void startBadServerChecker() {
        badServerCheckTimer = new Timer(true);
        badServerCheckTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Servers marked bad within badServerCheckIgnorePeriod (3000 ms by default) are
                // skipped until a later round.
                List<String> toCheck = new ArrayList<String>();
                // Candidates are copied to toCheck first, so probes that remove servers from
                // badServers do not change the map while it is being walked.
                for (Map.Entry<String, Long> s : badServers.entrySet()) {
                    Long timestamp = s.getValue();
                    if (System.currentTimeMillis() - timestamp > badServerCheckIgnorePeriod) {
                        toCheck.add(s.getKey());
                    }
                }
                for (String server : toCheck) {
                    // The probe is a GET on the server's index.jsp, sent through the same shared
                    // pool as normal requests.
                    HttpGet httpGet = new HttpGet(server + "/index.jsp");
                    try {
                        CloseableHttpResponse response = getHttpClient().execute(httpGet);
                        try {
                            // Only status 200 counts as recovered; a redirect, 404 or 500 keeps
                            // the server in badServers until a later round.
                            if (200 == response.getStatusLine().getStatusCode()) {
                                goodServers.add(server);
                                badServers.remove(server);
                                logger.info("Check bad fss server {} ok, recovered.", server);
                            }
                        } finally {
                            // release the pooled connection
                            closeQuietly(response);
                        }
                    } catch (Exception e) {
                        // A failed probe leaves the server bad and keeps its original timestamp.
                        logger.warn("Check bad fss server {} failed.", server);
                    }
                }
            }
        }, badServerCheckInterval * 60 * 1000L, badServerCheckInterval * 60 * 1000L);
    }
    
    /**
     * Call only after startBadServerChecker; this cancels the timer from the most recent start.
     */
    public void stopBadServerChecker() {
        badServerCheckTimer.cancel();
    }

    public int getDefaultConnectionTimeOut() {
        return defaultConnectionTimeOut;
    }
    public int getHttpConnectionPoolMaxSize() {
        return httpConnectionPoolMaxSize;
    }

    public void setHttpConnectionPoolMaxSize(int httpConnectionPoolMaxSize) {
        this.httpConnectionPoolMaxSize = httpConnectionPoolMaxSize;
    }

    public int getHttpConnectionPoolDefaultMaxPerRoute() {
        return httpConnectionPoolDefaultMaxPerRoute;
    }

    public void setHttpConnectionPoolDefaultMaxPerRoute(int httpConnectionPoolDefaultMaxPerRoute) {
        this.httpConnectionPoolDefaultMaxPerRoute = httpConnectionPoolDefaultMaxPerRoute;
    }
    
    public void setDefaultConnectionTimeOut(int defaultConnectionTimeOut) {
        this.defaultConnectionTimeOut = defaultConnectionTimeOut;
    }

    public int getDefaultSocketTimeOut() {
        return defaultSocketTimeOut;
    }

    public void setDefaultSocketTimeOut(int defaultSocketTimeOut) {
        this.defaultSocketTimeOut = defaultSocketTimeOut;
    }

	
	public String getServers() {
		return servers;
	}
	public void setServers(String servers) {
		this.servers = servers;
        // StringUtils.split skips empty tokens, isNotBlank drops whitespace-only ones and entries
        // are trimmed, so " a, ,b " yields a and b. Each call appends, and a server listed twice
        // is kept twice, so retrieveFssServer picks it twice as often.
        String[] list = StringUtils.split(servers, ',');
        for (String s : list) {
            if (StringUtils.isNotBlank(s)) {
                allServers.add(s.trim());
                goodServers.add(s.trim());
            }
        }
	}

    /**
     * Read in minutes when startBadServerChecker schedules the timer, so set it before starting
     * the checker.
     */
    public void setBadServerCheckInterval(int badServerCheckInterval) {
        this.badServerCheckInterval = badServerCheckInterval;
    }
	
}
