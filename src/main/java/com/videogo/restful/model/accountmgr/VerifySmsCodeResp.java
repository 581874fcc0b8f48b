/*
 * Feeds an SMS-code check response to checkResponse and returns null in every case, leaving
 * exceptions as the only failure signal.
 */
package com.videogo.restful.model.accountmgr;

import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.BaseResponse;

import org.json.JSONException;

public class VerifySmsCodeResp extends BaseResponse {

    @Override
    public Object parseResponse(String responseStr) throws VideoGoNetSDKException, JSONException {
        checkResponse(responseStr);
        return null;
    }
}
