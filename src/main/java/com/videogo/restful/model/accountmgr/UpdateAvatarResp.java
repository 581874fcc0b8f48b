/*
 * Extracts the picUrl string from an avatar-upload response once checkResponse accepts it. A
 * failed check returns null.
 */
package com.videogo.restful.model.accountmgr;

import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAvatarResp extends BaseResponse {

    @Override
    public Object parseResponse(String responseStr) throws VideoGoNetSDKException, JSONException {
        if (checkResponse(responseStr)) {
            JSONObject object = new JSONObject(responseStr);
            // optString returns "" when picUrl is missing, so a success without a URL gives an
            // empty string, not null.
            return object.optString("picUrl");
        }
        return null;
    }
}
