/*
 * Describes a paged follower query and parses its reply into Follower objects.
 * GetFollowerListParams supplies page start, page size and the user. GetFollowerResp reads the
 * followers array and fills one Follower per element through ReflectionUtils, using the JsonField
 * annotations on each field.
 */
package com.videogo.restful.model.vod;

import com.videogo.restful.ReflectionUtils;
import com.videogo.restful.annotation.JsonField;
import com.videogo.restful.annotation.JsonParam;
import com.videogo.restful.bean.BaseInfo;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFollowerList {

    public static class Follower {
        @JsonField(name = "userId")
        public String userId;

        @JsonField(name = "sign")
        public String sign;
        
        @JsonField(name  = "sex")
        public int sex;

        /**
         * Lists several candidate JSON keys for this one field instead of a single name.
         */
        @JsonField(alternateNames = {"nickname","subscriberNickanme","fansNickname"})
        public String nickName;

        /**
         * Likewise lists two candidate keys for the avatar field.
         */
        @JsonField(alternateNames = {"avatarUrl","avatarPath"})
        public String avatarUrl;
        
        @JsonField(alternateNames = {"username","subscriberName","fansName"})
        public String userName;
        
        @JsonField(name = "relationship")
        public int relationship;
        
    }

    public static class GetFollowerListParams extends BaseInfo {
        @JsonParam(name = "pageStart")
        public int pageStart;

        @JsonParam(name = "pageSize")
        public int pageSize;

        @JsonParam(name = "userId")
        public String userId;

    }

    public static class GetFollowerResp extends BaseResponse {
        
        /**
         * Returns an empty list, not null, for a null array. A non-object element makes
         * getJSONObject throw JSONException.
         */
        private static List<Follower> parseFollowers(JSONArray jaFollowers) throws JSONException {

            List<Follower> followers = new ArrayList<Follower>();
            
            if (jaFollowers != null) {
                for (int i = 0; i < jaFollowers.length(); i++) {
                    Follower follower = new Follower();
                    JSONObject json = jaFollowers.getJSONObject(i);
                    ReflectionUtils.populateFromJson(json, follower);
                    followers.add(follower);
                }
            }
            return followers;
        }
        
        @Override
        public Object parseResponse(String response) throws VideoGoNetSDKException,
                JSONException {
            List<Follower> followers = null;
            if (checkResponse(response)) {
                JSONObject listData = new JSONObject(response);
                // getJSONArray throws JSONException when followers is missing, so a passed check
                // never yields null; only a failed check returns null.
                followers = parseFollowers(listData.getJSONArray("followers"));
            }

            return followers;
        }

    }
}
