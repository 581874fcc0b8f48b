/*
 * Runs one login request off the main thread and turns its outcome into LoginInterface calls.
 * onPreExecute shows a loader when the context is an Activity, and doInBackgroundWork calls
 * LoginManager. The base task then calls onResult with the returned string or onErrorCode with a
 * numeric code. Both ends dismiss the loader and clear the verify code stored in AdLayoutConfig.
 * Success also posts a LoginStateChangedEvent on the default EventBus.
 */
package com.oblatix.sports.app.login;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.oblatix.sports.app.ContextAsyncTask;
import com.oblatix.sports.app.RootActivity;
import com.oblatix.sports.widget.LoaderProgressDialog;
import com.videogo.login.LoginManager;
import com.videogo.restful.bean.req.LoginInfo;
import com.videogo.util.AdLayoutConfig;

import de.greenrobot.event.EventBus;

/**
 * 登录任务
 */
public class LoginTask extends ContextAsyncTask<Void, Void, String> {
	private LoginInterface loginCallback; 
	private LoginInfo loginInfo;
	/**
	 * Written by the background login and read in onResult; it stays false on the path without a
	 * session key.
	 */
	private boolean needHardwareVerify = false;
	
	/**
	 * The callback is required and checked here. loginInfo is not checked, but doInBackgroundWork
	 * reads it.
	 */
	public LoginTask(Context context,LoginInterface loginCallback,LoginInfo loginInfo) {
		super(context);
		this.loginCallback = loginCallback;
		if (this.loginCallback == null) {
			throw new NullPointerException("LoginInterface couldn't be null");
		}
		this.loginInfo = loginInfo;
	}
	
	/**
	 * When the callback reports the error as already handled, none of the callbacks below run;
	 * codes not listed, e.g. 12345, reach onLoginFailed.
	 */
	private void handleErrorCode(int errorCode) {
		if (loginCallback.isErrorHandled()) {
			return;
		}
		switch (errorCode) {
		case 101013:
			loginCallback.onUserNameError();
    		break;
    	case 101014:
    		loginCallback.onPasswordError();
    		break;
    	case 101016:
    		loginCallback.onUserFrozen();
    		break;
    	case 109101:
    		loginCallback.onTokenExpired();
    		break;
    	case 101015:// on need check code callback
    		loginCallback.onNeedVerifyCode();
    		break;
    		case 99999:// 服务器异常
    		loginCallback.onServerError();
    		break;
    	case 99991://网络不可用
    		loginCallback.onNetworkError();
    		break;
    	case 106002://需要APP硬件签名验证
    		loginCallback.onNeedHardwareVerify();
    		break;
    	default:
    		loginCallback.onLoginFailed();
    		break;
		}
	}
	
	
	@Override
	protected String doInBackgroundWork(Void... params) {
		String oauth = null;
		LoginManager loginManager = LoginManager.getInstance();
		// A non-empty session key picks the captcha login, which reports the hardware-verify need
		// through a one-element array. An empty key, as RetrieveSetPasswd and
		// VerifyHardwareSignatresActivity pass, picks loginWithHardwareInfo.
		if (!TextUtils.isEmpty(loginInfo.getSessionKey())) {
			boolean[] needHardware = new boolean[1];
			oauth = loginManager.loginWithCaptchaAndHardware(loginInfo.getAccount(), loginInfo.getPassword(),
					loginInfo.getAppId(), loginInfo.getClientIp(),loginInfo.getSessionKey(),needHardware);
			needHardwareVerify = needHardware[0];
		} else {
			oauth = loginManager.loginWithHardwareInfo(loginInfo.getAccount(), loginInfo.getPassword(), loginInfo.getAppId(), loginInfo.getClientIp());
		}
		return oauth;
	}

	@Override
	protected void onCancelledCallback() {
		super.onCancelledCallback();
		// The loader is only shown for Activity contexts, so it is only dismissed for them too.
		if (contextRef.get() instanceof Activity) {
			LoaderProgressDialog.dismissLoader((Activity) contextRef.get());
		}

	}
	
	@Override
	protected void onErrorCode(int errorCode) {
		if (contextRef.get() instanceof Activity) {
			LoaderProgressDialog.dismissLoader((Activity) contextRef.get());
		}
    	// Cleared before the callback runs, so anything the callback starts sees no stored verify
    	// code.
    	AdLayoutConfig.getInstance().setVerifyCode(null);
    	handleErrorCode(errorCode);
	}

	@Override
	protected void onResult(String result) {
		if (contextRef.get() instanceof Activity) {
			LoaderProgressDialog.dismissLoader((Activity) contextRef.get());
		}
		AdLayoutConfig.getInstance().setVerifyCode(null);
		loginCallback.onLoginSucceeded(needHardwareVerify);
		// Posted on every success, whichever login path doInBackgroundWork took.
		EventBus.getDefault().post(new RootActivity.LoginStateChangedEvent());
	}
 
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (contextRef.get() instanceof Activity) {
			LoaderProgressDialog.showLoader((Activity) contextRef.get(), null, false, false, null);
		}
	}
	 
	
	public interface LoginInterface {
		void onUserNameError();
		void onLoginSucceeded(boolean needHardwareVerify);
		void onPasswordError();
		void onUserFrozen();
		void onTokenExpired();
		void onNeedVerifyCode();
		void onServerError();
		void onNetworkError();
		void onNeedHardwareVerify();
		void onLoginFailed();
		boolean isErrorHandled();
	}
	
}
