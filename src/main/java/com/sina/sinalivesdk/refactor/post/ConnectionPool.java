/*
 * Keeps registered connection listeners under a shared lock. On reset it hands them to
 * ConnectionResetTask, which closes each one on a new background thread.
 */
package com.sina.sinalivesdk.refactor.post;

import android.content.BroadcastReceiver;

import com.sina.sinalivesdk.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class ConnectionPool {

    /**
     * This is package-private so that ConnectionResetTask can hold it while iterating connections.
     */
    final Lock lock = new ReentrantLock();

    final List<ConnectionListener> connections = new ArrayList<ConnectionListener>(5);
    private BroadcastReceiver receiver;

    public ConnectionPool() {
        receiver = new ConnectionPoolReceiver(this);
    }

    public final void reset() {
        LogUtil.print("ConnectionPool", "reset, close and remove all connections." );
        // reset returns at once, and the listeners are closed later on the new thread, so callers
        // cannot assume they are closed on return.
        new Thread(new ConnectionResetTask(this)).start();
    }
}
