/*
 * Base for outgoing messages. It carries a code, a request header, a response callback, and
 * send-time and timeout values, each exposed through a getter.
 */
package com.sina.sinalivesdk.refactor.messages;

import com.sina.sinalivesdk.refactor.post.ResponseCallback;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseMessage extends MessageIdentity {

    private static final AtomicInteger idGenerator = new AtomicInteger(1);
    private int code;
    protected RequestHeader header;
    private ResponseCallback<?> callback;

    /**
     * The send time and the timeout both stay 0 until they are assigned.
     */
    private long timeSent;
    private long timeout;

    /**
     * This satisfies MessageIdentity.getCode, so describe() prints this message's code.
     */
    @Override
    public int getCode() {
        return code;
    }

    public long getTimeSent() {
        return timeSent;
    }

    public long getTimeout() {
        return timeout;
    }

    public RequestHeader getHeader() {
        return header;
    }

    public ResponseCallback<?> getCallback() {
        return callback;
    }
}
