/*
 * Turns an accepted reply's "playLists" array into a List of VodInfo, passing each element with a
 * new VodInfo to ReflectionUtils.populateFromJson. A rejected reply gives null.
 */
package com.videogo.restful.model.vod;

import com.videogo.restful.ReflectionUtils;
import com.videogo.restful.bean.resp.VodInfo;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetVodListResp extends BaseResponse
{

    @Override
    public Object parseResponse(String content) throws VideoGoNetSDKException, JSONException
    {
        if (checkResponse(content))
        {
            JSONObject json = new JSONObject(content);
            // getJSONArray throws JSONException when "playLists" is missing or is not an array.
            JSONArray jsonArray = json.getJSONArray("playLists"); 
            List<VodInfo>list = parseVodList(jsonArray);
            return list; 
        }

        return null;
    }
    
    public static List<VodInfo> parseVodList(JSONArray array) throws JSONException
    {
        // A null array returns null, not an empty list; an empty array returns an empty list.
        List<VodInfo> vodList = null;
        if (array != null)
        {
            vodList = new ArrayList<VodInfo>();
            for (int i = 0; i < array.length(); i++)
            {
                VodInfo vod = new VodInfo();
                ReflectionUtils.populateFromJson(array.getJSONObject(i), vod);
                vodList.add(vod); 
            }
        }
        
        return vodList;
    }
}
