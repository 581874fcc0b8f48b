/*
 * Builds the form parameters for a login call. Nine pairs taken from a LoginInfo are appended
 * after the common parameters, and the method returns null for any other BaseInfo type.
 */
package com.videogo.restful.model.accountmgr;

import com.videogo.restful.bean.BaseInfo;
import com.videogo.restful.bean.req.LoginInfo;
import com.videogo.restful.model.BaseRequest;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginReq extends BaseRequest {

    /**
     * Keeps the LoginInfo passed to the most recent build whose input matched the type.
     */
    LoginInfo loginInfo;

    public List<NameValuePair> buildLoginParams(BaseInfo baseInfo) {
        // Runs before the type check, so the common parameters are added even when the method goes
        // on to return null.
        addCommonParams(baseInfo);
        if (baseInfo instanceof LoginInfo) {
            loginInfo = (LoginInfo) baseInfo;
            params.add(new BasicNameValuePair("account", loginInfo.getAccount()));
            params.add(new BasicNameValuePair("password", loginInfo.getPassword()));
            params.add(new BasicNameValuePair("imageCode", loginInfo.getAppId()));
            params.add(new BasicNameValuePair("featureCode", loginInfo.getDeviceId()));
            params.add(new BasicNameValuePair("smCode", loginInfo.getClientIp()));
            params.add(new BasicNameValuePair("cuName", loginInfo.getPushToken()));
            params.add(new BasicNameValuePair("oAuth", loginInfo.getSessionKey()));
            params.add(new BasicNameValuePair("oAuthId", loginInfo.getCaptchaCode()));
            params.add(new BasicNameValuePair("oAuthAccToken", loginInfo.getCaptchaId()));
        } else {
            return null;
        }
        return params;
    }

}
