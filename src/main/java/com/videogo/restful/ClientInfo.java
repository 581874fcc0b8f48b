package com.videogo.restful;

import android.content.Context;
import android.os.Build;

import com.videogo.util.ConnectionDetector;
import com.videogo.util.HttpUtils;
import com.videogo.util.Utils;

/**
 * The client details every request carries (BaseInfo): client type, OS and app version, network
 * type and client number. init runs at the app's start; the network type is read when asked.
 */
public class ClientInfo {

    /** The client type of this app on Android. */
    public static final String CLIENT_TYPE = "1";

    private static ClientInfo instance;

    private Context context;
    private String clientVersion = "";
    private String clientNo = "";

    protected ClientInfo() {
    }

    public static synchronized ClientInfo getInstance() {
        if (instance == null) {
            instance = new ClientInfo();
        }
        return instance;
    }

    /**
     * @param clientNo the distribution channel's number, or null for none
     */
    public void init(Context context, String clientNo) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.clientVersion = Utils.getVersionName(this.context);
        this.clientNo = clientNo == null ? "" : clientNo;
    }

    private Context context() {
        return context != null ? context : HttpUtils.getContext();
    }

    public String getClientType() {
        return CLIENT_TYPE;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getClientVersion() {
        if ((clientVersion == null || clientVersion.length() == 0) && context() != null) {
            clientVersion = Utils.getVersionName(context());
        }
        return clientVersion;
    }

    public String getNetType() {
        Context ctx = context();
        return ctx == null ? "" : ConnectionDetector.getNetType(ctx);
    }

    public String getClientNo() {
        return clientNo;
    }
}
