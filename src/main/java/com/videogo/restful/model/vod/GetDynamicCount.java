/*
 * Requests a count keyed by a creation time and reads the count back as an Integer.
 */
package com.videogo.restful.model.vod;

import com.videogo.restful.annotation.JsonParam;
import com.videogo.restful.bean.BaseInfo;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDynamicCount {
    public static class GetDynamicCountParams extends BaseInfo {
        @JsonParam(name = "createtime")
        public long createTime;
    }

    public static class GetDynamicCountResp extends BaseResponse {
        @Override
        public Object parseResponse(String response) throws VideoGoNetSDKException, JSONException {
            // The result is 0 both when the check fails and when count is absent, because optInt
            // defaults to 0. Callers cannot tell the two cases apart.
            int count = 0;
            if (checkResponse(response)) {
                JSONObject joData = new JSONObject(response);
                count = joData.optInt("count");
            }
            return count;
        }
    }
}
