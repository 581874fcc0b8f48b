/*
 * Holds the fields of a paged friend-dynamics request and a parser that turns the reply's
 * userDynamics array into FriendDynamicsVideoInfo objects.
 */
package com.videogo.restful.model.vod;

import com.videogo.restful.ReflectionUtils;
import com.videogo.restful.annotation.JsonParam;
import com.videogo.restful.bean.BaseInfo;
import com.videogo.restful.bean.resp.FriendDynamicsVideoInfo;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFriendVideoList{

    public static class GetFriendVideoListParams extends BaseInfo {
        @JsonParam(name = "pageStart")
        public int pageStart;

        @JsonParam(name = "pageSize")
        public int pageSize;

        @JsonParam(name = "createtime")
        public long createTime;
        
        @JsonParam(name = "hasFavour")
        public int hasFavour;
        
    }

    public static class GetFriendVideoListResp extends BaseResponse {
        
        /**
         * Kept between calls and replaced only when a userDynamics array is present. A failed
         * check or a missing array therefore returns the list from the previous call, or null if
         * there was none.
         */
        private List<FriendDynamicsVideoInfo> friendVideos;
        
        @Override
        public Object parseResponse(String response) throws VideoGoNetSDKException,
                JSONException {

            if (checkResponse(response)) {
                JSONObject jo = new JSONObject(response);
                JSONArray jaVideos = jo.optJSONArray("userDynamics");
                if (jaVideos != null) {
                	// A present but empty array yields an empty list. On a first call this differs
                	// from the null returned when the array is absent.
                	friendVideos = new ArrayList<FriendDynamicsVideoInfo>();
                    if (jaVideos.length() > 0) {
                        for (int i = 0; i < jaVideos.length(); i++) {
                            JSONObject json = jaVideos.getJSONObject(i);
                            FriendDynamicsVideoInfo friendVideo = new FriendDynamicsVideoInfo();
                        	ReflectionUtils.populateFromJson(json, friendVideo);
                        	friendVideos.add(friendVideo);
                        }
                    }
                }
            }

            return friendVideos;
        }
    }
}
