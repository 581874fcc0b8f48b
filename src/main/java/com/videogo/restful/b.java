package com.videogo.restful;

import android.content.Context;

/**
 * The other version's name for ClientInfo; ClientInfo.getInstance() and a() are one object.
 */
public class b extends ClientInfo {

    b() {
    }

    public static b a() {
        return (b) getInstance();
    }

    public void a(Context context, String clientNo) {
        init(context, clientNo);
    }

    /** network type */
    public String e() {
        return getNetType();
    }
}
