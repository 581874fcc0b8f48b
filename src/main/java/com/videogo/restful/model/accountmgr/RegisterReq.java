/*
 * Builds registration parameters: first the common parameters, then seventeen pairs taken from a
 * RegistInfo. It returns null when another BaseInfo type is passed. Each key is paired with the
 * getter called on its own line, so changing either one changes what the server receives under
 * that key name.
 */
package com.videogo.restful.model.accountmgr;

import com.videogo.restful.bean.BaseInfo;
import com.videogo.restful.bean.req.RegistInfo;
import com.videogo.restful.model.BaseRequest;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 注册接口请求参数
 */
public class RegisterReq extends BaseRequest {

    /**
     * Keeps the RegistInfo from the latest build whose input matched the type.
     */
    private RegistInfo registInfo;

    public List<NameValuePair> buildRegisterParams(BaseInfo baseInfo) {
        // Runs before the type check, so the common parameters are added even when null is
        // returned.
        addCommonParams(baseInfo);
        if (baseInfo instanceof RegistInfo) {
            registInfo = (RegistInfo) baseInfo;
            params.add(new BasicNameValuePair("userName", registInfo.getUserName()));
            params.add(new BasicNameValuePair("password", registInfo.getPassword()));
            // Concatenating with "" turns the value into its text form, so a value of 2 is sent as
            // "2". Gender on the enableFeatureCode pair is converted the same way.
            params.add(new BasicNameValuePair("userType", registInfo.getUserType() + ""));
            params.add(new BasicNameValuePair("email", registInfo.getNickName()));
            params.add(new BasicNameValuePair("contact", registInfo.getEmail()));
            params.add(new BasicNameValuePair("domicile", registInfo.getCountryCode()));
            params.add(new BasicNameValuePair("phoneNumber", registInfo.getVerifyCode()));
            params.add(new BasicNameValuePair("smsCode", registInfo.getClientType2()));
            params.add(new BasicNameValuePair("companyAddress", registInfo.getAppVersion()));
            params.add(new BasicNameValuePair("fixedPhone", registInfo.getDeviceModel()));
            params.add(new BasicNameValuePair("enableFeatureCode", registInfo.getGender() + ""));
            params.add(new BasicNameValuePair("featureCode", registInfo.getCity()));
            params.add(new BasicNameValuePair("cuName", registInfo.getProvince()));
            params.add(new BasicNameValuePair("oAuth", registInfo.getBirthday()));
            params.add(new BasicNameValuePair("oAuthId", registInfo.getAvatarUrl()));
            params.add(new BasicNameValuePair("oAuthAccToken", registInfo.getSignature()));
            params.add(new BasicNameValuePair("referrals", registInfo.getMobile()));
        } else {
            return null;
        }
        return params;
    }
}
