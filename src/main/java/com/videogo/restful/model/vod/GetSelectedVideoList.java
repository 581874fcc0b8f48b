/*
 * Turns a selected-video list reply into a List of VodInfo, and declares the paging fields sent
 * with the request. parseResponse builds the reply JSON only after checkResponse accepts the text.
 * It then takes the "list" array and hands it to parseVideoList, which runs each element through
 * ReflectionUtils.populateFromJson with a new VodInfo. A rejected reply gives null.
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

public class GetSelectedVideoList {
    
    /**
     * @ClassName: SelectedVideoListResp
     */
    public static class SelectedVideoListResp extends BaseResponse
    {

        @Override
        public Object parseResponse(String content) throws VideoGoNetSDKException, JSONException
        {
            if (checkResponse(content))
            {
                JSONObject json = new JSONObject(content);
                // getJSONArray throws JSONException when "list" is missing or is not an array, so
                // such a reply fails instead of giving an empty list.
                JSONArray selectedVideoArray = json.getJSONArray("list");
                return parseVideoList(selectedVideoArray);
            }
            return null;
        }
        
        public static List<VodInfo> parseVideoList(JSONArray selectedVideoArray) throws JSONException
        {
            // Stays null for a null array, while an empty array gives an empty list, so callers of
            // this public method get two different results for those cases.
            List<VodInfo> selectedVideoList = null;
            
            if (selectedVideoArray != null)
            {
                selectedVideoList = new ArrayList<VodInfo>();
                for (int i = 0; i < selectedVideoArray.length(); i++)
                {
                    VodInfo selectedVideoInfo = new VodInfo();
                    ReflectionUtils.populateFromJson(selectedVideoArray.getJSONObject(i), selectedVideoInfo);
                    selectedVideoList.add(selectedVideoInfo);
                }
            }
            return selectedVideoList;
        }
    }
    
    public static class SelectedVideoListParams extends BaseInfo
    {
        @JsonParam(name = "pageStart")
        public int pageStart;
        
        @JsonParam(name = "pageSize")
        public int pageSize;
    }
    
}
