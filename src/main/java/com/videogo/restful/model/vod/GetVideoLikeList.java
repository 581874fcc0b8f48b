/*
 * Groups the request parameters and the response parser for a video's like list. The params carry
 * the video id and a page start and size. The parser turns the response's "list" array into
 * UserInformation objects, one per entry, kept in array order.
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

/**
 * The users who liked a video (/vod/api/video/statfavour/list), paged.
 */
public class GetVideoLikeList {

    /**
     * Each field is tagged with the name it is sent under. pageStart and pageSize are ints, so
     * they are 0 unless set.
     */
    public static class GetVideoLikeListParams extends BaseInfo {
        @JsonParam(name = "videoId")
        public String videoId;

        @JsonParam(name = "pageStart")
        public int pageStart;

        @JsonParam(name = "pageSize")
        public int pageSize;
    }

    public static class GetVideoLikeListResp extends BaseResponse {

        /** The users of "list", newest like first; null on a rejected response. */
        @Override
        public Object parseResponse(String response) throws VideoGoNetSDKException, JSONException {
            // A response that checkResponse rejects yields null, not an empty list, so callers
            // must tell the two apart.
            if (!checkResponse(response)) {
                return null;
            }
            List<UserInformation> users = new ArrayList<UserInformation>();
            JSONArray array = new JSONObject(response).optJSONArray("list");
            // A missing "list" gives an empty list, because the null check ends the loop at once.
            // getJSONObject throws JSONException if an entry is not an object.
            for (int i = 0; array != null && i < array.length(); i++) {
                UserInformation user = new UserInformation();
                ReflectionUtils.populateFromJson(array.getJSONObject(i), user);
                users.add(user);
            }
            return users;
        }
    }
}
