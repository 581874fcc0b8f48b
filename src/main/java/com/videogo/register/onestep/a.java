package com.videogo.register.onestep;

import com.videogo.restful.bean.resp.RetrievePwdRespInfo;

/**
 * OneStepRegisterHttpCtrl under its short name; a() and getInstance() are one object.
 */
public class a extends OneStepRegisterHttpCtrl {

    a() {
    }

    public static a a() {
        return (a) getInstance();
    }

    /** Checks the SMS code sent to the phone. */
    public boolean a(String phoneNumber, String verifyCode) {
        return verifyCode(phoneNumber, verifyCode);
    }

    /** Asks for the SMS code that resets the phone's account password. */
    public RetrievePwdRespInfo b(String phoneNumber) {
        return retrievePassword(phoneNumber);
    }
}
