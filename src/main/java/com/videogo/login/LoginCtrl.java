package com.videogo.login;

import com.videogo.restful.VideoGoNetSDK;
import com.videogo.restful.bean.req.LoginInfo;

/**
 * Logs in with a saved account, for callers outside the login screen (the push service, the
 * saved-account login of Util). The request is LoginManager's, or for a login type the SDK's
 * loginWithSportsFlag.
 */
public class LoginCtrl {

    private static LoginCtrl instance;

    protected LoginCtrl() {
    }

    public static synchronized LoginCtrl getInstance() {
        if (instance == null) {
            instance = new LoginCtrl();
        }
        return instance;
    }

    /**
     * @param verifyCode  the code a former login was asked to confirm, or null
     * @param resultFlags gets whether the account is verified, or null
     * @return the user id, or null
     */
    public String login(String account, String password, String clientInfo, String verifyCode, boolean[] resultFlags) {
        return LoginManager.getInstance().loginWithCaptcha(account, password, clientInfo, verifyCode, resultFlags);
    }

    /** Logs in; true when the server accepted the account. */
    public boolean login(String userName, String password, String clientInfo) {
        return login(userName, password, clientInfo, null, null) != null;
    }

    /** Logs in as the given login type: 1 is the sports account login, others the plain one. */
    public boolean login(String userName, String password, String clientInfo, int type) {
        LoginInfo info = new LoginInfo();
        info.setAccount(userName);
        info.setPassword(password);
        info.setClientInfo(clientInfo);
        return VideoGoNetSDK.getInstance().loginWithSportsFlag(info, type == 1, null) != null;
    }
}
