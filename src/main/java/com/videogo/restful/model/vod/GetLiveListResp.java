/*
 * Parses the demoCameras array of a reply into LiveInfo objects. The helper is public and static,
 * so it can be used without an instance.
 */
package com.videogo.restful.model.vod;

import com.videogo.restful.ReflectionUtils;
import com.videogo.restful.bean.resp.LiveInfo;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetLiveListResp extends BaseResponse {

    /**
     * Returns null for a null array and an empty list for an empty one. Each element must be a
     * JSON object, or getJSONObject throws.
     */
    public static List<LiveInfo> parseLiveList(JSONArray jaVideos)
            throws JSONException {

        List<LiveInfo> liveList = null;
        if (jaVideos != null) {
            liveList = new ArrayList<LiveInfo>();
            for (int i = 0; i < jaVideos.length(); i++) {
                LiveInfo liveInfo = new LiveInfo();
                ReflectionUtils.populateFromJson(
                        jaVideos.getJSONObject(i), liveInfo);
                liveList.add(liveInfo);
            }

        }
        return liveList;
    }

    @Override
    public Object parseResponse(String response) throws VideoGoNetSDKException,
            JSONException {

        if (checkResponse(response)) {
            JSONObject jo = new JSONObject(response);
            JSONArray jaVideos = jo.optJSONArray("demoCameras");
            // Null when demoCameras is absent, because parseLiveList returns null then; a failed
            // check also returns null.
            return parseLiveList(jaVideos);
        }
        return null;
    }
}
