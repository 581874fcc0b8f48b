/*
 * Stand-in for the app's cloud API server (the com.videogo.restful client's /api/... and
 * /vod/api/... paths). Not the real service: a small HTTP server on 127.0.0.1 that keeps its
 * state in memory (accounts with MD5'd passwords and sessions, SMS codes, profiles, videos with
 * categories, likes, plays and comments, followers, messages, push registrations, uploads,
 * reports; avatars and backgrounds are served back under /files/) and answers in the JSON that
 * each response parser of the client reads. Errors carry the API's resultCode (the client adds
 * 100000): 1002 account taken, 1011 bad SMS code, 1013 no such account, 1014 wrong password,
 * 1021 missing parameter, 6002 not logged in, 5001 no such device.
 * Start with ApiServer.start(port) and point the client at it with
 * -Doblatix.api.url=http://127.0.0.1:<port>.
 */
package server.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import server.xmpp.XmppServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public final class ApiServer {

    /** The app version the update check offers (a test may publish a newer one). */
    public static volatile String newestVersion = "1.0";

    /** The camera firmware version the upgrade check offers. */
    public static final String FIRMWARE_VERSION = "V3.0.1";

    private static HttpServer server;
    private static int port;

    static final class Account {
        String userId, userName, password, nickname = "", avatar = "", sign = "", location = "",
                interest = "", backgroundImage = "";
        int sex, education, emotionalStatus, job, isPush = 1;
        long birthday = UNSET_BIRTHDAY, updateTime;
    }

    static final class Video {
        String videoId, ownerId, title = "", memo = "", tags = "", cover = "", longitude = "", latitude = "";
        int category, subCategory, publicType, plays, deleted;
        long addTime;
        final Set<String> likes = Collections.synchronizedSet(new HashSet<String>());
        final List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
    }

    static final class Message {
        int type;
        long createTime;
        String id, fromUserId, videoId, content;
        boolean read;
    }

    private static final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private static final Map<String, String> sessions = new HashMap<String, String>();
    private static final Map<String, String> smsCodes = new HashMap<String, String>();
    private static final Set<String> verifiedPhones = new HashSet<String>();
    private static final Map<String, Video> videos = new LinkedHashMap<String, Video>();
    private static final Set<String> follows = new HashSet<String>();
    private static final Map<String, List<Message>> messages = new HashMap<String, List<Message>>();
    /** Push registrations: device id to {user name, device token}. */
    private static final Map<String, String[]> pushDevices = new HashMap<String, String[]>();
    private static final Map<String, ByteArrayOutputStream> uploads = new HashMap<String, ByteArrayOutputStream>();
    private static final Map<String, String> imageCodes = new HashMap<String, String>();
    private static final Map<String, Integer> sharedSquares = new HashMap<String, Integer>();
    private static final Map<String, Integer> squareLikes = new HashMap<String, Integer>();
    private static final Map<String, Integer> squareViews = new HashMap<String, Integer>();
    private static final List<Map<String, Object>> squareComments = new ArrayList<Map<String, Object>>();
    /** Uploaded pictures (avatars, backgrounds) by the path they are served under. */
    private static final Map<String, byte[]> files = new HashMap<String, byte[]>();
    /** Reports received, each "targetType targetId type". */
    private static final List<String> reports = new ArrayList<String>();
    private static final AtomicInteger ids = new AtomicInteger(1000);
    private static final Random random = new Random();

    /** The video categories of the square. */
    private static final String[] CATEGORIES = {"Cycling", "Skiing", "Surfing", "Running", "Driving"};

    /** A birthday not set, in the form the app reads as unset (before 1900): 1 January 1800. */
    static final long UNSET_BIRTHDAY = new java.util.GregorianCalendar(1800, 0, 1).getTimeInMillis();

    private ApiServer() {
    }

    /**
     * Binds to the loopback interface only, so only clients on the same machine reach it, unlike
     * the hosted API. A second call while the server runs is ignored. Port 0 lets the system pick
     * a free port, which port() then reports.
     */
    public static synchronized void start(int listenPort) throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", listenPort), 0);
        server.createContext("/", ApiServer::handle);
        server.start();
        port = server.getAddress().getPort();
    }

    /**
     * Also drops every account, session, video, message, upload and file. All state lives only in
     * these in-memory maps, so nothing survives a restart, where the hosted API keeps its data.
     * The id counter and newestVersion are not reset.
     */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            port = 0;
        }
        synchronized (ApiServer.class) {
            accounts.clear(); sessions.clear(); smsCodes.clear(); verifiedPhones.clear(); videos.clear();
            follows.clear(); messages.clear(); pushDevices.clear(); uploads.clear(); squareLikes.clear();
            squareViews.clear(); squareComments.clear(); sharedSquares.clear(); imageCodes.clear(); reports.clear(); files.clear();
        }
    }

    public static int port() {
        return port;
    }

    /** The SMS gateway's outbox: the last code sent to the phone, or null. */
    public static synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The reports received so far, oldest first, each "targetType targetId type". */
    public static synchronized List<String> reports() {
        return new ArrayList<String>(reports);
    }

    // ---- HTTP ----

    static final class ApiError extends Exception {
        final int code;

        ApiError(int code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        String body;
        int status = 200;
        try {
            Map<String, Object> params = readParams(ex);
            Map<String, Object> result;
            synchronized (ApiServer.class) {
                result = route(ex.getRequestURI().getPath(), params);
            }
            if (result == null) {
                status = 404;
                body = "{\"resultCode\":404,\"resultDes\":\"no such path\"}";
            } else if (result.get("png") instanceof byte[]) {
                byte[] png = (byte[]) result.get("png");
                ex.getResponseHeaders().set("Content-Type", "image/png");
                ex.sendResponseHeaders(200, png.length);
                ex.getResponseBody().write(png);
                ex.close();
                return;
            } else {
                result.put("resultCode", result.containsKey("resultCode") ? result.get("resultCode") : 0);
                body = json(result);
            }
        } catch (ApiError e) {
            body = "{\"resultCode\":" + e.code + ",\"resultDes\":" + json(e.getMessage()) + "}";
        } catch (RuntimeException e) {
            status = 500;
            body = "{\"resultCode\":9999,\"resultDes\":" + json(String.valueOf(e)) + "}";
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    /** Form fields (url-encoded or multipart); a multipart file part's value is its bytes. */
    private static Map<String, Object> readParams(HttpExchange ex) throws IOException {
        Map<String, Object> params = new HashMap<String, Object>();
        byte[] data = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (ex.getRequestURI().getRawQuery() != null) {
            parseUrlEncoded(ex.getRequestURI().getRawQuery(), params);
        }
        if (type != null && type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
            String text = new String(data, StandardCharsets.ISO_8859_1);
            for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
                int headEnd = part.indexOf("\r\n\r\n");
                if (headEnd < 0) {
                    continue;
                }
                String head = part.substring(0, headEnd);
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                if (!m.find()) {
                    continue;
                }
                String value = part.substring(headEnd + 4, part.length() - 2);
                byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
                params.put(m.group(1), head.contains("filename=") ? (Object) bytes : new String(bytes, StandardCharsets.UTF_8));
            }
        } else {
            parseUrlEncoded(new String(data, StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void parseUrlEncoded(String s, Map<String, Object> params) {
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buf.write(chunk, 0, n);
        }
        return buf.toByteArray();
    }

    // ---- the API ----

    private static String str(Map<String, Object> p, String key) {
        Object v = p.get(key);
        return v instanceof String ? (String) v : (v == null ? "" : new String((byte[]) v, StandardCharsets.UTF_8));
    }

    /** Compares dotted versions part by part as numbers ("1.10" is newer than "1.9"). */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? num(x[i]) : 0, i < y.length ? num(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int num(String s) {
        return s.matches("\\d+") ? Integer.parseInt(s) : 0;
    }

    private static int num(Map<String, Object> p, String key, int def) {
        try {
            return Integer.parseInt(str(p, key).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String required(Map<String, Object> p, String key) throws ApiError {
        String v = str(p, key);
        if (v.isEmpty()) {
            throw new ApiError(1021, "parameter " + key + " missing");
        }
        return v;
    }

    /** The logged-in account of the request's sessionId. */
    private static Account user(Map<String, Object> p) throws ApiError {
        String userId = sessions.get(str(p, "sessionId"));
        if (userId == null) {
            throw new ApiError(6002, "not logged in");
        }
        return byId(userId);
    }

    private static Account optionalUser(Map<String, Object> p) {
        String userId = sessions.get(str(p, "sessionId"));
        return userId == null ? null : byId(userId);
    }

    private static Account byId(String userId) {
        for (Account a : accounts.values()) {
            if (a.userId.equals(userId)) {
                return a;
            }
        }
        return null;
    }

    private static Map<String, Object> ok() {
        return new LinkedHashMap<String, Object>();
    }

    private static Map<String, Object> ok(String key, Object value) {
        Map<String, Object> m = ok();
        m.put(key, value);
        return m;
    }

    private static Map<String, Object> route(String path, Map<String, Object> p) throws ApiError {
        switch (path) {
            // accounts
            case "/api/other/smsCode/regist": {
                String phone = required(p, "phoneNumber");
                if (accounts.containsKey(phone)) {
                    throw new ApiError(1006, "phone already registered");
                }
                return sendSms(phone);
            }
            case "/api/other/smsCode/reset": {
                String account = required(p, "account");
                if (!accounts.containsKey(account)) {
                    throw new ApiError(1013, "no such account");
                }
                sendSms(account);
                return ok("phoneNumber", account);
            }
            case "/api/other/smsCode/bind":
                return sendSms(user(p).userName);
            case "/api/user/sms/check": {
                String account = required(p, "account");
                checkSms(account, required(p, "smsCode"));
                verifiedPhones.add(account);
                return ok();
            }
            case "/api/user/regist": {
                String userName = required(p, "userName");
                String password = required(p, "password");
                if (accounts.containsKey(userName)) {
                    throw new ApiError(1002, "user name taken");
                }
                if (!verifiedPhones.remove(userName)) {
                    throw new ApiError(1011, "phone not verified by SMS code");
                }
                Account a = new Account();
                a.userId = String.valueOf(ids.incrementAndGet());
                a.userName = userName;
                a.password = password;
                a.nickname = str(p, "email").isEmpty() ? userName : str(p, "email");
                a.updateTime = System.currentTimeMillis();
                accounts.put(userName, a);
                Map<String, Object> r = ok("userName", userName);
                r.put("sessionId", newSession(a));
                return r;
            }
            case "/api/user/login":
            case "/api/user/login/sports": {
                Account a = accounts.get(required(p, "account"));
                if (a == null) {
                    throw new ApiError(1013, "no such account");
                }
                if (!a.password.equalsIgnoreCase(str(p, "password"))) {
                    throw new ApiError(1014, "wrong password");
                }
                String session = newSession(a);
                Map<String, Object> dto = ok("indexCode", a.userId);
                dto.put("email", a.nickname);
                dto.put("phone", a.userName);
                dto.put("category", a.sex);
                dto.put("location", a.avatar);
                Map<String, Object> resp = ok("sessionId", session);
                resp.put("userCode", session);
                resp.put("userId", a.userId);
                resp.put("enableP2P", 0);
                resp.put("enableUserCloud", 0);
                resp.put("authType", "password");
                resp.put("minute", path.endsWith("/sports") ? 1 : 0);
                resp.put("userDto", dto);
                Map<String, Object> r = ok("loginResp", resp);
                r.put("isRegist", true);
                return r;
            }
            case "/api/user/logout":
                sessions.remove(str(p, "sessionId"));
                return ok();
            case "/api/user/password/modify": {
                Account a = user(p);
                if (!a.password.equalsIgnoreCase(required(p, "oldPassword"))) {
                    throw new ApiError(1014, "wrong password");
                }
                a.password = required(p, "newPassword");
                return ok();
            }
            case "/api/user/password/reset": {
                Account a = accounts.get(required(p, "account"));
                if (a == null) {
                    throw new ApiError(1013, "no such account");
                }
                // The retrieve screens check the code (sms/check) before they send the new
                // password with it; a checked phone counts, as at registration.
                if (!verifiedPhones.remove(a.userName)) {
                    checkSms(a.userName, required(p, "smsCode"));
                }
                a.password = required(p, "newPassword");
                return ok();
            }
            case "/api/user/avatar/upload": {
                Account a = user(p);
                required(p, "data");
                a.avatar = "/files/avatar/" + a.userId + "/" + System.nanoTime() + "_" + str(p, "fileName").replaceAll(".*/", "");
                // the client URL-encodes the Base64 text before the form does
                files.put(a.avatar, java.util.Base64.getMimeDecoder().decode(URLDecoder.decode(str(p, "data"), StandardCharsets.UTF_8)));
                return ok("picUrl", a.avatar);
            }
            case "/vod/api/user/info/me":
                return ok("user", userJson(user(p), null));
            case "/vod/api/user/info": {
                Account a = byId(required(p, "userId"));
                if (a == null) {
                    throw new ApiError(1013, "no such user");
                }
                return ok("user", userJson(a, optionalUser(p)));
            }
            case "/vod/api/user/info/set": {
                Account a = user(p);
                a.sex = num(p, "sex", a.sex);
                a.nickname = str(p, "nickname");
                a.sign = str(p, "sign");
                a.education = num(p, "education", a.education);
                a.location = str(p, "location");
                a.emotionalStatus = num(p, "emotionalStatus", a.emotionalStatus);
                a.job = num(p, "job", a.job);
                a.birthday = str(p, "birthday").isEmpty() ? UNSET_BIRTHDAY : Long.parseLong(str(p, "birthday"));
                a.interest = str(p, "interest");
                a.updateTime = System.currentTimeMillis();
                return ok();
            }
            case "/vod/api/user/info/bgImage/set": {
                Account a = user(p);
                if (!(p.get("file") instanceof byte[])) {
                    throw new ApiError(1021, "parameter file missing");
                }
                a.backgroundImage = "/files/bg/" + a.userId + "/" + System.nanoTime() + ".jpg";
                files.put(a.backgroundImage, (byte[]) p.get("file"));
                return ok("url", a.backgroundImage);
            }
            case "/vod/api/push/set":
                user(p).isPush = num(p, "on", 1);
                return ok();
            // the app's update check
            case "/api/other/version/check": {
                // An announced update has no download address, size or change log here, so the
                // client finds nothing to fetch. The hosted check names a package to download.
                Map<String, Object> v = ok("newestVersion", newestVersion);
                int cmp = compareVersions(newestVersion, str(p, "clientVersion"));
                v.put("updateType", cmp > 0 ? 1 : cmp < 0 ? -1 : 0);
                v.put("updataUrl", "");
                v.put("updataSize", 0);
                v.put("changeLog", "");
                v.put("option1", "");
                return ok("versionResp", v);
            }
            case "/api/server/info/getByType": {
                // Always gives the loopback domain and this server's own port, so the client's
                // follow-up calls come back here rather than to the hosted servers.
                Map<String, Object> info = ok("domain", "127.0.0.1");
                info.put("httpPort", String.valueOf(port));
                return ok("serverInfo", info);
            }
            // push registrations
            case "/api/push/regist": {
                String device = required(p, "deviceId");
                String token = Long.toHexString(random.nextLong());
                pushDevices.put(device, new String[] {str(p, "userName").isEmpty() ? str(p, "account") : str(p, "userName"), token});
                // the device logs in to the push (XMPP) server with its token and no password
                XmppServer.addAccount(token, "");
                Map<String, Object> r = ok("resultCode", 1);
                r.put("deviceToken", token);
                r.put("xmppAddress", System.getProperty("oblatix.xmpp.host", "127.0.0.1") + ":"
                        + System.getProperty("oblatix.xmpp.port", "5222"));
                return r;
            }
            case "/api/push/logout":
                pushDevices.values().removeIf(d -> d[0].equals(str(p, "userName")));
                return ok("resultCode", 1);
            // uploads
            case "/vod/api/cloud/available": // 1: to the OSS storage (oblatix.oss.url), signed here; 0: sliced, here
                return ok("cloud", System.getProperty("oblatix.oss.url") == null ? 0 : 1);
            case "/vod/api/upload/info": {
                String key = "video/" + user(p).userId + "/" + ids.incrementAndGet();
                Map<String, Object> r = ok("bucketName", "oblatix-video");
                r.put("videoKey", key + ".mp4");
                r.put("coverKey", key + ".jpg");
                return r;
            }
            case "/vod/api/upload/sign": {
                user(p);
                String toSign = str(p, "method") + "\n" + str(p, "md5") + "\n" + str(p, "type") + "\n"
                        + str(p, "date") + "\n" + str(p, "xoss") + str(p, "resource");
                return ok("sign", md5(toSign));
            }
            case "/api/vod/uploadsize": {
                ByteArrayOutputStream buf = uploads.get(required(p, "fileName"));
                return ok("uploadSize", String.valueOf(buf == null ? 0 : buf.size()));
            }
            case "/api/vod/upload/video": {
                String fileName = required(p, "fileName");
                byte[] data = p.get("Filedata") instanceof byte[] ? (byte[]) p.get("Filedata") : new byte[0];
                ByteArrayOutputStream buf = uploads.get(fileName);
                if (buf == null) {
                    uploads.put(fileName, buf = new ByteArrayOutputStream());
                }
                if (num(p, "offset", 0) != buf.size()) {
                    throw new ApiError(1021, "offset " + str(p, "offset") + " but " + buf.size() + " bytes held");
                }
                buf.write(data, 0, data.length);
                boolean done = buf.size() >= Long.parseLong(str(p, "totalSize").isEmpty() ? "0" : str(p, "totalSize"));
                if (done && !str(p, "checksum").isEmpty() && !md5(buf.toByteArray()).equalsIgnoreCase(str(p, "checksum"))) {
                    uploads.remove(fileName);
                    throw new ApiError(1021, "checksum mismatch");
                }
                return ok("videoId", done ? fileName : "");
            }
            case "/api/vod/addvideo": {
                Account a = user(p);
                Video v = new Video();
                v.videoId = required(p, "videoId");
                v.ownerId = a.userId;
                v.title = str(p, "title");
                v.memo = str(p, "memo");
                v.tags = str(p, "tags");
                v.publicType = num(p, "publicType", 0);
                v.category = num(p, "isTransformed", 0);
                v.subCategory = num(p, "subCategory", 0);
                v.longitude = str(p, "longitude");
                v.latitude = str(p, "latitude");
                v.addTime = System.currentTimeMillis();
                videos.put(v.videoId, v);
                return ok();
            }
            case "/vod/api/video/delete": {
                Video v = video(p);
                if (!v.ownerId.equals(user(p).userId)) {
                    throw new ApiError(1021, "not the owner");
                }
                videos.remove(v.videoId);
                return ok();
            }
            // videos
            case "/vod/api/index/category": {
                List<Object> list = new ArrayList<Object>();
                for (int i = 0; i < CATEGORIES.length; i++) {
                    Map<String, Object> c = ok("id", i + 1);
                    c.put("name", CATEGORIES[i]);
                    c.put("picUrl", "/files/category/" + (i + 1) + ".png");
                    c.put("sort", i);
                    list.add(c);
                }
                return ok("list", list);
            }
            case "/vod/api/index/banner": {
                List<Object> list = new ArrayList<Object>();
                for (Video v : top(3)) {
                    Map<String, Object> b = ok("refId", v.videoId);
                    b.put("pic", v.cover);
                    b.put("type", 1);
                    b.put("url", "");
                    b.put("urlShareTitle", v.title);
                    b.put("urlShareCover", v.cover);
                    list.add(b);
                }
                return ok("list", list);
            }
            case "/vod/api/video/playlists": {
                String owner = str(p, "userId");
                int category = num(p, "category", 0), sub = num(p, "subCategory", 0);
                List<Object> list = new ArrayList<Object>();
                for (Video v : videos.values()) {
                    if ((owner.isEmpty() ? v.publicType == 0 : v.ownerId.equals(owner)) && (category == 0 || v.category == category)
                            && (sub == 0 || v.subCategory == sub)) {
                        list.add(videoJson(v));
                    }
                }
                return ok("playLists", page(list, p));
            }
            case "/vod/api/video/my/playlists": {
                String me = user(p).userId;
                List<Object> list = new ArrayList<Object>();
                for (Video v : videos.values()) {
                    if (v.ownerId.equals(me)) {
                        list.add(videoJson(v));
                    }
                }
                return ok("videoRecords", page(list, p));
            }
            case "/vod/api/video/premium": {
                List<Object> list = new ArrayList<Object>();
                for (Video v : top(Integer.MAX_VALUE)) {
                    list.add(videoJson(v));
                }
                return ok("list", page(list, p));
            }
            case "/vod/api/square/get":
                return ok("videoRecord", videoJson(video(p)));
            case "/vod/api/video/statplay":
                video(p).plays++;
                return ok();
            case "/vod/api/square/statfavour": {
                Video v = video(p);
                Account a = user(p);
                if (v.likes.add(a.userId)) {
                    message(v.ownerId, 6, a.userId, v.videoId, "");
                }
                return ok();
            }
            case "/vod/api/video/statfavour/has":
                return ok("statfavour", video(p).likes.contains(user(p).userId));
            case "/vod/api/video/statfavour/list": {
                List<Object> list = new ArrayList<Object>();
                for (String id : video(p).likes) {
                    list.add(userJson(byId(id), optionalUser(p)));
                }
                return ok("list", page(list, p));
            }
            case "/vod/api/comments/add": {
                Video v = video(p);
                Account a = user(p);
                Map<String, Object> c = ok("commentId", String.valueOf(ids.incrementAndGet()));
                c.put("createTime", System.currentTimeMillis());
                c.put("topicId", v.videoId);
                c.put("topicName", str(p, "topicName"));
                c.put("reviewer", a.userName);
                c.put("reviewerUserId", a.userId);
                c.put("nickname", a.nickname);
                c.put("avatarPath", a.avatar);
                c.put("content", required(p, "content"));
                for (Map<String, Object> old : v.comments) {
                    if (old.get("commentId").equals(str(p, "replyCommentId"))) {
                        c.put("replyUserComment", old);
                        message((String) old.get("reviewerUserId"), 2, a.userId, v.videoId, str(p, "content"));
                    }
                }
                v.comments.add(0, c);
                message(v.ownerId, 1, a.userId, v.videoId, str(p, "content"));
                return ok("userComment", c);
            }
            case "/vod/api/comments/list": {
                Video v = video(p);
                Map<String, Object> r = ok("totalCount", v.comments.size());
                r.put("commentList", page(new ArrayList<Object>(v.comments), p));
                return r;
            }
            case "/vod/api/report/save":
                reports.add(str(p, "targetType") + " " + required(p, "targetId") + " " + str(p, "type"));
                return ok();
            case "/vod/api/live/get":
                // No camera is ever live here: every request fails with 5001, where the hosted API
                // returns a stream for a shared camera.
                throw new ApiError(5001, "no live camera " + str(p, "squareId"));
            case "/vod/api/index/upgrade": {
                // the camera firmware on offer: FIRMWARE_VERSION for every camera type, its file
                // served under /files/firmware/ by its name (the app names its download after the
                // address's last segment)
                String type = str(p, "cameraType");
                String fileName = type + "_FW_" + FIRMWARE_VERSION + ".bin";
                String version = str(p, "version");
                // Every camera type is offered the same fixed FIRMWARE_VERSION. Its file is 8 KB
                // built by repeating the file name (see firmware), not an image a camera could
                // run. An offer is made only when the reported version has the same length and
                // sorts lower as text.
                if (type.isEmpty() || version.length() != FIRMWARE_VERSION.length() || version.compareTo(FIRMWARE_VERSION) >= 0) {
                    return ok();
                }
                Map<String, Object> info = ok("id", "fw-" + type + "-" + FIRMWARE_VERSION);
                info.put("cameraType", type);
                info.put("version", FIRMWARE_VERSION);
                info.put("deviceVersion", str(p, "deviceVersion"));
                byte[] data = firmware(fileName);
                files.put("/files/firmware/" + fileName, data);
                info.put("url", "http://127.0.0.1:" + port + "/files/firmware/" + fileName);
                info.put("fileSize", data.length);
                info.put("md5", md5(data));
                info.put("desc", "Firmware " + FIRMWARE_VERSION);
                info.put("fileName", fileName);
                return ok("upgradeInfo", info);
            }
            // people
            case "/vod/api/followers": {
                Account a = user(p);
                // one id, or several as the client sends them, each with a comma ("1001,1002,")
                for (String id : required(p, "userId").split(",")) {
                    Account other = byId(id);
                    if (other == null || other == a) {
                        throw new ApiError(1021, "bad user");
                    }
                    if ("follow".equals(str(p, "action"))) {
                        if (follows.add(a.userId + ">" + other.userId)) {
                            message(other.userId, 7, a.userId, "", "");
                        }
                    } else {
                        follows.remove(a.userId + ">" + other.userId);
                    }
                }
                return ok();
            }
            case "/vod/api/followers/relationship":
                return ok("relationship", relationship(user(p), byId(required(p, "userId"))));
            case "/vod/api/followers/list":
                return ok("followers", page(followList(user(p).userId, true, user(p)), p));
            case "/vod/api/followers/me":
                return ok("followers", page(followList(user(p).userId, false, user(p)), p));
            case "/vod/api/square/watchlist":
                return ok("list", page(followList(required(p, "userId"), true, optionalUser(p)), p));
            case "/vod/api/square/fanslist":
                return ok("list", page(followList(required(p, "userId"), false, optionalUser(p)), p));
            case "/vod/api/user/talent/recommend":
            case "/vod/api/user/talent/list":
            case "/vod/api/user/talent/query": {
                String name = str(p, "nickname");
                Account me = optionalUser(p);
                List<Object> list = new ArrayList<Object>();
                for (Account a : accounts.values()) {
                    if (a != me && (name.isEmpty() || a.nickname.contains(name))) {
                        Map<String, Object> u = userJson(a, me);
                        List<Object> last = new ArrayList<Object>();
                        for (Video v : videos.values()) {
                            if (v.ownerId.equals(a.userId) && last.size() < 3) {
                                last.add(videoJson(v));
                            }
                        }
                        u.put("lastVideo", last);
                        list.add(u);
                    }
                }
                return ok("list", page(list, p));
            }
            case "/vod/api/dynamic": {
                Account me = user(p);
                List<Object> list = new ArrayList<Object>();
                for (Video v : videos.values()) {
                    if (follows.contains(me.userId + ">" + v.ownerId)) {
                        Map<String, Object> d = ok("userId", v.ownerId);
                        d.put("actTime", v.addTime);
                        d.put("hasStatfavour", v.likes.contains(me.userId));
                        d.put("videoRecord", videoJson(v));
                        list.add(d);
                    }
                }
                return ok("userDynamics", page(list, p));
            }
            case "/vod/api/dynamic/count": {
                Account me = user(p);
                long since = Long.parseLong(str(p, "createtime").isEmpty() ? "0" : str(p, "createtime"));
                int count = 0;
                for (Video v : videos.values()) {
                    if (follows.contains(me.userId + ">" + v.ownerId) && v.addTime > since) {
                        count++;
                    }
                }
                return ok("count", count);
            }
            // messages
            case "/vod/api/message/unreadCount": {
                Map<String, Object> counts = ok();
                for (Message m : messagesOf(user(p).userId)) {
                    if (!m.read) {
                        String key = String.valueOf(m.type);
                        counts.put(key, (counts.containsKey(key) ? (Integer) counts.get(key) : 0) + 1);
                    }
                }
                return ok("message", counts);
            }
            case "/vod/api/message/comments/unread":
                return ok("list", takeMessages(user(p), new int[] {1, 2}, p));
            case "/vod/api/message/statfavour/unread":
                return ok("list", takeMessages(user(p), new int[] {6}, p));
            case "/vod/api/message/unread":
                return ok("list", takeMessages(user(p), new int[] {4, 5, 7, 8, 20, 21, 22, 23}, p));
            // the live square of the older cameras
            case "/api/square/getSquareCamera":
                return ok("squareCamera", ok("id", Math.abs((str(p, "deviceSerial") + "/" + str(p, "channelNo")).hashCode())));
            case "/api/square/share": {
                user(p);
                // "channel" is the sharing status asked for: 0 stops sharing, others share
                int status = num(p, "channel", 1) == 0 ? 0 : 1;
                sharedSquares.put(required(p, "cameraId"), status);
                return ok("status", status);
            }
            case "/api/square/addLike": {
                String id = str(p, "deviceSerial") + "/" + str(p, "channelNo");
                squareLikes.put(id, (squareLikes.containsKey(id) ? squareLikes.get(id) : 0) + 1);
                return ok();
            }
            case "/api/square/addViewdCount": {
                String id = str(p, "videoId");
                squareViews.put(id, (squareViews.containsKey(id) ? squareViews.get(id) : 0) + 1);
                return ok();
            }
            case "/api/square/comment/save": {
                Account a = user(p);
                Map<String, Object> c = ok("id", ids.incrementAndGet());
                c.put("squareId", str(p, "squareId"));
                c.put("remarkFrom", a.userId);
                c.put("nickname", a.nickname);
                c.put("avatarPath", a.avatar);
                c.put("content", str(p, "content"));
                c.put("addTime", System.currentTimeMillis());
                squareComments.add(0, c);
                return ok("comment", c);
            }
            case "/api/square/comment/list": {
                List<Object> list = new ArrayList<Object>();
                for (Map<String, Object> c : squareComments) {
                    if (c.get("squareId").equals(str(p, "squareId"))) {
                        list.add(c);
                    }
                }
                Map<String, Object> r = ok("totalCount", list.size());
                r.put("commentList", page(list, p));
                return r;
            }
            // the login's picture code: the digits drawn on a PNG, kept per session
            case "/checkcodeServlet": {
                String code = String.format("%04d", random.nextInt(10000));
                imageCodes.put(str(p, "indexcode"), code);
                return ok("png", pngOf(code));
            }
            // devices: this server knows none
            case "/api/device/search":
            case "/api/device/add":
                // Searching for or adding any camera fails with 5001, because this server holds no
                // devices. The hosted API knows the cameras registered to it.
                throw new ApiError(5001, "no such device " + str(p, "deviceSerialNo"));
            default:
                if (files.containsKey(path)) {
                    return ok("png", files.get(path));
                }
                if (path.startsWith("/api/vod/upload/cover/")) {
                    Video v = videos.get(path.substring("/api/vod/upload/cover/".length()));
                    // The cover's bytes are required but not kept. The video gets a path under
                    // /files/cover/, yet nothing is put in files, so that path answers 404. An
                    // unknown video id still gets success.
                    if (!(p.get("Filedata") instanceof byte[])) {
                        throw new ApiError(1021, "parameter Filedata missing");
                    }
                    if (v != null) {
                        v.cover = "/files/cover/" + v.videoId + ".jpg";
                    }
                    return ok();
                }
                return null;
        }
    }

    /**
     * Stores a random four-digit code for the phone and sends no text message; smsCode reads it
     * back, where the hosted service texts it to the phone. A new request replaces the code held
     * before.
     */
    private static Map<String, Object> sendSms(String phone) {
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(phone, code);
        return ok();
    }

    private static void checkSms(String phone, String code) throws ApiError {
        if (!code.equals(smsCodes.get(phone))) {
            throw new ApiError(1011, "wrong SMS code");
        }
        smsCodes.remove(phone);
    }

    private static String newSession(Account a) {
        String session = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        sessions.put(session, a.userId);
        return session;
    }

    private static Video video(Map<String, Object> p) throws ApiError {
        Video v = videos.get(required(p, "videoId"));
        if (v == null) {
            throw new ApiError(1021, "no such video");
        }
        return v;
    }

    private static List<Video> top(int n) {
        List<Video> list = new ArrayList<Video>();
        for (Video v : videos.values()) {
            if (v.publicType == 0) {
                list.add(v);
            }
        }
        list.sort((x, y) -> (y.likes.size() * 10 + y.plays) - (x.likes.size() * 10 + x.plays));
        return list.subList(0, Math.min(n, list.size()));
    }

    private static List<Object> page(List<Object> list, Map<String, Object> p) {
        int size = num(p, "pageSize", 0);
        if (size <= 0) {
            return list;
        }
        int from = Math.max(0, num(p, "pageStart", 0)) * size;
        return from >= list.size() ? new ArrayList<Object>() : new ArrayList<Object>(list.subList(from, Math.min(list.size(), from + size)));
    }

    /** 1 I follow them, 2 they follow me, 3 both, 4 neither (0 for oneself). */
    private static int relationship(Account me, Account other) {
        if (me == null || other == null || me == other) {
            return 0;
        }
        boolean mine = follows.contains(me.userId + ">" + other.userId);
        boolean theirs = follows.contains(other.userId + ">" + me.userId);
        return mine && theirs ? 3 : mine ? 1 : theirs ? 2 : 4;
    }

    /** Whom userId follows (following) or who follows userId. */
    private static List<Object> followList(String userId, boolean following, Account viewer) {
        List<Object> list = new ArrayList<Object>();
        for (String f : follows) {
            String[] ab = f.split(">");
            String other = following ? (ab[0].equals(userId) ? ab[1] : null) : (ab[1].equals(userId) ? ab[0] : null);
            if (other != null) {
                list.add(userJson(byId(other), viewer));
            }
        }
        return list;
    }

    private static void message(String toUserId, int type, String fromUserId, String videoId, String content) {
        if (toUserId == null || toUserId.equals(fromUserId)) {
            return;
        }
        Message m = new Message();
        m.id = String.valueOf(ids.incrementAndGet());
        m.type = type;
        m.createTime = System.currentTimeMillis();
        m.fromUserId = fromUserId;
        m.videoId = videoId;
        m.content = content;
        messagesOf(toUserId).add(m);
        push(byId(toUserId), m);
    }

    /**
     * The server's notice to a user (type 20), or one with a link of its link type: 21 the
     * firmware check, 22 the page at the link, 23 the video whose id is the link. It waits with
     * the user's messages (the notices tab and the unread counts) and is pushed as they are.
     */
    public static synchronized void notice(String userId, String text) {
        notice(userId, text, 20, "");
    }

    public static synchronized void notice(String userId, String text, int linkType, String link) {
        message(userId, linkType, "", link, text);
    }

    /**
     * The push server's part: a new message goes as a notification to the devices the user
     * registered for push. Its ext is "messageType,noticeType,0,videoId,fromUserId" (type 5, a
     * video notice: 7 a comment, 6 a favour, 5 a follow), or "6,type,0,link,id" for a notice of
     * types 20 to 23; loc-args hold the comment or the notice's text, or name the sender.
     */
    private static void push(Account to, Message m) {
        int notice = m.type == 6 ? 6 : m.type == 7 ? 5 : 7;
        Account from = byId(m.fromUserId);
        String arg = notice == 7 ? m.content : from == null ? "" : from.nickname;
        String message = "{\"loc-args\":[" + json(arg) + "]}";
        String ext = m.type >= 20 ? "6," + m.type + ",0," + m.videoId + "," + m.id
                : "5," + notice + ",0," + m.videoId + "," + m.fromUserId;
        for (String[] d : pushDevices.values()) {
            if (to != null && d[0].equals(to.userName)) {
                XmppServer.sendNotification(d[1], m.id, "oblatix", message, ext);
            }
        }
    }

    /** True while a device of the user is registered for push. */
    public static synchronized boolean isPushRegistered(String userName) {
        for (String[] d : pushDevices.values()) {
            if (d[0].equals(userName)) {
                return true;
            }
        }
        return false;
    }

    private static List<Message> messagesOf(String userId) {
        List<Message> list = messages.get(userId);
        if (list == null) {
            messages.put(userId, list = new ArrayList<Message>());
        }
        return list;
    }

    /** The unread messages of the types, newest first, marked read once handed out. */
    private static List<Object> takeMessages(Account me, int[] types, Map<String, Object> p) {
        List<Object> list = new ArrayList<Object>();
        List<Message> mine = messagesOf(me.userId);
        for (int i = mine.size() - 1; i >= 0; i--) {
            Message m = mine.get(i);
            for (int t : types) {
                if (m.type == t && !m.read) {
                    m.read = true;
                    Account from = byId(m.fromUserId);
                    Map<String, Object> j = ok("type", m.type);
                    j.put("id", m.id);
                    j.put("createTime", m.createTime);
                    j.put("content", m.content);
                    j.put("fromId", m.fromUserId);
                    j.put("fromUsername", from == null ? "" : from.userName);
                    j.put("nickname", from == null ? "" : from.nickname);
                    j.put("avatar", from == null ? "" : from.avatar);
                    j.put(m.type == 22 ? "url" : "objectId", m.videoId);
                    Video v = videos.get(m.videoId);
                    if (v != null) {
                        j.put("object", videoJson(v));
                    }
                    list.add(j);
                }
            }
        }
        return page(list, p);
    }

    private static Map<String, Object> userJson(Account a, Account viewer) {
        Map<String, Object> u = ok("userId", a.userId);
        u.put("username", a.userName);
        u.put("nickname", a.nickname);
        u.put("avatar", a.avatar);
        u.put("avatarUrl", a.avatar);
        u.put("sex", a.sex);
        u.put("sign", a.sign);
        u.put("education", a.education);
        u.put("location", a.location);
        u.put("emotionalStatus", a.emotionalStatus);
        u.put("job", a.job);
        u.put("birthday", a.birthday);
        u.put("interest", a.interest);
        u.put("updateTime", a.updateTime);
        u.put("backgroundImage", a.backgroundImage);
        u.put("isPush", a.isPush);
        u.put("relationship", relationship(viewer, a));
        int following = 0, followers = 0, records = 0;
        for (String f : follows) {
            following += f.startsWith(a.userId + ">") ? 1 : 0;
            followers += f.endsWith(">" + a.userId) ? 1 : 0;
        }
        for (Video v : videos.values()) {
            records += v.ownerId.equals(a.userId) ? 1 : 0;
        }
        u.put("countFollow", following);
        u.put("countFollowMe", followers);
        u.put("countRecords", records);
        return u;
    }

    private static Map<String, Object> videoJson(Video v) {
        Account owner = byId(v.ownerId);
        Map<String, Object> j = ok("videoType", 1);
        j.put("videoId", v.videoId);
        j.put("ownerId", v.ownerId);
        j.put("ownerName", owner == null ? "" : owner.userName);
        j.put("nickname", owner == null ? "" : owner.nickname);
        j.put("ownerAvatar", owner == null ? "" : owner.avatar);
        j.put("addTime", v.addTime);
        j.put("updateTime", v.addTime);
        j.put("videoCoverUrl", v.cover);
        j.put("title", v.title);
        j.put("memo", v.memo);
        j.put("shareUrl", "/share/" + v.videoId);
        // Uploaded video bytes stay in uploads under their file name and are never put in files,
        // so this play address answers 404 here, unlike the hosted service, which serves the
        // video.
        j.put("playUrl", "/files/video/" + v.videoId);
        j.put("statPlay", v.plays);
        j.put("statComment", v.comments.size());
        j.put("statfavour", v.likes.size());
        j.put("videoStatus", "1");
        j.put("longitude", v.longitude);
        j.put("latitude", v.latitude);
        return j;
    }

    private static byte[] pngOf(String text) {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(80, 30, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, 80, 30);
        g.setColor(java.awt.Color.DARK_GRAY);
        g.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.BOLD, 20));
        g.drawString(text, 12, 22);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A firmware file's bytes (8 KB made from its name). */
    private static byte[] firmware(String fileName) {
        byte[] name = fileName.getBytes(StandardCharsets.UTF_8);
        byte[] data = new byte[8192];
        for (int i = 0; i < data.length; i++) {
            data[i] = name[i % name.length];
        }
        return data;
    }

    private static String md5(String s) {
        return md5(s.getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- JSON out ----

    static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        write(sb, o);
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    private static void write(StringBuilder sb, Object o) {
        if (o == null) {
            sb.append("null");
        } else if (o instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                write(sb, e.getKey());
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (o instanceof List) {
            sb.append('[');
            for (int i = 0; i < ((List<Object>) o).size(); i++) {
                if (i > 0) {
                    sb.append(',');
                }
                write(sb, ((List<Object>) o).get(i));
            }
            sb.append(']');
        } else if (o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else {
            sb.append('"');
            for (char c : o.toString().toCharArray()) {
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        }
    }
}
