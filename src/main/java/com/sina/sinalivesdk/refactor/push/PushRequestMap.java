/*
 * Keeps pending packets in a concurrent map keyed by a long. On construction it starts one
 * background task that reports and removes timed-out entries every second, until the map empties
 * or the thread is interrupted.
 */
package com.sina.sinalivesdk.refactor.push;

import com.sina.sinalivesdk.refactor.messages.Packet;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PushRequestMap {

    private ExecutorService executor;

    ConcurrentHashMap<Long, Packet> requestMap;

    // set once the purge loop has finished
    boolean purged;

    public PushRequestMap() {
        requestMap = null;
        purged = false;
        requestMap = new ConcurrentHashMap<>();
        executor = Executors.newSingleThreadExecutor();
        schedulePurge();
        // shutdown lets the queued purge task run to completion but accepts no further tasks.
        executor.shutdown();
    }

    private void schedulePurge() {
        executor.execute(new PurgeTimeoutTask(this));
    }
}
