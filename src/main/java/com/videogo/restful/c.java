package com.videogo.restful;

import android.content.Context;

import com.videogo.util.HttpUtils;

/**
 * The other version's name for RestClient; RestClient.getInstance() is one of these. a(Context)
 * readies the client at the app's start.
 */
public class c extends RestClient {

    c() {
    }

    public static void a(Context context) {
        HttpUtils.a(context);
        ClientInfo.getInstance().init(context, ClientInfo.getInstance().getClientNo());
    }
}
