/*
 * Shows a paged list of videos with pull-to-refresh when the user is logged in, and a login prompt
 * layout when not. Pull-down and load-more gestures reach onRefresh and onLoadMore, which put the
 * page cursor into the shared request params and pass them to a PagedListLoader. The loader calls
 * back into requestData to fetch a page, then into showList, setNoMore, hideLoading, onError or
 * showEmptyView to show the result. Login changes arrive over EventBus and set pendingRefresh,
 * which loadData, onVisible and onResume turn into an automatic refresh once the page is visible.
 * Comment, praise and view events update matching rows in place.
 */
package com.oblatix.sports.social;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.oblatix.sports.R;
import com.oblatix.sports.app.MainActivity;
import com.oblatix.sports.app.RootActivity;
import com.oblatix.sports.app.login.LoginActivity;
import com.oblatix.sports.common.Logger;
import com.oblatix.sports.common.SharedPreferencesUtils;
import com.oblatix.sports.common.Util;
import com.oblatix.sports.data.OnlineVideoInfo;
import com.oblatix.sports.data.OnlineVideoMgr;
import com.oblatix.sports.online.video.OnlineVideoPlayerActivity;
import com.oblatix.sports.social.data.adapter.VideoListAdapter;
import com.oblatix.sports.social.eventbus.base.VideoCommentEvent;
import com.oblatix.sports.social.eventbus.base.VideoPraiseEvent;
import com.oblatix.sports.social.eventbus.base.VideoViewEvent;
import com.oblatix.sports.social.pullrefresh.base.BaseLazyFragment;
import com.oblatix.sports.social.pullrefresh.base.PagedListLoader;
import com.oblatix.sports.social.pullrefresh.base.PullrefreshListView;
import com.oblatix.sports.social.pullrefresh.base.PullrefreshRelativeLayout;
import com.umeng.analytics.MobclickAgent;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.vod.GetFriendVideoList;

import de.greenrobot.event.EventBus;

import java.util.List;

public class HomeOblatixAttentionFragment extends BaseLazyFragment implements View.OnClickListener,
			AdapterView.OnItemClickListener, PullrefreshRelativeLayout.OnAutoRefreshingListener , PagedListLoader.PageLoadListener{

	static private final String LOG_TAG=Logger.tagFor(HomeOblatixAttentionFragment.class);
	
	private RelativeLayout logoutLayout;
	private Button loginButton,searchTalentButton;
	
	private View emptyView;
	private PullrefreshRelativeLayout pullRefreshLayout;
	private VideoListAdapter videoAdapter;
	private PagedListLoader loader ;
	
	/**
	 * Request parameters shared by every page load; set to null on logout and rebuilt by
	 * createRequestParams, which also runs on each pull-down refresh.
	 */
	public GetFriendVideoList.GetFriendVideoListParams listParams;
	/**
	 * Cursor of the last requested page: 0 for a refresh, otherwise taken from the adapter, and
	 * copied into listParams.createTime.
	 */
	private long pageCursor=0;
	private PullrefreshListView listView;
	private SwipeRefreshLayout swipeRefreshLayout;
	
	/**
	 * Set by a login so the next moment the page is visible starts a refresh; loadData and
	 * onResume clear it when they trigger that refresh.
	 */
	private boolean pendingRefresh=false;
	
	/**
	 * 加载视频
	 * @param needRefresh 是否需要刷新
	 */
	private void loadVideos(boolean needRefresh) {
		// Params are null after a logout event, so they are rebuilt here before use.
		if(listParams==null){
			createRequestParams();
		}
		isPrepared=true;
		// A refresh starts from cursor 0; load-more asks the adapter for its cursor so the next
		// page continues after the rows already shown.
		pageCursor=needRefresh ? 0 : videoAdapter.getCursor();
		listParams.createTime =pageCursor;
		loader.loadPage(needRefresh, listParams, pageCursor);
	}
	
	@Override
	public List requestData(Object param) throws VideoGoNetSDKException {
		// Called by the loader with the params given to loadPage; fetches through OnlineVideoMgr
		// with list type 3 and lets the SDK exception propagate to the loader.
		return OnlineVideoMgr.getVideoListByType(3, param);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void showList(List data, boolean needRefresh) {
		// A refresh replaces the rows, while a load-more appends to them.
		if(needRefresh){
			videoAdapter.clear();
		}
		videoAdapter.addData(data);
	}

	@Override
	public void showLoading() {
		((MainActivity)activity).setOblatixPage(0);
		// Each load resets the host's oblatix page to 0 and stores the current time as the
		// dynamic-count create time.
		SharedPreferencesUtils.setDynamicCountCreateTime(activity, System.currentTimeMillis());
	}

	@Override
	public void hideLoading() {
		// Ends the list's refresh indicator when a load finishes.
		listView.stopRefresh();
	}

	@Override
	public void setNoMore(boolean value) {
		pullRefreshLayout.setLoadFinish(value);
	}

	@Override
	public void showNetworkError() {
		
	}

	@Override
	public void onError(int errorCode) {
		
		// The error view replaces the list only when no rows are shown, so a failed load-more
		// keeps the rows already on screen.
		if (videoAdapter == null || (videoAdapter != null && videoAdapter.getCount() <= 0)) {
			listView.showNetworkError();
		}
		
	}

	@Override
	public void showEmptyView() {
		if(videoAdapter!=null)
		videoAdapter.clear();
		listView.showDataEmpty();
	}


	@Override
	protected void initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; initViews must run before initEmptyView and setAdapter,
		// because both use the pullRefreshLayout it looks up.
		rootView = inflater.inflate(R.layout.home_oblatix_attention_fragment, null);
		logoutLayout=(RelativeLayout) rootView.findViewById(R.id.home_oblatix_logout_layout);
		loginButton=(Button) rootView.findViewById(R.id.btn_login);
		initViews(inflater, container, savedInstanceState);
		initEmptyView(inflater);
		videoAdapter = new VideoListAdapter(activity, itemClickListener);
		pullRefreshLayout.setAdapter(videoAdapter);
		
		loginButton.setOnClickListener(this);
	}

	private void initEmptyView(LayoutInflater inflater) {
		emptyView = pullRefreshLayout.getEmptyView();
		if(emptyView != null){
			searchTalentButton= ((Button) emptyView.findViewById(R.id.btn_search_talent));
			searchTalentButton.setOnClickListener(this);
		}
	}
	
	@Override
	protected void loadData() {
		Logger.info(LOG_TAG, "HomeOblatixAttentionFragment   lazyLoad");
		// Acts only once the view exists and the page is visible to the user. Logged-out users
		// just get the login layout. A refresh starts if one is pending, nothing has been loaded
		// yet, or the host's oblatixSelectedIndex is above 0.
		if(viewCreated && isUserVisible){
			updateLayoutVisibility(Util.isLoggedIn());
			if(!Util.isLoggedIn()){
				return;
			}else if(pendingRefresh || !isPrepared || ((MainActivity) activity).oblatixSelectedIndex>0){
				pendingRefresh = false;
				isPrepared = true;
				refreshList();	
			}
		}
	}
	
	
	@Override
	public void onVisible() {
		super.onVisible();
		Logger.info(LOG_TAG, "HomeOblatixAttentionFragment   initVisibleView");
		// Refreshes on becoming visible when a login left a refresh pending.
		if(Util.isLoggedIn() && pendingRefresh){
			updateLayoutVisibility(true);
			refreshList();
		}
	}

	public void refreshList(){
		if(Util.isLoggedIn()){
			// Loads go through the pull layout's auto-refresh instead of calling loadVideos
			// directly.
			pullRefreshLayout.autoRefresh();
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onClick(View v) {
		if(v==loginButton){
			activity.startActivity(new Intent(activity, LoginActivity.class));
		}else if(v==searchTalentButton){
			
		}
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		// The loader gets page size 20, the same size createRequestParams puts in listParams, and
		// reports back to this fragment.
		loader=new PagedListLoader(activity, 20,this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	public void onEvent(RootActivity.LoginStateChangedEvent event){
		// Logging in builds fresh params and marks a refresh pending; logging out drops the params
		// and switches to the login layout.
		boolean isLogedin = Util.isLoggedIn();
		if(isLogedin){
			createRequestParams();
		}else{
			listParams = null;
		}
		applyLoginState(isLogedin);
	}
	
	// 更新评论数
	public void onEvent(VideoCommentEvent event){
		List<OnlineVideoInfo> listData = videoAdapter.getData();
		if(listData != null && listData.size()>0){
			// Every row with the matching id is incremented, so if a video appears twice, both
			// rows update.
			for (int i = 0; i < listData.size(); i++) {
				if(listData.get(i).videoId.equals(event.videoId)){
					listData.get(i).commentCount += 1;
					videoAdapter.notifyDataSetChanged();
				}
				
			}
		}
	} 
	
	// 更新点赞
	public void onEvent(VideoPraiseEvent event){
		List<OnlineVideoInfo> listData = videoAdapter.getData();
		if(listData != null && listData.size()>0){
			for (int i = 0; i < listData.size(); i++) {
				// Rows already in the event's praise state are skipped, so a repeated event does
				// not count twice.
				if(listData.get(i).videoId.equals(event.videoId) && listData.get(i).isPraised != event.isPraise){
					// Example: a row with praiseCount 5 and isPraised false becomes 6 and true on
					// a praise event. An unpraise event then brings it back to 5 and false.
					listData.get(i).praiseCount += event.isPraise ? 1 : -1;
					listData.get(i).isPraised = event.isPraise;
					videoAdapter.notifyDataSetChanged();
				}
				
			}
		}
	}
	
	// 更新观看数
	public void onEvent(VideoViewEvent event){
		List<OnlineVideoInfo> listData = videoAdapter.getData();
		if(listData != null && listData.size()>0){
			for (int i = 0; i < listData.size(); i++) {
				if(listData.get(i).videoId.equals(event.videoId)){
					listData.get(i).viewCount += 1;
					videoAdapter.notifyDataSetChanged();
				}
				
			}
		}
	}
	
	/**
	 * 处理登录或注册状态改变的事件
	 */
	public void applyLoginState(boolean needRefresh){
		// Only a login sets the pending flag; this method never clears a flag that was set
		// earlier.
		if(needRefresh){
			pendingRefresh=true;
		}
		updateLayoutVisibility(needRefresh);
	}

	/**
	 * 更新视图的显示情况（已登录，未登陆）
	 */
	private void updateLayoutVisibility(boolean loggedin) {
		
		if(loggedin){
			// Visibility is swapped only when the current state differs, so repeated logged-in
			// calls change nothing.
			if(logoutLayout.getVisibility()==View.VISIBLE){
				logoutLayout.setVisibility(View.GONE);
				pullRefreshLayout.setVisibility(View.VISIBLE);
			}
		}else{
			if(logoutLayout.getVisibility()==View.GONE){
				logoutLayout.setVisibility(View.VISIBLE);
				pullRefreshLayout.setVisibility(View.GONE);
				((MainActivity) activity).setOblatixPage(0);
			}
			// On logout the list scrolls to the top and its rows are dropped, even when the layout
			// was already hidden.
			if(videoAdapter!=null){
				pullRefreshLayout.setSelection(0);
				videoAdapter.clear();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Item positions count the list's header rows, so they are shifted down; a click on a
		// header gives a negative index and is ignored.
		position = position - listView.getHeaderViewsCount();
		if(position<0) 
			return;
		OnlineVideoInfo info = videoAdapter.getItem(position);
		if (info == null) {
			return;
		}
		Intent intent = new Intent(activity,OnlineVideoPlayerActivity.class);
		// The player receives the video's type and id under the video_type and video_id extras.
		intent.putExtra("video_type", info.videoType);
		intent.putExtra("video_id", info.videoId);
		startActivity(intent);
	}

	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Row views carry their adapter position as an Integer tag, which is used directly
			// with no header adjustment.
			int position = (Integer) v.getTag();
			OnlineVideoInfo info = videoAdapter.getItem(position);
			if (info == null) {
				return;
			}
			
			Intent intent = new Intent(activity,OnlineVideoPlayerActivity.class);
			intent.putExtra("video_type", info.videoType);
			intent.putExtra("video_id", info.videoId);
			startActivity(intent);
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		Logger.info(LOG_TAG, "HomeOblatixAttentionFragment  onResume");
		MobclickAgent.a(activity, "HP_attentionPage");
		// A refresh left pending while hidden waits until the page is visible to the user.
		if(Util.isLoggedIn() && pendingRefresh){
			if(isUserVisible){
				pendingRefresh = false;
				refreshList();
			}
		}
	}
	
	@Override
	public void onRefresh() {
		// A pull-down refresh scrolls to the top and recreates the params, so it starts from a
		// clean first page.
		pullRefreshLayout.setSelection(0);
		createRequestParams();
		loadVideos(true);
	}
	
	@Override
	public void onLoadMore() {
		// Load-more keeps the current params and continues from the adapter's cursor.
		loadVideos(false);
	}

	public void initViews(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		pullRefreshLayout = (PullrefreshRelativeLayout)rootView.findViewById(R.id.pull_relativelayout);
		listView = pullRefreshLayout.getListView();
		swipeRefreshLayout=pullRefreshLayout.getSwipeRefreshLayout();
		pullRefreshLayout.setOnAutoRefreshingListner(this);
		pullRefreshLayout.setLoadOnlineListlistener(this);
		initEmptyView(inflater);
	}
	
	public void createRequestParams(){
		listParams = new GetFriendVideoList.GetFriendVideoListParams();
		// pageStart stays 0; paging moves through createTime, which loadVideos sets from the
		// cursor.
		listParams.pageSize = 20;
		listParams.hasFavour = 1;
		listParams.pageStart=0;
	}
}
