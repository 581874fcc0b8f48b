/*
 * Lets the user edit a profile passed in through the launching intent and save it to the server.
 * onCreate reads the profile, then addItemViews inflates ten rows; each row's index in items is
 * also the position that bindItemView, refreshItem and onClick switch on. Tapping a picker row
 * opens a dialog whose listener writes the chosen value into userInfo and redraws the row, while
 * text rows are read back only when saving. The avatar row runs a pick, crop (request 1003) and
 * upload chain through onActivityResult, and onRightClick checks the nickname and sends every
 * field in one background update before posting the profile on EventBus.
 */
package com.oblatix.sports.social;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblatix.sports.R;
import com.oblatix.sports.app.RootActivity;
import com.oblatix.sports.common.Logger;
import com.oblatix.sports.common.Util;
import com.oblatix.sports.common.TaskCallback;
import com.oblatix.sports.data.ImageViewCacheMgr;
import com.oblatix.sports.data.MediaCache;
import com.oblatix.sports.social.widget.AgeSettingDialog;
import com.oblatix.sports.social.widget.EditTextEx;
import com.oblatix.sports.social.widget.InterestDialog;
import com.oblatix.sports.social.widget.LocationSelectDialog;
import com.oblatix.sports.social.widget.PictureSelectDialog;
import com.oblatix.sports.social.widget.SelectDialogBase.OnSelectListener;
import com.oblatix.sports.social.widget.StringListDialog;
import com.oblatix.sports.widget.CircleImageView;
import com.oblatix.sports.widget.ConfirmDialog;
import com.oblatix.sports.widget.LoaderProgressDialog;
import com.oblatix.sports.widget.ToastUtil;
import com.oblatix.sports.widget.Topbar;
import com.videogo.restful.VideoGoNetSDK;
import com.videogo.restful.bean.resp.UserInformation;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.user.UserInfoHolder;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.net.util.Base64;

public class EditUserInfoActivity extends RootActivity implements
		View.OnClickListener, Topbar.TopbarListener {
	private static final String LOG_TAG = Logger
			.tagFor(EditUserInfoActivity.class);
	/**
	 * Working copy of the profile: pickers and the save step change it in place, and it is posted
	 * on EventBus after a successful save or avatar upload.
	 */
	private UserInformation userInfo;
	private LayoutInflater inflater = null;
	private LinearLayout itemContainer = null;
	private Topbar topbar;
	private ConfirmDialog exitDialog;
	/**
	 * Created in showAvatarPicker or onActivityResult; its picturePath names the crop output file
	 * under MediaCache.cacheRootDir.
	 */
	private PictureSelectDialog iconDialog;

	/**
	 * Handles request 1003. A null intent means the crop returned nothing, so nothing is uploaded.
	 */
	private void handleCropResult(Intent picData) {
		if (null == picData) {
			return;
		}

		File avaterBig = new File(MediaCache.cacheRootDir,
				iconDialog.picturePath);
		// Uploads only when the crop left a regular file at that path.
		if (avaterBig.exists() && avaterBig.isFile())
			uploadAvatar(avaterBig);
	}

	private void startCrop(Uri uri, Uri out) {
		// Asks an external crop activity for a square 640x640 image written to out rather than
		// returned in the intent; its result comes back to onActivityResult as request 1003.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 640);
		intent.putExtra("outputY", 640);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
		intent.putExtra("return-data", false);
		startActivityForResult(intent, 1003);
	}

	/**
	 * One row of the form. labelRes is its label, and type picks the view kind bound in
	 * bindItemView: 0 is the avatar image, 1 is editable text, and 2 is a tap-to-pick value. Only
	 * the view field for that kind is filled.
	 */
	public static class UserInfoItem {
		public int labelRes;
		public int type;
		public CircleImageView iconView;
		public EditTextEx editView;
		public TextView valueView;
		public TextView keyView;
		/**
		 * Stays -1 until bindItemView assigns the row's index.
		 */
		public int position = -1;

		public UserInfoItem(int labelRes, int type) {
			this.labelRes = labelRes;
			this.type = type;
		}
	}

	/**
	 * Fills items[index] from the inflated row and stores the item as the row's tag, which onClick
	 * reads back. Rows of type 0 and 2 get this activity as their click listener, while type 1
	 * rows are edited in place.
	 */
	private void bindItemView(View itemView, int index) {
		items[index].position = index;
		items[index].keyView = (TextView) itemView
				.findViewById(R.id.text_key);
		items[index].keyView.setText(items[index].labelRes);
		itemView.setTag(items[index]);
		if (items[index].type == 0) {
			items[index].iconView = (CircleImageView) itemView
					.findViewById(R.id.image_user_icon);
			ImageViewCacheMgr.loadImage(this, items[index].iconView,
					userInfo.avatar, R.drawable.default_user_image72);
			itemView.setOnClickListener(this);
		} else if (items[index].type == 1) {
			items[index].editView = (EditTextEx) itemView
					.findViewById(R.id.edit_value);
			// Row 1 is the nickname: at most 20 characters, checked by NicknameFilter.
			if (index == 1) {
				items[index].editView
						.setMaxLength(20);
				items[index]
						.editView.setFilters(new InputFilter[] { new NicknameFilter(
								this) });
				items[index].editView.applyFilters();
			}
			// Row 4 is the signature: at most 30 characters, enforced by SignLengthFilter, which
			// also shows a toast when input is cut.
			if (index == 4) {
				items[index].editView.setHint(R.string.edit_personal_signature);
				items[index]
						.editView.setMaxLength(30);
				items[index].editView.useSignatureStyle();
				items[index]
						.editView
						.setFilters(new InputFilter[] { new SignLengthFilter(
								this, 30) });
				items[index].editView.applyFilters();
			}
		} else if (items[index].type == 2) {
			items[index].valueView = (TextView) itemView
					.findViewById(R.id.text_value);
			itemView.setOnClickListener(this);
		}
		switch (index) {
		default:
			break;
		}
		// Shows the current userInfo value in the newly bound row.
		refreshItem(items[index]);
	}

	/**
	 * With a toast for the punctuation case, rejects a single space typed at the start, and any
	 * insertion that is exactly one character from the listed punctuation set; all other input
	 * passes unchanged.
	 */
	public static class NicknameFilter implements InputFilter {

		private Context context;

		public NicknameFilter(Context context) {
			this.context = context;
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			if (source != null) {
				// dstart == 0 means the space would become the first character.
				if (dstart == 0 && source.toString().equals(" ")) {
					return "";
				} else {
						/** 过滤特殊字符 */
						String special = "[`~!@#$%^&*()+=|{}':;',\\[\\]\\n.<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
						// 利用正则进行过滤
						Pattern pattern = Pattern.compile(special);
						Matcher match = pattern.matcher(source);
						// matches() needs the whole source to match the one-character class, so
						// pasted text of two or more characters is never rejected by this check.
						if (match.matches()) {
							ToastUtil.show(context, R.string.invalid_nickname);
							return "";
						}
				}
			}
			return source;
		}
	}

	/**
	 * Truncates insertions so the text stays within maxLength chars, and shows a toast whenever
	 * input is cut or refused.
	 */
	public static class SignLengthFilter implements InputFilter {

		private int maxLength;
		private Context context;

		public SignLengthFilter(Context context, int maxLength) {
			this.maxLength = maxLength;
			this.context = context;
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {

			// Room left once the replaced span is removed. For maxLength 30, a 28-character text
			// and no selection, len is 30 - (28 - 0) = 2.
			int len = maxLength - (dest.length() - (dend - dstart));
			if (len <= 0) {
				ToastUtil.showText(context, context.getString(
						R.string.exceed_sign_num_limit, maxLength));
				return "";
			}
			// Returning null keeps the source exactly as typed.
			if (len >= end - start) {
				return null;
			}

			// Inserting "abc" with len 2 keeps "ab". If the last kept char is a high surrogate it
			// is dropped as well, so a surrogate pair is never split.
			char maxChar = source.charAt(start + len - 1);
			if (Character.isHighSurrogate(maxChar)) {
				len--;
				if (len == 0) { // 跳出输入，以免插入空字符串
					ToastUtil.showText(context,
							context.getString(R.string.exceed_sign_num_limit,
									maxLength));
					return "";
				}
			}

			ToastUtil.showText(context,
					context.getString(R.string.exceed_sign_num_limit, maxLength));
			return source.subSequence(start, start + len);
		}
	}

	/**
	 * Redraws a row from userInfo by its position, so the case numbers must follow the order of
	 * the items array.
	 */
	private void refreshItem(final UserInfoItem item) {
		switch (item.position) {
		case 0:
			ImageViewCacheMgr.loadImage(this, items[item.position].iconView,
					userInfo.avatar, R.drawable.default_user_image140);
			break;
		case 1:
			items[item.position].editView.setText(userInfo.nickname);
			break;
		case 2:
			items[item.position].valueView.setText(Util
					.getSexName(userInfo.sex));
			break;
		case 3:
			// Interest and location are stored with "##~~##" between their parts and shown with
			// commas or spaces instead.
			if (userInfo.interest != null) {
				items[item.position].valueView.setText(userInfo.interest
						.replace("##~~##", ","));
			}
			break;
		case 4:
			items[item.position].editView.setText(userInfo.sign);
			break;
		case 5:
			// Birthdays earlier than Util.epoch1900Millis show the secrecy text instead of an age.
			if (userInfo.birthday >= Util.epoch1900Millis) {
				int age = Util.yearsSince(userInfo.birthday);
				items[item.position].valueView.setText(String.valueOf(age));
			} else {
				items[item.position].valueView.setText(R.string.secrecy);
			}
			break;
		case 6:
			items[item.position].valueView.setText(Util
					.getJobName(userInfo.job));
			break;
		case 7:
			items[item.position].valueView.setText(Util
					.getEducationName(userInfo.education));
			break;
		case 8:
			if (userInfo.location != null) {
				items[item.position].valueView.setText(userInfo.location
						.replace("##~~##", " "));
			}
			break;
		case 9:
			items[item.position].valueView.setText(Util
					.getEmotionalStatusName(userInfo.emotionalStatus));
			break;
		}
	}

	/**
	 * Reads the cropped file, Base64-encodes it and then URL-encodes it, all on a background
	 * thread before uploading; a returned URL becomes the new avatar.
	 */
	private void uploadAvatar(final File avater) {
		AsyncTask<File, Void, String> avatarTask = new AsyncTask<File, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			protected String doInBackground(File... params) {
				if (null == avater) {
					return null;
				}
				byte[] datas = Util.readFileBytes(avater.getAbsolutePath());
				// A missing or empty file yields null, which onPostExecute reports as a failed
				// upload.
				if (null == datas || datas.length <= 0) {
					return null;
				}
				String base64 = Base64.encodeBase64String(datas);
				try {
					base64 = URLEncoder.encode(base64, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					return null;
				}
				try {
					return UserInfoHolder.getInstance().uploadUserIcon(
							base64, "/oblatix/avater.jpg");
				} catch (VideoGoNetSDKException e) {
					e.printStackTrace();
					return null;
				}
			}

			protected void onPostExecute(String url) {
				// Temporary pictures are deleted whether or not the upload worked.
				iconDialog.deleteTempPictures();
				if (!TextUtils.isEmpty(url)) {
					// Row 0 loads its image from userInfo.avatar, so the new url must be stored there
					// before the reload below.
					userInfo.avatar = url;
					// The shared holder's current profile is updated as well, so the new avatar
					// shows before the rest of the form is saved.
					UserInfoHolder.getInstance().getCurrentUserInfo().avatar = url;
					EventBus.getDefault().post(userInfo);
					LoaderProgressDialog.dismissLoader(EditUserInfoActivity.this);
					ImageViewCacheMgr.loadImage(EditUserInfoActivity.this,
							items[0].iconView, userInfo.avatar, -1);
					ToastUtil.show(EditUserInfoActivity.this,
							R.string.account_head_upload_success);
				} else {
					LoaderProgressDialog.dismissLoader(EditUserInfoActivity.this);
					ToastUtil.show(EditUserInfoActivity.this,
							R.string.account_head_upload_fail);
				}
			}
		};
		avatarTask.execute();
	}

	/**
	 * Shows a single-choice list preselected with valueCode; the listener receives the chosen
	 * code.
	 */
	private void showChoiceDialog(String[] items, int titleRes,
			long valueCode, OnSelectListener listener) {
		StringListDialog dialog = new StringListDialog(this, titleRes, items,
				valueCode, listener);
		dialog.show();
	}

	/**
	 * Adds the ten rows in items order, each followed by a one-pixel divider. Row 0 uses the
	 * avatar layout, rows 1 and 4 the text layout and the rest the value layout, matching each
	 * item's type.
	 */
	private void addItemViews() {
		itemContainer = (LinearLayout) findViewById(R.id.layout_setting);

		ViewGroup.LayoutParams dividerParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 1);
		// 添加item
		ViewGroup.LayoutParams rowParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		View item0 = inflater.inflate(R.layout.user_info_item0, null);
		itemContainer.addView(item0, rowParams);
		bindItemView(item0, 0);
		View divider0 = inflater.inflate(R.layout.list_divider, null);
		itemContainer.addView(divider0, dividerParams);

		View item1 = inflater.inflate(R.layout.user_info_item1, null);
		itemContainer.addView(item1, rowParams);
		bindItemView(item1, 1);
		View divider1 = inflater.inflate(R.layout.list_divider, null);
		itemContainer.addView(divider1, dividerParams);

		View item2 = inflater.inflate(R.layout.user_info_item2, null);
		itemContainer.addView(item2, rowParams);
		bindItemView(item2, 2);
		View divider2 = inflater.inflate(R.layout.list_divider, null);
		itemContainer.addView(divider2, dividerParams);

		View item3 = inflater.inflate(R.layout.user_info_item2, null);
		itemContainer.addView(item3, rowParams);
		bindItemView(item3, 3);
		View divider3 = inflater.inflate(R.layout.list_divider, null);
		itemContainer.addView(divider3, dividerParams);

		View item4 = inflater.inflate(R.layout.user_info_item1, null);
		itemContainer.addView(item4, rowParams);
		bindItemView(item4, 4);
		View divider4 = inflater.inflate(R.layout.list_divider, null);
		itemContainer.addView(divider4, dividerParams);

		View item5 = inflater.inflate(R.layout.user_info_item2, null);
		itemContainer.addView(item5, rowParams);
		bindItemView(item5, 5);
		View divider5 = inflater.inflate(R.layout.list_divider, null);
		itemContainer.addView(divider5, dividerParams);

		View item6 = inflater.inflate(R.layout.user_info_item2, null);
		itemContainer.addView(item6, rowParams);
		bindItemView(item6, 6);
		View divider6 = inflater.inflate(R.layout.list_divider, null);
		itemContainer.addView(divider6, dividerParams);

		View item7 = inflater.inflate(R.layout.user_info_item2, null);
		itemContainer.addView(item7, rowParams);
		bindItemView(item7, 7);
		View divider7 = inflater.inflate(R.layout.list_divider, null);
		itemContainer.addView(divider7, dividerParams);

		View item8 = inflater.inflate(R.layout.user_info_item2, null);
		itemContainer.addView(item8, rowParams);
		bindItemView(item8, 8);
		View divider8 = inflater.inflate(R.layout.list_divider, null);
		itemContainer.addView(divider8, dividerParams);

		View item9 = inflater.inflate(R.layout.user_info_item2, null);
		itemContainer.addView(item9, rowParams);
		bindItemView(item9, 9);
		View divider9 = inflater.inflate(R.layout.list_divider, null);
		itemContainer.addView(divider9, dividerParams);
	}

	/**
	 * Each entry's index here is its row position: refreshItem and onClick switch on it, and
	 * onRightClick reads rows 1 and 4 directly.
	 */
	private UserInfoItem[] items = { new UserInfoItem(R.string.account_avatar, 0),
			new UserInfoItem(R.string.account_nick, 1),
			new UserInfoItem(R.string.account_sex, 2),
			new UserInfoItem(R.string.account_interest, 2),
			new UserInfoItem(R.string.account_signature, 1),
			new UserInfoItem(R.string.account_age, 2),
			new UserInfoItem(R.string.account_job, 2),
			new UserInfoItem(R.string.account_education, 2),
			new UserInfoItem(R.string.account_location, 2),
			new UserInfoItem(R.string.account_affection, 2) };

	/**
	 * A new dialog is built on every tap, so picturePath comes from its constructor each time.
	 */
	private void showAvatarPicker(final UserInfoItem item) {
		iconDialog = newIconDialog();
		iconDialog.show();
	}

	private PictureSelectDialog newIconDialog() {
		return new PictureSelectDialog(this, R.string.set_user_icon,
				R.string.cancel,
				"/oblatix/avater.jpg");
	}

	private void pickInterest(final UserInfoItem item) {
		OnSelectListener listener = new OnSelectListener() {
			@Override
			public void onSelect(long code, String text) {
				userInfo.interest = text;
				refreshItem(item);
			}
		};

		InterestDialog dialog = new InterestDialog(this, listener,
				R.string.select_interest, userInfo.interest);
		dialog.show();
	}

	/**
	 * The listener's code is stored as the new birthday, which refreshItem turns into an age.
	 */
	private void pickAge(final UserInfoItem item) {
		OnSelectListener listener = new OnSelectListener() {
			@Override
			public void onSelect(long code, String text) {
				userInfo.birthday = code;
				refreshItem(item);
			}
		};
		AgeSettingDialog agerDialog = new AgeSettingDialog(this, item, listener,
				userInfo.birthday);
		agerDialog.show();
	}

	private void pickLocation(final UserInfoItem item) {
		OnSelectListener listener = new OnSelectListener() {
			@Override
			public void onSelect(long code, String text) {
				// A null text leaves the stored location unchanged.
				if (null != text) {
					userInfo.location = text;
					refreshItem(item);
				}
			}
		};
		LocationSelectDialog dialog = new LocationSelectDialog(this, listener,
				userInfo.location);
		dialog.show();
	}

	@Override
	public void onLeftClick() {
		// Closes an exit prompt that is already open before building a new one.
		if (exitDialog != null && exitDialog.isShowing()) {
			exitDialog.dismiss();
		}

		exitDialog = new ConfirmDialog(this,
				R.string.give_up_changing_userinfo, R.string.go_on_changing,
				R.string.give_up, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						exitDialog.dismiss();
						int vid = v.getId();
						if (vid == 1) {
							// go on changing
						} else if (vid == 0) {
							// exit
							finish();
						}
					}
				});
		exitDialog.show();
	}

	@Override
	public void onRightClick() {
		// Both text rows are copied into userInfo before the checks, so a refused save still keeps
		// what was typed.
		userInfo.nickname = items[1].editView.getText().toString();
		userInfo.sign = items[4].editView.getText().toString();
		if (TextUtils.isEmpty(userInfo.nickname)) {
			ToastUtil.show(this, R.string.empty_nickname);
			return;
		} else if (userInfo.nickname.length() < 2) {
			ToastUtil.show(this, R.string.too_low_nickname);
			return;
		}

		lifecycleHelper.execute(true, new TaskCallback() {
			@Override
			public void onStart() {
			}

			@Override
			public Object runInBackground() {
				// 0 means saved, 1 means the server returned false, and any other value is the SDK
				// error code.
				Integer resultCode = 0;
				VideoGoNetSDK sdk = VideoGoNetSDK.getInstance();
				try {
					boolean isSuccess = sdk.updateUserInfo(userInfo.sex,
							userInfo.nickname, userInfo.sign,
							userInfo.education, userInfo.location,
							userInfo.emotionalStatus, userInfo.job,
							userInfo.birthday, userInfo.interest);
					if (isSuccess) {
						resultCode = 0;
					} else {
						resultCode = 1;
					}
				} catch (VideoGoNetSDKException e) {
					e.printStackTrace();
					resultCode = e.getErrorCode();
					Logger.info(LOG_TAG, "update userinfo = " + resultCode);
				}

				return resultCode;
			}

			@Override
			public void onSuccess(Object result) {
				Integer resultCode = (Integer) result;
				if (resultCode == null) {
					return;
				}

				// On success the profile replaces the shared one, is posted to subscribers and the
				// screen closes.
				if (resultCode == 0) {
					UserInfoHolder.getInstance().setUserInfo(userInfo);
					EventBus.getDefault().post(userInfo);
					finish();
				} else {
					// This error code shows the duplicate-nickname message; every other failure
					// shows the generic one.
					if (resultCode == 101070) {
						ToastUtil.show(EditUserInfoActivity.this,
								R.string.duplicate_nickname);
					} else {
						ToastUtil.show(EditUserInfoActivity.this,
								R.string.register_info_failed);
					}
				}
			}

			@Override
			public void onError(int error) {
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		File avaterPath;
		// handleCropResult and case 1001 read iconDialog.picturePath, so a dialog is built here if
		// none exists yet.
		if (iconDialog == null) {
			iconDialog = newIconDialog();
		}
		switch (requestCode) {
		case 1001: {
			if (RESULT_OK == resultCode) {
				File avaterBig;
				File avater;
				// The fixed avatar path is cropped from avater_big.jpg and any other picturePath
				// from user_bg_big.jpg; in both cases the output goes to picturePath.
				if (iconDialog.picturePath
						.equals("/oblatix/avater.jpg")) {
					avaterBig = new File(MediaCache.cacheRootDir,
							"/oblatix/avater_big.jpg");
					avater = new File(MediaCache.cacheRootDir,
							iconDialog.picturePath);
				} else {
					avaterBig = new File(MediaCache.cacheRootDir,
							"/oblatix/user_bg_big.jpg");
					avater = new File(MediaCache.cacheRootDir,
							iconDialog.picturePath);

				}

				startCrop(Uri.fromFile(avaterBig), Uri.fromFile(avater));
			}
			break;
		}
		case 1002: {
			// Crops the Uri returned in data into the fixed avatar path.
			if (RESULT_OK == resultCode && data != null) {
				avaterPath = new File(MediaCache.cacheRootDir,
						"/oblatix/avater.jpg");
				startCrop(data.getData(), Uri.fromFile(avaterPath));
			}
			break;
		}
		case 1003: {
			handleCropResult(data);
			break;
		}
		}
	}

	@Override
	public void onClick(View v) {
		// The tag set in bindItemView identifies the row. Rows 1 and 4 get no click listener, so
		// their cases do nothing.
		final UserInfoItem item = (UserInfoItem) v.getTag();
		switch (item.position) {
		case 0:
			this.showAvatarPicker(item);
			break;
		case 1:
			break;
		case 2:
			this.showChoiceDialog(Util.getSexTypes(), R.string.select_sex,
					userInfo.sex, new OnSelectListener() {
						@Override
						public void onSelect(long code, String text) {
							// The chosen code becomes the stored value; the list text is not kept.
							userInfo.sex = (int) code;
							refreshItem(item);
						}
					});
			break;
		case 3:
			pickInterest(item);
			break;
		case 4:
			break;
		case 5:
			pickAge(item);
			break;
		case 6:
			this.showChoiceDialog(Util.getJobTypes(), R.string.select_job,
					userInfo.job, new OnSelectListener() {
						@Override
						public void onSelect(long code, String text) {
							userInfo.job = (int) code;
							refreshItem(item);
						}
					});
			break;
		case 7:
			this.showChoiceDialog(Util.getEducationTypes(),
					R.string.select_edu, userInfo.education,
					new OnSelectListener() {
						@Override
						public void onSelect(long code, String text) {
							userInfo.education = (int) code;
							refreshItem(item);
						}
					});
			break;
		case 8:
			this.pickLocation(item);
			break;
		case 9:
			this.showChoiceDialog(Util.getEmotionalStatusTypes(),
					R.string.select_affection, userInfo.emotionalStatus,
					new OnSelectListener() {
						@Override
						public void onSelect(long code, String text) {
							userInfo.emotionalStatus = (int) code;
							refreshItem(item);
						}
					});
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_user_info);
		Intent intent = getIntent();
		// The profile comes from the "valuse" extra. Without it the activity closes before any
		// view work, since bindItemView reads userInfo.
		userInfo = intent.getParcelableExtra("valuse");
		if (null == userInfo) {
			this.finish();
			return;
		}

		inflater = LayoutInflater.from(this);
		topbar = (Topbar) findViewById(R.id.topbar);
		topbar.setLeftText(R.string.cancel);
		topbar.setRightText(R.string.save);
		topbar.setTitle(R.string.personal_data);
		topbar.setOnTopbarClickListener(this);

		// Must run after inflater is set, because addItemViews inflates every row with it.
		addItemViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);

	}
}
