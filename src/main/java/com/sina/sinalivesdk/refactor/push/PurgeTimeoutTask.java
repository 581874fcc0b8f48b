package com.sina.sinalivesdk.refactor.push;

import com.sina.sinalivesdk.refactor.messages.BaseMessage;
import com.sina.sinalivesdk.refactor.messages.Packet;
import com.sina.sinalivesdk.util.LogUtil;

import java.util.Iterator;
import java.util.Map;

/**
 * Runs on the map's single-thread executor and fails timed-out requests until the map is empty.
 */
final class PurgeTimeoutTask implements Runnable {
    private PushRequestMap requestMap;

    PurgeTimeoutTask(PushRequestMap map) {
        requestMap = map;
    }

    @Override
    public final void run() {
        try {
            if (requestMap.requestMap == null) {
                LogUtil.error("PushRequestMap", "map == null when purgeTimeout, return");
            } else {
                LogUtil.debug("PushRequestMap", "purgeTimeoutRequest()!!!!");
                // Keeps sweeping about once a second while any request remains, holding the
                // executor thread until then.
                while (!requestMap.requestMap.isEmpty()) {
                    // ConcurrentHashMap iterators allow concurrent puts, and removing through iter
                    // is allowed during iteration.
                    Iterator<Map.Entry<Long, Packet>> iter = requestMap.requestMap.entrySet().iterator();
                    while (iter.hasNext()) {
                        LogUtil.debug("PushRequestMap", "timeout check cycle start!!");
                        long now = System.nanoTime();
                        Map.Entry entry = iter.next();
                        BaseMessage message = ((Packet) entry.getValue()).getMessage();
                        LogUtil.debug("PushRequestMap", "message : " + message.getCode());
                        // Expires once nanoseconds since getTimeSent exceed getTimeout, e.g.
                        // sent at 0 with 5e9 expires after 5 s.
                        if (now - message.getTimeSent() > message.getTimeout()) {
                            LogUtil.error("PushRequestMap", "request "
                                    + message.describe() + ", requestTid="
                                    + entry.getKey() + " timeout.");
                            // report the timed-out request to its callback and drop it
                            message.getCallback().reportError(
                                    2, null, null, null, message
                                            .getHeader().getTag());
                            iter.remove();
                        }
                    }
                    // An interrupt restores the thread's flag and ends the purge loop.
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
                // Reached when the map is empty or the loop is interrupted; an exception skips it.
                requestMap.purged = true;
            }
        } catch (Exception e) {
            LogUtil.error("PushRequestMap", "exception : purgeTimeoutRequest()");
        }
    }
}
