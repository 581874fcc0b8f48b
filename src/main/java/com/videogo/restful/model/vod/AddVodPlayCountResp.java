/*
 * Reports the outcome of a play-count request as the Boolean that checkResponse gives for the
 * reply; the body is not otherwise read.
 */
package com.videogo.restful.model.vod;

import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.BaseResponse;

import org.json.JSONException;

public class AddVodPlayCountResp extends BaseResponse {
    
    @Override
    public Object parseResponse(String response) throws VideoGoNetSDKException,
            JSONException {
        return checkResponse(response);
    }
}
