/*
 * Checks with the Weibo live API whether a user id may broadcast from this app. checkAccess posts
 * the uid to the auth endpoint, and LiveApiBase.sendRequest adds the access token. The response
 * handler stores status, scheme URL and auth code in fields, and for some codes shows a dialog on
 * the given Activity or launches an intent. It then passes the auth code string on to the
 * listener. setUid must be called before checkAccess, and setActivity before any response whose
 * code needs the dialog or the intent.
 */
package com.live.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.LogUtil;

import flexjson.JSONDeserializer;

import java.util.HashMap;
import java.util.Map;

/**
 * 此类是用来对应用和直播功能做授权检查的类
 * <p/>
 * 使用场景：检查用户是否能在应用中使用微博的直播功能
 * 主要应用于：LiveCreate类中
 */
public class LiveAccess extends LiveApiBase {

    // 授权检查地址
    private static String AUTH_URL = System.getProperty("oblatix.live.url", "https://api.weibo.com") + "/2/proxy/live2/user/authed";
    private String status;//授权状态
    private String authCode;//授权码
    private String schemeUrl;//参数调用Uri
    /**
     * Required: checkAccess sends nothing while it is null.
     */
    private String uid;
    /**
     * Used to build the dialog, query the package manager and start intents, so it must be set
     * before a response whose code needs them.
     */
    private Activity activity;
    /**
     * Set only on codes that open the client; it is null when the client package is not installed.
     */
    private PackageInfo packageInfo;

    public LiveAccess(Context context, String appKey,
                      Oauth2AccessToken accessToken) {
        super(context, appKey, accessToken);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * 检查用户是否能在本应用中使用微博的直播功能
     * <p/>
     * 授权码为1、4、7时可以直播；2、3、5、11、12时提示更换账号；
     * 6、8、9、10、13时打开微博客户端或其下载页
     *
     * @param requestListener 接口回调
     */
    public void checkAccess(final com.sina.weibo.sdk.net.c requestListener) {
        // A missing listener ends the call with only a log line.
        if (requestListener == null) {
            LogUtil.a("WeiboLiveAccess", "listener is null");
            return;
        }

        // Without a uid nothing is sent, and the listener is never called.
        if (uid != null) {
            com.sina.weibo.sdk.net.d params = new com.sina.weibo.sdk.net.d(appKey);
            params.a("uid", uid);
            // If sendRequest rejects its arguments, for example a null access token, it only logs,
            // and neither listener method is called.
            sendRequest(AUTH_URL, params, "POST",
                    new com.sina.weibo.sdk.net.c() {
                        @Override
                        public void a(WeiboException e) {
                            // Network and server errors are passed straight through to the
                            // caller's listener.
                            requestListener.a(e);
                        }

                        @Override
                        public void a(String jsonStr) {
                            // Only status, scheme_url and auth_code are read; other keys are
                            // ignored. The fields are cleared first; a parse error or a missing or
                            // non-numeric auth_code is logged and passed to the listener as an error.
                            status = null;
                            schemeUrl = null;
                            authCode = null;
                            Map<String, String> objectMap = new HashMap<String, String>();
                            int code;
                            try {
                                JSONDeserializer<HashMap<String, String>> jsonSrl = new JSONDeserializer<HashMap<String, String>>();
                                objectMap = jsonSrl.deserialize(jsonStr);
                                for (Map.Entry<String, String> entry : objectMap.entrySet()) {
                                    if (entry.getKey().equals("status"))
                                        status = entry.getValue();
                                    else if (entry.getKey().equals("scheme_url"))
                                        schemeUrl = entry.getValue();
                                    else if (entry.getKey().equals("auth_code"))
                                        authCode = entry.getValue();
                                }
                                code = Integer.parseInt(authCode);
                            } catch (Exception e) {
                                LogUtil.a("WeiboLiveAccess", e.getMessage());
                                requestListener.a(new WeiboException(e.getMessage()));
                                return;
                            }

                            switch (code) {
                                case 1:
                                case 4:
                                case 7:
                                    // These codes need no UI; only the status text is logged.
                                    LogUtil.a("WeiboLiveAccess", status);
                                    break;
                                case 2:
                                case 3:
                                case 5:
                                case 11:
                                case 12:
                                    // The dialog is attached to the stored activity, and its
                                    // button only dismisses it.
                                    AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                                    alert.setMessage("此账号不能进行微博直播，请更换账号")
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                }
                                            })
                                            .show();
                                    break;
                                case 6:
                                case 8:
                                case 9:
                                case 10:
                                case 13:
                                    Intent intent;
                                    try {
                                        // Looks up the client by package name;
                                        // NameNotFoundException means it is not installed.
                                        packageInfo = activity.getPackageManager().getPackageInfo("com.sina.weibo", 0);
                                    } catch (PackageManager.NameNotFoundException e) {
                                        packageInfo = null;
                                    }
                                    // Without the client, a VIEW intent opens the download page;
                                    // with it, the intent opens the scheme_url from the response.
                                    if (packageInfo == null) {
                                        intent = new Intent();
                                        intent.setAction("android.intent.action.VIEW");
                                        intent.setData(Uri.parse("http://m.weibo.cn/feature/download/index"));
                                    } else {
                                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(schemeUrl));
                                    }
                                    activity.startActivity(intent);
                                    break;
                                // Codes not listed get no UI, but the listener still receives
                                // them.
                                default:
                                    break;
                            }
                            // The listener receives the auth code string rather than the JSON, for
                            // every code that parsed; LiveCreate compares this string against 1, 4
                            // and 7.
                            requestListener.a(authCode);
                        }
                    });

        } else {
            LogUtil.a("WeiboLiveAccess", "necessary param is null");
        }
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
