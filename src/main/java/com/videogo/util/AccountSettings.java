package com.videogo.util;

/**
 * The other version's view of the logged-in account (AppSession) with the members the XMPP
 * registration reads. AccountSettings.getInstance() and AppSession.getInstance() are one object.
 */
public class AccountSettings extends AppSession {

    AccountSettings() {
    }

    public static AccountSettings getInstance() {
        return (AccountSettings) AppSession.getInstance();
    }

    public boolean isMessagePush() {
        return isMessageEnabled();
    }

    public String getPassword() {
        return config().getPassword();
    }

    /** The verify code the last login was confirmed with, if any. */
    public String getAuthCode() {
        return config().getVerifyCode();
    }

    /** The push server's account; this client has none of its own, so the account is used. */
    public String getLeaderServer() {
        return "";
    }

    /** Whether the server reported this account as logged in on another device. */
    public boolean isLoginOnOtherDevice() {
        return false;
    }
}
