package com.videogo.b;

import com.videogo.login.LoginCtrl;
import com.videogo.restful.VideoGoNetSDK;
import com.videogo.restful.bean.req.LoginInfo;

/**
 * The login controller under its short name: LoginCtrl.getInstance() and a() are one object.
 */
public class a extends LoginCtrl {

    public a() {
    }

    public static a a() {
        return (a) LoginCtrl.getInstance();
    }

    /** Logs in; true when the server accepted the account. */
    public boolean a(String userName, String password, String clientInfo) {
        return login(userName, password, clientInfo, null, null) != null;
    }

    /** Logs in as the given login type: 1 is the sports account login, others the plain one. */
    public boolean a(String userName, String password, String clientInfo, int type) {
        LoginInfo info = new LoginInfo();
        info.setAccount(userName);
        info.setPassword(password);
        info.setClientInfo(clientInfo);
        return VideoGoNetSDK.getInstance().loginWithSportsFlag(info, type == 1, null) != null;
    }
}
