/*
 * Reads newCount and totalCount from the reply into a FollowerCount.
 */
package com.videogo.restful.model.vod;

import com.videogo.restful.bean.resp.FollowerCount;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class GetFollowerCountResp extends BaseResponse{
    /**
     * There is one FollowerCount per response object. Every call fills and returns this same
     * instance, and a failed check returns it with its earlier or default values.
     */
    private FollowerCount followerCount = new FollowerCount();
    
    @Override
    public Object parseResponse(String response) throws VideoGoNetSDKException,
            JSONException {
        if (checkResponse(response)) {
            JSONObject listData = new JSONObject(response);
            // optInt gives 0 for a missing key, so each count is 0 when the reply omits it.
            followerCount.newCount = listData.optInt("newCount");
            followerCount.totalCount = listData.optInt("totalCount");
            
        }
        return followerCount;
    }

}
