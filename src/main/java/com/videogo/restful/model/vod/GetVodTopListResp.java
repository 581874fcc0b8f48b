/*
 * Turns an accepted reply's "videos" array into a List of VideoInfo, one per element, through
 * ReflectionUtils.populateFromJson. A rejected reply gives null.
 */
package com.videogo.restful.model.vod;

import com.videogo.restful.ReflectionUtils;
import com.videogo.restful.bean.resp.VideoInfo;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetVodTopListResp extends BaseResponse
{

    @Override
    public Object parseResponse(String content) throws VideoGoNetSDKException, JSONException
    {
        if (checkResponse(content))
        {
            JSONObject json = new JSONObject(content);
            // getJSONArray throws JSONException when "videos" is missing or is not an array,
            // before any element is read.
            JSONArray jsonArray = json.getJSONArray("videos"); 
            List<VideoInfo>list = parseVideoList(jsonArray);
            
            return list; 
        }

        return null;
    }
    
    public static List<VideoInfo> parseVideoList(JSONArray array) throws JSONException
    {
        // Created before the null check, so a null array gives an empty list here. parseVodList in
        // GetVodListResp returns null for the same input.
        List<VideoInfo> videoList = new ArrayList<VideoInfo>();
        
        if (array != null)
        {
            for (int i = 0; i < array.length(); i++)
            {
                VideoInfo vodInfo = new VideoInfo();
                ReflectionUtils.populateFromJson(array.getJSONObject(i), vodInfo);
                videoList.add(vodInfo); 
            }
        }
        
        return videoList;
    }
    
}
