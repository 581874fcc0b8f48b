/*
 * Lets a user who is recovering a password enter a new one, then logs in with it. The account and
 * verify code arrive as intent extras. submitNewPassword validates the input, checks the network
 * and sends the reset from a worker thread. The worker reports back through handler: message 0
 * starts a login via LoginTask, and message 1 carries the SDK error code in arg1 to
 * showModifyFailed. The login callback returns to LoginActivity and finishes this screen both on
 * success and on any error code, because its isErrorHandled does the navigation and returns true.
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
import com.oblatix.sports.common.Logger;
import com.oblatix.sports.widget.LoaderProgressDialog;
import com.oblatix.sports.widget.Topbar;
import com.videogo.register.onestep.OneStepRegisterHttpCtrl;
import com.videogo.restful.bean.req.LoginInfo;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.util.AdLayoutConfig;
import com.videogo.util.Utils;

/**
 * 找回密码 在这个页面输入新密码
 */
@SuppressLint("HandlerLeak")
public class RetrieveSetPasswd extends RootActivity implements View.OnClickListener {
	private static final String TAG = "RetrieveSetPasswd";

	private Topbar mTopbar = null;

	private Button mDisButton = null;// 显示与隐藏
	private EditText mPassWdEditText = null;// 密码
	private Button mComplete = null;// 完成
	// 是否隐藏密码
	private boolean isHide = true;
	private String account, verifyCode;
	private String passwd;

	// 用户配置(只读变量)
	private AdLayoutConfig userConfig;

	private LoginTask loadingLoginTask;
	private LoginCallbackHandler loginInterface;

	/**
	 * Built with the no-argument constructor on the thread that creates the activity, so both
	 * cases run on the main thread where dialogs and views can be touched; the reset thread only
	 * posts messages here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					loginWithNewPassword();
					break;
				case 1:
					showModifyFailed(msg.arg1);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Uses the account from the intent and the password saved by submitNewPassword; the empty
	 * session key sends LoginTask down loginWithHardwareInfo.
	 */
	private void loginWithNewPassword() {
		LoaderProgressDialog.dismissLoader(this);
		startLogin(account, passwd, "");
	}

	private void showModifyFailed(int errCode) {
		LoaderProgressDialog.dismissLoader(this);
		// Only 99991 and 99999 get their own message text; any other code shows the generic text
		// and is also logged.
		switch (errCode) {
			case 99991:
				Utils.showToastWithErrorCode(this, R.string.update_fail_network_exception,
						errCode);
				break;
			case 99999:
				Utils.showToastWithErrorCode(this, R.string.update_fail_server_exception,
						errCode);
				break;
			default:
				Utils.showToastWithErrorCode(this, R.string.update_fail, errCode);
				Logger.error(TAG,
						"handleModifyPswFail-> unkown error, errCode:"
								+ errCode);
				break;
		}
	}

	/**
	 * arg1 carries the SDK error code from the worker thread to showModifyFailed.
	 */
	private void sendMessageWithArg(int msgWhat, int errCode) {
		if (handler != null) {
			Message msg = handler.obtainMessage();
			msg.what = msgWhat;
			msg.arg1 = errCode;
			handler.sendMessage(msg);
		}
	}

	private void startLogin(String account, String pass, String sesssionKey) {
		// A login still running is cancelled first, so a single task at a time is tied to this
		// screen.
		if (loadingLoginTask != null) {
			loadingLoginTask.cancel(true);
			loadingLoginTask = null;
		}
		LoginInfo loginInfo = new LoginInfo();
		loginInfo.setAccount(account);
		loginInfo.setPassword(pass);
		loginInfo.setSessionKey(sesssionKey);
		// to show Verify code
		loginInterface.setLoginInfo(loginInfo);
		// The same LoginInfo goes to both the callback and the task, so a verify-code or hardware
		// prompt forwards exactly these credentials.
		loadingLoginTask = new LoginTask(this, loginInterface, loginInfo);
		loadingLoginTask.execute();
	}

	/**
	 * 设置密码显示与隐藏
	 */
	private void changeStyle() {
		// Applies the current isHide state without toggling it, unlike togglePasswordVisibility.
		if (isHide) {
			mDisButton.setBackgroundResource(R.drawable.hidden);
			mPassWdEditText.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
		} else {
			mDisButton.setBackgroundResource(R.drawable.display);
			mPassWdEditText
					.setTransformationMethod(SingleLineTransformationMethod
							.getInstance());
		}
		// isHide starts true, so the first call masks the password; the button stays unclickable
		// until the watcher sees 6 or more characters.
		mComplete.setClickable(false);
	}

	private void sendMessageWhat(int msgWhat) {
		if (handler != null) {
			Message msg = handler.obtainMessage();
			msg.what = msgWhat;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 校验新密码
	 */
	private boolean verifyPasswd(String passwd) {
		// Checks run in order and the first failure picks the toast, e.g. "abc" fails the length
		// rule and shows password_too_short; null is treated like empty.
		boolean result = true;
		int resID = -1;
		if (TextUtils.isEmpty(passwd)) {
			resID = R.string.password_is_null;
			result = false;
		} else if (passwd.length() < 6) {
			resID = R.string.password_too_short;
			result = false;
		} else if (ValidateUtil.isAllSameCharacter(passwd)) {
			resID = R.string.password_same_character;
			result = false;
		} else if (ValidateUtil.isAllDigits(passwd)) {
			resID = R.string.pwd_all_digit;
			result = false;
		} else if (ValidateUtil.isAllLetters(passwd)) {
			resID = R.string.pwd_all_letter;
			result = false;
		}

		if (!result) {
			Utils.showToast(this, resID);
		}

		return result;
	}

	/**
	 * 绑定监听器
	 */
	private void bindListeners() {
		// 对于用户密码的编辑监听
		mPassWdEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The 6-character threshold matches the length rule in verifyPasswd; shorter or
				// empty text greys the button out and makes it unclickable.
				if (TextUtils.isEmpty(s) || s.length() < 6) {
					mComplete.setClickable(false);
					mComplete.setBackgroundResource(R.drawable.login_button_disable);
					mComplete
							.setTextColor(RetrieveSetPasswd.this
									.getResources()
									.getColor(R.color.login_text_color));
				} else {
					mComplete.setBackgroundResource(R.drawable.login_btn_selector);
					mComplete.setTextColor(RetrieveSetPasswd.this
							.getResources().getColor(R.color.white));
					mComplete.setClickable(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// 设置监听器
		mDisButton.setOnClickListener(this);
		mComplete.setOnClickListener(this);
		// Starts unclickable because the field holds no text before the first change.
		mComplete.setClickable(false);
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		// 设置标题栏
		mTopbar = (Topbar) findViewById(R.id.topbar);
		mTopbar.setTitle(R.string.retrieve_set_passwd);
		mTopbar.setOnTopbarClickListener(new Topbar.TopbarListener() {
			@Override
			public void onLeftClick() {
				onBackPressed();
			}

			@Override
			public void onRightClick() {
			}
		});

		// 初始化用户密码
		mPassWdEditText = (EditText) findViewById(R.id.passwd_et);
		// 初始化显示与隐藏按钮
		mDisButton = (Button) findViewById(R.id.dis_bt);
		// 初始化完成按钮
		mComplete = (Button) findViewById(R.id.retrieve_complete_btn);
	}

	/**
	 * 读取传递过来的参数
	 */
	private void readIntentExtras() {
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			// Without extras both stay null and are passed on as such to setPassword and the later
			// login.
			account = bundle.getString("account_key");
			verifyCode = bundle.getString("verify_code_key");
		}
		userConfig = AdLayoutConfig.getInstance();
	}

	/**
	 * 切换用户密码的显示与隐藏
	 */
	private void togglePasswordVisibility() {
		if (isHide) {
			isHide = false;
			mDisButton.setBackgroundResource(R.drawable.display);
			mPassWdEditText
					.setTransformationMethod(SingleLineTransformationMethod
							.getInstance());
		} else {
			isHide = true;
			mDisButton.setBackgroundResource(R.drawable.hidden);
			mPassWdEditText
					.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
		}
		// Swapping the transformation method can move the cursor, so it is placed back at the end
		// of the text.
		mPassWdEditText.setSelection(mPassWdEditText.getText().length());
	}

	private void focusPasswordInput() {
		mPassWdEditText.requestFocus();
		mPassWdEditText.setSelection(mPassWdEditText.getSelectionEnd());
	}

	private void submitNewPassword() {
		// Kept in a field because loginWithNewPassword reads it after the reset succeeds.
		passwd = mPassWdEditText.getText().toString();
		if (!verifyPasswd(passwd)) {
			focusPasswordInput();
			return;
		}

		// 校验网络连接
		if (!ValidateUtil.isNetworkAvailable(this)) {
			Utils.showToast(this, R.string.update_fail_network_exception);
			return;
		}

		// The loader shown here is dismissed by whichever handler case the worker triggers.
		LoaderProgressDialog.showLoader(this, null, false, false,
				null);
		// 根据校验重置用户的密码
		Thread retrvePasswdThread = new Thread() {
			@Override
			public void run() {
				// A true result posts message 0; a VideoGoNetSDKException posts message 1 with its
				// error code.
				try {
					// 发送重置密码的请求到后台服务器操作
					boolean result = OneStepRegisterHttpCtrl.getInstance()
							.setPassword(account, passwd, verifyCode);
					if (result) {
						sendMessageWhat(0);
					}
				} catch (VideoGoNetSDKException e) {
					Logger.error(TAG, "modifyPassword-> modify password fail, error code:"
							+ e.getErrorCode());
					sendMessageWithArg(1, e.getErrorCode());
				}
			}
		};
		retrvePasswdThread.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.dis_bt:
				togglePasswordVisibility();
				break;
			case R.id.retrieve_complete_btn:
				submitNewPassword();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		if (null != loadingLoginTask) {
			loadingLoginTask.cancel(true);
			loadingLoginTask = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 初始化界面组件
		setContentView(R.layout.retrieve_new_set_passwd);

		// Both methods return to LoginActivity with CLEAR_TOP and SINGLE_TOP, which reuses an
		// existing LoginActivity in the task and closes the screens above it; returning true keeps
		// LoginTask from showing its own error toasts.
		loginInterface = new LoginCallbackHandler(this, new LoginInfo()) {
			@Override
			public void onLoginSucceeded(boolean success) {
				Intent intent = new Intent(RetrieveSetPasswd.this, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}

			@Override
			public boolean isErrorHandled() {
				Intent intent = new Intent(RetrieveSetPasswd.this, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				return true;
			}
		};
		// 读取传递过来的参数
		readIntentExtras();
		// 初始化控件
		initViews();
		// 绑定监听器
		bindListeners();
		// 设置密码与隐藏样式
		changeStyle();
	}
}
