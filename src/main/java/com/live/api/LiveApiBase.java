/*
 * Base class for the live API classes. It holds context, app key and OAuth token, and sendRequest
 * attaches the token and hands the request to an asynchronous runner.
 */
package com.live.api;

import android.content.Context;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.utils.LogUtil;

/**
 * 此类是用来操作直播的类
 * <p/>
 */
public class LiveApiBase {

    protected String appKey;
    protected Context context;

    protected Oauth2AccessToken accessToken;

    public LiveApiBase(Context context, String appKey,
                       Oauth2AccessToken accessToken) {
        this.context = context;
        this.appKey = appKey;
        this.accessToken = accessToken;
    }

    protected void sendRequest(String url, com.sina.weibo.sdk.net.d params, String httpMethod,
                               com.sina.weibo.sdk.net.c listener) {
        // If any argument is missing or empty, the call only logs an error and the listener is
        // never invoked.
        if (accessToken != null && !TextUtils.isEmpty(url) && params != null
                && !TextUtils.isEmpty(httpMethod) && listener != null) {

            // Adds the token to the caller's params object itself, so the same params object sent
            // twice carries it both times.
            params.a("access_token", accessToken.b());

            com.sina.weibo.sdk.net.a asyncRunner = new com.sina.weibo.sdk.net.a(context);

            asyncRunner.a(url, params, httpMethod, listener);
        } else {
            LogUtil.c("WeiboLiveApiBase", "Argument error!");
        }
    }
}
