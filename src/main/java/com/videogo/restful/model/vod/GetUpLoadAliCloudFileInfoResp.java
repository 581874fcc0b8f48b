/*
 * When checkResponse accepts the reply, the whole top-level JSON object goes to
 * ReflectionUtils.populateFromJson with a new UpLoadAliCloudFileInfoResp, and that object is
 * returned. Otherwise the result is null.
 */
package com.videogo.restful.model.vod;

import com.videogo.restful.ReflectionUtils;
import com.videogo.restful.bean.resp.UpLoadAliCloudFileInfoResp;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUpLoadAliCloudFileInfoResp extends BaseResponse 
{

    @Override
    public Object parseResponse(String content) throws VideoGoNetSDKException, JSONException
    {
        if(checkResponse(content))
        {
            JSONObject obj = new JSONObject(content);
            UpLoadAliCloudFileInfoResp resp = new UpLoadAliCloudFileInfoResp();
            ReflectionUtils.populateFromJson(obj, resp);
            return resp;
        }
        
        return null;
    }

}
