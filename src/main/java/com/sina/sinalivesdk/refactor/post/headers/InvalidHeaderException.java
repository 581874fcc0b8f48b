/*
 * Subtype of HeaderException for an invalid header.
 */
package com.sina.sinalivesdk.refactor.post.headers;

public final class InvalidHeaderException extends HeaderException {
}
