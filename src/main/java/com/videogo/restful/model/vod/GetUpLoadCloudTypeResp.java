/*
 * Reads the integer "cloud" from an accepted reply and returns it boxed as an Integer.
 */
package com.videogo.restful.model.vod;

import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: GetUpLoadCloudTypeResp
 */
public class GetUpLoadCloudTypeResp extends BaseResponse
{

    @Override
    public Object parseResponse(String content) throws VideoGoNetSDKException, JSONException
    {
        if (checkResponse(content))
        {
            JSONObject json = new JSONObject(content);
            return json.optInt("cloud");
        }
        // A rejected reply also yields 0, the same value optInt gives for a missing "cloud", so
        // callers can't tell the two cases apart.
        return 0;
    }

   
}
