/*
 * Network-layer exception built on VideoGoBaseException. The no-argument form passes code 100000,
 * the same offset that BaseResponse adds to server result codes.
 */
package com.videogo.restful.exception;

import com.videogo.exception.VideoGoBaseException;

/**
 * 网络的异常信息
 */
public class VideoGoNetSDKException extends VideoGoBaseException {

    public VideoGoNetSDKException() {
        super(100000);
    }

    public VideoGoNetSDKException(String strDesc, int errorCode) {
        super(strDesc, errorCode);
    }
}
