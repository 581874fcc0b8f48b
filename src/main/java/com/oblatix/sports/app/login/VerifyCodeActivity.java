/*
 * Shows a captcha image for the current account and stores the code the user types. Credentials
 * come from the intent extras, falling back to the user name and password in AdLayoutConfig when
 * either is empty. fetchCaptcha loads the image on a worker thread into mCheckcodePic and posts
 * message 1 or 2 to handler. The handler then shows the image or a load-error toast on the main
 * thread. submitCode saves the trimmed code in AdLayoutConfig and finishes, and LoginTask clears
 * that stored code after its next result or error.
 */
package com.oblatix.sports.app.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.oblatix.sports.R;
import com.oblatix.sports.app.RootActivity;
import com.oblatix.sports.common.Logger;
import com.oblatix.sports.widget.Topbar;
import com.videogo.login.LoginManager;
import com.videogo.util.AdLayoutConfig;
import com.videogo.util.ConnectionDetector;
import com.videogo.util.Utils;

/**
 * 验证码界面
 * 
 */
@SuppressLint("HandlerLeak")
public class VerifyCodeActivity extends RootActivity implements
		View.OnClickListener {
	private Topbar mTopbar;
	// 下一步
	private Button mNext;
	private AdLayoutConfig userConfig = null;// 用户配置(只读变量)
	private Bundle mBundle = null;
	private String userName = null;
	private String password = null;
	private Boolean loginAgain = false;

	private ProgressBar mProgressBar = null;// 加载图片进度条
	private ImageView mVerifyImageIv = null;// 显示验证码
	private TextView mResetTv = null;// 重置
	private EditText mVerifyCodeEt = null;// 验证码编辑框

	/**
	 * Written by the worker thread before it posts message 1, and read in showCaptcha after that
	 * message arrives.
	 */
	private Drawable mCheckcodePic = null;

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// 1 means the fetch returned an image, 2 means it returned null.
				case 1:
					showCaptcha();
					break;
				case 2:
					showLoadError();
					break;
				default:
					break;
			}
		}
	};

	private void showCaptcha() {
		mResetTv.setClickable(true);
		mProgressBar.setVisibility(View.GONE);
		mVerifyImageIv.setImageDrawable(mCheckcodePic);
		mVerifyImageIv.setVisibility(View.VISIBLE);
	}

	private void sendMessage(int msgId) {
		if (handler != null) {
			Message msg = Message.obtain();
			msg.what = msgId;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Making the refresh link clickable again lets the user retry after a failed load.
	 */
	private void showLoadError() {
		mResetTv.setClickable(true);
		// 提示加载图像错误
		Utils.showToast(VerifyCodeActivity.this, R.string.load_image_fail);
	}

	/**
	 * 初始化标题栏
	 */
	private void initViews() {
		mTopbar = (Topbar) findViewById(R.id.topbar);
		mTopbar.setTitle(R.string.hardware_verify_titile);
		mTopbar.setOnTopbarClickListener(new Topbar.TopbarListener() {
			@Override
			public void onLeftClick() {
				// 返回登录
				goBackToLogin();
			}

			@Override
			public void onRightClick() {
			}
		});

		// 加载进度条
		mProgressBar = (ProgressBar) findViewById(R.id.verify_code_bar);
		// 显示验证码
		mVerifyImageIv = (ImageView) findViewById(R.id.verify_image_iv);
		// 重置
		mResetTv = (TextView) findViewById(R.id.reset_tv);
		mResetTv.setOnClickListener(this);
		// 验证码编辑
		mVerifyCodeEt = (EditText) findViewById(R.id.verify_code_et);
		// 下一步
		mNext = (Button) findViewById(R.id.nextBtn);
		mNext.setOnClickListener(this);
		// Next starts disabled, and the watcher enables it as soon as the field holds any
		// character.
		mNext.setEnabled(false);
		mVerifyCodeEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				mNext.setEnabled(!TextUtils.isEmpty(s));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * 获取数据
	 */
	private void readArguments() {
		userConfig = AdLayoutConfig.getInstance();
		mBundle = getIntent().getExtras();
		if (mBundle != null) {
			userName = mBundle.getString("userName");
			password = mBundle.getString("password");
			loginAgain = mBundle.getBoolean("login_again", false);
		} else {
			Logger.error(
					"VerifyCodeActivity",
					"getData->mBundle is null");
		}

		// If either value is missing, both are taken from AdLayoutConfig, so the pair never mixes
		// an extra with a stored value.
		if (TextUtils.isEmpty(password) || TextUtils.isEmpty(userName)) {
			userName = userConfig.getUserName();
			password = userConfig.getPassword();
		}
	}

	private void refreshCaptcha() {
		// 获取验证码图片
		fetchCaptcha();
	}

	/**
	 * 获取验证码图片
	 */
	private void fetchCaptcha() {
		// Refresh stays unclickable while a request is pending, so repeated taps do not start
		// overlapping fetches.
		mResetTv.setClickable(false);
		mProgressBar.setVisibility(View.VISIBLE);
		mVerifyImageIv.setVisibility(View.GONE);

		// Without a connection no thread starts; the refresh link and progress bar are reset here
		// while the image stays hidden.
		if (!ConnectionDetector.isConnected(this)) {
			Toast.makeText(this, R.string.load_image_fail_network_exception,
					Toast.LENGTH_LONG).show();
			mResetTv.setClickable(true);
			mProgressBar.setVisibility(View.GONE);
			return;
		}

		new Thread() {
			public void run() {
				// Runs off the main thread and needs userName and userConfig already set, which
				// readArguments does before refreshCaptcha in onCreate.
				mCheckcodePic = LoginManager.getInstance().getCheckCodeImage(
						userConfig.getClientId(), userName);

				if (mCheckcodePic != null) {
					sendMessage(1);
				} else {
					sendMessage(2);
				}
			}
		}.start();
	}

	private void submitCode() {
		// Trimming rejects whitespace-only input, which still enables Next, e.g. "  " becomes ""
		// and shows login_verify_code_is_null.
		String verifyCode = mVerifyCodeEt.getText().toString().trim();
		// 校验验证码是否为空
		if (TextUtils.isEmpty(verifyCode)) {
			Utils.showToast(this, R.string.login_verify_code_is_null);
			return;
		}
		AdLayoutConfig.getInstance().setVerifyCode(verifyCode);
		finish();
	}

	private void goBackToLogin() {
		Intent intent = new Intent(this, LoginActivity.class);// 跳转到login页面
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.nextBtn:
				submitCode();
				break;
			case R.id.reset_tv:
				fetchCaptcha();
				break;
			default:
				break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 初始化界面组件
		setContentView(R.layout.pic_verifycode_page);

		// readArguments must run before refreshCaptcha, which needs userName and userConfig, and
		// initViews before it too, since fetching touches the views.
		readArguments();
		initViews();
		refreshCaptcha();
	}
}
