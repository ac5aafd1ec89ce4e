/*
 * Checks the legacy FSSClient built by FSSClientFactory, which gets its server list and check
 * interval from an AcmsStandIn on port 18460 whose inf.fss.client settings point at a FssStandIn
 * on 18472. Each legacy upload form is paired with a legacy download form and the bytes are
 * compared. TTL and deletes are then checked through getFileInfo and the two delete methods.
 */
package com.dalvonor.inf.fss.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dalvonor.golden.inf.fss.client.FSSClient;
import com.dalvonor.golden.inf.fss.client.FSSClientFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

import stubs.AcmsStandIn;
import stubs.FssStandIn;

/** The legacy client, its settings served by the configuration service. */
public class FssLegacyClientTest {

    @Test
    public void legacyClientFromFactoryTransfersFiles() throws Exception {
        File dir = Files.createTempDirectory("fss").toFile();
        FssStandIn fssServer = new FssStandIn(new File(dir, "store")).start(18472);
        Map<String, String> settings = new HashMap<String, String>();
        settings.put("inf.fss.client.servers", "http://127.0.0.1:18472");
        settings.put("inf.fss.client.serverCheckInterval", "2");
        // The settings server must be up before the factory is first called, since the client's
        // settings come from it.
        AcmsStandIn acms = new AcmsStandIn(settings).start(18460);
        try {
            FSSClient client = FSSClientFactory.getFSSClient();
            // The factory hands back one shared client.
            assertSame(client, FSSClientFactory.getFSSClient());
            byte[] content = "legacy content".getBytes();
            File local = new File(dir, "local.txt");
            FileUtils.writeByteArrayToFile(local, content);

            String fromPath = client.fssUploadFile("app", local.getPath());
            File saved = new File(dir, "saved.txt");
            client.fssGetFile("app", fromPath, saved.getPath());
            assertArrayEquals(content, FileUtils.readFileToByteArray(saved));

            String fromStream = client.fssUploadFile("app", new ByteArrayInputStream(content), "ignored");
            MockHttpServletResponse response = new MockHttpServletResponse();
            // The mock response collects the bytes that fssGetFile writes to it, so they can be
            // compared.
            client.fssGetFile("app", fromStream, response);
            assertArrayEquals(content, response.getContentAsByteArray());

            String put = client.putFileContent("app", content, "name", TimeUnit.MINUTES, 3, null);
            assertArrayEquals(content, client.getFileContent("app", put, null));
            String uploaded = client.uploadFile("app", new ByteArrayInputStream(content), "name", TimeUnit.HOURS, 1);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            client.downloadFile("app", uploaded, out);
            assertArrayEquals(content, out.toByteArray());

            // One hour comes back as a TTL of 60, so TTLs are kept in minutes; a file uploaded by
            // path with no TTL reports -1.
            assertEquals(Integer.valueOf(60), client.getFileInfo("app", uploaded).getTtl());
            assertEquals(Integer.valueOf(-1), client.getFileInfo("app", fromPath).getTtl());
            // deleteFile removes the file; delete on the same id then finds nothing and returns
            // false.
            assertTrue(client.deleteFile("app", uploaded));
            assertFalse(client.delete("app", uploaded));
        } finally {
            acms.stop();
            fssServer.stop();
            FileUtils.deleteDirectory(dir);
        }
    }
}
