package com.videogo.a;

import com.videogo.account.UserInfoHolder;
import com.videogo.restful.bean.resp.UserInformation;
import com.videogo.restful.exception.VideoGoNetSDKException;

/**
 * The account manager under its short name: the same holder as UserInfoHolder, with the calls
 * of the profile and password screens.
 */
public class a extends UserInfoHolder {

    public a() {
    }

    public static a a() {
        return (a) UserInfoHolder.getInstance();
    }

    /** Uploads a Base64 avatar under the file name; the new address. */
    public String a(String base64, String fileName) throws VideoGoNetSDKException {
        return uploadUserIcon(base64, fileName);
    }

    /** Fetches the profile from the server again. */
    public UserInformation b() throws VideoGoNetSDKException {
        return refreshUserInfo();
    }

    /** The held profile, without a request. */
    public UserInformation c() {
        return getCurrentUserInfo();
    }

    /** Holds the profile the user just saved. */
    public void a(UserInformation info) {
        setUserInfo(info);
    }

    public boolean a(String oldPassword, String newPassword, String confirmPassword) throws VideoGoNetSDKException {
        return modifyPassword(oldPassword, newPassword, confirmPassword);
    }
}
