package com.videogo.login;

/**
 * Logs in with a saved account, for callers outside the login screen (the push service, the
 * saved-account login of Util). The request itself is LoginManager's.
 */
public class LoginCtrl {

    private static LoginCtrl instance;

    protected LoginCtrl() {
    }

    public static synchronized LoginCtrl getInstance() {
        if (instance == null) {
            instance = new com.videogo.b.a();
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
}
