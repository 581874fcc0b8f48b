/*
 * Bundles a message with its request header and payload field set. toString prints the header,
 * then a newline, then the payload, and skips whichever of the two is null.
 */
package com.sina.sinalivesdk.refactor.messages;

import com.sina.sinalivesdk.protobuf.RequestSet;

public class Packet {

    private BaseMessage message;
    private RequestHeader header;
    private RequestSet payload;

    public BaseMessage getMessage() {
        return message;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (header != null) {
            builder.append(header.toString());
        }

        builder.append("\n");
        if (payload != null) {
            builder.append(payload.toString());
        }
        return builder.toString();
    }
}
