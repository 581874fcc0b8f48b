/* Stand-in for the Aliyun OSS Android client (outside code, not served): com.aliyun.mbaas.oss.OSSClient, the client's global settings. The storage address
 * is the system property oblatix.oss.url (e.g. http://127.0.0.1:18090) when it is set; the host id the app
 * sets is used only without it. */
package com.aliyun.mbaas.oss;

import android.content.Context;

import com.aliyun.mbaas.oss.model.Credentials;
import com.aliyun.mbaas.oss.model.TokenGenerator;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OSSClient {

    private static TokenGenerator tokenGenerator;
    private static Credentials credentials;
    private static String hostId;
    private static com.aliyun.mbaas.oss.model.a acl = com.aliyun.mbaas.oss.model.a.PRIVATE;
    private static Context context;
    private static ExecutorService executor;

    /** sets the signer of every request */
    public static void a(TokenGenerator generator) {
        tokenGenerator = generator;
    }

    public static TokenGenerator a() {
        return tokenGenerator;
    }

    public static Credentials b() {
        return credentials;
    }

    /** sets the default host id (endpoint) */
    public static void a(String host) {
        hostId = host;
    }

    /** the endpoint, host[:port]: from oblatix.oss.url when set */
    public static String d() {
        String url = System.getProperty("oblatix.oss.url");
        if (url != null && url.length() > 0) {
            return url.replaceFirst("^[a-zA-Z]+://", "").replaceAll("/+$", "");
        }
        return hostId;
    }

    /** sets the default access control of new objects */
    public static void a(com.aliyun.mbaas.oss.model.a accessControl) {
        acl = accessControl;
    }

    public static com.aliyun.mbaas.oss.model.a c() {
        return acl;
    }

    public static void a(Context appContext) {
        context = appContext;
    }

    /** the folder of resumable-upload records */
    public static File e() {
        File base = context != null ? context.getFilesDir() : new File(System.getProperty("java.io.tmpdir"));
        File dir = new File(base, "oss_record");
        dir.mkdirs();
        return dir;
    }

    public static synchronized ExecutorService g() {
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        return executor;
    }
}
