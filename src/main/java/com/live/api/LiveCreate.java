/*
 * Creates a live broadcast after an access check. create() validates the required fields, then
 * runs a LiveAccess check for the token's uid. Only when the returned auth code is 1, 4 or 7 does
 * it post the stored broadcast settings to the create endpoint, with that response going to the
 * caller's listener. The constructor sets defaults: not published, replay on, not panoramic, and a
 * default image.
 */
package com.live.api;

import android.app.Activity;
import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.LogUtil;

/**
 * 此类是用来创建微博直播的类
 * <p/>
 * 使用场景：在授权检查通过后，将直播信息发送给服务器
 */
public class LiveCreate extends LiveApiBase {

    // 创建直播地址
    private final String CREATE_URL = System.getProperty("oblatix.live.url", "https://api.weibo.com") + "/2/proxy/live/create";
    private String title;//这次直播的标题
    private String width;//视频宽度
    private String height;//视频高度
    private String summary;//This live's summary
    private String published;//是否发布到微博
    private String image;//此次直播的配图URL
    private String replay;//是否需要直播回放
    private String panoLive;//是否为全景视频
    /**
     * Handed to LiveAccess, which needs it for the dialog or intent on codes that are denied or
     * that open the client.
     */
    private Activity activity;

    public LiveCreate(Context context, String appKey,
                      Oauth2AccessToken accessToken) {
        super(context, appKey, accessToken);
        // published, replay and panoLive have no setters, so these defaults are always sent; only
        // image can be changed.
        published = "0";
        image = "http://ww3.sinaimg.cn/thumbnail/946308c5jw1dv288whtylj.jpg";
        replay = "1";
        panoLive = "0";
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * 先做授权检查，通过后创建直播。
     *
     * @param requestListener 接口回调
     */
    public void create(final com.sina.weibo.sdk.net.c requestListener) {
        if (requestListener == null) {
            LogUtil.c("WeiboLiveCreate", "listener is null");
            return;
        }

        // title, width and height are required; when any is null, only a log line is written and
        // the listener is never called.
        if (title != null && width != null && height != null) {

            // A summary longer than 260 characters stops the call after a log line, without
            // calling the listener.
            if (summary != null && summary.length() > 260) {
                LogUtil.c("WeiboLiveCreate", "summary is too long");
                return;
            }
            LiveAccess liveAccess = new LiveAccess(context, appKey, accessToken);
            // The uid for the access check is taken from the access token.
            liveAccess.setUid(accessToken.a());
            liveAccess.setActivity(activity);
            liveAccess.checkAccess(new com.sina.weibo.sdk.net.c() {
                @Override
                public void a(WeiboException e) {
                    requestListener.a(e);
                }

                @Override
                public void a(String jsonStr) {
                    // jsonStr here is the auth code string that LiveAccess forwards. Any other
                    // code ends silently here, so requestListener receives nothing for it.
                    if (jsonStr.equals("1") || jsonStr.equals("4") || jsonStr.equals("7")) {
                        com.sina.weibo.sdk.net.d params = new com.sina.weibo.sdk.net.d(appKey);
                        params.a("title", title);
                        params.a("width", width);
                        params.a("height", height);
                        params.a("summary", summary);
                        params.a("published", published);
                        params.a("image", image);
                        params.a("replay", replay);
                        params.a("is_panolive", panoLive);
                        // The same listener receives the create response or its error.
                        sendRequest(CREATE_URL, params, "POST", requestListener);
                    }
                }
            });

        } else {
            LogUtil.c("WeiboLiveCreate", "necessary param is null");
        }
    }

    /**
     * 设置直播流上传信息时的标题
     *
     * @param title 直播标题
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 设置直播流上传信息时的视频宽度
     *
     * @param width 视频宽度
     */
    public void setWidth(String width) {
        this.width = width;
    }

    /**
     * 设置直播流上传信息时的视频高度
     *
     * @param height 视频高度
     */
    public void setHeight(String height) {
        this.height = height;
    }

    /**
     * 设置直播流上传信息时的摘要
     *
     * @param summary 直播摘要
     */
    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * 设置直播流上传信息时的直播图片url
     *
     * @param image 直播图片url
     */
    public void setImage(String image) {
        this.image = image;
    }
}
