/* Stand-in for the Weibo SDK's com.sina.weibo.sdk.exception.WeiboException: a request's failure. */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

    public WeiboException(String message) {
        super(message);
    }

    public WeiboException(String message, Throwable cause) {
        super(message, cause);
    }
}
