package com.videogo.restful.model.vod;

import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The square's video categories (/vod/api/index/category).
 */
public class GetVideoCategoryList {

    /**
     * One category. The screens read it under two sets of names, the short ones (a id, b name,
     * c picture, d sort order) and the long ones; the parser fills both, and nothing changes them.
     */
    public static class VideoCategoryInfor {
        public long id;
        public String name;
        public String picUrl;
        public int sort;

        public long a;
        public String b;
        public String c;
        public int d;
    }

    public static class GetVideoCategoryListResp extends BaseResponse {

        /**
         * A list in the server's order from "list" (each with id, name, picUrl, sort); null on a
         * rejected response.
         */
        @Override
        public Object parseResponse(String response) throws VideoGoNetSDKException, JSONException {
            if (!checkResponse(response)) {
                return null;
            }
            List<VideoCategoryInfor> list = new ArrayList<VideoCategoryInfor>();
            JSONArray array = new JSONObject(response).optJSONArray("list");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                VideoCategoryInfor infor = new VideoCategoryInfor();
                infor.id = infor.a = json.optLong("id");
                infor.name = infor.b = json.optString("name");
                infor.picUrl = infor.c = json.optString("picUrl");
                infor.sort = infor.d = json.optInt("sort");
                list.add(infor);
            }
            return list;
        }
    }
}
