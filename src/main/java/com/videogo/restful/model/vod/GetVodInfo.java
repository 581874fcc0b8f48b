/*
 * Parses a single-video reply into a VodInfo and declares the videoId sent with the request.
 */
package com.videogo.restful.model.vod;

import com.videogo.restful.ReflectionUtils;
import com.videogo.restful.annotation.JsonParam;
import com.videogo.restful.bean.BaseInfo;
import com.videogo.restful.bean.resp.VodInfo;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class GetVodInfo {
    
    /**
     * GetVodInfoResp
     */
    public static class GetVodInfoResp extends BaseResponse
    {
        /**
         * Kept on the instance and returned as is. It stays null until an accepted reply has a
         * "videoRecord" object, and a later rejected or record-less reply on the same instance
         * returns the earlier VodInfo.
         */
        private VodInfo vodInfo = null;

        @Override
        public Object parseResponse(String content) throws VideoGoNetSDKException, JSONException
        {
            if (checkResponse(content))
            {
                JSONObject jsonObject = new JSONObject(content);
                // optJSONObject returns null for a missing record, so this path doesn't throw.
                JSONObject videoObject = jsonObject.optJSONObject("videoRecord");
                
                if(videoObject != null)
                {
                    vodInfo = new VodInfo();
                    ReflectionUtils.populateFromJson(videoObject, vodInfo);
                }
                
            }
            return vodInfo;
        }
        
    }
    

    public static class GetVodInfoParams extends BaseInfo
    {
        @JsonParam(name = "videoId")
        public String videoId;
        
    }
}
