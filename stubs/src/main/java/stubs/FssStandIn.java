package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.UploadContext;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.io.FileUtils;

/**
 * STAND-IN for the file storage server (FSS), which can't be had here; not the real server.
 * It serves the requests the clients send, on loopback: files by fileId under /service and by
 * bucket and key under /cloud, kept in a folder, with their metadata in memory.
 * Start: java -cp ... stubs.FssStandIn PORT FOLDER
 */
public class FssStandIn {

    /** The form fields of the last upload, as they arrived. */
    public volatile Map<String, String> lastFields;
    private final File folder;
    private final Map<String, Map<String, Object>> files = new ConcurrentHashMap<String, Map<String, Object>>();
    private HttpServer server;

    public FssStandIn(File folder) {
        this.folder = folder;
        folder.mkdirs();
    }

    public FssStandIn start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                try {
                    serve(ex);
                } catch (Throwable e) {
                    e.printStackTrace();
                    reply(ex, 500, String.valueOf(e).getBytes("UTF-8"));
                } finally {
                    ex.close();
                }
            }
        });
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        boolean cloud = path.startsWith("/cloud/");
        String id = cloud ? q.get("bucket") + "/" + q.get("key") : q.get("fileId");
        String action = path.substring(path.lastIndexOf('/') + 1);
        if ("index.jsp".equals(action)) {
            reply(ex, 200, "ok".getBytes("UTF-8"));
        } else if ("upload.do".equals(action)) {
            upload(ex, cloud, q);
        } else if ("getUploadToken.do".equals(action)) {
            reply(ex, 200, UUID.randomUUID().toString().getBytes("UTF-8"));
        } else if (find(id) == null) {
            reply(ex, 404, ("no such file " + id).getBytes("UTF-8"));
        } else if ("download.do".equals(action)) {
            files.get(id).put("lastAccessTime", System.currentTimeMillis());
            reply(ex, 200, FileUtils.readFileToByteArray(new File(folder, name(id))));
        } else if ("delete.do".equals(action)) {
            files.remove(id);
            new File(folder, name(id)).delete();
            reply(ex, 200, new byte[0]);
        } else if ("getFileInfo.do".equals(action)) {
            reply(ex, 200, json(files.get(id)).getBytes("UTF-8"));
        } else {
            reply(ex, 404, ("unknown " + path).getBytes("UTF-8"));
        }
    }

    private void upload(final HttpExchange ex, boolean cloud, Map<String, String> q) throws Exception {
        List<FileItem> items = new FileUpload(new DiskFileItemFactory()).parseRequest(new UploadContext() {
            public String getCharacterEncoding() {
                return "UTF-8";
            }

            public String getContentType() {
                return ex.getRequestHeaders().getFirst("Content-Type");
            }

            public int getContentLength() {
                return (int) contentLength();
            }

            public long contentLength() {
                String length = ex.getRequestHeaders().getFirst("Content-Length");
                return length == null ? -1 : Long.parseLong(length);
            }

            public InputStream getInputStream() {
                return ex.getRequestBody();
            }
        });
        Map<String, String> fields = new HashMap<String, String>();
        byte[] content = null;
        String fileName = null;
        for (FileItem item : items) {
            if (item.isFormField()) {
                fields.put(item.getFieldName(), item.getString("UTF-8"));
            } else {
                content = item.get();
                fileName = item.getName();
            }
        }
        lastFields = fields;
        String key = fields.get("key");
        String id = cloud ? q.get("bucket") + "/" + key : UUID.randomUUID().toString().replace("-", "");
        if (cloud && "false".equals(fields.get("allowOverwrite")) && find(id) != null) {
            reply(ex, 409, ("key exists: " + id).getBytes("UTF-8"));
            return;
        }
        long now = System.currentTimeMillis();
        int ttl = fields.containsKey("ttl") ? Integer.parseInt(fields.get("ttl")) : -1;
        Map<String, Object> info = new HashMap<String, Object>();
        info.put("fileId", cloud ? null : id);
        info.put("contentLength", (long) content.length);
        info.put("contentType", fields.containsKey("contentType") ? fields.get("contentType") : "application/octet-stream");
        info.put("appCode", q.get("appCode"));
        info.put("originalFileName", fileName);
        info.put("fileKey", key);
        info.put("uploadTime", now);
        info.put("expireTime", ttl > 0 ? now + ttl * 60000L : null);
        info.put("ttl", ttl);
        info.put("lastAccessTime", null);
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(content)) {
            md5.append(String.format("%02x", b));
        }
        info.put("checksum", md5.toString());
        FileUtils.writeByteArrayToFile(new File(folder, name(id)), content);
        files.put(id, info);
        reply(ex, 200, (cloud ? "" : id).getBytes("UTF-8"));
    }

    /** The file's metadata, or null when there is none or its ttl has passed. */
    private Map<String, Object> find(String id) {
        Map<String, Object> info = id == null ? null : files.get(id);
        Long expire = info == null ? null : (Long) info.get("expireTime");
        if (expire != null && expire < System.currentTimeMillis()) {
            files.remove(id);
            new File(folder, name(id)).delete();
            return null;
        }
        return info;
    }

    private static String name(String id) {
        return UUID.nameUUIDFromBytes(id.getBytes()).toString();
    }

    private static String json(Map<String, Object> info) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Object> e : info.entrySet()) {
            Object v = e.getValue();
            sb.append(sb.length() > 1 ? "," : "").append('"').append(e.getKey()).append("\":");
            sb.append(v instanceof String ? "\"" + ((String) v).replace("\\", "\\\\").replace("\"", "\\\"") + "\"" : v);
        }
        return sb.append("}").toString();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return q;
    }

    private static void reply(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    public static void main(String[] args) throws Exception {
        new FssStandIn(new File(args[1])).start(Integer.parseInt(args[0]));
        System.out.println("[fss stand-in] listening on 127.0.0.1:" + args[0] + ", files in " + args[1]);
    }
}
