/*
 * Callback for a connection closing; the pool's reset passes forced as true.
 */
package com.sina.sinalivesdk.refactor.post;

public interface ConnectionListener {
    void onClose(boolean forced);
}
