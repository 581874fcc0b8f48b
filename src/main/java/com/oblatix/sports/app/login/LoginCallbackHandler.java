/*
 * Supplies default user feedback for every LoginTask outcome except success. Most failures show a
 * toast through a weakly held Context, so the handler does not keep a closed screen alive.
 * onLoginSucceeded stays abstract, so each screen subclasses this with its own success step, and a
 * subclass may override isErrorHandled to take over all errors. The verify-code and
 * hardware-verify cases forward the account and password from the stored LoginInfo, so callers
 * hand over the same LoginInfo through setLoginInfo before starting a LoginTask.
 */
package com.oblatix.sports.app.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.oblatix.sports.R;
import com.oblatix.sports.widget.ConfirmDialog;
import com.videogo.restful.bean.req.LoginInfo;
import com.videogo.util.Utils;

import java.lang.ref.WeakReference;

public abstract class LoginCallbackHandler implements LoginTask.LoginInterface {
	private LoginInfo loginInfo;
	private WeakReference<Context> contextRef;

	public LoginCallbackHandler(Context context, LoginInfo loginInfo) {
		this.contextRef = new WeakReference<Context>(context);
		this.loginInfo = loginInfo;
	}

	@Override
	public void onUserNameError() {
		Utils.showToast(contextRef.get(), R.string.login_user_name_error);
	}

	/**
	 * Replaces the credentials that onNeedVerifyCode and the hardware-verify dialog forward; until
	 * it is called they use the LoginInfo given to the constructor.
	 */
	public void setLoginInfo(LoginInfo loginInfo) {
		this.loginInfo = loginInfo;
	}

	@Override
	public void onPasswordError() {
		Utils.showToast(contextRef.get(), R.string.login_password_error);
	}

	@Override
	public void onUserFrozen() {
		Utils.showToast(contextRef.get(), R.string.login_fail_user_freeze);
	}

	@Override
	public void onTokenExpired() {
		Utils.showToast(contextRef.get(), R.string.oAuth_token_expired);
	}

	@Override
	public void onNeedVerifyCode() {
		// to show Verify code
		Bundle bundle = new Bundle();
		// The keys "userName" and "password" are the ones VerifyCodeActivity reads in
		// readArguments.
		bundle.putString("userName", loginInfo.getAccount());
		bundle.putString("password", loginInfo.getPassword());
		Context context = contextRef.get();
		if (context == null) {
			return;
		}
		Intent intent = new Intent(context, VerifyCodeActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	@Override
	public void onServerError() {
		Utils.showToast(contextRef.get(), R.string.login_fail_server_exception);
	}

	@Override
	public void onNetworkError() {
		Utils.showToast(contextRef.get(), R.string.login_fail_network_exception);
	}

	@Override
	public void onNeedHardwareVerify() {
		final Context context = contextRef.get();
		if (context == null) {
			return;
		}
		// The confirm dialog needs an Activity, so with any other Context nothing is shown.
		if (context instanceof Activity) {
			ConfirmDialog.showConfirmStrings((Activity)context,
					"",
					context.getString(R.string.hardware_verfy_tip),
					context.getString(R.string.hardware_verfy_now),
					context.getString(R.string.hardware_verify_no),
					true,
					true,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 1: confirm, 0: cancel
							switch (v.getId()){
								case 1: {
									Bundle bundle = new Bundle();
									// "account" and "password" are the same keys
									// VerifyHardwareSignatresActivity reads from its intent
									// extras.
									bundle.putString("account", loginInfo.getAccount());
									bundle.putString("password", loginInfo.getPassword());
									Utils.startHardwareVerify(context, bundle);
									break;
								}
								case 0: {
									break;
								}
								default:
									// Any id other than 0 or 1 returns early and leaves the dialog
									// open.
									return;
							}
							ConfirmDialog.dismissIfOwner((Activity)context);
						}
					}
			);
		}
	}

	@Override
	public void onLoginFailed() {
		Utils.showToast(contextRef.get(), R.string.login_fail);
	}

	@Override
	public boolean isErrorHandled() {
		// Returning false lets LoginTask.handleErrorCode go on to the specific callbacks above.
		return false;
	}
}
