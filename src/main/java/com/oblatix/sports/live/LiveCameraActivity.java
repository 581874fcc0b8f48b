/*
 * Collects what is needed to start a live broadcast: a description, optional tags and a Sina Weibo
 * login held by ShareSDK. Tapping the Weibo row either starts authorization or, when already
 * authorized, offers to remove the account; the outcome of authorization comes back through the
 * PlatformActionListener callbacks, which refresh the user name. Tags are picked in
 * LiveTagsSelectActivity and return through onActivityResult under request code 1. The next button
 * validates with checkInput and passes description plus tags as "live_des" to
 * LiveCameraWifiConfigActivity.
 */
package com.oblatix.sports.live;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.oblatix.sports.R;
import com.oblatix.sports.app.RootActivity;
import com.oblatix.sports.common.Logger;
import com.oblatix.sports.live.tags.LiveTagsSelectActivity;
import com.oblatix.sports.widget.ConfirmDialog;
import com.oblatix.sports.widget.DialogClickEventListener;
import com.oblatix.sports.widget.ToastUtil;
import com.oblatix.sports.widget.Topbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LiveCameraActivity extends RootActivity implements View.OnClickListener,
		PlatformActionListener, Topbar.TopbarListener {

	private SinaWeibo sinaWeibo;

	private Topbar topbar;

	private EditText desEdit;

	private TextView tagsText;

	private TextView userNameText;

	private RelativeLayout weiboLayout;

	private RelativeLayout tagsLayout;

	private Button nextButton;

	/**
	 * Asks whether to remove the Weibo authorization; shown only when the Weibo row is tapped
	 * while already authorized.
	 */
	private ConfirmDialog cancelDialog;

	/**
	 * Single-button notice shared by both failures in checkInput, so its message is reset before
	 * every show.
	 */
	private ConfirmDialog confirmDialog;

	private String liveDes;

	/**
	 * Tags as returned by the tag screen; null until that screen first returns a list, and passed
	 * back to it on the next visit.
	 */
	private List<String> selectedTags;

	private void initViews() {
		weiboLayout = (RelativeLayout) findViewById(R.id.layout_weibo);
		topbar = (Topbar) findViewById(R.id.topbar);
		topbar.setTitle(R.string.start_live);
		topbar.setOnTopbarClickListener(this);
		desEdit = (EditText) findViewById(R.id.publish_live_des);
		tagsText = (TextView) findViewById(R.id.selected_live_tags);
		userNameText = (TextView) findViewById(R.id.text_value);
		nextButton = (Button) findViewById(R.id.live_next);
		tagsLayout = (RelativeLayout) findViewById(R.id.layout_tags);
		nextButton.setOnClickListener(this);
		weiboLayout.setOnClickListener(this);
		tagsLayout.setOnClickListener(this);
	}

	/**
	 * Called at start, after authorization completes and after the account is removed, so the
	 * label always reflects ShareSDK's current authorization state.
	 */
	private void updateUserInfo() {
		if (sinaWeibo.isAuthValid()) {
			Logger.info("LiveCameraActivity", sinaWeibo.getDb().getUserId());
			Logger.info("LiveCameraActivity",
					String.valueOf(sinaWeibo.getDb().getExpiresTime()));
			userNameText.setText(sinaWeibo.getDb().getUserName());
		} else {
			userNameText.setText(R.string.live_no_authorized);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ShareSDK is initialised before the platform is looked up, and sinaWeibo must be set
		// before updateUserInfo reads it.
		ShareSDK.initSDK(this);
		sinaWeibo = (SinaWeibo) ShareSDK.getPlatform(SinaWeibo.NAME);
		setContentView(R.layout.activity_live_camera);
		initViews();
		updateUserInfo();
		initDialogs();

	}

	private void initDialogs() {
		if (cancelDialog == null) {
			cancelDialog = new ConfirmDialog(this);
			cancelDialog.setMessageText(R.string.live_authorized_cancel);
			cancelDialog.setLeftButtonText(R.string.ok);
			cancelDialog.setRightButtonText(R.string.cancel);
			cancelDialog.setCancelable(true);
			cancelDialog.setCanceledOnTouchOutside(true);
			cancelDialog.setClickListener(new DialogClickEventListener() {

				@Override
				public void onPositiveClick() {
					super.onPositiveClick();
					cancelDialog.dismiss();
					// After removing the account, WebView session and stored cookies are cleared
					// too (the CookieSyncManager instance is created first, as older Android
					// versions need before CookieManager is used), then the label falls back to
					// the not-authorized text.
					sinaWeibo.removeAccount();
					CookieSyncManager.createInstance(getApplicationContext());
					CookieManager.getInstance().removeSessionCookie();
					CookieManager.getInstance().removeAllCookie();
					updateUserInfo();
				}

				@Override
				public void onNegativeClick() {
					super.onNegativeClick();
					cancelDialog.dismiss();
				}
			});
		}

		if (confirmDialog == null) {
			confirmDialog = new ConfirmDialog(this);
			confirmDialog.setMessageText(R.string.live_authorized_cancel);
			confirmDialog.setSingleButtonText(R.string.ok);
			confirmDialog.setCancelable(true);
			confirmDialog.setCanceledOnTouchOutside(true);
			confirmDialog.setClickListener(new DialogClickEventListener() {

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
					confirmDialog.dismiss();
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null intent or missing list, as when the tag screen is left without a result, keeps
		// the previous selection.
		switch (requestCode) {
		case 1: {
			if (data != null) {
				ArrayList<String> selectTags = data
						.getStringArrayListExtra("live_selected_tags_position");
				if (selectTags != null) {
					selectedTags = selectTags;
					updateTagsText();
				}
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Joins tags as "#tag# " and trims the trailing space: ["run","swim"] reads "#run# #swim#",
	 * and a null or empty list clears the label.
	 */
	private void updateTagsText() {
		StringBuilder tagBuilder = new StringBuilder("");
		if (selectedTags != null && selectedTags.size() > 0) {
			for (int i = 0; i < selectedTags.size(); i++) {
				tagBuilder.append("#");
				tagBuilder.append(selectedTags.get(i));
				tagBuilder.append("# ");
			}
		}
		tagsText.setText(tagBuilder.toString().trim());
	}

	@Override
	public void onRightClick() {

	}

	@Override
	public void onLeftClick() {
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v == weiboLayout) {
			// When not authorized, starts ShareSDK authorization with this activity as listener
			// and returns; the result arrives in onComplete, onCancel or onError.
			if (!sinaWeibo.isAuthValid()) {
				sinaWeibo.SSOSetting(false);
				sinaWeibo.setPlatformActionListener(this);
				sinaWeibo.authorize();
				sinaWeibo.showUser(null);
				return;
			}

			if (cancelDialog != null) {
				cancelDialog.show();
			}
		} else if (v == tagsLayout) {
			// open LiveTagsSelectActivity
			Intent intent = new Intent(this, LiveTagsSelectActivity.class);
			// A null extra is sent when nothing has been chosen yet; the cast holds because
			// selectedTags only ever comes from getStringArrayListExtra.
			intent.putStringArrayListExtra("live_selected_tags_position",
					selectedTags != null ? (ArrayList<String>) selectedTags
							: null);
			startActivityForResult(intent, 1);
		} else if (v == nextButton) {
			// check liveDes and user is authorized
			if (checkInput()) {
				// Here tags are appended with no spaces, unlike the label: "Morning" with
				// ["run","swim"] becomes "Morning#run##swim#". checkInput has already ensured
				// liveDes is non-empty.
				StringBuilder liveDesTags = new StringBuilder(liveDes);
				if (selectedTags != null && selectedTags.size() > 0) {
					for (int i = 0; i < selectedTags.size(); i++) {
						liveDesTags.append("#");
						liveDesTags.append(selectedTags.get(i));
						liveDesTags.append("#");
					}
				}
				Intent intent = new Intent(this,
						LiveCameraWifiConfigActivity.class);
				intent.putExtra("live_des", liveDesTags.toString().trim());
				startActivity(intent);
			}
		}
	}

	/**
	 * Stores the trimmed description in liveDes as a side effect that onClick relies on; an empty
	 * description is reported before a missing authorization, and true comes back only when both
	 * pass.
	 */
	private boolean checkInput() {
		liveDes = desEdit.getText().toString().trim();
		if (liveDes.isEmpty()) {
			confirmDialog.setMessageText(R.string.live_des);
			confirmDialog.show();
			return false;
		} else if (!sinaWeibo.isAuthValid()) {
			confirmDialog.setMessageText(R.string.live_no_authorized);
			confirmDialog.show();
			return false;
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onCancel(Platform platform, int action) {
		Logger.info("setPlatformActionListener",
				"onCancel  " + platform.getName());
		ToastUtil.show(this, R.string.live_authorized_fail);
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> hash) {
		Logger.info("setPlatformActionListener",
				"onComplete  " + platform.getName());
		updateUserInfo();

	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		Logger.info("setPlatformActionListener",
				"onError  " + platform.getName());
		ToastUtil.show(this, R.string.live_authorized_fail);
	}
}
