/*
 * Runs the last registration step, which sets the password. It reads the phone and SMS code passed
 * by RegisterPhoneStep. The complete button becomes clickable once the password has at least six
 * characters, and submitting runs the full local checks and a network check first. Registration
 * runs on a worker thread; on success it posts LoginStateChangedEvent and signals the handler to
 * open RegisterSettingInfo. On failure the handler maps the error code to a toast.
 */
package com.oblatix.sports.app.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.oblatix.sports.R;
import com.oblatix.sports.app.RootActivity;
import com.oblatix.sports.widget.LoaderProgressDialog;
import com.oblatix.sports.widget.Topbar;
import com.videogo.register.onestep.OneStepRegisterHttpCtrl;
import com.videogo.restful.bean.resp.RegisterRespInfo;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.util.AdLayoutConfig;
import com.videogo.util.Utils;

import de.greenrobot.event.EventBus;

@SuppressLint("HandlerLeak")
public class RegisterSetPasswdStep extends RootActivity implements View.OnClickListener {

	/**
	 * These extra keys are written by RegisterPhoneStep.startVerify and read in readIntentExtras.
	 */
	protected static final String PHONE_NO_KEY = "phone_no_key";
	protected static final String SMS_CODE_KEY = "sms_code_key";

	private AdLayoutConfig storeHelper;

	private Button toggleButton;

	private Button completeButton;

	private EditText passwordEdit;

	/**
	 * Starts as true, so initViews masks the password, and each toggle flips it.
	 */
	private boolean passwordHidden = true;

	private String phoneNo;

	private String smsCode;

	private String password;

	/**
	 * Message 1 opens the next screen, and message 2 shows the error in arg1. The loader is
	 * dismissed first in both cases.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			LoaderProgressDialog.dismissLoader(RegisterSetPasswdStep.this);
			switch (msg.what) {
				case 1:
					goToSettingInfo();
					break;

				case 2:
					showRegisterError(msg.arg1);
					break;

			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_new_set_passwd);
		readIntentExtras();
		initViews();
		bindListeners();
	}

	private void readIntentExtras() {
		final Bundle data = getIntent().getExtras();
		// With no extras, phoneNo and smsCode stay null and are passed to register unchanged.
		if (data != null) {
			phoneNo = data.getString(PHONE_NO_KEY);
			smsCode = data.getString(SMS_CODE_KEY);
		}
		storeHelper = AdLayoutConfig.getInstance();
	}

	private void initViews() {
		final Topbar topbar = (Topbar) findViewById(R.id.topbar);
		topbar.setTitle(R.string.register_set_passwd);
		topbar.setOnTopbarClickListener(new Topbar.TopbarListener() {

			@Override
			public void onRightClick() {
			}

			@Override
			public void onLeftClick() {
				onBackPressed();
			}
		});

		passwordEdit = (EditText) findViewById(R.id.passwd_et);
		toggleButton = (Button) findViewById(R.id.dis_bt);
		completeButton = (Button) findViewById(R.id.register_complete_btn);

		if (passwordHidden) {
			toggleButton.setBackgroundResource(R.drawable.hidden);
			passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
		} else {
			toggleButton.setBackgroundResource(R.drawable.display);
			passwordEdit.setTransformationMethod(SingleLineTransformationMethod.getInstance());
		}
		completeButton.setClickable(false);
	}

	private void bindListeners() {
		passwordEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The threshold of 6 matches the minimum in validatePassword: 5 characters keep
				// the button disabled, while 6 enable it. The remaining rules are checked only on
				// submit.
				if (!TextUtils.isEmpty(s) && s.length() >= 6) {
					completeButton.setBackgroundResource(R.drawable.login_btn_selector);
					completeButton.setTextColor(getResources().getColor(R.color.white));
					completeButton.setClickable(true);
				} else {
					completeButton.setClickable(false);
					completeButton.setBackgroundResource(R.drawable.login_button_disable);
					completeButton.setTextColor(getResources().getColor(R.color.login_text_color));
				}
			}
		});

		toggleButton.setOnClickListener(this);

		completeButton.setOnClickListener(this);

		// setOnClickListener makes a View clickable, so the button has to be disabled again after
		// the listener is attached.
		completeButton.setClickable(false);
	}

	private boolean validatePassword(String password) {
		// -1 marks "no problem found". The checks run in order, so only the first failing rule's
		// message is shown.
		int textId = -1;
		if (TextUtils.isEmpty(password)) {
			textId = R.string.password_is_null;
		} else if (password.length() < 6) {
			textId = R.string.password_too_short;
		} else if (ValidateUtil.isSameCharacters(password)) {
			textId = R.string.password_same_character;
		} else if (ValidateUtil.isAllDigits(password)) {
			textId = R.string.pwd_all_digit;
		} else if (ValidateUtil.isAllLetters(password)) {
			textId = R.string.pwd_all_letter;
		}
		if (textId != -1) {
			Utils.showToast(RegisterSetPasswdStep.this, textId);
			return false;
		}

		return true;
	}

	private void togglePasswordVisibility() {
		if (passwordHidden) {
			passwordHidden = false;
			toggleButton.setBackgroundResource(R.drawable.display);
			passwordEdit.setTransformationMethod(SingleLineTransformationMethod.getInstance());
		} else {
			passwordHidden = true;
			toggleButton.setBackgroundResource(R.drawable.hidden);
			passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
		// Moves the cursor to the end of the text after the display mode changes.
		passwordEdit.setSelection(passwordEdit.getText().length());
	}

	private void submitRegister() {
		// The password is kept in a field so the worker thread in this method can read it.
		password = passwordEdit.getText().toString();
		if (!validatePassword(password)) {
			focusPassword();
			return;
		}

		// The network check runs before the loader appears, so an offline tap only shows a toast.
		if (!ValidateUtil.isNetworkAvailable(RegisterSetPasswdStep.this)) {
			Utils.showToast(RegisterSetPasswdStep.this, R.string.verify_user_name_fail_network_exception);
			return;
		}

		LoaderProgressDialog.showLoader(this, null, false, false, null);

		new Thread(new Runnable() {

			@Override
			public void run() {
				Thread.currentThread().setName("Register Thread");
				// This default code is used when register returns null or an account name that is
				// null or empty, without throwing. It matches no case in showRegisterError, so the
				// message stays register_fail.
				int errorCode = 100000;
				String registerName = null;
				try {
					RegisterRespInfo respInfo = OneStepRegisterHttpCtrl.getInstance().register(phoneNo, password,
							smsCode, 0, null);
					if (respInfo != null) {
						registerName = respInfo.getRegisterAccount();
						// The event is posted from the worker thread, before the handler message,
						// whenever respInfo is non-null.
						EventBus.getDefault().post(new LoginStateChangedEvent());
					}
				} catch (VideoGoNetSDKException e) {
					errorCode = e.getErrorCode();
				}

				// Success is judged by a non-empty account name, not just by a non-null respInfo.
				if(!TextUtils.isEmpty(registerName)) {
					sendMessage(1);
				}else {
					sendMessageWithArg(2, errorCode);
				}
			}
		}).start();
	}

	private void goToSettingInfo() {
		Intent intent = new Intent(this, RegisterSettingInfo.class);
		startActivity(intent);
		finish();
	}

	private void showRegisterError(final int error) {
		int messageId = R.string.register_fail;
		switch (error) {
			case 101002:
				messageId = R.string.user_name_is_exist;
				break;
			case 101011:
				messageId = R.string.verify_code_error;
				break;
			case 99999:
				messageId = R.string.register_fail_server_exception;
				break;
			case 99991:
				messageId = R.string.register_fail_network_exception;
				break;
		}

		// Unlike RegisterPhoneStep, every code is passed to showErrorToast, including the ones
		// matched above.
		Utils.showErrorToast(this, messageId, error);
	}

	/**
	 * focus the password edit text
	 */
	private void focusPassword() {
		passwordEdit.requestFocus();
		// Collapses any selection to its end point after focusing the field.
		passwordEdit.setSelection(passwordEdit.getSelectionEnd());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.dis_bt:
				togglePasswordVisibility();
				break;
			case R.id.register_complete_btn:
				submitRegister();
				break;
		}

	}

	/**
	 * Posts to the main-thread handler from the worker thread, so the UI changes in handleMessage
	 * run on the UI thread.
	 */
	private void sendMessage(int what) {
		if (handler != null) {
			Message msg = handler.obtainMessage();
			msg.what = what;
			handler.sendMessage(msg);
		}
	}

	private void sendMessageWithArg(int what, int arg) {
		if (handler != null) {
			Message msg = handler.obtainMessage();
			msg.what = what;
			msg.arg1 = arg;
			handler.sendMessage(msg);
		}
	}
}
