/*
 * Returns true exactly when checkResponse accepts the reply and false otherwise, reading nothing
 * from the JSON.
 */
package com.videogo.restful.model.vod;

import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.BaseResponse;

import org.json.JSONException;

/**
 * UploadVideoCoverResp
 */
public class UploadVideoCoverResp extends BaseResponse
{

    @Override
    public Object parseResponse(String content) throws VideoGoNetSDKException, JSONException
    {
        boolean result = false;
        if (checkResponse(content))
        {
        	result = true;
        }

        return result;
    }
    
}
