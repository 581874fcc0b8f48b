/*
 * Runnable that holds the pool lock while calling onClose(true) on each registered listener. It
 * releases the lock in finally, so the lock is freed even if a listener throws and cuts the loop
 * short.
 */
package com.sina.sinalivesdk.refactor.post;

import java.util.Iterator;

final class ConnectionResetTask implements Runnable {
    private ConnectionPool pool;

    ConnectionResetTask(ConnectionPool pool) {
        this.pool = pool;
    }

    @Override
    public final void run() {
        pool.lock.lock();
        try {
            Iterator iterator = pool.connections.iterator();
            while (iterator.hasNext()) {
                ConnectionListener l = (ConnectionListener) iterator.next();
                l.onClose(true);
            }
        } finally {
            pool.lock.unlock();
        }
    }
}
