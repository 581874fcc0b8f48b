/*
 * Declares the profile fields sent with an update request, each under the key named in its
 * @JsonParam. The response returns checkResponse's verdict as a Boolean without reading any field
 * of the reply.
 */
package com.videogo.restful.model.vod;

import com.videogo.restful.annotation.JsonParam;
import com.videogo.restful.bean.BaseInfo;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.BaseResponse;

import org.json.JSONException;

/**
 * UpdateUserInfo
 */
public class UpdateUserInfo {
    
    /**
     * UpdateUserInfoResp
     */
    public static class UpdateUserInfoResp extends BaseResponse
    {
        
        @Override
        public Object parseResponse(String content) throws VideoGoNetSDKException, JSONException
        {
            return checkResponse(content);
        }
    
        
    }
    

    public static class UpdateUserInfoParams extends BaseInfo
    {
        @JsonParam(name = "sex")
        public int sex;
        
        @JsonParam(name = "nickname")
        public String nickname;
        
        @JsonParam(name = "sign")
        public String sign;
        
        @JsonParam(name = "location")
        public String location;
        
        /**
         * The primitive fields (birthday, sex, education, job, emotionalStatus) default to 0 when
         * unset, while the String fields default to null.
         */
        @JsonParam(name = "birthday")
        public long birthday;
        
        @JsonParam(name = "education")
        public int education;
        
        @JsonParam(name = "job")
        public int job;
        
        @JsonParam(name = "interest")
        public String interest;
        
        @JsonParam(name = "emotionalStatus")
        public int emotionalStatus;
        
    }
}
