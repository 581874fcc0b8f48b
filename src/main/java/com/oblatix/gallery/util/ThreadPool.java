/*
 * Runs submitted jobs on a fixed set of four daemon threads named gallery-pool-1 onward.
 */
package com.oblatix.gallery.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The gallery's background threads, shared through the application.
 */
public class ThreadPool {
    private static final int THREADS = 4;
    private final ExecutorService executor;

    public ThreadPool() {
        final AtomicInteger count = new AtomicInteger();
        executor = Executors.newFixedThreadPool(THREADS, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                // The counter is shared by every thread this pool creates, so names are unique
                // within the pool.
                Thread thread = new Thread(r, "gallery-pool-" + count.incrementAndGet());
                // Daemon threads do not keep the VM from exiting.
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public Future<?> submit(Runnable job) {
        // An exception from the job is caught into the returned Future, not thrown on the pool
        // thread.
        return executor.submit(job);
    }
}
