/*
 * Uses the checkResponse inherited from PushResponse and returns null whatever the outcome. That
 * call is the only source of the declared exceptions.
 */
package com.videogo.restful.model.push;

import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.PushResponse;

import org.json.JSONException;

/**
 * 配置推送规则Resp
 * 
 */
public class ConfigPushRuleResp extends PushResponse {

    /**
     * 配置推送规则
     * 
     * @param result server return
     * @return Object
     */
    @Override
    public Object parseResponse(String result) throws VideoGoNetSDKException, JSONException {
        if (checkResponse(result)) {
            return null;
        }
        return null;
    }
}
