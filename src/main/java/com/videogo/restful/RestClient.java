package com.videogo.restful;

import android.content.Context;

import com.oblatix.sports.common.Logger;
import com.videogo.restful.UploadProgress.ProgressListener;
import com.videogo.restful.bean.BaseInfo;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.BaseResponse;
import com.videogo.restful.parser.PaserProxy;
import com.videogo.util.AdLayoutConfig;
import com.videogo.util.HttpUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Posts a request's parameters to the cloud API and hands the reply to the response model's
 * parser. The address is the API's base address (AdLayoutConfig.getServerUrl, the oblatix.api.url
 * setting) plus the path; uploads may go to the upload server that getUploadDomainPorts named
 * instead. Parameters go as form fields, or as multipart/form-data when one is a file or bytes.
 * A failed connection raises code 99991, a reply other than HTTP 200 code 99999, and the parsers
 * raise the API's own codes (resultCode + 100000).
 */
public class RestClient {

    public static final String TAG = Logger.tagFor(RestClient.class);

    /** Connect and read timeout when the caller gives none. */
    public static final int DEFAULT_TIMEOUT = 20000;

    private static RestClient instance;

    protected RestClient() {
    }

    public static synchronized RestClient getInstance() {
        if (instance == null) {
            instance = new RestClient();
        }
        return instance;
    }

    /** Readies the client at the app's start. */
    public static void init(Context context) {
        HttpUtils.setContext(context);
        ClientInfo.getInstance().init(context, ClientInfo.getInstance().getClientNo());
    }

    public Object request(List<NameValuePair> params, String path, BaseResponse response) throws VideoGoNetSDKException {
        return request(params, path, response, false, 0);
    }

    /**
     * @param multipart send multipart/form-data instead of a url-encoded form
     * @param timeout   in milliseconds, 0 for the default
     */
    public Object request(List<NameValuePair> params, String path, BaseResponse response, boolean multipart, int timeout) throws VideoGoNetSDKException {
        List<Object[]> fields = new ArrayList<Object[]>();
        if (params != null) {
            for (NameValuePair pair : params) {
                fields.add(new Object[] {pair.getName(), pair.getValue()});
            }
        }
        byte[] body = post(urlFor(path, false, null), fields, multipart, null, timeout);
        return PaserProxy.parseResponse(new String(body, UTF8), response);
    }

    /** Posts like request, but returns the reply's bytes as a stream (images) without parsing. */
    public Object sendRequest(List<NameValuePair> params, String path, BaseResponse response) throws VideoGoNetSDKException {
        List<Object[]> fields = new ArrayList<Object[]>();
        for (NameValuePair pair : params) {
            fields.add(new Object[] {pair.getName(), pair.getValue()});
        }
        byte[] body = post(urlFor(path, false, null), fields, false, null, 0);
        if (body.length == 0) {
            throw new VideoGoNetSDKException("serv addr exception", 99998);
        }
        return new ByteArrayInputStream(body);
    }

    public Object request(BaseInfo info, String path, BaseResponse response) throws VideoGoNetSDKException {
        return request(info, path, response, false, false, null, null, 0);
    }

    public Object request(BaseInfo info, String path, BaseResponse response, boolean multipart) throws VideoGoNetSDKException {
        return request(info, path, response, multipart, false, null, null, 0);
    }

    public Object request(BaseInfo info, String path, BaseResponse response, ProgressListener listener, int timeout) throws VideoGoNetSDKException {
        return request(info, path, response, false, false, listener, null, timeout);
    }

    /**
     * Sends the info's JsonParam fields (its own and its superclasses', the client fields
     * included).
     *
     * @param multipart    send multipart/form-data even with no file or bytes among the fields
     * @param uploadServer send to the upload server named in serverUrls ("domain", "httpPort")
     * @param listener     told after each part of the body went out, or null
     * @param timeout      in milliseconds, 0 for the default
     */
    public Object request(BaseInfo info, String path, BaseResponse response, boolean multipart, boolean uploadServer,
                          ProgressListener listener, HashMap<String, String> serverUrls, int timeout) throws VideoGoNetSDKException {
        List<Object[]> fields = new ArrayList<Object[]>();
        try {
            // the session is read when the request is made, not when the info was built
            info.getSessionId();
            for (ReflectionUtils.FieldValue value : ReflectionUtils.getAnnotatedFieldValues(info)) {
                fields.add(new Object[] {value.name, value.value});
            }
        } catch (IllegalAccessException e) {
            throw new VideoGoNetSDKException("param exception", 99991);
        }
        byte[] body = post(urlFor(path, uploadServer, serverUrls), fields, multipart, listener, timeout);
        return PaserProxy.parseResponse(new String(body, UTF8), response);
    }

    private static final java.nio.charset.Charset UTF8 = java.nio.charset.Charset.forName("UTF-8");

    /** A full "http..." path stays as it is; others go after the base address. */
    String urlFor(String path, boolean uploadServer, HashMap<String, String> serverUrls) {
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        if (uploadServer && serverUrls != null && serverUrls.get("domain") != null) {
            String port = serverUrls.get("httpPort");
            return "http://" + serverUrls.get("domain") + (port == null || port.length() == 0 ? "" : ":" + port) + path;
        }
        return AdLayoutConfig.getInstance().getServerUrl() + path;
    }

    private static boolean isBinary(Object value) {
        return value instanceof File || value instanceof byte[];
    }

    /** Posts the fields and returns the reply body of an HTTP 200. */
    byte[] post(String url, List<Object[]> fields, boolean multipart, ProgressListener listener, int timeout) throws VideoGoNetSDKException {
        for (Object[] field : fields) {
            multipart |= isBinary(field[1]);
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeout > 0 ? timeout : DEFAULT_TIMEOUT);
            conn.setReadTimeout(timeout > 0 ? timeout : DEFAULT_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            String boundary = "----videogo" + Long.toHexString(System.nanoTime());
            conn.setRequestProperty("Content-Type", multipart ? "multipart/form-data; boundary=" + boundary
                    : "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            if (multipart) {
                writeMultipart(out, boundary, fields, listener);
            } else {
                StringBuilder sb = new StringBuilder();
                for (Object[] field : fields) {
                    if (field[1] == null) {
                        continue;
                    }
                    if (sb.length() > 0) {
                        sb.append('&');
                    }
                    sb.append(URLEncoder.encode((String) field[0], "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(field[1]), "UTF-8"));
                }
                out.write(sb.toString().getBytes(UTF8));
                if (listener != null) {
                    listener.updateProgress();
                }
            }
            out.close();
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                Logger.error(TAG, "errorcode = 99999; http status " + status + " for " + url);
                throw new VideoGoNetSDKException("server exception", 99999);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buf.write(chunk, 0, n);
            }
            in.close();
            return buf.toByteArray();
        } catch (IOException e) {
            Logger.error(TAG, "errorcode = 99991; " + e);
            throw new VideoGoNetSDKException("network exception", 99991);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void writeMultipart(OutputStream out, String boundary, List<Object[]> fields, ProgressListener listener) throws IOException {
        for (Object[] field : fields) {
            Object value = field[1];
            if (value == null) {
                continue;
            }
            if (listener != null && listener.isCancelled()) {
                throw new IOException("upload cancelled");
            }
            StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"").append(field[0]).append('"');
            if (isBinary(value)) {
                String fileName = value instanceof File ? ((File) value).getName() : String.valueOf(field[0]);
                head.append("; filename=\"").append(fileName).append("\"\r\nContent-Type: application/octet-stream");
            }
            head.append("\r\n\r\n");
            out.write(head.toString().getBytes(UTF8));
            if (value instanceof File) {
                InputStream in = new FileInputStream((File) value);
                try {
                    byte[] chunk = new byte[8192];
                    int n;
                    while ((n = in.read(chunk)) != -1) {
                        out.write(chunk, 0, n);
                    }
                } finally {
                    in.close();
                }
            } else if (value instanceof byte[]) {
                out.write((byte[]) value);
            } else {
                out.write(String.valueOf(value).getBytes(UTF8));
            }
            out.write("\r\n".getBytes(UTF8));
            if (listener != null) {
                listener.updateProgress();
            }
        }
        out.write(("--" + boundary + "--\r\n").getBytes(UTF8));
    }
}
