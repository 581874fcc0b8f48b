/*
 * Shows a list of recommended users and lets the user choose which of them to follow. A background
 * task loads the list into a checkable adapter in which every row starts out checked. Pressing the
 * right topbar text sends the checked users in one follow request, then returns to LoginActivity.
 * If no users are checked, the screen returns to LoginActivity without a request. A failed or
 * empty load shows a tappable empty view that starts the load again, and onDestroy cancels
 * whichever tasks the fields still hold.
 */
package com.oblatix.sports.app.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblatix.sports.R;
import com.oblatix.sports.app.ContextAsyncTask;
import com.oblatix.sports.app.RootActivity;
import com.oblatix.sports.data.ImageViewCacheMgr;
import com.oblatix.sports.social.data.adapter.BaseListAdapter;
import com.oblatix.sports.widget.LoaderProgressDialog;
import com.oblatix.sports.widget.Topbar;
import com.videogo.restful.VideoGoNetSDK;
import com.videogo.restful.bean.resp.UserInformation;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class RegisterFocusActivity extends RootActivity {

	private Topbar topbar;

	private ListView focusListView;

	private TextView emptyView;

	private CheckableUserAdapter adapter;

	/**
	 * The current list-load task. A tap on the empty view replaces it with a new instance, and
	 * onDestroy cancels it.
	 */
	private LoadFollowListTask loadTask;

	/**
	 * The current follow task. Each tap on complete cancels the previous task before starting a
	 * new one, so only the newest request reaches onResult.
	 */
	private FollowUsersTask followTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_focus);

		topbar = (Topbar) findViewById(R.id.titleBar);
		topbar.setTitle(R.string.follow_interest_people);
		topbar.setRightText(R.string.complete_txt);
		topbar.setOnTopbarClickListener(new Topbar.TopbarListener() {

			@Override
			public void onRightClick() {
				// getCheckedItems also counts positions that were never bound, so users the list
				// never scrolled to are still followed.
				final List<UserInformation> checkedItems = adapter.getCheckedItems();
				// getCheckedItems never returns null. An empty list happens before the load
				// finishes or when every row is unchecked, and in both cases no follow request is
				// made.
				if (checkedItems == null || checkedItems.size() == 0) {
					Intent intent = new Intent(RegisterFocusActivity.this, LoginActivity.class);
					// With CLEAR_TOP and SINGLE_TOP, an existing LoginActivity in the task is
					// brought forward and the activities above it are finished, instead of
					// stacking a new copy.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					finish();
				} else {
					if (followTask != null) {
						followTask.cancel(true);
						followTask = null;
					}
					followTask = new FollowUsersTask(RegisterFocusActivity.this, checkedItems);
					followTask.execute();
				}
			}

			@Override
			public void onLeftClick() {
			}

		});
		// Together with the empty onLeftClick and onBackPressed, hiding the left items makes the
		// right-hand complete text the only way off this screen.
		topbar.hideLeftImage();
		topbar.hideLeftText();

		focusListView = (ListView) findViewById(R.id.focusList);
		emptyView = (TextView) findViewById(R.id.emptyView);
		adapter = new CheckableUserAdapter(this);
		focusListView.setAdapter(adapter);

		loadTask = new LoadFollowListTask(this);
		loadTask.execute();
	}

	/**
	 * The back key is ignored on purpose: an empty override stops the default finish.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onDestroy() {
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		if (followTask != null) {
			followTask.cancel(true);
			followTask = null;
		}
		super.onDestroy();
	}

	private class LoadFollowListTask extends ContextAsyncTask<Void, Void, List<UserInformation>> {

		public LoadFollowListTask(Context context) {
			super(context);
		}

		@Override
		protected List<UserInformation> doInBackgroundWork(Void... arg0) throws VideoGoNetSDKException {
			return VideoGoNetSDK.getInstance().getTalentRecommendList(0);
		}

		@Override
		protected void onErrorCode(int errorCode) {
			LoaderProgressDialog.dismissLoader(RegisterFocusActivity.this);
			// This only runs while the list is empty. An error after data is already shown leaves
			// that data in place, with no empty view.
			if (adapter.getCount() == 0) {
				emptyView.setText(R.string.register_focus_empty);
				emptyView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Each retry tap makes a fresh task and overwrites loadTask, so onDestroy
						// cancels the latest one.
						loadTask = new LoadFollowListTask(RegisterFocusActivity.this);
						loadTask.execute();
					}
				});
				focusListView.setEmptyView(emptyView);
			}
		}

		@Override
		protected void onResult(List<UserInformation> result) {
			LoaderProgressDialog.dismissLoader(RegisterFocusActivity.this);
			// A null result leaves both the adapter and the empty view unchanged. Only a non-null
			// list replaces the data.
			if (result != null) {
				adapter.setData(result);
				if (adapter.getCount() == 0) {
					emptyView.setText(R.string.register_focus_empty);
					emptyView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							loadTask = new LoadFollowListTask(RegisterFocusActivity.this);
							loadTask.execute();
						}
					});
					focusListView.setEmptyView(emptyView);
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loader shown here is dismissed in both onResult and onErrorCode.
			LoaderProgressDialog.showLoader(RegisterFocusActivity.this, null, false, false, null);
		}
	}

	private class FollowUsersTask extends ContextAsyncTask<Void, Void, Boolean> {

		private List<UserInformation> users;

		public FollowUsersTask(Context context, List<UserInformation> users) {
			super(context);
			this.users = users;
		}

		@Override
		protected Boolean doInBackgroundWork(Void... arg0) {
			boolean success = false;
			// A null list skips the request and returns false, which onResult reports with the
			// retry toast.
			if (users != null) {
				StringBuilder ids = new StringBuilder();
				for (UserInformation user : users) {
					// Each id is followed by a comma, so ids 7 and 9 become "7,9,".
					ids.append(user.userId + ",");
				}
				success = VideoGoNetSDK.getInstance().follow(ids.toString(), true);
			}
			return success;
		}

		@Override
		protected void onErrorCode(int errorCode) {
			LoaderProgressDialog.dismissLoader(RegisterFocusActivity.this);
			Utils.showToast(RegisterFocusActivity.this, R.string.follow_failed_retry);
		}

		@Override
		protected void onResult(Boolean result) {
			LoaderProgressDialog.dismissLoader(RegisterFocusActivity.this);
			// doInBackgroundWork always returns a non-null value, so unboxing is safe here. False
			// keeps the screen open so the user can tap complete again.
			if (result) {
				Intent intent = new Intent(RegisterFocusActivity.this, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			} else {
				Utils.showToast(RegisterFocusActivity.this, R.string.follow_failed_retry);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LoaderProgressDialog.showLoader(RegisterFocusActivity.this, null, false, false, null);
		}
	}

	private static class ItemViewHolder {
		public View rootView;

		public ImageView avatar;

		public TextView nickName;

		public CheckBox checkBox;
	}

	private static class CheckableUserAdapter extends BaseListAdapter<UserInformation> {

		private Context context;
		/**
		 * Maps each adapter position to its checked state. It is keyed by position, not by user,
		 * and setData does not clear it.
		 */
		private SparseBooleanArray checkedStates;

		public CheckableUserAdapter(Context context) {
			super(context);
			this.context = context;
			checkedStates = new SparseBooleanArray();
		}

		/**
		 * Returns items in adapter order. A position never bound by getView has no stored state
		 * and counts as checked, matching the default every user starts out with.
		 */
		public List<UserInformation> getCheckedItems() {
			List<UserInformation> checkedItems = new ArrayList<UserInformation>();
			for (int i = 0; i < getCount(); i++) {
				if (checkedStates.get(i, true)) {
					checkedItems.add(getItem(i));
				}
			}
			return checkedItems;
		}

		@Override
		public long getItemId(int position) {
			// The id is the row position itself, because the users carry no id this adapter uses.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ItemViewHolder holder;
			// This is the view-holder pattern: child views are looked up once when a row is
			// inflated, then read back from the tag when the row is recycled.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.register_focus_item, parent, false);
				holder = new ItemViewHolder();
				holder.rootView = convertView;
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkIcon);
				holder.avatar = (ImageView) convertView.findViewById(R.id.userIcon);
				holder.nickName = (TextView) convertView.findViewById(R.id.nickName);
				convertView.setTag(holder);
			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}

			final UserInformation user = getItem(position);
			ImageViewCacheMgr.loadImage(context, holder.avatar, user.avatar, R.drawable.default_user_image72);
			// Shows the nickname, or the username when the nickname is null or empty.
			holder.nickName.setText(TextUtils.isEmpty(user.nickname) ? user.username : user.nickname);

			// every user starts out checked
			if (checkedStates.indexOfKey(position) < 0) {
				checkedStates.put(position, true);
			}

			// Both branches are needed because a recycled row can still show the previous row's
			// checkbox state.
			if (checkedStates.get(position)) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}

			// The listener is set again on every bind so that it captures this row's current
			// position. Toggling the state and calling notifyDataSetChanged redraws the checkbox
			// through getView.
			holder.rootView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					checkedStates.put(position, !checkedStates.get(position));
					CheckableUserAdapter.this.notifyDataSetChanged();
				}
			});

			return convertView;
		}
	}
}
