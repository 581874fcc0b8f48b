/*
 * Handles the hardware-signature check that a login can require, built on BaseVerifyActivity, to
 * which it supplies a layout, title, tip and button text. Credentials come from the "account" and
 * "password" extras, or from AdLayoutConfig when either is empty. requestVerify asks the VideoGo
 * SDK to send a bind SMS, and doVerify repeats the login through LoginTask using the value from
 * getCode(). A successful login just finishes this screen, while errors get LoginCallbackHandler's
 * default handling.
 */
package com.oblatix.sports.app.login;

import android.os.Bundle;
import android.text.Html;

import com.oblatix.sports.R;
import com.oblatix.sports.common.Logger;
import com.videogo.restful.VideoGoNetSDK;
import com.videogo.restful.bean.req.LoginInfo;
import com.videogo.util.AdLayoutConfig;

/**
 * 设备签名校验界面
 * */
public class VerifyHardwareSignatresActivity extends BaseVerifyActivity  {
	private LoginCallbackHandler loginInterface;
	private LoginTask loginTasker = null;// 登录任务
	private String account = null;// 用户名
	private String password = null;// 密码
	private AdLayoutConfig userConfig = null;// 用户配置(只读变量)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loginInterface = new LoginCallbackHandler(VerifyHardwareSignatresActivity.this,
											new LoginInfo()) {
			@Override
			public void onLoginSucceeded(boolean needHardwareVerify) {
				finish();
			}
		};
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			account = extras.getString("account");
			password = extras.getString("password");
		}

		userConfig = AdLayoutConfig.getInstance();
		if ((password == null || password.equals("")
				|| account == null || account.equals(""))
				&& userConfig != null) {
			account = userConfig.getUserName();
			password = userConfig.getPassword();
		}
		Logger.info(
				"VerifyHardwareSignatresActivity",
				"account:" + account);
		StringBuffer  tipBuffer = new StringBuffer();
		// The legacy flag picks a tip built from two strings and rendered as HTML; otherwise a
		// single plain string is shown.
		if(AdLayoutConfig.getInstance().isLegacyHardwareVerify()){
			tipBuffer.append( getString(R.string.hardware_verify_text_tip_tv3));
			tipBuffer.append("<font color= \"#000000\">");
			tipBuffer.append("</font>");
			tipBuffer.append(getString(R.string.hardware_verify_text_tip_tv2));
			setTipText(Html.fromHtml(tipBuffer.toString()));
		}else{
			tipBuffer.append(getString(R.string.hardware_verify_text_tip_new_tv));
			 setTipText(tipBuffer.toString());
		}

		setTitleRes(R.string.hardware_verify_title);
		findViewById(R.id.verifyBtn).setEnabled(true);
		setNextText(R.string.confirm);
	}
	@Override
	protected int getLayoutResId() {
		return R.layout.activity_hardware_signature_verify;
	}
	@Override
	public boolean requestVerify() {
		return VideoGoNetSDK.getInstance().requestBindSms(account,password);
	}
	@Override
	public void doVerify() {
		if (loginTasker != null) {
			loginTasker.cancel(true);
			loginTasker = null;
		}

		LoginInfo loginInfo = new LoginInfo();
		loginInfo.setAccount(account);
		loginInfo.setPassword(password);
		loginInfo.setSessionKey("");
		// The value from getCode() travels in LoginInfo's client IP field; with the empty session
		// key, LoginTask passes it to loginWithHardwareInfo as the clientIp argument.
		loginInfo.setClientIp(getCode());
		loginInterface.setLoginInfo(loginInfo);
		loginTasker = new LoginTask(this, loginInterface, loginInfo);
		loginTasker.execute();
	}
	@Override
	protected void onDestroy() {
		if (loginTasker != null) {
			loginTasker.cancel(true);
			loginTasker = null;
		}
		loginInterface = null;
		super.onDestroy();
	}
}
