package com.videogo.restful.bean.req;

import com.videogo.restful.bean.BaseInfo;

/**
 * The old and new passwords (MD5) of a password change (ModifyPwdReq).
 */
public class ModifyPwdInfo extends BaseInfo {
    private String oldPassword;
    private String newPassword;

    public String getOldPassword() {
        return oldPassword;
    }

    public void setOldPassword(String value) {
        this.oldPassword = value;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String value) {
        this.newPassword = value;
    }

}
