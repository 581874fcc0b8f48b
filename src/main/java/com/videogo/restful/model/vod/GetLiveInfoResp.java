/*
 * Parses the demoCamera object of a reply into a LiveInfo by reflection.
 */
package com.videogo.restful.model.vod;

import com.videogo.restful.ReflectionUtils;
import com.videogo.restful.bean.resp.LiveInfo;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class GetLiveInfoResp extends BaseResponse {
    /**
     * Not reset per call. A failed check or an absent demoCamera returns whatever an earlier call
     * stored, or null the first time.
     */
    private LiveInfo liveInfo = null;

    @Override
    public Object parseResponse(String response) throws VideoGoNetSDKException,
            JSONException {

        if (checkResponse(response)) {
            JSONObject jo = new JSONObject(response);
            JSONObject jobj = jo.optJSONObject("demoCamera");
            if (jobj != null) {
                liveInfo = new LiveInfo();
                ReflectionUtils.populateFromJson(jobj, liveInfo);
            }
        }

        return liveInfo;
    }
}
