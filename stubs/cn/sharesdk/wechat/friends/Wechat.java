/* Stand-in for ShareSDK's cn.sharesdk.wechat.friends.Wechat platform (not served): see Platform; every action answers
 * that it is not available here. */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    @Override
    public String getName() {
        return NAME;
    }
}
