/* Stand-in for the Weibo SDK's request listener com.sina.weibo.sdk.net.c: the answer's body, or the failure. */
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface c {

    void a(String response);

    void a(WeiboException e);
}
