/*
 * On each connectivity-change broadcast it calls reset on the pool passed to its constructor;
 * broadcasts with other actions are ignored.
 */
package com.sina.sinalivesdk.refactor.post;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * 网络变化时关闭连接池里的全部连接
 */
final class ConnectionPoolReceiver extends BroadcastReceiver {
    private final ConnectionPool pool;

    ConnectionPoolReceiver(ConnectionPool pool) {
        this.pool = pool;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With the constant first, a null action compares false instead of throwing.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            pool.reset();
        }
    }
}
