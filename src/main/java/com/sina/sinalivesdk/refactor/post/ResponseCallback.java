/*
 * Base response callback that forwards errors to an optional ResultCallback listener.
 */
package com.sina.sinalivesdk.refactor.post;

import com.sina.sinalivesdk.listener.ResultCallback;
import com.sina.sinalivesdk.refactor.messages.Packet;
import com.sina.sinalivesdk.refactor.messages.ResponseHeader;

import java.util.HashMap;

public abstract class ResponseCallback<T> {

    private ResultCallback<T> listener;

    /**
     * Only error and errorMessage reach the listener, with the fixed label "net error" in between.
     * Without a listener nothing happens, and the method returns 0 in both cases.
     */
    public int reportError(int error, ResponseHeader header, HashMap<Integer, Object> body, Packet sent, String errorMessage) {
        if (listener != null) {
            listener.onResult(error, "net error" , errorMessage);
        }
        return 0;
    }
}
