/*
 * Runs the phone-number step of registration on top of BaseVerifyActivity, which supplies the
 * phone and SMS code inputs. requestVerify asks the server to send a code. doVerify checks the
 * code on a worker thread and reports back through a main-thread handler. Message 3 opens
 * RegisterSetPasswdStep with the phone and code. Message 4 shows an error toast chosen from the
 * server error code.
 */
package com.oblatix.sports.app.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.oblatix.sports.R;
import com.oblatix.sports.widget.LoaderProgressDialog;
import com.videogo.register.onestep.OneStepRegisterHttpCtrl;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.util.Utils;

@SuppressLint("HandlerLeak")
public class RegisterPhoneStep extends BaseVerifyActivity implements View.OnClickListener {

	/**
	 * The handler is created with the activity on the main thread, so handleMessage runs on the UI
	 * thread. It dismisses the loader from doVerify before branching.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			LoaderProgressDialog.dismissLoader(RegisterPhoneStep.this);
			switch (msg.what) {
				case 3:
					startVerify();
					break;
				case 4:
					// When verifyCode returns false without throwing, the message is sent with no
					// arg, so arg1 is 0. That value reaches the default branch of showVerifyError.
					showVerifyError(msg.arg1);
					break;
				default:

					break;
			}
		}
	};

	private void showVerifyError(final int error) {
		int resId = R.string.register_fail;
		// The listed codes get a plain toast. Any other code shows showErrorToast with the code
		// itself and returns early, skipping the final showToast.
		switch (error) {
			case 101043:
				resId = R.string.register_code_reget_tip;
				break;
			case 101012:
				resId = R.string.verify_code_error_invalid;
				break;
			case 101011:
				resId = R.string.verify_code_error_sms;
				break;
			case 101021:
				resId = R.string.register_para_exception;
				break;
			case 99999:
				resId = R.string.verify_fail_server_exception_sms;
				break;
			default:
				Utils.showErrorToast(this, R.string.register_sms_code_fail, error);
				return;
		}
		Utils.showToast(this, resId);
	}

	/**
	 * 发送 Message
	 * 
	 * @param what
	 */
	private void sendMessage(int what) {
		if (handler != null) {
			Message msg = handler.obtainMessage();
			msg.what = what;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 发送 Message 包含 arg
	 * 
	 * @param what
	 * @param arg
	 */
	private void sendMessageWithArg(int what, int arg) {
		if (handler != null) {
			Message msg = handler.obtainMessage();
			msg.what = what;
			msg.arg1 = arg;
			handler.sendMessage(msg);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleRes(R.string.register_text);
		showDealArea();
	}

	private void startVerify() {
		Intent intent = new Intent(this, RegisterSetPasswdStep.class);
		// The phone is stripped of spaces again so the next step receives the same value that
		// doVerify checked.
		intent.putExtra(RegisterSetPasswdStep.PHONE_NO_KEY, PhoneNoUtil.stripSpaces(getPhone()));
		intent.putExtra(RegisterSetPasswdStep.SMS_CODE_KEY, getCode());
		startActivity(intent);
	}

	@Override
	protected void doVerify() {
		// Phone and code are read on the UI thread before the worker starts, so the worker never
		// touches the views.
		final String phone = PhoneNoUtil.stripSpaces(getPhone());
		final String code = getCode();
		LoaderProgressDialog.showLoader(this, null, false, false, null);
		new Thread(new Runnable() {

			public void run() {
				boolean bRet = false;
				try {
					bRet = OneStepRegisterHttpCtrl.getInstance().verifyCode(phone, code);
					if (bRet) {
						sendMessage(3);
					} else {
						sendMessage(4);
					}
				} catch (VideoGoNetSDKException e) {
					// The server's error code travels in arg1 so showVerifyError can pick a
					// message for it.
					sendMessageWithArg(4, e.getErrorCode());
				}
			}
		}).start();
	}

	@Override
	protected boolean requestVerify() {
		return OneStepRegisterHttpCtrl.getInstance().sendVerifyCode(PhoneNoUtil.stripSpaces(getPhone()));
	}

}
