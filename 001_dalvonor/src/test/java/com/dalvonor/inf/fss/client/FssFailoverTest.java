/*
 * Configures two servers of which only port 18473 answers and expects exactly one of 40 uploads to
 * fail. It then starts a server on 18474 and expects that server to get requests again once the
 * recover interval has passed.
 */
package com.dalvonor.inf.fss.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import stubs.FssStandIn;

/** Several servers: a server that can't be reached is set aside, then used again once it answers. */
public class FssFailoverTest {

    @Test
    public void unreachableServerIsSetAsideAndRecovered() throws Exception {
        File dir = Files.createTempDirectory("fss").toFile();
        FssStandIn up = new FssStandIn(new File(dir, "up")).start(18473);
        Clients.configServers("http://127.0.0.1:18473,http://127.0.0.1:18474");
        Clients.confiBadServerRecoverInterval(1);
        FssClient fss = Clients.getFssClient();
        byte[] content = "x".getBytes();
        int failures = 0;
        for (int i = 0; i < 40; i++) {
            try {
                fss.upload("app", content, null, null, 0);
            } catch (IOException e) {
                failures++;
            }
        }
        // Only the first request routed to 18474 fails; after that the client skips that server
        // and the uploads go to 18473.
        assertEquals(1, failures);

        FssStandIn back = new FssStandIn(new File(dir, "back")).start(18474);
        try {
            Thread.sleep(65000);
            // Uploads until the restarted server records one, giving up after 40 tries.
            for (int i = 0; i < 40 && back.lastFields == null; i++) {
                fss.upload("app", content, null, null, 0);
            }
            assertTrue("the recovered server got no request", back.lastFields != null);
        } finally {
            up.stop();
            back.stop();
            FileUtils.deleteDirectory(dir);
        }
    }
}
