/*
 * Maps the reply to a follow request to the Boolean from checkResponse, with no further parsing of
 * its body.
 */
package com.videogo.restful.model.vod;

import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.BaseResponse;

import org.json.JSONException;

public class FollowResp extends BaseResponse {
    @Override
    public Object parseResponse(String response) throws VideoGoNetSDKException, JSONException {
        return checkResponse(response);
    }
}
