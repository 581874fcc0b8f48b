/*
 * Builds password-change parameters by appending the old and new password from a ModifyPwdInfo
 * after the common parameters.
 */
package com.videogo.restful.model.accountmgr;

import com.videogo.restful.bean.BaseInfo;
import com.videogo.restful.bean.req.ModifyPwdInfo;
import com.videogo.restful.model.BaseRequest;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ModifyPwdReq extends BaseRequest {
    ModifyPwdInfo modifyPwdInfo;

    public List<NameValuePair> buildModifyPwdParams(BaseInfo baseInfo) {

        // The common parameters are added before the type check, so they are in place even when
        // the method then returns null.
        addCommonParams(baseInfo);
        if (baseInfo instanceof ModifyPwdInfo) {
            modifyPwdInfo = (ModifyPwdInfo) baseInfo;
            params.add(new BasicNameValuePair("oldPassword", modifyPwdInfo.getOldPassword()));
            params.add(new BasicNameValuePair("newPassword", modifyPwdInfo.getNewPassword()));
        } else {
            return null;
        }
        return params;
    }
}
