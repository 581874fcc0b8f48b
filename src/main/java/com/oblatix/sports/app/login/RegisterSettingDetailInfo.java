/*
 * Collects optional profile details after registration and uploads them before moving on to
 * RegisterFocusActivity. open passes a UserInformation in the intent, and onCreate builds one row
 * each for age, job, education, location and relationship status from entries 5 to 9 of items.
 * Tapping a row opens a picker dialog whose listener writes the choice into userInfo and redraws
 * that row. The top bar's right button sends every field through VideoGoNetSDK on a background
 * task; on success it posts userInfo on EventBus and moves on, while the left button skips
 * straight ahead.
 */
package com.oblatix.sports.app.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblatix.sports.R;
import com.oblatix.sports.app.RootActivity;
import com.oblatix.sports.common.ActivityTaskExecutor;
import com.oblatix.sports.common.Logger;
import com.oblatix.sports.common.Util;
import com.oblatix.sports.data.ImageViewCacheMgr;
import com.oblatix.sports.social.EditUserInfoActivity;
import com.oblatix.sports.social.EditUserInfoActivity.UserInfoItem;
import com.oblatix.sports.social.widget.AgeSettingDialog;
import com.oblatix.sports.social.widget.EditTextEx;
import com.oblatix.sports.social.widget.LocationSelectDialog;
import com.oblatix.sports.social.widget.SelectDialogBase;
import com.oblatix.sports.social.widget.StringListDialog;
import com.oblatix.sports.widget.LoaderProgressDialog;
import com.oblatix.sports.widget.ToastUtil;
import com.oblatix.sports.widget.Topbar;
import com.videogo.restful.VideoGoNetSDK;
import com.videogo.restful.bean.resp.UserInformation;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.util.Utils;

import de.greenrobot.event.EventBus;

public class RegisterSettingDetailInfo extends RootActivity implements View.OnClickListener, Topbar.TopbarListener {

	private static final String TAG = Logger.tagFor(RegisterSettingDetailInfo.class);

	private LayoutInflater inflater = null;
	/**
	 * Working copy edited by every picker and sent whole on save; it is never null after onCreate.
	 */
	private UserInformation userInfo;
	private LinearLayout layoutContainer = null;
	private Topbar topbar;

	/**
	 * 启动
	 *
	 * @param context
	 */
	public static void open(Context context, UserInformation userInformation) {
		if (context != null) {
			Intent intent = new Intent(context, RegisterSettingDetailInfo.class);
			// The "userData" key must match the one read back in onCreate.
			intent.putExtra("userData", (Parcelable) userInformation);
			context.startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_user_info);

		// With no extra, a fresh object is used and its birthday is set to Util.epoch1800Millis,
		// so the age row is judged against Util.epoch1900Millis from a known value.
		userInfo = getIntent().getParcelableExtra("userData");
		if(userInfo == null) {
			userInfo = new UserInformation();
			userInfo.birthday = Util.epoch1800Millis;
		}
		inflater = LayoutInflater.from(this);

		topbar = findViewById(R.id.topbar);
		topbar.setLeftText(R.string.register_skip);
		topbar.setRightText(R.string.save);
		topbar.setTitle(R.string.personal_detail_data);
		topbar.setOnTopbarClickListener(this);

		addSettingItems();
	}

	/**
	 * Rows are added in display order, each followed by a one-pixel divider, and each row is bound
	 * to a fixed index into items.
	 */
	private void addSettingItems() {
		layoutContainer = (LinearLayout) findViewById(R.id.layout_setting);

		ViewGroup.LayoutParams divLayoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 1);
		ViewGroup.LayoutParams itemLayoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		View div, item;

		item = inflater.inflate(R.layout.user_info_item2, null);
		layoutContainer.addView(item, itemLayoutParams);
		bindItemView(item, 5);

		div = inflater.inflate(R.layout.list_divider, null);
		layoutContainer.addView(div, divLayoutParams);

		item = inflater.inflate(R.layout.user_info_item2, null);
		layoutContainer.addView(item, itemLayoutParams);
		bindItemView(item, 6);

		div = inflater.inflate(R.layout.list_divider, null);
		layoutContainer.addView(div, divLayoutParams);

		item = inflater.inflate(R.layout.user_info_item2, null);
		layoutContainer.addView(item, itemLayoutParams);
		bindItemView(item, 7);

		div = inflater.inflate(R.layout.list_divider, null);
		layoutContainer.addView(div, divLayoutParams);

		item = inflater.inflate(R.layout.user_info_item2, null);
		layoutContainer.addView(item, itemLayoutParams);
		bindItemView(item, 8);

		div = inflater.inflate(R.layout.list_divider, null);
		layoutContainer.addView(div, divLayoutParams);

		item = inflater.inflate(R.layout.user_info_item2, null);
		layoutContainer.addView(item, itemLayoutParams);
		bindItemView(item, 9);

		div = inflater.inflate(R.layout.list_divider, null);
		layoutContainer.addView(div, divLayoutParams);
	}

	/**
	 * Fills the shared UserInfoItem at this index with its views, so later refreshes and click
	 * handlers find the row through the item rather than through the layout.
	 */
	private void bindItemView(View itemView, int position) {

		// refreshItemValue and onClick both switch on this stored position, so it must equal the
		// array index.
		items[position].position = position;
		items[position].keyView = (TextView) itemView.findViewById(R.id.text_key);
		items[position].keyView.setText(items[position].labelRes);

		// The tag lets onClick recover the item from the clicked row.
		itemView.setTag(items[position]);

		// Type 1 rows get an editable field limited by the nickname filter; type 2 rows show a
		// value and open a picker on click; other types bind neither view.
		if (items[position].type == 1) {
			items[position].editView = (EditTextEx) itemView.findViewById(R.id.edit_value);
			items[position].editView.setFilters(new InputFilter[]{new EditUserInfoActivity.NicknameFilter(this)});
		} else if (items[position].type == 2) {
			items[position].valueView = (TextView) itemView.findViewById(R.id.text_value);
			itemView.setOnClickListener(this);
		}

		switch (position) {
			default:
				break;
		}

		refreshItemValue(items[position]);
	}

	/**
	 * Indexes 0 to 4 are not bound on this screen; only entries 5 to 9, all of type 2, get rows
	 * here.
	 */
	private UserInfoItem[] items = new UserInfoItem[]{
			new UserInfoItem(R.string.account_avatar, 0),
			new UserInfoItem(R.string.account_nick, 1),
			new UserInfoItem(R.string.account_sex, 2),
			new UserInfoItem(R.string.account_interest, 2),
			new UserInfoItem(R.string.account_signature, 1),
			new UserInfoItem(R.string.account_age, 2),
			new UserInfoItem(R.string.account_job, 2),
			new UserInfoItem(R.string.account_education, 2),
			new UserInfoItem(R.string.account_location, 2),
			new UserInfoItem(R.string.account_affection, 2)};

	/**
	 * Redraws one row from userInfo; the row's valueView must already be bound.
	 */
	private void refreshItemValue(UserInfoItem item) {
		switch (item.position) {
			case 5:
				// A birthday earlier than Util.epoch1900Millis counts as unset and shows the
				// choose prompt instead of an age.
				if (userInfo.birthday < Util.epoch1900Millis) {
					items[item.position].valueView.setText(R.string.please_make_choice);
				} else {
					int age = 0;
					age = Util.yearsSince(userInfo.birthday);
					items[item.position].valueView.setText(String.valueOf(age));
				}
				break;
			case 6:
				items[item.position].valueView.setText(Util.getJobName(userInfo.job));
				break;
			case 7:
				items[item.position].valueView.setText(Util.getEducationName(userInfo.education));
				break;
			case 8:
				// Stored location parts are joined by "##~~##" and shown with spaces; with a null
				// location the text is left alone and the hint shows.
				if (userInfo.location != null) {
					String location = userInfo.location.replace("##~~##", " ");
					items[item.position].valueView.setText(location);
				}
				items[item.position].valueView.setHint(R.string.please_make_choice);
				break;
			case 9:
				items[item.position].valueView.setText(Util.getEmotionalStatusName(userInfo.emotionalStatus));
				break;
			default:
				break;
		}
	}

	private void showChoiceDialog(String[] dataList, int titleRes, long curSel, SelectDialogBase.OnSelectListener listener) {
		StringListDialog dlg = new StringListDialog(this, titleRes, dataList, curSel, listener);
		dlg.show();
	}

	/**
	 * The age dialog reports a birthday value as its index, which is stored in userInfo.birthday
	 * as it stands.
	 */
	private void showAgePicker(final UserInfoItem item) {
		SelectDialogBase.OnSelectListener listener = new SelectDialogBase.OnSelectListener() {
			@Override
			public void onSelect(long index, String value) {
				userInfo.birthday = index;
				refreshItemValue(item);
			}
		};
		AgeSettingDialog dlg = new AgeSettingDialog(this, item, listener, userInfo.birthday);
		dlg.show();
	}

	private void showLocationPicker(final UserInfoItem item) {
		SelectDialogBase.OnSelectListener listener = new SelectDialogBase.OnSelectListener() {
			@Override
			public void onSelect(long index, String value) {
				// A null value leaves the current location unchanged.
				if (value != null) {
					userInfo.location = value;
					refreshItemValue(item);
				}
			}
		};
		LocationSelectDialog dlg = new LocationSelectDialog(this, listener, userInfo.location);
		dlg.show();
	}

	/**
	 * Skip discards nothing on the server; it only leaves without uploading.
	 */
	@Override
	public void onLeftClick() {
		Intent intent = new Intent(this, RegisterFocusActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onRightClick() {
		lifecycleHelper.execute(true, new ActivityTaskExecutor.TaskCallback() {

			@Override
			public void onStart() {
			}

			@Override
			public Object runInBackground() {
				// Result codes: 0 when the SDK reports success, 1 when it returns false, otherwise
				// the SDK exception's error code.
				Integer ret = 0;
				VideoGoNetSDK sdk = VideoGoNetSDK.getInstance();
				try {
					if (sdk.updateUserInfo(userInfo.sex, userInfo.nickname, userInfo.sign, userInfo.education,
							userInfo.location, userInfo.emotionalStatus, userInfo.job, userInfo.birthday,
							userInfo.interest)) {
						ret = 0;
					} else {
						ret = 1;
					}
				} catch (VideoGoNetSDKException e) {
					e.printStackTrace();
					ret = e.getErrorCode();

					Logger.info(TAG, "update userinfo = " + ret);
				}
				return ret;
			}

			@Override
			public void onSuccess(Object result) {
				// Returns early if no result arrives.
				Integer ret = (Integer) result;
				if (ret == null)
					return;

				if (ret == 0) {
					EventBus.getDefault().post(userInfo);
					Intent intent = new Intent(RegisterSettingDetailInfo.this, RegisterFocusActivity.class);
					startActivity(intent);
					finish();
				} else if (ret == 1070) {
					ToastUtil.show(RegisterSettingDetailInfo.this, R.string.duplicate_nickname);
				} else {
					ToastUtil.show(RegisterSettingDetailInfo.this, R.string.register_info_failed);
				}
			}

			@Override
			public void onError(int errorCode) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The tag was set in bindItemView, so only bound type 2 rows reach here.
		UserInfoItem item = (UserInfoItem) v.getTag();

		switch (item.position) {
			case 5: {
				showAgePicker(item);
			}
			break;
			case 6: {
				// Job, education and relationship status store the picked list index, cast to int,
				// as their code in userInfo.
				showChoiceDialog(Util.getJobTypes(), R.string.select_job, userInfo.job, new SelectDialogBase.OnSelectListener() {
					@Override
					public void onSelect(long index, String value) {
						userInfo.job = (int) index;
						refreshItemValue(item);
					}
				});
			}
			break;
			case 7: {
				showChoiceDialog(Util.getEducationTypes(), R.string.select_edu, userInfo.education,
						new SelectDialogBase.OnSelectListener() {
							@Override
							public void onSelect(long index, String value) {
								userInfo.education = (int) index;
								refreshItemValue(item);
							}
						});
			}
			break;
			case 8: {
				showLocationPicker(item);
			}
			break;
			case 9: {
				showChoiceDialog(Util.getEmotionalStatusTypes(), R.string.select_affection, userInfo.emotionalStatus,
						new SelectDialogBase.OnSelectListener() {
							@Override
							public void onSelect(long index, String value) {
								userInfo.emotionalStatus = (int) index;
								refreshItemValue(item);
							}
						});
			}
			break;
			default:
				break;
		}
	}

	/**
	 * Message 6 closes the loader, reloads the avatar from userInfo.avatar into items[0].iconView
	 * and shows the upload success toast; message 7 closes the loader and shows the upload failure
	 * with msg.arg1 as the error code.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 6:
					LoaderProgressDialog.dismissLoader(RegisterSettingDetailInfo.this);
					ImageViewCacheMgr.loadImage(RegisterSettingDetailInfo.this, items[0].iconView,
							userInfo.avatar, R.drawable.default_user_image72);
					Utils.showToast(RegisterSettingDetailInfo.this,
							getString(R.string.account_head_upload_success));
					break;
				case 7:
					LoaderProgressDialog.dismissLoader(RegisterSettingDetailInfo.this);
					Utils.showErrorToast(RegisterSettingDetailInfo.this,
							R.string.account_head_upload_fail, msg.arg1);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Back does nothing, so the screen is left only through skip or a successful save.
	 */
	@Override
	public void onBackPressed() {

	}
}
