package com.oblatix.sports.common;

/**
 * Lets one thread wait until another signals it, e.g. for a device's reply to a request. A result
 * that comes before the wait is kept for it; a cancel only wakes a caller already waiting. The
 * waiter gets the signal's value: true for a result, false when the wait was cancelled, and false
 * when the time ran out.
 */
public class WaitObject {
    private boolean signaled = false;
    private boolean value = false;
    private int waiting = 0;

    /**
     * Waits up to millis milliseconds (forever when millis is not positive) and returns the value
     * of the signal, or false on timeout.
     */
    public synchronized boolean waitFor(long millis) {
        long deadline = System.currentTimeMillis() + millis;
        waiting++;
        try {
            return await(millis, deadline);
        } finally {
            waiting--;
        }
    }

    private boolean await(long millis, long deadline) {
        while (!signaled) {
            try {
                if (millis <= 0) {
                    wait();
                } else {
                    long left = deadline - System.currentTimeMillis();
                    if (left <= 0) {
                        return false;
                    }
                    wait(left);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        signaled = false;
        return value;
    }

    public synchronized void signal(boolean result) {
        if (!result && waiting == 0) {
            return;
        }
        value = result;
        signaled = true;
        notifyAll();
    }

    public void signal() {
        signal(true);
    }

    public void release() {
        signal(true);
    }

    public void release(boolean result) {
        signal(result);
    }
}
