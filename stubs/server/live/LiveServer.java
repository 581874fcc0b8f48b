/*
 * Stand-in for the Weibo live API (https://api.weibo.com/2/proxy/live..., outside the project).
 * Plain HTTP on this machine, at the address the live classes read from oblatix.live.url; form
 * POSTs as com.live.api sends them:
 *   /2/proxy/live2/user/authed  checks the token and uid: auth_code 1 for the token's own account
 *                               (may go live), 2 for another uid or one refused (refuseLive); 401
 *                               for an unknown token
 *   /2/proxy/live/create        creates a live room for the token's account (title, width, height
 *                               required, summary at most 260): id, room_id and the push url
 *   /2/proxy/live/show          the room's state: status, create_time, uid, id, url, title ...
 *   GET /live/<id>              the room's page, the url that show gives
 * Accounts are the tokens a test hands to addAccount (Weibo sign-in is not rebuilt).
 */
package server.live;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Answers every path on one loopback HTTP server through handle: GET /live/<id> renders a room's
 * map as HTML, while any other request has its query string joined ahead of its form body, then
 * needs an access_token registered with addAccount before the authed, create or show branch runs.
 * Accounts, refused uids, rooms and the id counter are static and are not cleared by stop, so
 * later tests still see earlier rooms, and ids keep counting. A room's status changes only through
 * setStatus after create. Calling start while running ignores the given port and returns the bound
 * one, and port 0 yields a free port.
 */
public class LiveServer {

    /** Room states as show reports them. */
    public static final int STATUS_CREATED = 0, STATUS_LIVE = 1, STATUS_ENDED = 2;

    private static HttpServer server;
    private static final Map<String, String> accounts = new ConcurrentHashMap<>(); // token -> uid
    private static final Set<String> refused = ConcurrentHashMap.newKeySet(); // uids that may not go live
    private static final Map<String, Map<String, Object>> rooms = new ConcurrentHashMap<>();
    private static final AtomicLong ids = new AtomicLong(4000000000L);

    public static synchronized int start(int port) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", LiveServer::handle);
            server.start();
        }
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    public static void addAccount(String token, String uid) {
        accounts.put(token, uid);
    }

    /** The account may no longer go live (authed answers auth_code 2). */
    public static void refuseLive(String uid) {
        refused.add(uid);
    }

    /** The camera's stream reached the room (or ended it). */
    public static void setStatus(String id, int status) {
        Map<String, Object> room = rooms.get(id);
        if (room != null) room.put("status", status);
    }

    public static int roomCount() {
        return rooms.size();
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/live/") && "GET".equals(ex.getRequestMethod())) {
            Map<String, Object> room = rooms.get(path.substring(6));
            if (room == null) {
                reply(ex, 404, "text/html", "<html><body>no such live</body></html>");
            } else {
                reply(ex, 200, "text/html", "<html><head><title>" + esc(room.get("title")) + "</title></head><body><h1>"
                        + esc(room.get("title")) + "</h1><p>" + esc(room.get("summary")) + "</p><p>status "
                        + room.get("status") + "</p></body></html>");
            }
            return;
        }
        Map<String, String> p = form(ex);
        String uid = accounts.get(p.getOrDefault("access_token", ""));
        if (uid == null) {
            error(ex, 401, 21332, "invalid_access_token");
        } else if (path.equals("/2/proxy/live2/user/authed")) {
            if (p.get("uid") == null) {
                error(ex, 400, 10016, "miss required parameter (uid)");
            } else {
                boolean own = uid.equals(p.get("uid")) && !refused.contains(uid);
                json(ex, "{\"status\":\"" + (own ? "authorized" : "account can not live") + "\",\"auth_code\":\""
                        + (own ? 1 : 2) + "\",\"scheme_url\":\"sinaweibo://live\"}");
            }
        } else if (path.equals("/2/proxy/live/create")) {
            String summary = p.get("summary");
            if (p.get("title") == null || p.get("width") == null || p.get("height") == null) {
                error(ex, 400, 10016, "miss required parameter (title, width, height)");
            } else if (summary != null && summary.length() > 260) {
                error(ex, 400, 10017, "summary too long");
            } else {
                String id = String.valueOf(ids.incrementAndGet());
                Map<String, Object> room = new HashMap<>();
                room.put("id", id);
                room.put("room_id", "room" + id);
                room.put("uid", uid);
                room.put("title", p.get("title"));
                room.put("summary", summary == null ? "" : summary);
                room.put("image", p.getOrDefault("image", ""));
                room.put("status", STATUS_CREATED);
                room.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                rooms.put(id, room);
                String host = ex.getLocalAddress().getHostString() + ":" + ex.getLocalAddress().getPort();
                json(ex, "{\"id\":\"" + id + "\",\"room_id\":\"room" + id + "\",\"url\":\"rtmp://" + host
                        + "/live/" + id + "\"}");
            }
        } else if (path.equals("/2/proxy/live/show")) {
            Map<String, Object> room = rooms.get(p.getOrDefault("id", ""));
            if (room == null) {
                error(ex, 400, 21301, "live not found");
            } else {
                String host = ex.getLocalAddress().getHostString() + ":" + ex.getLocalAddress().getPort();
                json(ex, "{\"status\":" + room.get("status") + ",\"create_time\":\"" + room.get("create_time")
                        + "\",\"uid\":\"" + room.get("uid") + "\",\"id\":\"" + room.get("id") + "\",\"url\":\"http://"
                        + host + "/live/" + room.get("id") + "\",\"title\":\"" + jesc(room.get("title"))
                        + "\",\"summary\":\"" + jesc(room.get("summary")) + "\",\"image\":\"" + jesc(room.get("image"))
                        + "\"}");
            }
        } else {
            error(ex, 404, 10014, "no such api");
        }
    }

    static Map<String, String> form(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        String raw = buf.toString(StandardCharsets.UTF_8);
        if (ex.getRequestURI().getRawQuery() != null) raw = ex.getRequestURI().getRawQuery() + "&" + raw;
        Map<String, String> m = new HashMap<>();
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    static void error(HttpExchange ex, int http, int code, String msg) throws IOException {
        reply(ex, http, "application/json", "{\"error\":\"" + msg + "\",\"error_code\":" + code + ",\"request\":\""
                + ex.getRequestURI().getPath() + "\"}");
    }

    static void json(HttpExchange ex, String body) throws IOException {
        reply(ex, 200, "application/json", body);
    }

    static void reply(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    static String esc(Object o) {
        return String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String jesc(Object o) {
        return String.valueOf(o).replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
