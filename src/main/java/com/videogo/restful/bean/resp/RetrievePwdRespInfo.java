/*
 * Holds one reset token from a password retrieval reply, stored as given.
 */
package com.videogo.restful.bean.resp;

/**
 * 找回密码响应信息
 */
public class RetrievePwdRespInfo {
    private String resetToken;

    public String getResetToken() {
        return resetToken;
    }

    public void setResetToken(String resetToken) {
        this.resetToken = resetToken;
    }
}
