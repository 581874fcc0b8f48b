/*
 * Shows a paged list of users tied to a profile: its followers when the intent extra "type" is 1,
 * otherwise the users it follows. On the viewer's own lists it also lets them follow or unfollow a
 * row. onCreate reads the intent, builds the views and adapter, then calls refreshList to start
 * the first load. The list view calls back onRefresh and onLoadMore, which fill followerParams and
 * hand them to PagedListLoader; the loader calls requestData and reports back through showList,
 * setNoMore, showEmptyView and hideLoading. The adapter, the follow-button handler and onEvent all
 * read and write the one followers list, matching rows by position or userId.
 */
package com.oblatix.sports.social;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblatix.sports.R;
import com.oblatix.sports.app.RootActivity;
import com.oblatix.sports.common.TaskCallback;
import com.oblatix.sports.data.ImageViewCacheMgr;
import com.oblatix.sports.social.eventbus.base.EventBusUtils;
import com.oblatix.sports.social.eventbus.base.ReLationShipEvent;
import com.oblatix.sports.social.pullrefresh.base.PagedListLoader;
import com.oblatix.sports.social.pullrefresh.base.PullrefreshListView;
import com.oblatix.sports.social.pullrefresh.base.PullrefreshRelativeLayout;
import com.oblatix.sports.widget.CircleImageView;
import com.oblatix.sports.widget.ConfirmDialog;
import com.oblatix.sports.widget.Topbar;
import com.videogo.restful.VideoGoNetSDK;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.vod.GetFollowerList;

import java.util.ArrayList;
import java.util.List;

public class RelationActivity extends RootActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		PullrefreshRelativeLayout.OnAutoRefreshingListener, PagedListLoader.PageLoadListener, Topbar.TopbarListener {

	private PullrefreshRelativeLayout pullRefreshLayout;
	public SwipeRefreshLayout swipeRefreshLayout;
	private FollowerAdapter adapter = null;
	private PullrefreshListView listView;
	private Button searchButton;
	/**
	 * 1: the user's followers; any other value: the users they follow
	 */
	private int relationType = 1;

	/**
	 * An empty or null value (getStringExtra gives null when the extra is absent) selects the
	 * viewer's own lists in requestData and is the only case where getView makes the follow button
	 * clickable.
	 */
	private String userId = "";

	/**
	 * Reset to 0 on refresh and advanced only in setNoMore. It is copied into followerParams.pageStart
	 * before every page request.
	 */
	private volatile int pageIndex = 0;
	private ConfirmDialog dialog;
	/**
	 * Backing list shared by the adapter, the click handlers and onEvent; the adapter keeps no
	 * copy of its own.
	 */
	private List<GetFollowerList.Follower> followers = new ArrayList<GetFollowerList.Follower>();
	private boolean needsRefresh = true;
	/**
	 * Built lazily on the first load and then reused; only pageStart is rewritten per request.
	 */
	public GetFollowerList.GetFollowerListParams followerParams;
	public PagedListLoader pullRefreshHelper;
	public boolean isLoading = false;
	protected LayoutInflater inflater;
	private Topbar topbar;
	private View emptyView;

	/**
	 * The view tag holds the adapter position written in getView, so the row is looked up in
	 * followers by that index.
	 */
	private View.OnClickListener followClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			final int position = (Integer) view.getTag();
			final GetFollowerList.Follower follower = followers.get(position);
			if (follower == null) {
				return;
			}
			// Relationship 1 or 3 yields false, meaning an unfollow request that must pass the
			// dialog first; any other value follows at once. Example: relationship 2 gives true,
			// so requestFollowChange runs with no dialog.
			final boolean confirmedFollow = (follower.relationship == 1 || follower.relationship == 3) ? false : true;
			if (confirmedFollow) {
				requestFollowChange(follower, position, confirmedFollow);
			} else {
				dialog = new ConfirmDialog(RelationActivity.this, R.string.not_follow_him, R.string.ok, R.string.cancel,
						true, true, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
							dialog.dismiss();
							// Only a click on the view whose id is 1 sends the request; any other
							// button just closes the dialog.
							if (v.getId() == 1) {
								requestFollowChange(follower, position, confirmedFollow);
							}
						}
					});
				dialog.show();
			}
		}
	};

	/**
	 * Runs the SDK follow call through lifecycleHelper. An exception is printed and turns into a
	 * null result, so the row is left unchanged. onError and onStart are empty, so the only
	 * visible effect is the row update that follows a true result.
	 */
	private void requestFollowChange(final GetFollowerList.Follower follower, final int position, final boolean follow) {
		lifecycleHelper.execute(false, new TaskCallback() {

			@Override
			public Object runInBackground() {
				VideoGoNetSDK requestHelper = VideoGoNetSDK.getInstance();
				try {
					return requestHelper.follow(follower.userId, follow);
				} catch (VideoGoNetSDKException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			public void onSuccess(Object result) {
				if (result == null) {
					return;
				}
				// Assumes follow returns a Boolean; only true reaches updateFollowState.
				if ((Boolean) result) {
					updateFollowState(position, follow);
				}
			}

			@Override
			public void onError(int errorCode) {

			}

			@Override
			public void onStart() {

			}

		});
	}

	/**
	 * A refresh restarts at page 0, while load-more reuses pageIndex as last advanced by
	 * setNoMore. Example: after two pages not flagged as the last, pageIndex is 2, so the next
	 * load-more sends pageStart 2.
	 */
	private void loadData(boolean isRefresh) {
		if (followerParams == null) {
			buildParams();
		}
		if (isRefresh) {
			pageIndex = 0;
		}
		followerParams.pageStart = pageIndex;
		pullRefreshHelper.loadPage(isRefresh, followerParams, pageIndex);
	}

	private void initViews() {
		pullRefreshLayout = (PullrefreshRelativeLayout) findViewById(R.id.pull_relativelayout);
		listView = pullRefreshLayout.getListView();
		swipeRefreshLayout = pullRefreshLayout.getSwipeRefreshLayout();
		// The swipe gesture is disabled; loads start only from triggerRefresh and the list view's
		// own callbacks.
		swipeRefreshLayout.setEnabled(false);
		listView.setOnAutoRefreshingListner(this);
		listView.setLoadOnlineListlistener(this);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.comment_list_divider)));
		listView.setDividerHeight(1);
		// The followers list reuses the layout's built-in empty view with the no-follower text.
		// The other list inflates its own empty layout, which has a search button, and installs
		// it.
		if (relationType == 1) {
			emptyView = pullRefreshLayout.getEmptyView();
			((TextView) emptyView.findViewById(R.id.text_empty)).setText(getResources().getString(R.string.no_follower));
		} else {
			emptyView = LayoutInflater.from(this).inflate(R.layout.home_oblatix_attention_list_empty_layout, null);
			searchButton = (Button) emptyView.findViewById(R.id.btn_search_talent);
			searchButton.setOnClickListener(this);
			pullRefreshLayout.setEmptyView(emptyView);
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public List requestData(Object params) {
		VideoGoNetSDK requestHelper = VideoGoNetSDK.getInstance();
		if (!TextUtils.isEmpty(userId)) {
			switch (relationType) {
			case 1:
				try {
					return requestHelper.getFans((GetFollowerList.GetFollowerListParams) params);
				} catch (VideoGoNetSDKException e) {
					e.printStackTrace();
				}
				break;
			default:
				try {
					return requestHelper.getWatchers((GetFollowerList.GetFollowerListParams) params);
				} catch (VideoGoNetSDKException e) {
					e.printStackTrace();
				}
				break;
			}
		} else {
			switch (relationType) {
			case 1:
				try {
					return requestHelper.getMyFollowers((GetFollowerList.GetFollowerListParams) params);
				} catch (VideoGoNetSDKException e) {
					e.printStackTrace();
				}
				break;
			default:
				try {
					return requestHelper.getFollowers((GetFollowerList.GetFollowerListParams) params);
				} catch (VideoGoNetSDKException e) {
					e.printStackTrace();
				}
				break;
			}
		}
		// Reached only after a caught exception, so the loader receives null for a failed request.
		return null;
	}

	public void refreshList() {
		listView.triggerRefresh();
	}

	@Override
	public void onError(int errCode) {
	}

	/**
	 * Stores the new value in g: 3 or 2 in the followers list, 1 or 4 in the other list. The value
	 * is then posted with follower.userId so onEvent receivers can match the row.
	 */
	public void updateFollowState(int position, boolean confirmedFollow) {
		// Position must be a valid index into followers; it comes from the button tag set during
		// binding.
		GetFollowerList.Follower follower = followers.get(position);
		if (relationType == 1) {
			follower.relationship = confirmedFollow ? 3 : 2;
		} else {
			if (confirmedFollow == true) {
				follower.relationship = 1;
			} else {
				follower.relationship = 4;
			}
		}
		EventBusUtils.postRelationShip(this, follower.userId, follower.relationship);
		// Redraws the row so the button icon matches the new relationship value.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void showList(List datas, boolean isRefresh) {
		listView.showContent();
		// A refresh clears the rows before appending, so it replaces the list while load-more
		// extends it. addData ignores a null or empty list.
		if (isRefresh) {
			adapter.clearData();
		}
		adapter.addData(datas);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void showLoading() {
	}

	@Override
	public void showNetworkError() {
	}

	@Override
	public void showEmptyView() {
		listView.showDataEmpty();
	}

	@Override
	public void hideLoading() {
		listView.stopRefresh();

	}

	@Override
	public void onRefresh() {
		// Jumps to the top so the reloaded page 0 is what the user sees.
		listView.setSelection(0);
		loadData(true);
	}

	@Override
	public void onLoadMore() {
		loadData(false);
	}

	@Override
	public void setNoMore(boolean isNoMore) {
		if (!isNoMore) {
			// pageIndex advances only when the loader reports more pages remain, so the next
			// loadData(false) asks for the following page.
			pageIndex++;
		}
		listView.setLoadFinish(isNoMore);
	}

	public void buildParams() {
		followerParams = new GetFollowerList.GetFollowerListParams();
		if (!TextUtils.isEmpty(userId)) {
			followerParams.userId = userId;
		}
		// The page size must match the 20 passed to PagedListLoader in onCreate.
		followerParams.pageSize = 20;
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
		switch (v.getId()) {
		case R.id.btn_search_talent:
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.relation_activity);
		// The page size here must equal followerParams.pageSize in buildParams.
		pullRefreshHelper = new PagedListLoader(this, 20, this);
		inflater = LayoutInflater.from(this);
		// A missing "type" extra defaults to the followers list.
		relationType = getIntent().getIntExtra("type", 1);
		userId = getIntent().getStringExtra("userId");
		initViews();
		listView.setOnItemClickListener(this);
		adapter = new FollowerAdapter();
		listView.setAdapter(adapter);
		topbar = (Topbar) findViewById(R.id.topbar);
		topbar.setOnTopbarClickListener(this);
		topbar.setTitle(relationType == 1? R.string.user_followers:R.string.user_attention);
		// The first load starts here, after the adapter and topbar are in place.
		refreshList();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adapter != null) {
			// clearData empties the shared followers list itself.
			adapter.clearData();
		}
	}

	private class FollowerViewHolder {

		CircleImageView avatar;
		ImageView followButton;
		ImageView sexIcon;
		TextView nameText;
		TextView signText;

	}

	private class FollowerAdapter extends BaseAdapter {

		public FollowerAdapter() {
		}

		public void clearData() {
			followers.clear();
		}

		public void addData(List<GetFollowerList.Follower> list) {
			if (list == null || list.size() <= 0) {
				return;
			}
			followers.addAll(list);
			notifyDataSetChanged();
		}

		public List<GetFollowerList.Follower> getFollowers(){
			return followers;
		}
		
		@Override
		public int getCount() {
			return followers.size();
		}

		@Override
		public Object getItem(int position) {
			return followers.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are position plus 1, so they change whenever a refresh reorders the rows.
			return position + 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FollowerViewHolder holder = null;
			if (convertView == null) {
				holder = new FollowerViewHolder();
				// The layout is inflated only for a new row view; recycled views reuse the holder
				// cached in their tag.
				convertView = inflater.inflate(R.layout.relation_item, null);
				holder.avatar = (CircleImageView) convertView.findViewById(R.id.image_user_img);
				holder.followButton = (ImageView) convertView.findViewById(R.id.btn_follow);
				holder.sexIcon = (ImageView) convertView.findViewById(R.id.image_sex);
				holder.nameText = (TextView) convertView.findViewById(R.id.text_name);
				holder.signText = (TextView) convertView.findViewById(R.id.text_sign);
				convertView.setTag(holder);
			} else {
				holder = (FollowerViewHolder) convertView.getTag();
			}
			GetFollowerList.Follower follower = followers.get(position);
			// Falls back to userName when nickName is empty or null.
			holder.nameText.setText(TextUtils.isEmpty(follower.nickName)?follower.userName:follower.nickName);
			holder.signText.setText(follower.sign);
			// Sex 1 shows the woman icon and 2 the man icon. Any other value hides the icon with
			// INVISIBLE, so the row keeps its space.
			if (follower.sex == 1) {
				holder.sexIcon.setImageResource(R.drawable.woman);
				holder.sexIcon.setVisibility(View.VISIBLE);
			} else if (follower.sex == 2) {
				holder.sexIcon.setImageResource(R.drawable.man);
				holder.sexIcon.setVisibility(View.VISIBLE);
			} else {
				holder.sexIcon.setVisibility(View.INVISIBLE);
			}
			// Values 2 and 4 share one icon. Values outside 1 to 4 set no image.
			if(follower.relationship == 1){
				holder.followButton.setImageResource(R.drawable.icn_attention_01);
			}else if (follower.relationship == 2) {
				holder.followButton.setImageResource(R.drawable.icn_attention);
			}else if (follower.relationship == 3) {
				holder.followButton.setImageResource(R.drawable.icn_mutual_concern);
			}else if (follower.relationship == 4) {
				holder.followButton.setImageResource(R.drawable.icn_attention);
			}
			// Re-tagged on every bind because row views are recycled across positions.
			holder.followButton.setTag(position);
			holder.followButton
					.setOnClickListener(TextUtils.isEmpty(userId) ? RelationActivity.this.followClickListener : null);
			ImageViewCacheMgr.loadImage(RelationActivity.this, holder.avatar, follower.avatarUrl, R.drawable.default_user_image72);
			return convertView;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		// ListView positions count header views, so they are subtracted to get the followers
		// index; a tap on a header gives a negative index and is ignored.
		int index = position - listView.getHeaderViewsCount();
		if (index < 0) {
			return;
		}
		Intent intent = new Intent(this, PersonActivity.class);
		// The target activity receives the user id under the lowercase key "userid".
		intent.putExtra("userid", followers.get(index).userId);
		startActivity(intent);

	}

	/**
	 * Updates relationship in place for rows whose userId matches the event's user. The list is
	 * redrawn in onResume, not here.
	 */
	public void onEvent(ReLationShipEvent event) {
		List<GetFollowerList.Follower> followers = adapter.getFollowers();
		if (followers != null && followers.size() > 0) {
			for (int i = 0; i < followers.size(); i++) {
				if (followers.get(i).userId.equals(event.userId)) {
					if (followers.get(i).relationship != event.relationship) {
						needsRefresh = true;
						followers.get(i).relationship = event.relationship;
					}
				}
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(adapter!=null){
			// Redraws the rows whose relationship onEvent may have changed while this screen was
			// in the background.
			adapter.notifyDataSetChanged();
		}
	}

}
