/*
 * Extracts the "rule" string from a push-rule reply, using the checkResponse of PushResponse, and
 * returns null when that check rejects the reply.
 */
package com.videogo.restful.model.push;

import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.PushResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取特定账号下的某些设备推送规则Resp定义项
 * 
 */
public class GetPushRuleResp extends PushResponse {

    /**
     * 获取特定账号下的某些设备推送规则
     * 
     * @param result server return
     * @return Object
     */
    @Override
    public Object parseResponse(String result) throws VideoGoNetSDKException, JSONException {
        if (checkResponse(result)) {
            JSONObject object = new JSONObject(result);
            // optString yields "" when "rule" is absent, so an accepted reply without a rule
            // returns an empty string rather than null.
            return object.optString("rule");
        }
        return null;
    }
}
