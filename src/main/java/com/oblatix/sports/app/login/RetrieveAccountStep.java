/*
 * Handles the account step of password recovery: the user enters a phone number and a code, and
 * the code is checked with the server before moving on to RetrieveSetPasswd. requestVerify asks
 * for a reset token for the phone, and doVerify checks the entered code on a worker thread. The
 * worker reports back through a Handler created with the activity: message 3 opens the next
 * screen, and message 4 carries an error code that showErrorMessage turns into a toast.
 */
package com.oblatix.sports.app.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.oblatix.sports.R;
import com.oblatix.sports.widget.LoaderProgressDialog;
import com.videogo.register.onestep.OneStepRegisterHttpCtrl;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.util.Utils;

/**
 * 找回密码第一步，输入账号
 */
@SuppressLint("HandlerLeak")
public class RetrieveAccountStep extends BaseVerifyActivity implements View.OnClickListener {

	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 4:
					showErrorMessage(msg.arg1);
					break;
				case 3:
					startVerify();
					break;
				default:
					break;
			}
		}
	};

	private void sendMessageWithArg(int what, int arg1) {
		if (handler != null) {
			Message msg = handler.obtainMessage();
			msg.what = what;
			msg.arg1 = arg1;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Each listed code maps to its own message. Any other code shows a generic failure toast that
	 * includes the code and returns early.
	 */
	private void showErrorMessage(int errorCode) {
		LoaderProgressDialog.dismissLoader(this);
		int msgId;
		switch (errorCode) {
			case 101021:
				msgId = R.string.register_para_exception;
				break;

			case 101011:
				msgId = R.string.verify_code_error_sms;
				break;
			case 99999:
				msgId = R.string.verify_fail_server_exception_sms;
				break;
			case 101012:
				msgId = R.string.verify_code_error_invalid;
				break;
			case 101043:
				msgId = R.string.register_code_reget_tip;
				break;
			default:
				Utils.showToastWithErrorCode(this, R.string.register_sms_code_fail,errorCode);
				return;
		}
		Utils.showToast(this, msgId);
	}

	private void sendMessage(int what) {
		if (handler != null) {
			Message msg = handler.obtainMessage();
			msg.what = what;
            handler.sendMessage(msg);
		}
	}

	/**
	 * Passes the entered code and the phone number with spaces removed to RetrieveSetPasswd, then
	 * dismisses the loader shown by doVerify.
	 */
	private void startVerify(){
		Intent intent = new Intent(RetrieveAccountStep.this, RetrieveSetPasswd.class);
		intent.putExtra("verify_code_key", getCode());
		intent.putExtra("account_key", PhoneNoUtil.stripSpaces(getPhone()));
		startActivity(intent);
		LoaderProgressDialog.dismissLoader(RetrieveAccountStep.this);
	}


	@Override
	protected void doVerify() {
		final String phone = PhoneNoUtil.stripSpaces(getPhone());
		final String code = getCode();
		// A code shorter than four characters is rejected before any network call.
		if(code.length() < 4){
			Utils.showToast(RetrieveAccountStep.this, R.string.verify_sms_code_must_4);
			return;
		}

		LoaderProgressDialog.showLoader(RetrieveAccountStep.this,null,false,false,null);

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if(OneStepRegisterHttpCtrl.getInstance().verifyCode(phone, code)){
						sendMessage(3);
					}
				} catch (VideoGoNetSDKException e) {
					sendMessageWithArg(4, e.getErrorCode());
				}
			}
		}).start();
	}

	@Override
	protected boolean requestVerify() {
		String phone = PhoneNoUtil.stripSpaces(getPhone());
		// Succeeds only when the response carries a non-empty reset token.
		String value = OneStepRegisterHttpCtrl.getInstance().retrievePassword(phone).getResetToken();
		return !TextUtils.isEmpty(value);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleRes(R.string.retrive_password_verify_account);
	}

}
