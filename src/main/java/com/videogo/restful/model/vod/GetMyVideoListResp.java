/*
 * Parses the videoRecords array of a reply into BaseVideoInfo objects.
 */
package com.videogo.restful.model.vod;

import com.videogo.restful.ReflectionUtils;
import com.videogo.restful.bean.resp.BaseVideoInfo;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMyVideoListResp extends BaseResponse {
    private List<BaseVideoInfo> videos = null;

    /**
     * A null array gives null, an empty array gives an empty list, and each element must be a JSON
     * object.
     */
    public static List<BaseVideoInfo> parseVideos(JSONArray jaVideos)
            throws JSONException {

        List<BaseVideoInfo> videoInfoList = null;
        if (jaVideos != null) {
        	videoInfoList = new ArrayList<BaseVideoInfo>();
            for (int i = 0; i < jaVideos.length(); i++) {
            	BaseVideoInfo baseVideoInfo = new BaseVideoInfo();
                ReflectionUtils.populateFromJson(
                        jaVideos.getJSONObject(i), baseVideoInfo);
                videoInfoList.add(baseVideoInfo);
            }

        }
        return videoInfoList;

    }

    @Override
    public Object parseResponse(String response) throws VideoGoNetSDKException,
            JSONException {

        if (checkResponse(response)) {
            // A fresh list on every passed check means the result is never null on that path; a
            // missing videoRecords array yields an empty list. Only a failed check returns null.
            videos = new ArrayList<BaseVideoInfo>();
            JSONObject jo = new JSONObject(response);
            JSONArray jaVideos = jo.optJSONArray("videoRecords");
            List<BaseVideoInfo> parsed = parseVideos(jaVideos);
            if (parsed != null) {
                videos.addAll(parsed);
            }

            return videos;
        }
        return null;
    }
}
