/*
 * Lets the user change the account password. Tapping save on the top bar or the save text runs
 * submitModify. It checks the new password against local strength rules and LocalValidate, checks
 * connectivity, shows a loader and calls UserInfoHolder.modifyPassword on a worker thread. The
 * worker never touches views; it posts message 0 for success or 1 with an error code to handler,
 * and local validation codes travel as message 3. Leaving the old or new password field also
 * validates that field and reports through message 3.
 */
package com.oblatix.sports.social.settings;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblatix.sports.R;
import com.oblatix.sports.app.RootActivity;
import com.oblatix.sports.app.login.ValidateUtil;
import com.oblatix.sports.app.mgt.LocalValidate;
import com.oblatix.sports.common.Logger;
import com.oblatix.sports.widget.LoaderProgressDialog;
import com.oblatix.sports.widget.Topbar;
import com.videogo.exception.ExtraException;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.user.UserInfoHolder;
import com.videogo.util.AdLayoutConfig;
import com.videogo.util.ConnectionDetector;
import com.videogo.util.Utils;

/**
 * 修改密码页面
 *
 */
@SuppressLint("HandlerLeak")
public class PswSecurityActivity extends RootActivity implements View.OnClickListener, View.OnFocusChangeListener,
		Topbar.TopbarListener
{
	
	private EditText oldPwdEdit;
	private EditText newPwdEdit;
	private EditText confirmPwdEdit;
	private ImageView oldEyeIcon;
	private ImageView newEyeIcon;
	private TextView saveText;
	private Topbar topbar;


	/**
	 * 本地数据校验
	 */
	private LocalValidate localValidator = null;

	/**
	 * Called only from onModifySuccess, so the stored copy changes only after the server accepted
	 * the new one. A null from getInstance() skips the local update without error.
	 */
	private void saveLocalPassword()
	{

		String strNewPwd = newPwdEdit.getText().toString();

		//本地更新密码
		AdLayoutConfig adLayoutConfig = AdLayoutConfig.getInstance();
		if (adLayoutConfig != null)
		{
			adLayoutConfig.setPassword(strNewPwd);
		}

	}

	private void handleModifyError(int errCode)
	{
		// Dismissed first so every branch, including the ones that return early, closes the loader
		// shown by submitModify.
		LoaderProgressDialog.dismissLoader(this);
		int resId;
		switch (errCode)
		{
			// Codes come from VideoGoNetSDKException.getErrorCode() via message 1. Only this code and 99991
			// fall through to the shared message at the end.
			case 101014:
				resId = R.string.old_password_error;
				break;
			case 106002:
				// These cases return early and do not reach the shared Utils.showToast(this, resId) call
				// below.
				Utils.startLogin(PswSecurityActivity.this, null);
				return;
			case 99991:// 网络异常
				resId = R.string.modify_password_fail_network_exception;
				break;
			case 99997:
				Utils.startLogin(this);
				return;
			// A false result from modifyPassword arrives here as 99999 and gets the server-failure
			// toast without an error code.
			case 99999:
				Utils.showToast(this, R.string.modify_password_fail_server_exception);
				return;
			// Unknown codes show the server-failure text together with the code itself and are
			// logged.
			default:
				resId = R.string.modify_password_fail_server_exception;
				Utils.showToastWithErrorCode(this, resId, errCode);
				Logger.error("PswSecurityActivity",
					"handleLoginFail->unknown error, errCode:" + errCode);
				return;
		}

		Utils.showToast(this, resId);
	}

	/**
	 * Like sendMessage but also carries an error code in arg1, which handleModifyError and
	 * handleValidateError read; Message.obtain takes a message from the shared pool instead of
	 * allocating one.
	 */
	private void sendMessageWithArg(int what, int arg1)
	{
		if (handler != null)
		{
			Message msg = Message.obtain();
			msg.what = what;
			msg.arg1 = arg1;
			this.handler.sendMessage(msg);
		}
	}

	/**
	 * Flips a field between masked and plain text by comparing with the shared
	 * PasswordTransformationMethod instance; a field using any other transformation is switched to
	 * masked. The cursor is put back at the end of the text after each switch, and the clicked
	 * icon shows icn_eye_1 while the text is plain and icn_eye while masked.
	 */
	private void toggleVisibility(View view, EditText edt) {
		if (edt.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
			edt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			edt.setSelection(edt.getText().length());
			((ImageView) view).setImageResource(R.drawable.icn_eye_1);
		} else {
			edt.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
			edt.setSelection(edt.getText().length());
			((ImageView) view).setImageResource(R.drawable.icn_eye);
		}
	}


	/**
	 * Runs on the handler's thread after the server accepted the change: stores the new password
	 * locally first, then closes the loader, toasts and closes the screen.
	 */
	private void onModifySuccess()
	{
		saveLocalPassword();
		LoaderProgressDialog.dismissLoader(this);		
		Utils.showToast(PswSecurityActivity.this, R.string.modify_password_success);		
		PswSecurityActivity.this.finish();
	}
	


	/**
	 * Built without a Looper argument, so it binds to the thread that constructs the activity;
	 * worker threads post results here and views are touched only on that thread. Codes: 0
	 * success, 1 server error in arg1, 3 local validation error in arg1; other values are ignored.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			int what = msg.what;
			switch (what)
			{
			case 0:
				onModifySuccess();
				break;
			case 1:
				handleModifyError(msg.arg1);
				break;
			case 3:
				handleValidateError(msg.arg1);
				break;
			default:
			}
		}
	};

	/**
	 * Maps LocalValidate codes to a message: 410007 to 410010 concern the old password, 410012 to
	 * 410015 the new one, 410017 and 410018 the confirmation. Unknown codes show the
	 * server-failure text with the code and are logged.
	 */
	private void handleValidateError(int errCode)
	{
		int resId;
		switch (errCode)
		{
		case 410007:
			resId = R.string.old_password_is_null;
			break;
		case 410008:
			resId = R.string.old_password_too_short;
			break;
		case 410009:
			resId = R.string.old_password_too_long;
			break;
		case 410010:
			resId = R.string.old_password_same_character;
			break;
		case 410012:
			resId = R.string.new_password_is_null;
			break;
		case 410013:
			resId = R.string.new_password_too_short;
			break;
		case 410014:
			resId = R.string.new_password_too_long;
			break;
		case 410015:
			resId = R.string.new_password_same_character;
			break;
		case 410017:
			resId = R.string.confirm_password_is_null;
			break;
		case 410018:
			resId = R.string.password_no_equals;
			break;

		default:
			resId = R.string.modify_password_fail_server_exception;
			Utils.showToastWithErrorCode(PswSecurityActivity.this, resId, errCode);
			Logger.error("PswSecurityActivity",
					"handleLoginFail->unknown error, errCode:" + errCode);
			return;
		}

		Utils.showToast(this, resId);
	}

	/**
	 * Returns true only when the new password passes every rule, checked in this order: empty,
	 * shorter than 6, one repeated character, all digits, all letters. The first failing rule
	 * picks the toast. For example, "" shows password_is_null and "abc" stops at the length rule
	 * with password_too_short.
	 */
	private boolean checkPasswordValid(String password)
	{
		int resId = 0;

		if ("".equals(password))
		{
			resId = R.string.password_is_null;
		}
		else if (password.length() < 6)
		{
			resId = R.string.password_too_short;
		}
		else if (ValidateUtil.isSameCharacter(password))
		{
			resId = R.string.password_same_character;
		}
		else if (ValidateUtil.isAllDigit(password)) // 全部为数字
		{
			resId = R.string.pwd_all_digit;
		}
		else if (ValidateUtil.isAllLetter(password)) // 全部字母
		{
			resId = R.string.pwd_all_letter;
		}
		else
		{
			resId = 0;
		}

		if (resId == 0)
		{
			return true;
		}
		else
		{
			Utils.showToast(PswSecurityActivity.this, resId);
			return false;
		}
	}

	/**
	 * Called once from onCreate after setContentView, so each findViewById resolves against that
	 * layout. The validator created here is used by every later check.
	 */
	private void initViews()
	{
		topbar = (Topbar) findViewById(R.id.topbar);
		topbar.setTitle(R.string.account_modify_pwd);
		topbar.setOnTopbarClickListener(this);
		topbar.setRightText(R.string.save);
		oldPwdEdit = (EditText) findViewById(R.id.old_pwd_edit);
		newPwdEdit = (EditText) findViewById(R.id.new_pwd_edit);
		confirmPwdEdit = (EditText) findViewById(R.id.input_again_edit);
		oldEyeIcon = (ImageView) findViewById(R.id.img_eye);
		newEyeIcon = (ImageView) findViewById(R.id.img_eye_new_pwd);
		
		oldPwdEdit.setOnFocusChangeListener(this);
		newPwdEdit.setOnFocusChangeListener(this);
		oldEyeIcon.setOnClickListener(this);
		newEyeIcon.setOnClickListener(this);
		saveText = (TextView) findViewById(R.id.text_select);
		saveText.setText(R.string.save);
		saveText.setVisibility(View.VISIBLE);
		saveText.setOnClickListener(this);
		

		localValidator = new LocalValidate();
	}

	private void sendMessage(int what)
	{
		if (handler != null)
		{
			Message msg = Message.obtain();
			msg.what = what;
			this.handler.sendMessage(msg);
		}
	}


	private void focusNewPassword()
	{
		newPwdEdit.requestFocus();
		newPwdEdit.setSelection(newPwdEdit.getSelectionEnd());
	}

	/**
	 * Moves focus to the field a LocalValidate code refers to, using the same grouping as
	 * handleValidateError; unknown codes leave focus where it is.
	 */
	private void focusErrorField(int errCode)
	{
		switch (errCode)
		{
			case 410007:
			case 410008:
			case 410009:
			case 410010:
				focusOldPassword();
				break;
			case 410012:
			case 410013:
			case 410014:
			case 410015:
				focusNewPassword();
				break;
			case 410017:
			case 410018:
				focusConfirmPassword();
				break;
			default:
		}
	}

	private void focusConfirmPassword()
	{
		confirmPwdEdit.requestFocus();
		confirmPwdEdit.setSelection(confirmPwdEdit.getSelectionEnd());
	}

	private void focusOldPassword()
	{
		oldPwdEdit.requestFocus();
		oldPwdEdit.setSelection(oldPwdEdit.getSelectionEnd());
	}

	/**
	 * Local checks run first, so bad input never shows the loader or starts a thread. The
	 * connectivity check comes before the loader because its failure path has no loader to close.
	 * The values are captured in final locals so the anonymous worker thread can read them.
	 */
	private void submitModify() {
			final String oldPassword = oldPwdEdit.getText().toString();
			final String newPassword = newPwdEdit.getText().toString();
			final String confirmPassword = confirmPwdEdit.getText().toString();

			//本地检查密码有效性
			if (!checkPasswordValid(newPassword))
			{
				// Only the new password goes through the strength rules; the old and confirm
				// values are checked by LocalValidate next.
				focusNewPassword();
				return;
			}

			try
			{
				localValidator.validateModifyPassword(oldPassword, newPassword, confirmPassword);
			}
			catch (ExtraException e)
			{
				Logger.error("PswSecurityActivity",
					"modifyPassword->local validate password fail, errCode:" + e.getErrorCode());
				// The toast is posted rather than shown at once, so it appears after
				// focusErrorField has already moved focus.
				sendMessageWithArg(3, e.getErrorCode());
				focusErrorField(e.getErrorCode());
				return;
			}

			if (!ConnectionDetector.isConnected(this))
			{
				Utils.showToast(PswSecurityActivity.this, R.string.modify_password_fail_network_exception);
				return;
			}

			LoaderProgressDialog.showLoader(PswSecurityActivity.this, null, false, false, null);
			Thread thread = new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						// Runs off the UI thread; results leave it only as handler messages.
						boolean ret = UserInfoHolder.getInstance().modifyPassword(oldPassword,newPassword, confirmPassword);
						if (ret)
						{
							sendMessage(0);
						}
						else
						{
							// A plain false result is reported as code 99999, which
							// handleModifyError shows as a server failure.
							sendMessageWithArg(1, 99999);
						}
					}
					catch (VideoGoNetSDKException e)
					{
						Logger.error("PswSecurityActivity",
							"modifyPassword->modify password fail, errCode:" + e.getErrorCode());
						sendMessageWithArg(1, e.getErrorCode());
					}
				}
			};
			thread.start();
	}

	/**
	 * Runs when the new-password field loses focus; a failure only toasts through message 3 and
	 * does not move focus.
	 */
	private void validateNewPassword() {
		try {
			localValidator.validateNewPassword(newPwdEdit.getText().toString());
		} catch (ExtraException e) {
			Logger.error("PswSecurityActivity","validateUser-> local validate password fail, error code:" + e.getErrorCode());
			sendMessageWithArg(3, e.getErrorCode());
		}
	}

	private void validateOldPassword() {
		try {
			localValidator.validateOldPassword(oldPwdEdit.getText().toString());
		} catch (ExtraException e) {
			Logger.error("PswSecurityActivity","validateUser-> local validate password fail, error code:" + e.getErrorCode());
			sendMessageWithArg(3, e.getErrorCode());
		}
	}

	@Override
	public void finish()
	{
		super.finish();
	}

	@Override
	public void onLeftClick() {
		finish();
	}

	@Override
	public void onRightClick() {
		submitModify();
	}

	/**
	 * text_back closes the screen like the top bar's left button, and text_select runs the same
	 * submit as its right button.
	 */
	@Override
	public void onClick(View v) {
			switch (v.getId())
			{
			case R.id.text_back:
				finish();
				break;
			case R.id.text_select:
				submitModify();
				break;
			case R.id.img_eye:
				toggleVisibility(v, oldPwdEdit);
				break;
			case R.id.img_eye_new_pwd:
				toggleVisibility(v, newPwdEdit);
				break;
			default:
			}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_security_page);
		initViews();
	}


	/**
	 * Validates a field when it loses focus, not when it gains it; other views are ignored.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v == newPwdEdit) {
			if (!hasFocus) {
				validateNewPassword();
			}
		} else if (v == oldPwdEdit) {
			if (!hasFocus) {
				validateOldPassword();
			}
		}
	}
}
