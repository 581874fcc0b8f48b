/*
 * Second step of starting a live broadcast: takes the description from "live_des", lets the user
 * enter the camera's Wi-Fi name and password, creates the live through the Weibo live API and
 * shows a QR code holding the network details and the returned address. The visibility of
 * codeLayout is the screen's state: while hidden, the QR button creates the live and back simply
 * finishes; once showQrCode makes it visible, the same button fetches live info and opens its URL,
 * and back returns to MainActivity. The SSID field follows the phone's Wi-Fi through a receiver
 * registered in onCreate and unregistered in onDestroy.
 */
package com.oblatix.sports.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.live.api.LiveCreate;
import com.live.api.LiveInfo2;
import com.oblatix.sports.R;
import com.oblatix.sports.app.MainActivity;
import com.oblatix.sports.app.RootActivity;
import com.oblatix.sports.common.DonotConfusion;
import com.oblatix.sports.common.Logger;
import com.oblatix.sports.common.Util;
import com.oblatix.sports.widget.ConfirmDialog;
import com.oblatix.sports.widget.DialogClickEventListener;
import com.oblatix.sports.widget.ImageViewFixedRatio;
import com.oblatix.sports.widget.ToastUtil;
import com.oblatix.sports.widget.Topbar;
import com.google.gson.Gson;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LiveCameraWifiConfigActivity extends RootActivity implements
		View.OnClickListener, Topbar.TopbarListener {

	/**
	 * LiveResult to save Live result data
	 */
	class LiveResult implements DonotConfusion {
		private String room_id;
		private String id;
		private String url;
	}
    /**
     * LiveInfo to save Live info data
     */
    class LiveInfo implements DonotConfusion {
        private int status;
        private String create_time;
        private String uid;
        private String id;
        private String url;
        private String title;
        private String summary;
        private String image;
    }

	/**
	 * LiveResouce to save Live resouce data
	 */
	class LiveResouce implements DonotConfusion {
		private String res = "720P";
		private String pwd = "";
		private String url;
		private String ssid;
		private String rate = "0";
		private String dur = "0";
	}

	private EditText ssidEdit;

	private EditText pwdEdit;

	private Topbar topbar;

	private Button qrButton;

	private TextView apSettingText;

	private IntentFilter intentFilter;

	private ConfirmDialog dialog;

	private String liveDes;

	private String ssid;
	private String password;

	private LiveCreate liveCreateApi;

	private LiveInfo2 liveInfoApi;

	/**
	 * Set only by a successful create response; getLiveInfo can only run after it is set, since
	 * codeLayout becomes visible only through showQrCode.
	 */
	private LiveResult liveResult;

	private LiveInfo liveInfo;

	private Oauth2AccessToken accessToken;
	private SinaWeibo sinaWeibo;

	private LinearLayout wifiLayout;

	private RelativeLayout codeLayout;
	private ImageViewFixedRatio qrImage;

	private void initViews() {
		topbar = (Topbar) findViewById(R.id.topbar);
		topbar.setTitle(R.string.live_config_camera_wifi);
		topbar.setOnTopbarClickListener(this);
		ssidEdit = (EditText) findViewById(R.id.text_wifi_ssid);
		pwdEdit = (EditText) findViewById(R.id.text_wifi_password);
		qrButton = (Button) findViewById(R.id.live_qr_code);
		apSettingText = (TextView) findViewById(R.id.text_wifi_ap_setting);
		wifiLayout = (LinearLayout) findViewById(R.id.layout_wifi);
		codeLayout = (RelativeLayout) findViewById(R.id.layout_code);
		qrImage = (ImageViewFixedRatio) findViewById(R.id.qr_code_img);
		qrButton.setOnClickListener(this);

		apSettingText.setOnClickListener(this);
	}

	/**
	 * Runs at start and on every connectivity change, so it overwrites anything typed into the
	 * SSID field; when not on Wi-Fi the field is emptied.
	 */
	private void updateWifiSsid() {
		ssidEdit.setText(Util.isWifiConnected(this) ? Util.getWifiSSID(this)
				: "");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_wifi_select);
		ShareSDK.initSDK(this);
		sinaWeibo = (SinaWeibo) ShareSDK.getPlatform(SinaWeibo.NAME);
		liveDes = getIntent().getStringExtra("live_des");
		initViews();
		updateWifiSsid();
		initDialog();
		intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectivityReceiver, intentFilter);
	}

	private void initDialog() {
		if (dialog == null) {
			dialog = new ConfirmDialog(this);
			dialog.setMessageText(R.string.live_authorized_cancel);
			dialog.setSingleButtonText(R.string.ok);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setClickListener(new DialogClickEventListener() {

				@Override
				public void onPositiveClick() {
					super.onPositiveClick();
				}

				@Override
				public void onNegativeClick() {
					super.onNegativeClick();
				}

				@Override
				public void onNeutralClick() {
					super.onNeutralClick();
					dialog.dismiss();
				}
			});
		}
	}

	private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {
				updateWifiSsid();
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v == apSettingText) {
			// open wifi setting
			startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
		} else if (v == qrButton) {
			if (codeLayout.getVisibility() != View.VISIBLE) {
				createLive();
			} else {
				getLiveInfo();
			}
		}
	}

	@Override
	public void onBackPressed() {

		// After the live exists, back goes to MainActivity instead of the Weibo step, with
		// CLEAR_TOP dropping the activities stacked above it.
		if (codeLayout.getVisibility() != View.VISIBLE) {
			finish();
		} else {
			returnToMain();
		}
	}

	@Override
	public void onRightClick() {

	}

	private void returnToMain() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	public void onLeftClick() {
		if (codeLayout.getVisibility() != View.VISIBLE) {
			finish();
		} else {
			returnToMain();
		}
	}

	/**
	 * Hands liveInfo.url to whichever installed app handles ACTION_VIEW for that URI.
	 */
	private void openViewUrl() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW); // action
		intent.setData(Uri.parse(liveInfo.url)); // data source
		startActivity(intent);
	}

	/**
	 * Relabelling the button here also switches onClick to the fetch-info branch, because that
	 * branch is chosen by codeLayout's visibility.
	 */
	private void showQrCode() {
		wifiLayout.setVisibility(View.GONE);
		codeLayout.setVisibility(View.VISIBLE);
		topbar.setTitle(R.string.live_qr_code_img);
		qrButton.setText(R.string.live_view);
		generateQrCode();
	}

	/**
	 * An empty or null password passes and is later sent as an empty string; any character in the
	 * range U+4E00 to U+9FA5 rejects it.
	 */
	private boolean isPasswordValid() {
		// 禁止密码中含中文字符
		if (!TextUtils.isEmpty(password)) {
			Pattern p = Pattern.compile("[\\u4e00-\\u9fa5]");
			Matcher m = p.matcher(password);
			if (m.find()) {
				return false;
			}
		}
		return true;
	}

	private void createLive() {

		// Validation stops at the first failure: an empty SSID shows the dialog, a rejected
		// password shows a toast.
		ssid = ssidEdit.getText().toString().trim();
		if (TextUtils.isEmpty(ssid)) {
			dialog.setMessageText(R.string.live_config_camera_wifi);
			dialog.show();
			return;
		}

		password = pwdEdit.getText().toString().trim();
		if (!isPasswordValid()) {
			ToastUtil.show(this, R.string.string_wifi_password_tip);
			return;
		}

		// The token is built from the Weibo login data ShareSDK stored during authorization on the
		// previous screen; both the LiveCreate and LiveInfo2 requests use it.
		accessToken = new Oauth2AccessToken();
		accessToken.a(sinaWeibo.getDb().getExpiresTime());
		accessToken.a(sinaWeibo.getDb().getUserId());
		accessToken.b(sinaWeibo.getDb().getToken());
		accessToken.d(sinaWeibo.getDb().getExpiresIn() + "");
		AccessTokenKeeper.a(this, accessToken);
		if (accessToken == null || accessToken.b().equals("")) {
			dialog.setMessageText(R.string.live_no_authorized);
			dialog.show();
			return;
		}

		// If encoding fails, the raw description is sent instead.
		String summary = liveDes;
		try {
			summary = URLEncoder.encode(liveDes, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		showLoadingDialog("");
		liveCreateApi = new LiveCreate(this.getApplicationContext(), "YOUR_WEIBO_APP_KEY",
				accessToken);
		liveCreateApi.setActivity(LiveCameraWifiConfigActivity.this);
		liveCreateApi.setHeight("720");
		liveCreateApi.setWidth("1280");
		liveCreateApi.setImage("");
		liveCreateApi.setTitle(getResources().getString(R.string.share_title));
		liveCreateApi.setSummary(summary);
		liveCreateApi.create(new com.sina.weibo.sdk.net.c() {

			@Override
			public void a(WeiboException exception) {
				dismissLoadingDialog();
				dialog.setMessageText(getResources().getString(
						R.string.start_live_fail));
				dialog.show();
				exception.printStackTrace();
			}

			@Override
			public void a(String response) {
				dismissLoadingDialog();
				Gson gson = new Gson();
				try {
					liveResult = gson.fromJson(response, LiveResult.class);
					Logger.info("LiveCameraActivity", "mCreateApi = "
							+ liveResult.url);
					// Kept encoded here and decoded again in generateQrCode before it enters the
					// payload.
					liveResult.url = java.net.URLEncoder.encode(liveResult.url,
							"UTF-8");
					showQrCode();
				} catch (Exception e) {
					e.printStackTrace();
					dialog.setMessageText(getResources().getString(
							R.string.start_live_fail));
					dialog.show();
				}
			}

		});
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate; without it the receiver would leak when the
		// activity is destroyed.
		unregisterReceiver(connectivityReceiver);
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void getLiveInfo() {
		showLoadingDialog("");
		liveInfoApi = new LiveInfo2(this.getApplicationContext(), "YOUR_WEIBO_APP_KEY",
				accessToken);
		liveInfoApi.setId(liveResult.id);
		liveInfoApi.setDetail("0");
		liveInfoApi.fetch(new com.sina.weibo.sdk.net.c() {

			@Override
			public void a(WeiboException exception) {
				dismissLoadingDialog();
				// Failure here shows the exception's own message rather than a fixed string.
				dialog.setMessageText(exception.getMessage());
				dialog.show();
			}

			@Override
			public void a(String response) {
				Logger.info("LiveCameraActivity", "mLiveGetInfoApi  =" + response);
				dismissLoadingDialog();
				Gson gson = new Gson();
				// Gson returns null for an empty response, in which case nothing is opened and no
				// message is shown.
				liveInfo = gson.fromJson(response, LiveInfo.class);
                if (liveInfo != null) openViewUrl();
			}

		});
	}

	/**
	 * Builds the JSON payload from the entered network and the created live, then draws it as a
	 * 400 by 400 pixel QR code; an exception leaves the image as it was.
	 */
	private void generateQrCode() {
		LiveResouce res = new LiveResouce();
		res.ssid = ssid;
		// pwd is either the non-empty password or an empty string, never null.
		res.pwd = TextUtils.isEmpty(password) ? "" : password;
		Gson gson = new Gson();
		String qr_Code;
		try {
			// only the url is decoded, so Gson's escaping of the name and password stays
			res.url = URLDecoder.decode(liveResult.url, "UTF-8");
			qr_Code = gson.toJson(res);
			Bitmap bitmap = ZXingUtils.encodeQrBitmap(qr_Code, 400, 400);
			qrImage.setImageBitmap(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}

	};

}
