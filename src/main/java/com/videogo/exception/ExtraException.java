package com.videogo.exception;

/**
 * An error found on this side before any request is sent, such as a password that fails the local
 * checks; getErrorCode() gives its code.
 */
public class ExtraException extends VideoGoBaseException {

    public ExtraException(int errorCode) {
        super(errorCode);
    }

    public ExtraException(String desc, int errorCode) {
        super(desc, errorCode);
    }
}
