/*
 * Turns a server reply into the Boolean that checkResponse gives, and reads nothing else from the
 * body.
 */
package com.videogo.restful.model.vod;

import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.BaseResponse;

import org.json.JSONException;

public class AddVideoResp extends BaseResponse {
    
    @Override
    public Object parseResponse(String response) throws VideoGoNetSDKException,
            JSONException {
        return checkResponse(response);
    }
}
