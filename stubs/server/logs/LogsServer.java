/*
 * Stand-in for the usage-log (bigdata) statistics server (outside the project). Plain HTTP on
 * this machine, at the address the SDK reads from oblatix.logs.url:
 *   GET  /bigdata/init    activates the device (appkey and deviceid required)
 *   GET  /bigdata/type    answers the upload strategy the SDK reads (BDModer)
 *   POST /bigdata/upload  checks sign = md5(appkey + deviceid + time) and stores the log bytes
 *                         as a file under the folder given to start (or a temporary one)
 */
package server.logs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class LogsServer {

    private static HttpServer server;
    private static File folder;
    private static final Set<String> devices = ConcurrentHashMap.newKeySet();
    private static final List<File> stored = new CopyOnWriteArrayList<>();

    /** The strategy handed to the SDK: batchInQuantum with a 2 KB file, upload at start. */
    public static volatile String mechanism = "batchInQuantum";
    public static volatile double num = 2.0;

    public static int start(int port) throws IOException {
        return start(port, Files.createTempDirectory("oblatix-logs").toFile());
    }

    public static synchronized int start(int port, File dir) throws IOException {
        if (server == null) {
            folder = dir;
            folder.mkdirs();
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/bigdata/", LogsServer::handle);
            server.start();
        }
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** The log files received so far, oldest first. */
    public static List<File> storedFiles() {
        return new ArrayList<>(stored);
    }

    public static boolean isActivated(String deviceId) {
        return devices.contains(deviceId);
    }

    private static void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String path = ex.getRequestURI().getPath();
        String appKey = q.get("appkey");
        String deviceId = q.get("deviceid");
        if (appKey == null || appKey.isEmpty() || deviceId == null || deviceId.isEmpty()) {
            reply(ex, 400, "{\"code\":400,\"msg\":\"appkey and deviceid required\"}");
        } else if (path.equals("/bigdata/init")) {
            devices.add(deviceId);
            reply(ex, 200, "{\"code\":0}");
        } else if (path.equals("/bigdata/type")) {
            reply(ex, 200, "{\"code\":0,\"data\":{\"num\":" + num + ",\"postPush\":false,\"onStartUp\":true,"
                    + "\"mechanism\":\"" + mechanism + "\",\"onStartUpDelay\":0,\"onExit\":true}}");
        } else if (path.equals("/bigdata/upload") && "POST".equals(ex.getRequestMethod())) {
            String time = q.get("time");
            if (time == null || !md5(appKey + deviceId + time).equals(q.get("sign"))) {
                reply(ex, 403, "{\"code\":403,\"msg\":\"bad sign\"}");
                return;
            }
            byte[] body = readAll(ex.getRequestBody());
            File f = new File(folder, deviceId.replaceAll("[^\\w.-]", "_") + "-" + time + "-" + stored.size() + ".log");
            Files.write(f.toPath(), body);
            stored.add(f);
            reply(ex, 200, "{\"code\":0}");
        } else {
            reply(ex, 404, "{\"code\":404}");
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        return buf.toByteArray();
    }

    static void reply(HttpExchange ex, int code, String json) throws IOException {
        byte[] b = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
