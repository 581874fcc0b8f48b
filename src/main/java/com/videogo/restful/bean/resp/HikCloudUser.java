/*
 * Holds a cloud platform account's profile in private fields, each filled through its own setter.
 * The setters store values as given with no validation, so a null phone or email is kept as null.
 */
package com.videogo.restful.bean.resp;

/**
 * 云平台账号信息
 */
public class HikCloudUser {
    private String userId;
    private String nickName;
    private String phone;
    private String email;
    /**
     * userType and status are plain ints with no meaning assigned here.
     */
    private int userType;
    private String avatar;
    private int status;
    /**
     * The three time values are longs; this class does not fix their unit or epoch.
     */
    private long lastLoginTime;
    private long updateTime;
    private long createTime;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
