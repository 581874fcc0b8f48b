/*
 * Holds attempt and retry counts, both starting at zero.
 */
package com.sina.sinalivesdk.refactor.post.headers;

public final class HeaderStats {
    private int attempts;
    private int retries;

    public HeaderStats() {
        this.attempts = 0;
        this.retries = 0;
    }
}
