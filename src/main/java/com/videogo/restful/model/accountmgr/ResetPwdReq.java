/*
 * Builds password-reset parameters: the common parameters, then account, SMS code and new
 * password. These three come from a ResetPwdInfo, which must be the runtime type of baseInfo.
 */
package com.videogo.restful.model.accountmgr;

import com.videogo.restful.bean.BaseInfo;
import com.videogo.restful.bean.req.ResetPwdInfo;
import com.videogo.restful.model.BaseRequest;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ResetPwdReq extends BaseRequest {
    ResetPwdInfo resetPwdInfo;

    public List<NameValuePair> buildResetPwdParams(BaseInfo baseInfo) {
        // Added before the type check, so the common entries are already in params when null is
        // returned.
        addCommonParams(baseInfo);
        if (baseInfo instanceof ResetPwdInfo) {
            resetPwdInfo = (ResetPwdInfo) baseInfo;
            params.add(new BasicNameValuePair("account", resetPwdInfo.getAccount()));
            params.add(new BasicNameValuePair("smsCode", resetPwdInfo.getSmsCode()));
            params.add(new BasicNameValuePair("newPassword", resetPwdInfo.getNewPassword()));
        } else {
            // Any other BaseInfo, or null, yields null.
            return null;
        }
        return params;
    }
}
