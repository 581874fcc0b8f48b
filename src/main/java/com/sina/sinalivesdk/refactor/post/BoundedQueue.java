/*
 * Sets up a capacity-limited queue backed by a concurrent linked queue, with a default capacity of
 * 64. It also holds one lock with notEmpty and notFull conditions, and a closed flag that starts
 * false.
 */
package com.sina.sinalivesdk.refactor.post;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class BoundedQueue<T> {

    private final Lock lock;
    private final Condition notEmpty;
    private final Condition notFull;
    private int capacity;
    private boolean closed;
    private ConcurrentLinkedQueue<T> queue;

    public BoundedQueue() {
        this(64);
    }

    public BoundedQueue(int capacity) {
        this(capacity, false);
    }

    private BoundedQueue(int capacity, boolean reentrant) {
        this.lock = new ReentrantLock();
        // Both conditions come from the same lock, so a thread must hold that lock to await or
        // signal either one.
        this.notEmpty = lock.newCondition();
        this.notFull = lock.newCondition();
        this.capacity = capacity;
        this.closed = false;
        this.queue = new ConcurrentLinkedQueue<T>();
    }
}
