/*
 * Drives the FSS clients from Clients against a FssStandIn server on port 18470. It covers file-id
 * uploads, downloads, file info and deletes, TTL rounding, key-and-bucket cloud storage, socket
 * timeouts on a silent server, and how the legacy FSSClient handles a server that is down. start()
 * builds the shared server, temporary directory and two clients once, and most tests reuse them,
 * so each test picks its own keys. server.lastFields holds the form fields of the latest upload
 * only, so every check on it must come straight after the call it checks.
 */
package com.dalvonor.inf.fss.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalvonor.golden.inf.fss.client.FSSClient;
import com.dalvonor.inf.fss.client.util.JsonUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.FssStandIn;

/**
 * Uploads, downloads, file info and deletes through Clients against the FSS stand-in, and the rules
 * they rest on.
 */
public class FssClientTest {

    /**
     * Only equality with what comes back is checked, so the platform charset of getBytes does no
     * harm.
     */
    static final byte[] CONTENT = "file storage content".getBytes();
    /**
     * Its lastFields map holds the form fields of the most recent upload, by name.
     */
    static FssStandIn server;
    /**
     * Holds the server's store and the local files; stop() deletes it whole.
     */
    static File dir;
    static FssClient fss;
    static CloudStorageClient cloud;

    @BeforeClass
    public static void start() throws Exception {
        dir = Files.createTempDirectory("fss").toFile();
        // The port here must match the one given to configServers below.
        server = new FssStandIn(new File(dir, "store")).start(18470);
        try {
            Clients.getFssClient();
            fail("built a client with no servers set");
        } catch (NullPointerException e) {
            // the failed build must not keep the getters' lock from other threads
        }
        Clients.configServers("http://127.0.0.1:18470");
        // Building on a second thread, with get bounded to 10 seconds, turns a lock left held by
        // the failed build into a TimeoutException instead of a hung run.
        ExecutorService other = Executors.newSingleThreadExecutor();
        fss = other.submit(new Callable<FssClient>() {
            public FssClient call() {
                return Clients.getFssClient();
            }
        }).get(10, TimeUnit.SECONDS);
        other.shutdown();
        cloud = Clients.getCloudStorageClient();
    }

    @AfterClass
    public static void stop() throws IOException {
        server.stop();
        FileUtils.deleteDirectory(dir);
    }

    static File localFile() throws IOException {
        File file = new File(dir, "local.txt");
        FileUtils.writeByteArrayToFile(file, CONTENT);
        return file;
    }

    @Test
    public void uploadsGiveFileIds() throws Exception {
        String fromStream = fss.upload("app", new ByteArrayInputStream(CONTENT), "k1", TimeUnit.MINUTES, 5, 5000);
        assertEquals("5", server.lastFields.get("ttl"));
        // A null unit with TTL 0 goes out as -1, the TTL that getFileInfo reports for a file
        // uploaded without one.
        String fromFile = fss.uploadFile("app", "k2", localFile().getPath(), null, 0, null);
        assertEquals("-1", server.lastFields.get("ttl"));
        // 90 seconds is 1.5 minutes and goes out as 1, with the fraction dropped.
        String fromBytes = fss.upload("app", CONTENT, "k3", TimeUnit.SECONDS, 90);
        assertEquals("k3", server.lastFields.get("key"));
        assertEquals("1", server.lastFields.get("ttl"));
        // A key with a non-ASCII letter must reach the server unchanged.
        fss.upload("app", CONTENT, "schl\u00fcssel", null, 0);
        assertEquals("schl\u00fcssel", server.lastFields.get("key"));
        assertEquals(3, new java.util.HashSet<String>(java.util.Arrays.asList(fromStream, fromFile, fromBytes)).size());
        assertArrayEquals(CONTENT, fss.downloadAsByteArray("app", fromFile));
    }

    @Test
    public void ttlIsSentInWholeMinutesAtLeastOne() throws Exception {
        // 30 seconds is half a minute yet goes out as 1: a positive TTL under a minute is raised
        // to one.
        fss.upload("app", CONTENT, null, TimeUnit.SECONDS, 30);
        assertEquals("1", server.lastFields.get("ttl"));
        // A null key leaves the key field out of the form.
        assertFalse(server.lastFields.containsKey("key"));
        // 150 seconds is 2.5 minutes and goes out as 2.
        fss.upload("app", CONTENT, null, TimeUnit.SECONDS, 150);
        assertEquals("2", server.lastFields.get("ttl"));
        // A negative TTL, -3 hours here, goes out as -1, the same as no TTL.
        fss.upload("app", CONTENT, null, TimeUnit.HOURS, -3);
        assertEquals("-1", server.lastFields.get("ttl"));
    }

    @Test
    public void downloadsGiveTheContentAndMissingIdsFail() throws Exception {
        String id = fss.upload("app", CONTENT, "k4", null, 0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // With a null last argument, the whole content still goes to the stream.
        fss.download("app", id, out, null);
        assertArrayEquals(CONTENT, out.toByteArray());
        File saved = new File(dir, "saved.txt");
        fss.downloadFile(null, id, saved.getPath(), 5000);
        assertArrayEquals(CONTENT, FileUtils.readFileToByteArray(saved));
        assertArrayEquals(CONTENT, fss.downloadAsByteArray("app", id));
        try {
            // An unknown id must raise FssException with the server's 404 in its message.
            fss.downloadAsByteArray("app", "no-such-id");
            fail("downloaded a missing file");
        } catch (FssException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("404"));
        }
    }

    @Test
    public void fileInfoAndDelete() throws Exception {
        String id = fss.upload("app", CONTENT, "k5", TimeUnit.MINUTES, 10);
        FileInfo info = fss.getFileInfo("app", id);
        assertEquals(id, info.getFileId());
        assertEquals(Long.valueOf(CONTENT.length), info.getContentLength());
        assertEquals("app", info.getAppCode());
        assertEquals("k5", info.getFileKey());
        // A 10-minute TTL reads back as 10, and expiry minus upload time is 10 × 60 × 1000 =
        // 600000 ms.
        assertEquals(Integer.valueOf(10), info.getTtl());
        assertEquals(600000L, info.getExpireTime().getTime() - info.getUploadTime().getTime());
        assertEquals(32, info.getChecksum().length());
        // The second delete finds nothing and returns false instead of throwing.
        assertTrue(fss.delete("app", id));
        assertFalse(fss.delete("app", id));
        // JsonUtil must read an upload time in yyyy-MM-dd HH:mm:ss.SSS form into the same Date
        // that SimpleDateFormat gives for that text.
        FileInfo dated = JsonUtil.toObject("{\"uploadTime\":\"2026-12-18 12:30:00.000\"}", FileInfo.class);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse("2026-12-18 12:30:00.000"), dated.getUploadTime());
    }

    @Test(timeout = 20000)
    public void deletesGiveUpOnAServerThatNeverAnswers() throws Exception {
        // Port 0 picks a free port; the socket is never accepted, so connects complete in its
        // backlog while no reply ever comes.
        ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        try {
            // Wired by hand to give this HTTP client a 1000 ms socket timeout; init comes after
            // the setters.
            FssPoolingHttpClient hc = new FssPoolingHttpClient();
            hc.setServers("http://127.0.0.1:" + silent.getLocalPort());
            hc.setDefaultSocketTimeOut(1000);
            hc.init();
            FssClientCore core = new FssClientCore();
            core.setHc(hc);
            FssClientImpl client = new FssClientImpl();
            client.setFcc(core);
            CloudStorageClientImpl cloudClient = new CloudStorageClientImpl();
            cloudClient.setHc(hc);
            try {
                // Each delete must end in SocketTimeoutException; the 20-second test timeout fails
                // a delete that keeps waiting or retries without end.
                client.delete("app", "id");
                fail("a delete without an answer");
            } catch (SocketTimeoutException e) {
                // the socket timeout ends the wait
            }
            try {
                cloudClient.delete("app", "key", "bucket");
                fail("a delete without an answer");
            } catch (SocketTimeoutException e) {
                // the socket timeout ends the wait
            }
        } finally {
            silent.close();
        }
    }

    @Test
    public void cloudStorageByKeyAndBucket() throws Exception {
        cloud.upload("app", "dir/a.txt", new ByteArrayInputStream(CONTENT), "bucket", true, true, null);
        assertEquals("true", server.lastFields.get("encrypt"));
        assertEquals("true", server.lastFields.get("allowOverwrite"));
        cloud.uploadFile("app", "dir/b.txt", localFile().getPath(), "bucket", null, null, 5000);
        assertFalse(server.lastFields.containsKey("encrypt"));
        cloud.upload("app", "dir/c.txt", CONTENT, "bucket", false, null);
        try {
            // A repeat upload of dir/c.txt whose last flag is false must be refused with 409.
            cloud.upload("app", "dir/c.txt", "other".getBytes(), "bucket", null, false);
            fail("overwrote a key");
        } catch (FssException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("409"));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        cloud.download("app", "dir/a.txt", out, "bucket", null, null);
        assertArrayEquals(CONTENT, out.toByteArray());
        File saved = new File(dir, "cloud.txt");
        cloud.downloadFile("app", "dir/b.txt", saved.getPath(), "bucket", true, 5000);
        assertArrayEquals(CONTENT, FileUtils.readFileToByteArray(saved));
        assertArrayEquals(CONTENT, cloud.downloadAsByteArray("app", "dir/c.txt", "bucket", null));
        cloud.upload("app", "dir/schl\u00fcssel.txt", CONTENT, "bucket", null, null);
        assertArrayEquals(CONTENT, cloud.downloadAsByteArray("app", "dir/schl\u00fcssel.txt", "bucket", null));
        CloudFileInfo info = cloud.getFileInfo("app", "dir/c.txt", "bucket");
        assertEquals("dir/c.txt", info.getFileKey());
        // The original name is expected to be the part of the key after its last slash.
        assertEquals("c.txt", info.getOriginalFileName());
        // Cloud delete returns the HTTP status: 200 while the key exists, 404 once it is gone.
        assertEquals(200, cloud.delete("app", "dir/c.txt", "bucket"));
        assertEquals(404, cloud.delete("app", "dir/c.txt", "bucket"));
        String token = cloud.getUploadToken("app", "bucket", "dir/d.txt", false);
        assertNotNull(token);
        assertFalse(token.equals(cloud.getUploadToken("app", "bucket", null, null)));
    }

    @Test
    public void noReachableServerLeft() throws Exception {
        FSSClient client = new FSSClient();
        client.setFssServerSites("http://127.0.0.1:18479");
        client.setBadFssServerSitesCheckInterval(1);
        client.init();
        try {
            client.upload("app", CONTENT, "k", null, 0);
            fail("reached a server that is down");
        } catch (java.net.ConnectException e) {
            // the request that can't reach its server still fails, and sets the server aside
        }
        // With its only site set aside, the client fails at once with the message checked below.
        try {
            client.upload("app", CONTENT, "k", null, 0);
            fail("found a server");
        } catch (IOException e) {
            assertEquals("No fss server is available.", e.getMessage());
        }
    }
}
