/*
 * Base for API responses. Subclasses implement parseResponse, while checkResponse reads the shared
 * resultCode from the JSON text, treating 0 as success and throwing otherwise.
 */
package com.videogo.restful.model;

import com.oblatix.sports.common.Logger;
import com.videogo.restful.exception.VideoGoNetSDKException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口请求之后，返回值统一继承此类
 */
public abstract class BaseResponse {

    /**
     * These defaults hold until something assigns the fields; nothing in this class changes
     * statusCode.
     */
    protected int statusCode = -1;
    protected int resultCode = -100;

    private final static String TAG = Logger.tagFor(BaseResponse.class);

    public abstract Object parseResponse(String result) throws VideoGoNetSDKException,
            JSONException;

    public int getResultCode() {
        return resultCode;
    }

    public boolean checkResponse(String result) throws VideoGoNetSDKException,
            JSONException {
        Logger.info(TAG, "reponse:" + result);
        JSONObject jsonObject = new JSONObject(result);
        int rc = jsonObject.getInt("resultCode");
        String resultDes = jsonObject.optString("resultDes", "desc");
        // The code is stored before the check, so getResultCode returns the server's code even
        // after the throw. A non-zero code such as 3 is thrown as 100003 with resultDes, or with
        // "desc" when that key is absent. A missing resultCode or malformed JSON throws
        // JSONException instead.
        resultCode = rc;
        if (rc != 0) {
            throw new VideoGoNetSDKException(resultDes, rc + 100000);
        }
        return true;
    }
}
