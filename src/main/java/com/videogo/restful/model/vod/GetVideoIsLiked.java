/*
 * Reads the boolean "statfavour" from an accepted reply and declares the videoId sent with the
 * request.
 */
package com.videogo.restful.model.vod;

import com.videogo.restful.annotation.JsonParam;
import com.videogo.restful.bean.BaseInfo;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class GetVideoIsLiked {
    
    /**
     * GetVideoIsLikedResp
     */
    public static class GetVideoIsLikedResp extends BaseResponse
    {
        
        @Override
        public Object parseResponse(String content) throws VideoGoNetSDKException, JSONException
        {
            if (checkResponse(content))
            {
            	JSONObject jsonObject = new JSONObject(content);
            	return jsonObject.optBoolean("statfavour");
            }

            // A rejected reply returns false, the same result optBoolean gives when "statfavour"
            // is absent, so false alone doesn't show whether the check passed.
            return false;
        }
    
        
    }
    

    public static class GetVideoIsLikedParams extends BaseInfo
    {
        @JsonParam(name = "videoId")
        public String videoId;
        
    }
}
