/*
 * Uploads the file named by args[0] through the FSS client, prints its id and info, downloads it
 * to compare with the bytes read locally, and deletes it. It then repeats the round trip with the
 * cloud storage client under the key docs/ plus the file name in example-bucket. A second
 * argument, when given, replaces the default server address.
 */
package examples;

import com.dalvonor.inf.fss.client.CloudStorageClient;
import com.dalvonor.inf.fss.client.Clients;
import com.dalvonor.inf.fss.client.FssClient;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** Round-trips the file given on the command line through the FSS stand-in: java ... examples.FssExample FILE [SERVERS] */
public class FssExample {

    public static void main(String[] args) throws Exception {
        Clients.configServers(args.length > 1 ? args[1] : "http://127.0.0.1:18470");
        byte[] content = Files.readAllBytes(new File(args[0]).toPath());
        FssClient fss = Clients.getFssClient();
        String fileId = fss.uploadFile("example", new File(args[0]).getName(), args[0], TimeUnit.DAYS, 1, null);
        System.out.println("fileId: " + fileId);
        System.out.println(fss.getFileInfo("example", fileId));
        // Arrays.equals compares contents, so true means every byte came back unchanged.
        System.out.println("downloaded back intact: " + Arrays.equals(content, fss.downloadAsByteArray("example", fileId)));
        System.out.println("deleted: " + fss.delete("example", fileId));

        CloudStorageClient cloud = Clients.getCloudStorageClient();
        cloud.upload("example", "docs/" + new File(args[0]).getName(), content, "example-bucket", null, true);
        // The same key and bucket as the upload, built again from args[0], so the download reads
        // exactly what was just stored.
        byte[] back = cloud.downloadAsByteArray("example", "docs/" + new File(args[0]).getName(), "example-bucket", null);
        System.out.println("cloud round trip intact: " + Arrays.equals(content, back));
        System.out.println("cloud delete status: " + cloud.delete("example", "docs/" + new File(args[0]).getName(), "example-bucket"));
    }
}
