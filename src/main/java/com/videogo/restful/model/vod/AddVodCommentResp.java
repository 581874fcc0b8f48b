/*
 * Parses the reply to posting a comment into a GetVodCommentList.VodCommentInfo, filled by
 * reflection from the userComment object.
 */
package com.videogo.restful.model.vod;

import com.videogo.restful.ReflectionUtils;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class AddVodCommentResp extends BaseResponse {

    @Override
    public Object parseResponse(String response) throws VideoGoNetSDKException,
            JSONException {
        // Stays null, and is returned as null, when the check fails or when the reply has no
        // userComment object.
        GetVodCommentList.VodCommentInfo info = null;
        if(checkResponse(response) && checkResponse(response)){
            JSONObject jo = new JSONObject(response);
            JSONObject jobj = jo.optJSONObject("userComment");
            if(null != jobj){
                info = new GetVodCommentList.VodCommentInfo();
                ReflectionUtils.populateFromJson(jobj, info);
            }
        }
        return info;
    }
}
