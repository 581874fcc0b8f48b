/*
 * Bundles a paged, ordered request for one user's videos with a parser that reads the playLists
 * array into VodInfo objects.
 */
package com.videogo.restful.model.vod;

import com.videogo.restful.ReflectionUtils;
import com.videogo.restful.annotation.JsonParam;
import com.videogo.restful.bean.BaseInfo;
import com.videogo.restful.bean.resp.VodInfo;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPersonVideoList {

    public static class GetPersonVideoListParams extends BaseInfo {
        @JsonParam(name = "pageStart")
        public int pageStart;

        @JsonParam(name = "pageSize")
        public int pageSize;

        @JsonParam(name = "orderBy")
        public int orderBy;
        
        @JsonParam(name = "userId")
        public String userId;

    }

    public static class GetPersonVideoListResp extends BaseResponse {

        /**
         * Public and static. A null array gives null, and each element must be a JSON object.
         */
        public static List<VodInfo> parsePlayLists(JSONArray japlaylist) throws JSONException {

            List<VodInfo> playlist = null;
            if (japlaylist != null) {
                playlist = new ArrayList<VodInfo>();
                for (int i = 0; i < japlaylist.length(); i++) {
                    VodInfo bvi = new VodInfo();
                    ReflectionUtils.populateFromJson(japlaylist.getJSONObject(i), bvi);
                    playlist.add(bvi);
                }

            }
            return playlist;
        }

        @Override
        public Object parseResponse(String response) throws VideoGoNetSDKException, JSONException {

            if (checkResponse(response)) {
                JSONObject jo = new JSONObject(response);
                // getJSONArray throws JSONException if playLists is absent, so this path never
                // passes null to parsePlayLists. A failed check returns null.
                JSONArray japlaylist = jo.getJSONArray("playLists");
                return parsePlayLists(japlaylist);
            }
            return null;
        }
    }
}
