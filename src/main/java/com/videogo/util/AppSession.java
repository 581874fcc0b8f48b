package com.videogo.util;

import com.baidu.location.BDLocation;
import com.oblatix.sports.app.DomorApplication;
import com.videogo.restful.VideoGoNetSDK;

/**
 * The logged-in account as the push code sees it: names, session, device id, location and the
 * push switches. It reads the account store (AdLayoutConfig) and the SDK's session; only the GCM
 * switch is kept here, for this run.
 */
public class AppSession {

    private static final AppSession instance = new AccountSettings();

    private volatile boolean gcmEnabled = false;

    AppSession() {
    }

    public static AppSession getInstance() {
        return instance;
    }

    protected AdLayoutConfig config() {
        return AdLayoutConfig.getInstance();
    }

    public boolean isGcmEnabled() {
        return gcmEnabled;
    }

    public void setGcmEnabled(boolean enabled) {
        this.gcmEnabled = enabled;
    }

    /** The login name the user typed. */
    public String getUserName() {
        return config().getUserName();
    }

    /** The account the server knows the user by (its login name), else the typed name. */
    public String getAccount() {
        String loginName = config().getLoginName();
        return loginName == null || loginName.length() == 0 ? config().getUserName() : loginName;
    }

    /** Has the SDK read its session again from the app's store (getSessionId refreshes it). */
    public void updateSession() {
        VideoGoNetSDK.getInstance().getSessionId();
    }

    public boolean isLoggedIn() {
        String userName = config().getUserName();
        String session = VideoGoNetSDK.getInstance().getSessionId();
        return userName != null && userName.length() > 0 && session != null && session.length() > 0;
    }

    public String getDeviceId() {
        return config().getClientId();
    }

    public String getClientId() {
        return config().getClientId();
    }

    public BDLocation getLocation() {
        DomorApplication app = DomorApplication.getInstance();
        return app == null ? null : app.location;
    }

    public boolean isPushEnabled() {
        return config().isPushEnabled();
    }

    public boolean isMessageEnabled() {
        return config().isPushEnabled();
    }

    public boolean isNotificationEnabled() {
        return config().isPushEnabled();
    }
}
