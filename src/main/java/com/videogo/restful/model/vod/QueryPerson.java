/*
 * Parses a user-search reply into a List of UserInformation and declares the nickname and paging
 * fields sent with the request. parseResponse builds the JSON only after checkResponse accepts the
 * text. It takes the "list" array and hands it to parseUserList, which runs each element through
 * ReflectionUtils.populateFromJson with a new UserInformation. A rejected reply gives null.
 */
package com.videogo.restful.model.vod;

import com.videogo.restful.ReflectionUtils;
import com.videogo.restful.annotation.JsonParam;
import com.videogo.restful.bean.BaseInfo;
import com.videogo.restful.bean.resp.UserInformation;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryPerson {
    
    /**
     * QueryPersonResp
     */
    public static class QueryPersonResp extends BaseResponse
    {
        
        @Override
        public Object parseResponse(String content) throws VideoGoNetSDKException, JSONException
        {
            if (checkResponse(content))
            {
                JSONObject json = new JSONObject(content);
                // getJSONArray throws JSONException if "list" is missing, so such a reply ends in
                // an exception rather than an empty list.
                JSONArray userListArray = json.getJSONArray("list");
                
                return parseUserList(userListArray);
            }

            return null;
        }
        
        private static List<UserInformation> parseUserList(JSONArray userArray) throws JSONException
        {
            // A null array still gives an empty list.
            List<UserInformation> userList = new ArrayList<UserInformation>();
            
            if (userArray != null)
            {
                for (int i = 0; i < userArray.length(); i++)
                {
                    UserInformation userInfo = new UserInformation();
                    ReflectionUtils.populateFromJson(userArray.getJSONObject(i), userInfo);
                    userList.add(userInfo);
                }
            }
            return userList;
        }
        
    }
    

    public static class QueryPersonParams extends BaseInfo
    {
        @JsonParam(name = "nickname")
        public String nickname;

        @JsonParam(name = "pageStart")
        public int pageStart;

        @JsonParam(name = "pageSize")
        public int pageSize;
    }
}
