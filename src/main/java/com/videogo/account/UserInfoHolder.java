package com.videogo.account;

/**
 * The other version's name for the profile holder (com.videogo.user.UserInfoHolder); both
 * getInstance() calls give the same holder.
 */
public class UserInfoHolder extends com.videogo.user.UserInfoHolder {

    public UserInfoHolder() {
    }

    public static UserInfoHolder getInstance() {
        return (UserInfoHolder) com.videogo.user.UserInfoHolder.getInstance();
    }
}
