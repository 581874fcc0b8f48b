/*
 * Fetches the information of one live broadcast by id. fetch posts the id and a detail flag to the
 * show endpoint through sendRequest, passing the caller's listener straight through. If no id has
 * been set, nothing is sent.
 */
package com.live.api;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.utils.LogUtil;

/**
 * 此类是用来获取用户正在进行的直播或者回放的类
 */
public class LiveInfo2 extends LiveApiBase {

    // 获取直播信息地址
    private static String SHOW_URL = System.getProperty("oblatix.live.url", "https://api.weibo.com") + "/2/proxy/live/show";
    private String id;
    /**
     * Sent as "0" unless setDetail changes it.
     */
    private String detail = "0";

    public LiveInfo2(Context context, String appKey,
                     Oauth2AccessToken accessToken) {
        super(context, appKey, accessToken);
    }

    /**
     * 获取指定直播的信息。
     *
     * @param requestListener 接口回调
     */
    public void fetch(final com.sina.weibo.sdk.net.c requestListener) {
        if (requestListener == null) {
            LogUtil.a("WeiboLiveGetInfo", "listener is null");
            return;
        }

        // Without an id, only a log line is written, and the listener is never called.
        if (id != null) {
            com.sina.weibo.sdk.net.d params = new com.sina.weibo.sdk.net.d(appKey);
            params.a("id", id);
            params.a("detail", detail);
            sendRequest(SHOW_URL, params, "POST", requestListener);
        } else {
            LogUtil.a("WeiboLiveGetInfo", "necessary param is null");
        }
    }

    /**
     * 设置直播id
     *
     * @param id 直播id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * 设置返回的信息类型
     *
     * @param detail 返回的信息类型
     */
    public void setDetail(String detail) {
        this.detail = detail;
    }
}
