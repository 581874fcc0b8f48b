/*
 * Pulls the "sign" string from an accepted reply. It returns "" when the key is absent (the
 * optString default) and null when checkResponse rejects the reply.
 */
package com.videogo.restful.model.vod;

import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUpLoadAliCloudResp extends BaseResponse 
{

    @Override
    public Object parseResponse(String content) throws VideoGoNetSDKException, JSONException
    {
        if(checkResponse(content))
        {
        	JSONObject json = new JSONObject(content);
            return json.optString("sign");
        }
        
        return null;
    }

}
