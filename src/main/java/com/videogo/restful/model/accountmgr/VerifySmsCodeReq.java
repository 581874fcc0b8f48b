/*
 * Builds SMS-code check parameters by appending account and smsCode from a CheckSmsCode after the
 * common parameters. It returns null for any other BaseInfo type.
 */
package com.videogo.restful.model.accountmgr;

import com.videogo.restful.bean.BaseInfo;
import com.videogo.restful.bean.req.CheckSmsCode;
import com.videogo.restful.model.BaseRequest;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class VerifySmsCodeReq extends BaseRequest {
    private CheckSmsCode checkSmsCode;

    public List<NameValuePair> buildVerifySmsCodeParams(BaseInfo baseInfo) {
        // Runs before the type check, so the common parameters land in params even when null is
        // returned.
        addCommonParams(baseInfo);
        if (baseInfo instanceof CheckSmsCode) {
            checkSmsCode = (CheckSmsCode) baseInfo;
            params.add(new BasicNameValuePair("account", checkSmsCode.getAccount()));
            params.add(new BasicNameValuePair("smsCode", checkSmsCode.getSmsCode()));
        } else {
            return null;
        }
        return params;
    }
}
