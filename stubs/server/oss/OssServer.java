/*
 * Stand-in for the Aliyun OSS storage server (outside the project). Plain HTTP on this machine, at the address
 * the OSS client stand-in reads from oblatix.oss.url. Objects are stored as files under the folder given to
 * start (or a temporary one), named by their key. Every request must carry an Authorization header (the
 * signature the app's TokenGenerator got from the cloud API); without one it answers 403 AccessDenied.
 *   PUT    /key                              stores the body; ETag is its MD5
 *   POST   /key?uploads                      starts a multipart upload, answers its UploadId
 *   PUT    /key?partNumber=N&uploadId=ID     stores a part; ETag is its MD5
 *   POST   /key?uploadId=ID                  joins the parts the XML body lists (ETags checked) into the object
 *   DELETE /key?uploadId=ID                  aborts a multipart upload (204)
 *   GET|HEAD /key                            the object, or 404 NoSuchKey
 *   DELETE /key                              deletes the object (204)
 */
package server.oss;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OssServer {

    private static HttpServer server;
    private static File folder;
    /** uploadId -> (part number -> bytes) */
    private static final Map<String, ConcurrentSkipListMap<Integer, byte[]>> uploads = new ConcurrentHashMap<>();

    public static int start(int port) throws IOException {
        return start(port, Files.createTempDirectory("oblatix-oss").toFile());
    }

    public static synchronized int start(int port, File dir) throws IOException {
        if (server == null) {
            folder = dir;
            folder.mkdirs();
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", OssServer::handle);
            server.start();
        }
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** The stored object's file, or null. */
    public static File object(String key) {
        File f = file(key);
        return f != null && f.isFile() ? f : null;
    }

    private static File file(String key) {
        if (key.isEmpty() || key.contains("..")) return null;
        return new File(folder, key);
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String key = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            byte[] body = read(ex.getRequestBody());
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            File f = file(key);
            // Only checks that an Authorization header is present and not empty; Aliyun OSS also
            // verifies the signature and answers 403 SignatureDoesNotMatch when it is wrong, which
            // this stub never does.
            if (auth == null || auth.isEmpty()) {
                error(ex, 403, "AccessDenied", "the request is not signed");
            } else if (f == null) {
                error(ex, 400, "InvalidObjectName", "bad object key");
            } else if (method.equals("POST") && q.containsKey("uploads")) {
                String id = UUID.randomUUID().toString().replace("-", "");
                uploads.put(id, new ConcurrentSkipListMap<>());
                xml(ex, 200, "<InitiateMultipartUploadResult><Key>" + key + "</Key><UploadId>" + id
                        + "</UploadId></InitiateMultipartUploadResult>");
            } else if (q.containsKey("uploadId")) {
                ConcurrentSkipListMap<Integer, byte[]> parts = uploads.get(q.get("uploadId"));
                if (parts == null) {
                    error(ex, 404, "NoSuchUpload", "no such upload");
                } else if (method.equals("PUT")) {
                    // Any integer part number and any part size are accepted here, whereas OSS
                    // allows part numbers 1 to 10000 and requires every part but the last to be at
                    // least 100 KB.
                    parts.put(Integer.parseInt(q.get("partNumber")), body);
                    ex.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
                    send(ex, 200, new byte[0]);
                } else if (method.equals("POST")) {
                    complete(ex, key, f, q.get("uploadId"), parts, new String(body, StandardCharsets.UTF_8));
                } else if (method.equals("DELETE")) {
                    uploads.remove(q.get("uploadId"));
                    send(ex, 204, null);
                } else {
                    error(ex, 405, "MethodNotAllowed", method);
                }
            } else if (method.equals("PUT")) {
                f.getParentFile().mkdirs();
                Files.write(f.toPath(), body);
                ex.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
                send(ex, 200, new byte[0]);
            } else if (method.equals("GET") || method.equals("HEAD")) {
                if (!f.isFile()) {
                    error(ex, 404, "NoSuchKey", "no such key: " + key);
                } else {
                    byte[] data = Files.readAllBytes(f.toPath());
                    ex.getResponseHeaders().set("ETag", "\"" + md5(data) + "\"");
                    if (method.equals("HEAD")) {
                        ex.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
                        ex.sendResponseHeaders(200, -1);
                        ex.close();
                    } else {
                        send(ex, 200, data);
                    }
                }
            } else if (method.equals("DELETE")) {
                Files.deleteIfExists(f.toPath());
                send(ex, 204, null);
            } else {
                error(ex, 405, "MethodNotAllowed", method);
            }
        } catch (RuntimeException e) {
            error(ex, 400, "InvalidArgument", String.valueOf(e.getMessage()));
        }
    }

    private static void complete(HttpExchange ex, String key, File f, String id,
                                 ConcurrentSkipListMap<Integer, byte[]> parts, String xml) throws IOException {
        Matcher m = Pattern.compile("<PartNumber>(\\d+)</PartNumber>\\s*<ETag>\"?([0-9a-fA-F]+)\"?</ETag>").matcher(xml);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int count = 0;
        // Parts are joined in the order the XML lists them, with no check that the part numbers
        // ascend; OSS rejects such a list with InvalidPartOrder.
        while (m.find()) {
            byte[] part = parts.get(Integer.parseInt(m.group(1)));
            if (part == null || !md5(part).equalsIgnoreCase(m.group(2))) {
                error(ex, 400, "InvalidPart", "part " + m.group(1) + " is missing or its ETag differs");
                return;
            }
            out.write(part);
            count++;
        }
        if (count == 0) {
            error(ex, 400, "MalformedXML", "no parts listed");
            return;
        }
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), out.toByteArray());
        uploads.remove(id);
        // Here the completed object's ETag is the MD5 of the whole joined content, so it matches a
        // plain PUT of the same bytes; OSS gives multipart objects an ETag that is not the content
        // MD5.
        xml(ex, 200, "<CompleteMultipartUploadResult><Key>" + key + "</Key><ETag>\"" + md5(out.toByteArray())
                + "\"</ETag></CompleteMultipartUploadResult>");
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            q.put(i < 0 ? pair : pair.substring(0, i), i < 0 ? "" : pair.substring(i + 1));
        }
        return q;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void error(HttpExchange ex, int status, String code, String message) throws IOException {
        xml(ex, status, "<Error><Code>" + code + "</Code><Message>" + message + "</Message></Error>");
    }

    private static void xml(HttpExchange ex, int status, String xml) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/xml");
        send(ex, status, xml.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        if (body == null) {
            ex.sendResponseHeaders(status, -1);
        } else {
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(body);
                }
            }
        }
        ex.close();
    }
}
