package com.oblatix.sports.common;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes pool threads named prefix + a running number, at the given priority (clamped to the
 * range Thread allows).
 */
public class NamedThreadFactory implements ThreadFactory {
    private final String prefix;
    private final int priority;
    private final AtomicInteger number = new AtomicInteger(1);

    public NamedThreadFactory(String prefix, int priority) {
        this.prefix = prefix;
        this.priority = Math.max(Thread.MIN_PRIORITY, Math.min(priority, Thread.MAX_PRIORITY));
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread t = new Thread(r, prefix + number.getAndIncrement());
        t.setDaemon(false);
        t.setPriority(priority);
        return t;
    }
}
