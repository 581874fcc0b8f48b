/*
 * Parses the reply to a reset-password SMS request into a RetrievePwdRespInfo. When checkResponse
 * rejects the reply, null is returned.
 */
package com.videogo.restful.model.other;

import com.videogo.restful.bean.resp.RetrievePwdRespInfo;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置密码短信验证码Resp
 * 
 */
public class GetSmsCodeForResetPwdResp extends BaseResponse {

    /**
     * 获取重置密码短信认证码
     * 
     * @param result server return
     * @return Object
     */
    @Override
    public Object parseResponse(String result) throws VideoGoNetSDKException, JSONException {
        if (checkResponse(result)) {
            RetrievePwdRespInfo info = new RetrievePwdRespInfo();
            JSONObject object = new JSONObject(result);
            // isNull is true for both a missing key and a JSON null. In either case the reset
            // token stays unset and an otherwise empty info object is still returned.
            if (!object.isNull("phoneNumber")) {
                info.setResetToken(object.optString("phoneNumber"));
            }
            return info;
        }
        return null;
    }
}
