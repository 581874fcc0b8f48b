/*
 * Reduces an accepted upload reply to one string and returns null when checkResponse rejects it.
 * parseResponse only forwards to parseUploadResult, which callers can also use directly when they
 * want a String.
 */
package com.videogo.restful.model.vod;

import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UploadVideoResp
 */
public class UploadVideoResp extends BaseResponse
{

    @Override
    public Object parseResponse(String content) throws VideoGoNetSDKException, JSONException
    {
    	return parseUploadResult(content);
    }
    
    public String parseUploadResult(String content) throws VideoGoNetSDKException, JSONException
    {
        String result =  null;
        if (checkResponse(content))
        {
            JSONObject json = new JSONObject(content);
            // "uploadSize" wins when present. Otherwise "videoId" is read, which gives "" if it is
            // absent too.
            if(json.has("uploadSize"))
            {
            	result =  json.optString("uploadSize");
            }
            else
            {
            	result =  json.optString("videoId");
            }
        }
        
        return result;
    }
}
