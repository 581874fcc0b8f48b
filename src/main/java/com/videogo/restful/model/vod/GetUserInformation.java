/*
 * Parses a user-profile reply into a UserInformation and declares the userId sent with the
 * request. "user" is read with optJSONObject, so a missing or non-object "user" returns null, just
 * as a rejected reply does, instead of throwing. Otherwise a new UserInformation is run through
 * ReflectionUtils.populateFromJson and returned.
 */
package com.videogo.restful.model.vod;

import com.videogo.restful.ReflectionUtils;
import com.videogo.restful.annotation.JsonParam;
import com.videogo.restful.bean.BaseInfo;
import com.videogo.restful.bean.resp.UserInformation;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GetUserInformation
 */
public class GetUserInformation {
    
    /**
     * GetUserInformationResp
     */
    public static class GetUserInformationResp extends BaseResponse
    {
        
        @Override
        public Object parseResponse(String content) throws VideoGoNetSDKException, JSONException
        {
            
            if (checkResponse(content))
            {
                JSONObject json = new JSONObject(content);
                JSONObject userObject = json.optJSONObject("user");
                if(userObject != null)
                {
                    UserInformation userInfo = new UserInformation();
                    ReflectionUtils.populateFromJson(userObject, userInfo);
                    return userInfo;
                }
            }

            return null;
        }

    }
    

    public static class GetUserInfoParams extends BaseInfo
    {
        @JsonParam(name = "userId")
        public String userId;

    }
}
