/*
 * Holds the reporting app's details as strings and turns them into the statistics server's request
 * URLs for init, strategy and upload. Each URL is the system property oblatix.logs.url plus a
 * path, followed by every field, the device id, OS level and network type as query parameters.
 * Without the property, every builder returns null and nothing is sent. The class is Serializable
 * so it can travel in an intent extra, as BDUpService reads it.
 */
package us.renbenix.bigdata;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.io.Serializable;

/**
 * 上报方（宿主 app）的信息，组成统计服务器的请求地址。服务器地址取系统属性 oblatix.logs.url，
 * 未设置时没有地址，请求都不发出。
 */
public class BDLocalInfo implements Serializable {

    /**
     * Defaults are empty strings or "0", so a parameter whose setter was never called is still
     * sent with that value.
     */
    private String appKey = "";
    private String channel = "";
    private String cuid = "";
    private String clientVersion = "";
    private String count = "0";
    private String sysCount = "0";
    private String newUserTime = "0";
    private boolean debugMode = false;
    private String latitude = "";
    private String longitude = "";
    private String thirdPid = "";

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setCuid(String cuid) {
        this.cuid = cuid;
    }

    public String getCuid() {
        return cuid;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setSysCount(String sysCount) {
        this.sysCount = sysCount;
    }

    public void setNewUserTime(String newUserTime) {
        this.newUserTime = newUserTime;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setLocation(String latitude, String longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public void setThirdPid(String thirdPid) {
        this.thirdPid = thirdPid;
    }

    public String getDeviceId(Context context) {
        // Read again from ANDROID_ID on each call. A null id becomes "" so neither the query nor
        // the signature input contains null.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }

    /**
     * "wifi"、"mobile" 等，没有可用网络或网络类型名为空时为 "unknown"
     */
    public String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        // Any of three cases gives "unknown": no ConnectivityManager, no connected active network,
        // or a null type name.
        if (info == null || !info.isConnected() || info.getTypeName() == null) {
            return "unknown";
        }
        // Lower-cased with the ENGLISH locale so the result does not change with the device
        // language; a type name "WIFI" gives "wifi".
        return info.getTypeName().toLowerCase(java.util.Locale.ENGLISH);
    }

    private String buildUrl(Context context, String path) {
        // Read on every call, so setting or clearing the property takes effect on the next URL
        // built.
        String base = System.getProperty("oblatix.logs.url");
        if (base == null || base.length() == 0) {
            return null;
        }
        // The path is joined to the base as plain text before parsing, so a base ending in "/"
        // gives a double slash. Uri.Builder percent-encodes each value, and os is "android_" plus
        // the API level, such as "android_29".
        return Uri.parse(base + path).buildUpon()
                .appendQueryParameter("appkey", appKey)
                .appendQueryParameter("channel", channel)
                .appendQueryParameter("cuid", cuid)
                .appendQueryParameter("deviceid", getDeviceId(context))
                .appendQueryParameter("version", clientVersion)
                .appendQueryParameter("count", count)
                .appendQueryParameter("syscount", sysCount)
                .appendQueryParameter("newusertime", newUserTime)
                .appendQueryParameter("debug", String.valueOf(debugMode))
                .appendQueryParameter("lat", latitude)
                .appendQueryParameter("lng", longitude)
                .appendQueryParameter("pid", thirdPid)
                .appendQueryParameter("os", "android_" + Build.VERSION.SDK_INT)
                .appendQueryParameter("net", getNetworkType(context))
                .build().toString();
    }

    /** 初始化（激活）接口 */
    public String buildUploadUrl(Context context) {
        return buildUrl(context, "/bigdata/init");
    }

    /** 上传策略接口，答 {"data":{"num","postPush","onStartUp","mechanism","onStartUpDelay","onExit"}} */
    public String buildUploadMechUrl(Context context) {
        return buildUrl(context, "/bigdata/type");
    }

    /** 日志上传接口（POST 日志内容），带时间戳和签名 md5(appkey + deviceid + time) */
    public String buildSignedUrl(Context context) {
        String url = buildUrl(context, "/bigdata/upload");
        if (url == null) {
            return null;
        }
        // The time is taken after the query is built and appended without encoding. The server can
        // recompute the signature from the appkey and deviceid parameters and this time,
        // concatenated with no separator.
        String time = String.valueOf(System.currentTimeMillis());
        return url + "&time=" + time + "&sign=" + BDUtils.md5(appKey + getDeviceId(context) + time);
    }
}
