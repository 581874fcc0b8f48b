/*
 * Declares the File sent under the key "file", and reads the "url" string from an accepted reply.
 */
package com.videogo.restful.model.vod;

import com.videogo.restful.annotation.JsonParam;
import com.videogo.restful.bean.BaseInfo;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.BaseResponse;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UpdateUserBgImg
 */
public class UpdateUserBgImg {
    
    /**
     * UpdateUserBgImgResp
     */
    public static class UpdateUserBgImgResp extends BaseResponse
    {
        
        @Override
        public Object parseResponse(String content) throws VideoGoNetSDKException, JSONException
        {
            if (checkResponse(content))
            {
            	JSONObject json = new JSONObject(content);
            	// optString yields "" when "url" is absent, while a rejected reply yields null, so
            	// the two cases stay distinct.
            	return json.optString("url");
            }
            return null;
        }
    
        
    }
    

    public static class UpdateUserBgImgParams extends BaseInfo
    {
        @JsonParam(name = "file")
        public File imageFile;
        
    }
}
