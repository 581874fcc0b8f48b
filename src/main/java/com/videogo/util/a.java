package com.videogo.util;

import android.content.Context;

/**
 * The other version's name for AdLayoutConfig, the local account and settings store; its callers
 * use these short names. AdLayoutConfig.getInstance() and d() return the same object.
 */
public class a extends AdLayoutConfig {

    a() {
    }

    public static void a(Context context) {
        init(context);
    }

    public static a d() {
        return (a) getInstance();
    }

    /** nick name */
    public String a() {
        return getNickName();
    }

    public void a(String nickName) {
        setNickName(nickName);
    }

    public void a(boolean enabled, boolean save) {
        setPushEnabled(enabled, save);
    }

    public void a(int screenWidth, int screenHeight) {
        setScreenSize(screenWidth, screenHeight);
    }

    public void a(int statusBarHeight) {
        setStatusBarHeight(statusBarHeight);
    }

    public void a(long adShowTime) {
        setAdShowTime(adShowTime);
    }

    /** app id of the last third-party login */
    public String b() {
        return getAppId();
    }

    public void b(String appId) {
        setAppId(appId);
    }

    /** false: the third-party login is gone (its account was removed), so its session key is dropped. */
    public void b(boolean oauthLogin) {
        if (!oauthLogin) {
            setSessionKey("");
        }
    }

    public void b(int adWidth, int adHeight) {
        setAdImageSize(adWidth, adHeight);
    }

    public boolean g() {
        return hasCredentials();
    }

    public void i(String password) {
        setPassword(password);
    }

    /** the cloud API's address, which image paths are relative to */
    public String j() {
        return getServerUrl();
    }

    public String k() {
        return getUserName();
    }

    public String l() {
        return getSessionKey();
    }

    public String m() {
        return getUserId();
    }

    public String n() {
        return getPassword();
    }

    public boolean o() {
        return isRememberPassword();
    }

    public boolean q() {
        return isPushEnabled();
    }

    public boolean s() {
        return isRegisterDisabled();
    }

    /** whether the volume hint is still to be shown */
    public boolean v() {
        return takeFirstTime("volume_hint");
    }

    /** whether the time-lapse tip is still to be shown */
    public boolean w() {
        return takeFirstTime("timelapse_tip");
    }
}
