/* Stand-in for the Weibo SDK's async request runner com.sina.weibo.sdk.net.a (sign-in service, not served):
 * sends the request over HTTP on a worker thread to the URL it is handed (the live API classes point it at
 * oblatix.live.url) and reports the body, or a WeiboException, on the main thread. A request without an
 * access token is refused and never sent. */
package com.sina.weibo.sdk.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.exception.WeiboException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the params as a form body for POST, or appends them after "?" for any other method, with a
 * 10 s connect and 20 s read timeout. Any status other than 200 becomes a WeiboException carrying
 * the code and the response body. The listener gets either outcome through a handler on the main
 * looper.
 */
public class a {

    private final Context context;

    public a(Context context) {
        this.context = context;
    }

    public void a(final String url, final d params, final String method, final c listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        String token = params.a("access_token");
        if (token == null || token.length() == 0) {
            handler.post(new Runnable() {
                public void run() {
                    listener.a(new WeiboException("not signed in to Weibo: no access token"));
                }
            });
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                try {
                    final String body = request(url, params, method);
                    handler.post(new Runnable() {
                        public void run() {
                            listener.a(body);
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        public void run() {
                            listener.a(e instanceof WeiboException ? (WeiboException) e
                                    : new WeiboException(String.valueOf(e.getMessage()), e));
                        }
                    });
                }
            }
        }, "weibo-request").start();
    }

    private static String request(String url, d params, String method) throws Exception {
        boolean post = "POST".equalsIgnoreCase(method);
        String form = params.b();
        HttpURLConnection conn = (HttpURLConnection) new URL(post ? url : url + "?" + form).openConnection();
        conn.setRequestMethod(post ? "POST" : "GET");
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(20000);
        if (post) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
        }
        int code = conn.getResponseCode();
        InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        if (in != null) {
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            in.close();
        }
        String body = buf.toString("UTF-8");
        if (code != 200) {
            throw new WeiboException("HTTP " + code + ": " + body);
        }
        return body;
    }
}
