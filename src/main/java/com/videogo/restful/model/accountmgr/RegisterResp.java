/*
 * Reads a registration response into a RegisterRespInfo. After checkResponse accepts the text, the
 * top-level userName and sessionId strings become the account and the code. A failed check returns
 * null.
 */
package com.videogo.restful.model.accountmgr;

import com.videogo.restful.bean.resp.RegisterRespInfo;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册接口返回结果解析
 */
public class RegisterResp extends BaseResponse {
    @Override
    public Object parseResponse(String responseStr) throws VideoGoNetSDKException, JSONException {
        if (checkResponse(responseStr)) {
            JSONObject object = new JSONObject(responseStr);
            RegisterRespInfo registerRespInfo = new RegisterRespInfo();
            // optString leaves either field as "" when its key is missing, instead of throwing.
            registerRespInfo.setRegisterAccount(object.optString("userName"));
            registerRespInfo.setRegisterCode(object.optString("sessionId"));
            return registerRespInfo;
        }
        return null;
    }
}
