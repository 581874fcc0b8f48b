/*
 * Runs checkResponse on a user-name availability response and returns null either way, so only a
 * thrown exception reports a problem.
 */
package com.videogo.restful.model.accountmgr;

import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.BaseResponse;

import org.json.JSONException;

public class VerifyUserNameEnableResp extends BaseResponse {


    @Override
    public Object parseResponse(String responseStr) throws VideoGoNetSDKException, JSONException {
        checkResponse(responseStr);
        return null;
    }
}
