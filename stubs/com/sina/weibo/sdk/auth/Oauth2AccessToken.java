/* Stand-in for the Weibo SDK's com.sina.weibo.sdk.auth.Oauth2AccessToken (sign-in service, not served):
 * holds the token, user id and expiry it is handed; it makes none. */
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {

    private String uid = "";
    private String token = "";
    private String expiresIn = "";
    private long expiresTime;

    /** user id */
    public String a() {
        return uid;
    }

    public void a(String uid) {
        this.uid = uid != null ? uid : "";
    }

    /** expiry time, ms since 1970 */
    public void a(long expiresTime) {
        this.expiresTime = expiresTime;
    }

    public long c() {
        return expiresTime;
    }

    /** access token */
    public String b() {
        return token;
    }

    public void b(String token) {
        this.token = token != null ? token : "";
    }

    public String d() {
        return expiresIn;
    }

    public void d(String expiresIn) {
        this.expiresIn = expiresIn;
    }
}
