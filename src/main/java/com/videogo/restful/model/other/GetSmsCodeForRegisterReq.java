/*
 * Builds the parameters for a registration SMS code: common parameters, then phone number,
 * identyCode and image code from a GetSmsRegister, added in that order.
 */
package com.videogo.restful.model.other;

import com.videogo.restful.bean.BaseInfo;
import com.videogo.restful.bean.req.GetSmsRegister;
import com.videogo.restful.model.BaseRequest;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 获取注册短信认证码Req
 * 
 */
public class GetSmsCodeForRegisterReq extends BaseRequest {

    /**
     * Keeps the last GetSmsRegister cast from info.
     */
    private GetSmsRegister smsRegister;

    /**
     * 获取注册短信认证码
     * 
     * @param info GetSmsRegister
     * @return params
     */
    public List<NameValuePair> buildGetSmsCodeForRegisterParams(BaseInfo info) {
        addCommonParams(info);

        // Any other type or null skips all three pairs and returns null; the common step has
        // already run by then.
        if (info instanceof GetSmsRegister) {
            smsRegister = (GetSmsRegister) info;
            // Values are added as the getters return them, so a null getter result becomes a pair
            // with a null value instead of being left out.
            params.add(new BasicNameValuePair("phoneNumber", smsRegister.getPhoneNumber()));
            params.add(new BasicNameValuePair("identyCode", smsRegister.getIdentyCode()));
            params.add(new BasicNameValuePair("imageCode", smsRegister.getImageCode()));
            return params;
        }
        return null;
    }

}
