/*
 * Shows a five-row profile form (avatar, nickname, sex, interests, signature) filled from a
 * UserInformation passed in the intent, and saves it to the server before moving on to
 * RegisterSettingDetailInfo. onCreate loads the profile, then initItems inflates each row and
 * bindItem wires it to an entry of items, whose views refreshItem fills from userInfo. Tapping the
 * avatar row opens a picture dialog; its result comes back through onActivityResult, goes through
 * a system crop activity, and is then uploaded in the background by uploadAvatar. The save button
 * in the top bar checks the nickname, sends the profile fields in one update call and, on success,
 * posts userInfo on the EventBus.
 */
package com.oblatix.sports.app.login;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblatix.sports.R;
import com.oblatix.sports.app.RootActivity;
import com.oblatix.sports.common.ActivityTaskExecutor;
import com.oblatix.sports.common.Logger;
import com.oblatix.sports.common.Util;
import com.oblatix.sports.data.ImageViewCacheMgr;
import com.oblatix.sports.data.MediaCache;
import com.oblatix.sports.social.EditUserInfoActivity;
import com.oblatix.sports.social.widget.EditTextEx;
import com.oblatix.sports.social.widget.InterestDialog;
import com.oblatix.sports.social.widget.PictureSelectDialog;
import com.oblatix.sports.social.widget.SelectDialogBase;
import com.oblatix.sports.social.widget.StringListDialog;
import com.oblatix.sports.widget.CircleImageView;
import com.oblatix.sports.widget.LoaderProgressDialog;
import com.oblatix.sports.widget.ToastUtil;
import com.oblatix.sports.widget.Topbar;
import com.videogo.restful.VideoGoNetSDK;
import com.videogo.restful.bean.resp.UserInformation;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.user.UserInfoHolder;
import com.videogo.util.AdLayoutConfig;
import com.videogo.util.Utils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.net.util.Base64;

/**
 * 完善用户信息界面
 */
public class RegisterSettingInfo extends RootActivity implements View.OnClickListener, Topbar.TopbarListener {
	private static final String logTag = Logger.tagFor(RegisterSettingInfo.class);

	private LayoutInflater inflater = null;

	private LinearLayout settingLayout = null;
	private Topbar topbar = null;

	/**
	 * Created anew by showAvatarDialog; its picturePath names the file the crop writes to, and
	 * onActivityResult and handleCropResult read it, so they depend on an earlier avatar tap
	 * having set it.
	 */
	private PictureSelectDialog photoPickDialog;
	/**
	 * The profile being edited: row views are filled from it, and dialogs, text fields and the
	 * avatar upload write back into it before the save sends it.
	 */
	private UserInformation userInfo;

	/**
	 * Runs after the crop activity returns. The cropped image is expected at picturePath under the
	 * media cache root, and it is uploaded only if that path is an existing regular file, so a
	 * crop that wrote nothing leads to no upload.
	 */
	private void handleCropResult(Intent data) {
		if (data != null) {
			File tempFile = new File(MediaCache.cacheRootDir, photoPickDialog.picturePath);

			if (tempFile.exists() && tempFile.isFile()) {
				uploadAvatar(tempFile);
			}
		}
	}

	/**
	 * Handles two message codes: 6 reloads the avatar from userInfo and shows a success toast, and
	 * 7 shows a failure toast carrying the error code from arg1. Both dismiss the loader first.
	 */
	private Handler uploadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 6:
					LoaderProgressDialog.dismissLoader(RegisterSettingInfo.this);

					ImageViewCacheMgr.loadImage(RegisterSettingInfo.this, items[0].iconView, userInfo.avatar, R.drawable.default_user_image72);

					Utils.showToast(RegisterSettingInfo.this,
							RegisterSettingInfo.this.getString(R.string.account_head_upload_success));

					break;
				case 7:
					LoaderProgressDialog.dismissLoader(RegisterSettingInfo.this);
					Utils.showToastWithErrorCode(RegisterSettingInfo.this,
							R.string.account_head_upload_fail, msg.arg1);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Launches the system crop action for the image at in, asking for a square 1:1 crop scaled to
	 * 180 by 180 pixels. With return-data false the image is written to out instead of being
	 * returned in the result intent, which is why handleCropResult reads the file; the result
	 * comes back under request code 1003.
	 */
	private void startCrop(Uri in, Uri out) {

		Intent intent = new Intent("com.android.camera.action.CROP");

		intent.setDataAndType(in, "image/*");

		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 180);
		intent.putExtra("outputY", 180);

		intent.putExtra("output", out);
		intent.putExtra("return-data", false);

		startActivityForResult(intent, 1003);

	}

	/**
	 * Attaches one inflated row to items[position]. The label comes from labelRes, and the item is
	 * stored as the view's tag so onClick can find it. The item's type picks the widgets: 0 is the
	 * avatar image and 2 a tappable value text, both clickable; 1 is an inline text field with no
	 * click listener.
	 */
	private void bindItem(View convertView, final int position) {
		items[position].position = position;
		items[position].keyView = (TextView) convertView.findViewById(R.id.text_key);
		items[position].keyView.setText(items[position].labelRes);
		convertView.setTag(items[position]);

		if (items[position].type == 0) {
			items[position].iconView = (CircleImageView) convertView.findViewById(R.id.image_user_icon);
			convertView.setOnClickListener(this);
		}
		else if (items[position].type == 1) {
			items[position].editView = (EditTextEx) convertView.findViewById(R.id.edit_value);
			// Position 1 is the nickname: at most 20 characters, with its filter array replaced by
			// NicknameFilter alone.
			if (position == 1) {
				items[position].editView.setMaxLength(20);
				items[position].editView.setFilters(new InputFilter[] { new NicknameFilter(this) });
				items[position].editView.hideCountView();
			}
			// Position 4 is the signature: capped at 30 both by setMaxLength and by
			// SignLengthFilter, with the text watcher removed and the counter hidden.
			if (position == 4) {
				items[position].editView.setMaxLength(30);
				items[position].editView.removeTextWatcher();
				items[position].editView.setFilters(new InputFilter[] { new EditUserInfoActivity.SignLengthFilter(this,
						30) });
				items[position].editView.hideCountView();
			}
		}
		else if (items[position].type == 2) {
			items[position].valueView = (TextView) convertView.findViewById(R.id.text_value);
			convertView.setOnClickListener(this);
		}

		// Only a default branch exists, so every position ends in refreshItem.
		switch (position) {
			default:
				refreshItem(items[position]);
				break;

		}

	}

	/**
	 * Copies the current userInfo value into the widget of the given row. Since item is
	 * items[item.position], the row is found through its stored position. It is called on first
	 * bind and again from the selection listeners after they change userInfo.
	 */
	private void refreshItem(final EditUserInfoActivity.UserInfoItem item) {
		switch (item.position) {
			case 0:
				ImageViewCacheMgr.loadImage(RegisterSettingInfo.this, items[item.position].iconView, userInfo.avatar, R.drawable.default_user_image72);
				break;
			case 1:
				items[item.position].editView.setHint(R.string.fill_nickname);
				// When getSessionKey() returns empty, the nickname comes from userInfo.nickname;
				// otherwise it comes from getNickName().
				if (TextUtils.isEmpty(AdLayoutConfig.getInstance().getSessionKey())) {
					items[item.position].editView.setText(userInfo.nickname);
				}
				else {
					items[item.position].editView.setText(AdLayoutConfig.getInstance().getNickName());
				}
				break;
			case 2:
				// The sex code is shown as its display name from Util.getSexName; the hint appears
				// only when that text is empty.
				items[item.position].valueView.setText(Util.getSexName(userInfo.sex));
				items[item.position].valueView.setHint(R.string.please_make_choice);
				break;
			case 3:
				items[item.position].valueView.setHint(R.string.please_make_choice);
				if (userInfo.interest != null) {
					// Stored interests are joined by the separator ##~~##, which is shown here as
					// commas; for example "a##~~##b" is displayed as "a,b". When interest is null
					// the text is left as it was and only the hint shows.
					String interest = userInfo.interest.replace("##~~##", ",");
					items[item.position].valueView.setText(interest);
				}
				break;
			case 4:
				items[item.position].editView.setText(userInfo.sign);
				items[item.position].editView.setHint(R.string.signature_hint);
				break;
			default:
				break;
		}
	}

	/**
	 * Uploads the cropped avatar on a background thread, then shows the outcome on the UI thread.
	 * The image bytes are Base64-encoded and then URL-encoded as UTF-8 before going to
	 * uploadUserIcon with a fixed path. A failed read, an empty file, an encoding error or an SDK
	 * exception each yield false.
	 */
	private void uploadAvatar(final File tempFile) {
		new AsyncTask<File, Integer, Boolean>() {
			@Override
			protected Boolean doInBackground(File... params) {
				if (tempFile == null) {
					return false;
				}

				boolean bRet = false;

				byte[] data = Util.readFileBytes(tempFile.getAbsolutePath());
				if (data != null && data.length > 0) {
					String dataBase64 = Base64.encodeBase64String(data);
					try {
						dataBase64 = URLEncoder.encode(dataBase64, "utf-8");
					}
					catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						return false;
					}
					String path = "/oblatix/avater.jpg";
					try {
						UserInfoHolder.getInstance().uploadUserIcon(dataBase64, path);

						// The upload call does not return the new avatar address. The profile is
						// fetched again so that userInfo.avatar points to the uploaded image before the
						// event is posted.
						UserInformation info = UserInfoHolder.getInstance().refreshUserInfo();
						userInfo.avatar = info.avatar;
						bRet = true;
						// Posting the edited userInfo lets EventBus subscribers see the new avatar
						// address; it is posted only after both the upload and the refresh
						// returned without an exception.
						EventBus.getDefault().post(userInfo);

					}
					catch (VideoGoNetSDKException e) {
						e.printStackTrace();
					}
				}
				return bRet;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// The temporary pictures are removed whether the upload succeeded or not.
				photoPickDialog.deleteTempPictures();
				if (result) {
					LoaderProgressDialog.dismissLoader(RegisterSettingInfo.this);
					// Placeholder -1 is passed here rather than the default avatar drawable used
					// in refreshItem.
					ImageViewCacheMgr.loadImage(RegisterSettingInfo.this,items[0].iconView,userInfo.avatar,-1);
					ToastUtil.show(RegisterSettingInfo.this,R.string.account_head_upload_success);
				}else{
					LoaderProgressDialog.dismissLoader(RegisterSettingInfo.this);
					ToastUtil.show(RegisterSettingInfo.this,R.string.account_head_upload_fail);
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

		}.execute();
	}

	/**
	 * Opens a single-choice list of content with curr as the currently selected id; the listener
	 * receives the chosen id and its text.
	 */
	private void showSingleChoice(String[] content, int titleResID, long curr, SelectDialogBase.OnSelectListener listener) {
		StringListDialog dialog = new StringListDialog(this, titleResID, content, curr, listener);
		dialog.show();
	}

	/**
	 * Builds the form top to bottom: avatar, nickname, sex, interests and signature, with a
	 * one-pixel divider after every row except the avatar. Each row is added to layout_setting and
	 * then bound with positions 0 to 4, which must match the order of items because bindItem picks
	 * behaviour by position. userInfo and inflater must already be set, as onCreate does.
	 */
	private void initItems() {
		settingLayout = (LinearLayout) findViewById(R.id.layout_setting);

		ViewGroup.LayoutParams layoutLine = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 1);
		ViewGroup.LayoutParams layoutWrap = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		View item0 = inflater.inflate(R.layout.user_info_item0, null);
		// On this screen the avatar row hides its label and centres a larger icon sized from the
		// register dimensions.
		View label = item0.findViewById(R.id.text_key);
		label.setVisibility(View.GONE);
		View iconView = item0.findViewById(R.id.image_user_icon);
		RelativeLayout.LayoutParams iconLp = (RelativeLayout.LayoutParams)iconView.getLayoutParams();
		iconLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		iconLp.width = getResources().getDimensionPixelSize(R.dimen.register_personinfo_icon_width);
		iconLp.height = getResources().getDimensionPixelSize(R.dimen.register_personinfo_icon_height);
		iconView.setLayoutParams(iconLp);
		settingLayout.addView(item0, layoutWrap);
		bindItem(item0, 0);

		View item1 = inflater.inflate(R.layout.user_info_item1, null);
		settingLayout.addView(item1, layoutWrap);
		bindItem(item1, 1);

		View line1 = inflater.inflate(R.layout.list_divider, null);
		settingLayout.addView(line1, layoutLine);

		View item2 = inflater.inflate(R.layout.user_info_item2, null);
		settingLayout.addView(item2, layoutWrap);
		bindItem(item2, 2);

		View line2 = inflater.inflate(R.layout.list_divider, null);
		settingLayout.addView(line2, layoutLine);

		// The interest row reuses the sex row layout, since both are tappable value rows of type
		// 2.
		View item2_1 = inflater.inflate(R.layout.user_info_item2, null);
		settingLayout.addView(item2_1, layoutWrap);
		bindItem(item2_1, 3);

		View line2_1 = inflater.inflate(R.layout.list_divider, null);
		settingLayout.addView(line2_1, layoutLine);

		View item3 = inflater.inflate(R.layout.user_info_item1, null);
		settingLayout.addView(item3, layoutWrap);
		bindItem(item3, 4);

		View line4 = inflater.inflate(R.layout.list_divider, null);
		settingLayout.addView(line4, layoutLine);
	}

	/**
	 * Row descriptions indexed by position; the second argument is the row type used by bindItem
	 * (0 avatar, 1 text field, 2 tappable value). The position checks in bindItem, refreshItem and
	 * onClick, and the indexes 1 and 4 in onRightClick, all depend on this order.
	 */
	private EditUserInfoActivity.UserInfoItem items[] = {
			new EditUserInfoActivity.UserInfoItem(R.string.account_avatar, 0),
			new EditUserInfoActivity.UserInfoItem(R.string.account_nick, 1),
			new EditUserInfoActivity.UserInfoItem(R.string.account_sex, 2),
			new EditUserInfoActivity.UserInfoItem(R.string.account_interest,2),
			new EditUserInfoActivity.UserInfoItem(R.string.account_signature, 1)
	};

	/**
	 * Builds a fresh picture dialog for the fixed avatar path /oblatix/avater.jpg. That path
	 * becomes picturePath, which onActivityResult and handleCropResult later read.
	 */
	private void showAvatarDialog(EditUserInfoActivity.UserInfoItem item) {

		photoPickDialog = new PictureSelectDialog(this, R.string.set_user_icon,
				R.string.cancel, "/oblatix/avater.jpg");

		photoPickDialog.show();
	}
	
	/**
	 * The interest dialog starts from the current interest string. On selection it stores the
	 * returned value as it is in userInfo.interest and redraws the row.
	 */
	private void showInterestDialog(final EditUserInfoActivity.UserInfoItem item){
		SelectDialogBase.OnSelectListener listener = new SelectDialogBase.OnSelectListener() {
			@Override
			public void onSelect(long id, String value) {
				userInfo.interest = value;
				refreshItem(item);
			}
		};
		InterestDialog dialog = new InterestDialog(this,listener,R.string.select_interest,userInfo.interest);
		dialog.show();
	}

	/**
	 * The empty body means the back key does not close this screen.
	 */
	@Override
	public void onBackPressed() {
		
	}
	
	/**
	 * The left top-bar items are hidden in onCreate, and this handler does nothing.
	 */
	@Override
	public void onLeftClick() {
		
	}

	/**
	 * Saves the form. The text fields are read into userInfo, then the nickname must be non-empty
	 * and at least two characters long ("a" is rejected, "ab" passes). The update runs in the
	 * background through lifecycleHelper and sends every profile field, including ones this screen
	 * never edits.
	 */
	@Override
	public void onRightClick() {
		userInfo.nickname = items[1].editView.getText()
				.toString();
		userInfo.sign = items[4].editView.getText().toString();

		if (TextUtils.isEmpty(userInfo.nickname)) {
			ToastUtil.show(this, R.string.empty_nickname);
			return;
		}
		if(userInfo.nickname.length() < 2){
			ToastUtil.show(this, R.string.too_low_nickname);
			return;
		}

		lifecycleHelper.execute(true, new ActivityTaskExecutor.TaskCallback() {
			@Override
			public Object runInBackground() {
				// The background result is an Integer code: 0 when updateUserInfo returns true, 1
				// when it returns false, and otherwise the SDK's error code.
				Integer errCode = 0;
				VideoGoNetSDK api = VideoGoNetSDK.getInstance();
				try {
					boolean bRet = api.updateUserInfo(userInfo.sex,
							userInfo.nickname, userInfo.sign,
							userInfo.education, userInfo.location,
							userInfo.emotionalStatus, userInfo.job,
							userInfo.birthday, userInfo.interest);
					if (bRet) {
						errCode = 0;
					} else {
						errCode = 1;
					}
				} catch (VideoGoNetSDKException e) {
					e.printStackTrace();
					errCode = e.getErrorCode();
					Logger.info(logTag, "update userinfo = " + errCode);
				}
				return errCode;
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onError(int status) {
			}

			@Override
			public void onSuccess(Object result) {
				Integer errCode = (Integer) result;
				// A null result leaves the screen unchanged and shows no message.
				if (errCode == null) {
					return;
				}
				// On success the updated profile is broadcast, the next registration step opens
				// with it, and this screen closes.
				if (errCode == 0) {
					EventBus.getDefault().post(userInfo);
					RegisterSettingDetailInfo.open(RegisterSettingInfo.this, userInfo);
					RegisterSettingInfo.this.finish();
				} else if (errCode == 101070) {
					// 101070 用户昵称已存在
					ToastUtil.show(RegisterSettingInfo.this, R.string.duplicate_nickname);
				}else{
					ToastUtil.show(RegisterSettingInfo.this, R.string.register_info_failed);
				}
			}
		});
	}

	/**
	 * The top bar shows only a right-hand save action. initItems runs last because the rows need
	 * both inflater and userInfo.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_user_info);

		// The extra key is "valuse". Without it, a blank profile is used with birthday set to
		// Util.epoch1800Millis.
		userInfo = (UserInformation) getIntent().getParcelableExtra("valuse");
		if (userInfo == null) {
			userInfo = new UserInformation();
			userInfo.birthday = Util.epoch1800Millis;
		}

		inflater = LayoutInflater.from(this);

		topbar = (Topbar) findViewById(R.id.topbar);
		topbar.hideLeftImage();
		topbar.hideLeftText();
		topbar.setRightText(R.string.save);
		topbar.setTitle(R.string.personal_data);

		topbar.setOnTopbarClickListener(this);
		initItems();
	}

	/**
	 * Input filter for the nickname field. A single space typed at the very start is dropped.
	 * Otherwise the whole inserted text is matched against a set of ASCII and full-width
	 * punctuation; matches() requires the entire insert to be exactly one such character, so
	 * typing "@" is dropped with a toast while pasting "a@" is kept.
	 */
	public static class NicknameFilter implements InputFilter {

		private Context context;

		public NicknameFilter(Context context) {
			this.context = context;
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

			if (source != null) {

				if (dstart == 0 && source.toString().equals(" ")) {
					return "";
				}

				String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\]\\n.<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";

				Pattern p = Pattern.compile(regEx);
				Matcher m = p.matcher(source);

				if (m.matches()) {
					ToastUtil.show(context, R.string.invalid_nickname);
					return "";
				}

				return source;
			}

			// Returning null tells the text field to accept the input unchanged.
			return null;
		}
	}

	/**
	 * Only rows bound with a listener, that is types 0 and 2, send clicks here, and the row's
	 * UserInfoItem comes from the view tag. Cases 1 and 4 are inline text fields and need no
	 * action.
	 */
	@Override
	public void onClick(View v) {
		EditUserInfoActivity.UserInfoItem item = (EditUserInfoActivity.UserInfoItem) v.getTag();
		switch (item.position) {
			case 0:
				showAvatarDialog(item);
				break;
			case 1:
				break;
			case 2:
				showSingleChoice(Util.getSexTypes(), R.string.select_sex, userInfo.sex,
					new SelectDialogBase.OnSelectListener() {
						@Override
						public void onSelect(long id, String value) {
							// The list id is narrowed to int and stored as the sex code.
							userInfo.sex = (int) id;
							refreshItem(item);
						}
					});
				break;
			case 3:
				showInterestDialog(item);
				break;
			case 4:
				break;
			default:
				break;
		}
	}
	
	/**
	 * Handles the avatar flow by request code. 1001 crops a fixed big image file into picturePath,
	 * and 1002 crops the picked image's URI into the avatar file. 1003 is the crop result from
	 * startCrop and goes to handleCropResult whatever the resultCode.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 1001:
				if (resultCode == RESULT_OK) {
					File fileBigImage;
					File fileSmallImage;
					// The big source file depends on whether picturePath is the avatar path; any
					// other picturePath uses the user background file.
					if (photoPickDialog.picturePath.equals("/oblatix/avater.jpg")) {
						fileBigImage = new File(MediaCache.cacheRootDir, "/oblatix/avater_big.jpg");
						fileSmallImage = new File(MediaCache.cacheRootDir, photoPickDialog.picturePath);

					}
					else {
						fileBigImage = new File(MediaCache.cacheRootDir, "/oblatix/user_bg_big.jpg");
						fileSmallImage = new File(MediaCache.cacheRootDir, photoPickDialog.picturePath);
					}
					
					startCrop(Uri.fromFile(fileBigImage), Uri.fromFile(fileSmallImage));
				}
				break;
			case 1002:
				if (resultCode == RESULT_OK && data != null) {
					// 选中一张图片
					File tempFile = new File(MediaCache.cacheRootDir, "/oblatix/avater.jpg");

					Uri uri = data.getData();
					startCrop(uri, Uri.fromFile(tempFile));
				}
				break;
			case 1003:
				// 裁剪完成
				handleCropResult(data);
				break;
			default:
				break;
		}
	}
}
