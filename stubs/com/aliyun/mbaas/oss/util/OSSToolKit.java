/* Stand-in for the Aliyun OSS Android client (outside code, not served): com.aliyun.mbaas.oss.util.OSSToolKit, the request helpers: headers and signature
 * (Date, Content-Type, x-oss-meta-*, Authorization from the app's TokenGenerator, none when it gives none),
 * parsing of answers (metadata, upload id, error XML), MD5 check against the ETag, and stream helpers. */
package com.aliyun.mbaas.oss.util;

import com.aliyun.mbaas.oss.model.CallbackInputStream;
import com.aliyun.mbaas.oss.model.ObjectMeta;
import com.aliyun.mbaas.oss.model.c;
import com.aliyun.mbaas.oss.request.BaseRequest2;
import com.aliyun.mbaas.oss.request.FileUpload;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

public class OSSToolKit {

    /** whether a request of this method may use the custom endpoint: reads only */
    public static boolean a(String method) {
        return "GET".equals(method) || "HEAD".equals(method);
    }

    /** whether the answer to this request carries object metadata */
    public static boolean a(HttpUriRequest request) {
        return "GET".equals(request.getMethod()) || "HEAD".equals(request.getMethod());
    }

    /** headers and signature of a plain object request */
    public static void a(HttpUriRequest request, BaseRequest2 operation) {
        for (Map.Entry<String, String> e : operation.getMeta().a().entrySet()) {
            request.setHeader("x-oss-meta-" + e.getKey(), e.getValue());
        }
        sign(request, operation, operation.getMeta().getContentType(),
                "/" + operation.getBucketName() + "/" + operation.getObjectKey());
    }

    /** headers and signature of a request that starts a multipart upload: it carries the content type */
    public static void a(HttpUriRequest request, FileUpload task, String resource) {
        sign(request, task, task.getMeta().getContentType(), resource);
    }

    /** headers and signature of a part, complete or abort request */
    public static void b(HttpUriRequest request, FileUpload task, String resource) {
        sign(request, task, "", resource);
    }

    private static void sign(HttpUriRequest request, BaseRequest2 operation, String type, String resource) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = format.format(new Date());
        request.setHeader("Date", date);
        if (type != null && type.length() > 0) {
            request.setHeader("Content-Type", type);
        }
        TreeMap<String, String> ossHeaders = new TreeMap<String, String>();
        for (Header h : request.getAllHeaders()) {
            String name = h.getName().toLowerCase(Locale.US);
            if (name.startsWith("x-oss-")) {
                ossHeaders.put(name, h.getValue());
            }
        }
        StringBuilder canonical = new StringBuilder();
        for (Map.Entry<String, String> e : ossHeaders.entrySet()) {
            canonical.append(e.getKey()).append(':').append(e.getValue()).append('\n');
        }
        String authorization = operation.getConfig().sign(request.getMethod(), "", type == null ? "" : type, date,
                canonical.toString(), resource);
        if (authorization != null && authorization.length() > 0) {
            request.setHeader("Authorization", authorization);
        }
    }

    /** logs a request */
    public static void a(HttpRequest request) {
        OSSLog.a("[request] " + request.getRequestLine());
    }

    /** logs an answer */
    public static void c(HttpResponse response) {
        OSSLog.a("[response] " + response.getStatusLine());
    }

    /** the object metadata of an answer */
    public static ObjectMeta a(HttpResponse response) {
        ObjectMeta meta = new ObjectMeta();
        for (Header h : response.getAllHeaders()) {
            String name = h.getName().toLowerCase(Locale.US);
            if (name.startsWith("x-oss-meta-")) {
                meta.a().put(name.substring("x-oss-meta-".length()), h.getValue());
            } else if (name.equals("content-type")) {
                meta.e(h.getValue());
            }
        }
        return meta;
    }

    /** writes a download to a file */
    public static void a(CallbackInputStream in, String filePath) throws IOException {
        OutputStream out = new FileOutputStream(filePath);
        try {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } finally {
            out.close();
            in.close();
        }
    }

    /** reads a stream to its end */
    public static byte[] b(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** MD5, in hex */
    public static String b(byte[] data) throws NoSuchAlgorithmException {
        return hex(MessageDigest.getInstance("MD5").digest(data));
    }

    private static String hex(byte[] digest) {
        StringBuilder sb = new StringBuilder();
        for (byte x : digest) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    /** checks the uploaded bytes' MD5 against the answer's ETag */
    public static void a(String objectKey, MessageDigest digest, HttpResponse response) throws c {
        Header etag = response.getFirstHeader("ETag");
        String expected = hex(digest.digest());
        String got = etag == null ? "" : etag.getValue().replace("\"", "").toLowerCase(Locale.US);
        if (!expected.equals(got)) {
            throw new c(objectKey, response.getStatusLine().getStatusCode(), "InvalidDigest",
                    "MD5 " + expected + " does not match ETag " + got, null);
        }
    }

    /** the upload id in the answer to an initiate request */
    public static String a(InputStream in) throws IOException {
        String body = new String(b(in), "UTF-8");
        String id = tag(body, "UploadId");
        if (id == null) {
            throw new IOException("no UploadId in answer");
        }
        return id;
    }

    /** the failure an error answer describes */
    public static c a(HttpResponse response, HttpUriRequest request, String objectKey) {
        String body = "";
        try {
            if (response.getEntity() != null) {
                body = new String(b(response.getEntity().getContent()), "UTF-8");
            }
        } catch (IOException e) {
            body = "";
        }
        String code = tag(body, "Code");
        String message = tag(body, "Message");
        return new c(objectKey, response.getStatusLine().getStatusCode(), code == null ? "" : code,
                request.getMethod() + " " + request.getURI() + ": " + (message == null ? response.getStatusLine() : message),
                null);
    }

    /** the failure an exception stands for */
    public static c a(String objectKey, Exception e) {
        if (e instanceof c) {
            return (c) e;
        }
        return new c(objectKey, 0, e.getClass().getSimpleName(), String.valueOf(e.getMessage()), e);
    }

    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
        return m.find() ? m.group(1) : null;
    }
}
