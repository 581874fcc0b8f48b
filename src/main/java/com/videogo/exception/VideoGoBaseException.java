package com.videogo.exception;

/**
 * Base of the SDK's errors: a message and a numeric error code. It is unchecked because the SDK's
 * calls (VideoGoNetSDK, RestClient) pass server and network errors up without declaring them.
 */
public class VideoGoBaseException extends RuntimeException {

    private final int errorCode;

    public VideoGoBaseException(int errorCode) {
        super("error code " + errorCode);
        this.errorCode = errorCode;
    }

    public VideoGoBaseException(String desc, int errorCode) {
        super(desc);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + errorCode + "]: " + getMessage();
    }
}
