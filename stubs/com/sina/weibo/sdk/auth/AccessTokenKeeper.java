/* Stand-in for the Weibo SDK's com.sina.weibo.sdk.auth.AccessTokenKeeper (sign-in service, not served):
 * keeps the token it is handed in the app's shared preferences. */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AccessTokenKeeper {

    private static final String PREFS = "com_weibo_sdk_android";

    public static void a(Context context, Oauth2AccessToken token) {
        if (context == null || token == null) {
            return;
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("uid", token.a())
                .putString("access_token", token.b())
                .putString("expires_in", token.d())
                .putLong("expires_time", token.c())
                .apply();
    }
}
