/* Stand-in for ShareSDK's cn.sharesdk.wechat.moments.WechatMoments platform (not served): see Platform; every action answers
 * that it is not available here. */
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {

    public static final String NAME = "WechatMoments";

    @Override
    public String getName() {
        return NAME;
    }
}
