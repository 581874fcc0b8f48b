/*
 * Builds the parameters for a reset-password SMS code: common parameters, then account, identyCode
 * and image code from a GetSmsResetPwd, in that order.
 */
package com.videogo.restful.model.other;

import com.videogo.restful.bean.BaseInfo;
import com.videogo.restful.bean.req.GetSmsResetPwd;
import com.videogo.restful.model.BaseRequest;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 重置密码短信验证码Req
 * 
 */
public class GetSmsCodeForResetPwdReq extends BaseRequest {

    /**
     * Keeps the last GetSmsResetPwd cast from info.
     */
    private GetSmsResetPwd smsResetPwd;

    /**
     * 获取重置密码短信认证码
     * 
     * @param info GetSmsResetPwd
     * @return params
     */
    public List<NameValuePair> buildGetSmsCodeForResetPwdParams(BaseInfo info) {
        addCommonParams(info);

        // Null or a different info type returns null without adding the three pairs, although
        // common parameters were already added.
        if (info instanceof GetSmsResetPwd) {
            smsResetPwd = (GetSmsResetPwd) info;
            params.add(new BasicNameValuePair("account", smsResetPwd.getAccount()));
            params.add(new BasicNameValuePair("identyCode", smsResetPwd.getIdentyCode()));
            params.add(new BasicNameValuePair("imageCode", smsResetPwd.getImageCode()));
            return params;
        }
        return null;
    }

}
