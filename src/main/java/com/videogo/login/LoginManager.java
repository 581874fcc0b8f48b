/*
 * Wraps account login through the net SDK singleton by filling a LoginInfo with the account,
 * password, client info, extra info and device code and name. The device code and name are read
 * from AdLayoutConfig once, when the singleton is built. Public entry points fill in defaults and
 * pass into three builders: loginWithCaptchaRaw with no timeout, loginWithCaptchaTimeout with a
 * timeout, and loginWithSavedSession, which takes the stored verify code and calls relogin.
 * Wrappers whose names end in Captcha, CaptchaAndHardware, CaptchaAndTimeout or AndReset clear the
 * config's need-login flag when the result is not null. getCheckCodeImage fetches a captcha
 * picture as a Drawable.
 */
package com.videogo.login;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.oblatix.sports.common.Logger;
import com.videogo.restful.RestClient;
import com.videogo.restful.VideoGoNetSDK;
import com.videogo.restful.bean.req.GetImageCode;
import com.videogo.restful.bean.req.LoginInfo;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.other.GetImageCodeReq;
import com.videogo.restful.model.other.GetImageCodeResp;
import com.videogo.util.AdLayoutConfig;

import java.io.IOException;
import java.io.InputStream;

public class LoginManager {
   private static final String TAG;
    private static LoginManager mInstance;
    private VideoGoNetSDK mVideoGoNetSDK = null;
    /**
     * Code and name are reused by every entry point that does not take them as arguments.
     */
    private String mHardwareCode = null;
    private String mHardwareName = null;

    private LoginManager() {
        this.mVideoGoNetSDK = VideoGoNetSDK.getInstance();
        this.mHardwareCode = AdLayoutConfig.getInstance().getHardwareCode();
        Logger.info(TAG, "mHardwareCode =" + this.mHardwareCode);

        this.mHardwareName = AdLayoutConfig.getInstance().getHardwareName();
        Logger.info(TAG, "mHardwareName =" + this.mHardwareName);
    }

    /**
     * The first call builds the instance, which reads the device code and name from config at that
     * moment.
     */
    public static LoginManager getInstance() {
        if (mInstance == null) {
            mInstance = new LoginManager();
        }
        return mInstance;
    }

    /**
     * Sends indexCode to the check-code servlet and decodes the returned stream into a Drawable.
     * It returns null on an SDK error and closes the stream in every case.
     */
    public Drawable getCheckCodeImage(String clientId, String indexCode) {
        GetImageCode getImageCode = new GetImageCode();
        getImageCode.setIndexCode(indexCode);
        InputStream inputStream = null;
        try {
            inputStream = ((InputStream) RestClient.getInstance().sendRequest(new GetImageCodeReq().buildGetImageCodeParams(getImageCode), "/checkcodeServlet", new GetImageCodeResp()));
            // "image.png" is only the source name passed to Drawable.createFromStream.
            return Drawable.createFromStream(inputStream, "image.png");
        } catch (VideoGoNetSDKException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public String login(String account, String password, String clientInfo) {
        // No captcha and no flags; passes through loginWithCaptcha, so extra info is empty and the
        // need-login flag is cleared on success.
        return loginWithCaptcha(account, password, clientInfo, null, null);
    }

    public String loginWithTimeout(String account, String password, String clientInfo, int timeout) throws VideoGoNetSDKException {
        // The same path with a timeout, where SDK exceptions reach the caller.
        return loginWithCaptchaAndTimeout(account, password, clientInfo, null, null, timeout);
    }

    public String loginWithHardwareInfo(String account, String password, String clientInfo, String extraInfo) {
        // Uses the stored device code and name but leaves the need-login flag alone.
        return loginRaw(account, password, clientInfo, extraInfo, this.mHardwareCode, this.mHardwareName);
    }

    public String loginRaw(String account, String password, String clientInfo, String extraInfo, String hardwareCode, String hardwareName) {
        // The caller supplies the device info, with no captcha and no flag reset.
        return loginWithCaptchaRaw(account, password, clientInfo, extraInfo, hardwareCode, hardwareName, null, null);
    }

    /**
     * When a verify code is given, it is sent along with the account and password repeated as
     * verify account and verify password, and the three-argument login fills resultFlags. Without
     * a code, resultFlags is not passed on.
     */
    public String loginWithCaptchaRaw(String account, String password, String clientInfo, String extraInfo, String hardwareCode, String hardwareName, String verifyCode, boolean[] resultFlags) {
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.setAccount(account);
        if (TextUtils.isEmpty(verifyCode)) {
            loginInfo.setPassword(password);
        } else {
            loginInfo.setPassword(password);
            loginInfo.setVerifyCode(verifyCode);
            loginInfo.setVerifyAccount(account);
            loginInfo.setVerifyPassword(password);
        }
        loginInfo.setHardwareCode(hardwareCode);
        loginInfo.setExtraInfo(extraInfo);
        loginInfo.setHardwareName(hardwareName);
        loginInfo.setClientInfo(clientInfo);
        if (!TextUtils.isEmpty(verifyCode)) {
            return this.mVideoGoNetSDK.login(loginInfo, true, resultFlags);
        }
        return this.mVideoGoNetSDK.login(loginInfo);
    }

    /**
     * Builds the same LoginInfo as loginWithCaptchaRaw but passes the timeout to the SDK, and is
     * declared to throw its exception.
     */
    public String loginWithCaptchaTimeout(String account, String password, String clientInfo, String extraInfo, String hardwareCode, String hardwareName, String verifyCode, boolean[] resultFlags, int timeout) throws VideoGoNetSDKException {
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.setAccount(account);
        if (TextUtils.isEmpty(verifyCode)) {
            loginInfo.setPassword(password);
        } else {
            loginInfo.setPassword(password);
            loginInfo.setVerifyCode(verifyCode);
            loginInfo.setVerifyAccount(account);
            loginInfo.setVerifyPassword(password);
        }
        loginInfo.setHardwareCode(hardwareCode);
        loginInfo.setExtraInfo(extraInfo);
        loginInfo.setHardwareName(hardwareName);
        loginInfo.setClientInfo(clientInfo);
        if (!TextUtils.isEmpty(verifyCode)) {
            return this.mVideoGoNetSDK.login(loginInfo, true, resultFlags, timeout);
        }
        return this.mVideoGoNetSDK.login(loginInfo, timeout);
    }

    public String loginWithCaptchaAndHardware(String account, String password, String clientInfo, String extraInfo, String verifyCode, boolean[] resultFlags) {
        // Like loginWithCaptcha, but the caller chooses the extra info.
        String result = loginWithCaptchaRaw(account, password, clientInfo, extraInfo, this.mHardwareCode, this.mHardwareName, verifyCode, resultFlags);
        if (result != null) {
            AdLayoutConfig.getInstance().setNeedLogin(false);
        }
        return result;
    }

    public String loginWithCaptcha(String account, String password, String clientInfo, String verifyCode, boolean[] resultFlags) {
        String result = loginWithCaptchaRaw(account, password, clientInfo, "", this.mHardwareCode, this.mHardwareName, verifyCode, resultFlags);
        if (result != null) {
            AdLayoutConfig.getInstance().setNeedLogin(false);
        }
        return result;
    }

    public String loginWithCaptchaAndTimeout(String account, String password, String clientInfo, String verifyCode, boolean[] resultFlags, int timeout) throws VideoGoNetSDKException {
        String result = loginWithCaptchaTimeout(account, password, clientInfo, "", this.mHardwareCode, this.mHardwareName, verifyCode, resultFlags, timeout);
        if (result != null) {
            AdLayoutConfig.getInstance().setNeedLogin(false);
        }
        return result;
    }

    public String loginWithSavedSessionAndReset(String account, String password, String clientInfo) {
        String result = loginWithSavedSession(account, password, clientInfo, "", this.mHardwareCode, this.mHardwareName);
        if (result != null) {
            AdLayoutConfig.getInstance().setNeedLogin(false);
        }
        return result;
    }

    /**
     * The verify code comes from AdLayoutConfig, not from the caller, and the request goes through
     * relogin rather than login.
     */
    public String loginWithSavedSession(String account, String password, String clientInfo, String extraInfo, String hardwareCode, String hardwareName) {
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.setAccount(account);
        String verifyCode = AdLayoutConfig.getInstance().getVerifyCode();
        if (TextUtils.isEmpty(verifyCode)) {
            loginInfo.setPassword(password);
        } else {
            loginInfo.setPassword(password);
            loginInfo.setVerifyCode(verifyCode);
            loginInfo.setVerifyAccount(account);
            loginInfo.setVerifyPassword(password);
        }
        loginInfo.setHardwareCode(hardwareCode);
        loginInfo.setExtraInfo(extraInfo);
        loginInfo.setHardwareName(hardwareName);
        loginInfo.setClientInfo(clientInfo);
        return this.mVideoGoNetSDK.relogin(loginInfo);
    }

    static {
        // TAG is a blank final field, so it gets its one assignment here.
        TAG = Logger.tagFor(LoginManager.class);
        mInstance = null;
    }
}
