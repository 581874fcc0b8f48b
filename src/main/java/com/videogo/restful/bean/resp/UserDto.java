/*
 * Collects user profile values that are set one at a time through setters; only the user id can be
 * read back. Every String field starts as the empty string and the three ints start at 0. A field
 * that is never set therefore holds "" or 0 rather than null.
 */
package com.videogo.restful.bean.resp;

public class UserDto {

    /**
     * Starts at 0 like job and emotionalStatus, and this class has no getter for it.
     */
    private int sex;

    private String userId = "";

    private String avatar = "";

    private String username = "";

    private String nickname = "";

    private String profile = "";

    private String status = "";

    private String sign = "";

    private String location = "";

    private String interest = "";

    private String backgroundImage = "";

    private String city = "";

    private String region = "";

    private int job = 0;

    private int emotionalStatus = 0;

    public UserDto() {

    }

    public String getUserId() {
        return userId;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    /**
     * Stores the argument as given. Passing null replaces the "" default, and getUserId then
     * returns null.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setJob(int job) {
        this.job = job;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setEmotionalStatus(int emotionalStatus) {
        this.emotionalStatus = emotionalStatus;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setInterest(String interest) {
        this.interest = interest;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setRegion(String region) {
        this.region = region;
    }
}
