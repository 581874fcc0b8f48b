/*
 * Shows one paged grid of online videos and opens the player for a tapped cell. onCreate reads
 * order_by and subCategory from the arguments and creates a PagedListLoader with page size 20;
 * initView inflates the layout and attaches the adapter. The lazy loadData() hook triggers a
 * refresh only once, when the view exists and the fragment is visible. After that, the grid's
 * onRefresh and onLoadMore callbacks build vodParams, set pageNo from pageIndex and hand them to
 * the loader. The loader calls requestData and reports back through showList, setNoMore,
 * showEmptyView, onError and hideLoading.
 */
package com.oblatix.sports.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.oblatix.sports.R;
import com.oblatix.sports.data.OnlineVideoInfo;
import com.oblatix.sports.data.OnlineVideoMgr;
import com.oblatix.sports.online.video.OnlineVideoPlayerActivity;
import com.oblatix.sports.social.data.adapter.VideoGridViewAdapter;
import com.oblatix.sports.social.pullrefresh.base.BaseLazyFragment;
import com.oblatix.sports.social.pullrefresh.base.PagedListLoader;
import com.oblatix.sports.social.pullrefresh.base.PullrefreshGridView;
import com.oblatix.sports.social.pullrefresh.base.PullrefreshRelativeLayout;
import com.umeng.analytics.MobclickAgent;
import com.videogo.restful.bean.req.GetVodListParams;

import java.util.List;

public class VideoGridFragment extends BaseLazyFragment implements AdapterView.OnItemClickListener,
		PullrefreshRelativeLayout.OnAutoRefreshingListener, PagedListLoader.PageLoadListener {

	private PullrefreshGridView gridView;
	private VideoGridViewAdapter adapter = null;
	private GetVodListParams vodParams;
	private Handler handler = new Handler();
	private volatile int pageIndex = 0;
	private SwipeRefreshLayout swipeRefreshLayout;
	private PullrefreshRelativeLayout pullRefreshLayout;
	private int orderBy = 0;
	private PagedListLoader pullRefreshHelper;
	/**
	 * -1 means no recent tap; otherwise it holds the grid position tapped within the last second.
	 */
	private int lastClickedPosition = -1;
	public String subCategory = null;
	public boolean hasLoaded = false;

	@SuppressWarnings("unchecked")
	private void loadData(boolean isRefresh) {
		if (vodParams == null) {
			buildParams();
		}
		vodParams.pageNo = pageIndex;
		pullRefreshHelper.loadPage(isRefresh, vodParams, pageIndex);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public List requestData(Object params) {
		return OnlineVideoMgr.getVodList((GetVodListParams) params);
	}
	
	public void initViews() {
		pullRefreshLayout = (PullrefreshRelativeLayout) rootView.findViewById(R.id.pull_relativelayout);
		gridView = pullRefreshLayout.getGridView();
		swipeRefreshLayout = pullRefreshLayout.getSwipeRefreshLayout();
		gridView.setOnAutoRefreshingListner(this);
		gridView.setLoadOnlineListlistener(this);
	}

	@Override
	public void onError(int errCode) {
		// The network error view appears only when the grid has nothing to show; rows that are
		// already loaded stay visible.
		if (adapter == null || (adapter != null && adapter.getCount() <= 0)) {
			gridView.showNetworkError();
		}
	}

	@Override
	protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.initView(inflater, container, savedInstanceState);
		// initViews looks up views through rootView, so rootView must be assigned first.
		rootView = LayoutInflater.from(activity).inflate(R.layout.square_gridview_layout_base, null);
		initViews();
		gridView.setOnItemClickListener(this);
		adapter = new VideoGridViewAdapter(activity, false);
		gridView.setAdapter(adapter);
	}

	@Override
	public void showList(List datas, boolean isRefresh) {
		// A refresh replaces the rows and load-more appends them.
		if(isRefresh){
			adapter.clearData();
		}
			adapter.addData(datas);
	}

	@Override
	public void showLoading() {
	}

	@Override
	public void showNetworkError() {
	}

	@Override
	public void showEmptyView() {
		if(adapter != null){
			adapter.clearData();
		}
		gridView.showDataEmpty();
	}

	@Override
	public void hideLoading() {
			gridView.stopRefresh();
	}

	/**
	 * Moves to the next page unless this was the last one, as the home grids do.
	 */
	@Override
	public void setNoMore(boolean noMore) {
		if (!noMore) {
			pageIndex = pageIndex + 1;
		}
		gridView.setLoadFinish(noMore);
	}

	@Override
	public void onRefresh() {
		gridView.setSelection(0);
		// Restarts paging so loadData(true) requests page 0.
		pageIndex = 0;
		loadData(true);
	}

	@Override
	public void onLoadMore() {
		// The analytics event name depends on the sort: orderBy 3 sends one name and any other
		// value sends the other.
		MobclickAgent.onEvent(activity, orderBy == 3?"HT_loadMore":"NW_loadMore");
		loadData(false);
	}

	@Override
	protected void loadData() {
		// Skips loading until the view is created and the fragment is visible to the user.
		if (!viewCreated || !isUserVisible) {
			return;
		}
		// isPrepared makes the first refresh fire only once, however often the hook runs.
		if (!isPrepared) {
			isPrepared = true;
			gridView.triggerRefresh();
		}
	}

	public void buildParams() {
		// Built once; later changes to orderBy or subCategory do not reach the request.
		if (vodParams == null) {
			vodParams = new GetVodListParams();
			vodParams.pageSize = 20;
			vodParams.keyword = subCategory;
			vodParams.extra = 0;
			vodParams.type = orderBy;
			vodParams.tag = null;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The arguments are read before super.onCreate, so orderBy and subCategory are set before
		// any later lifecycle step.
		Bundle bundle = getArguments();
		if (bundle != null) {
			orderBy = bundle.getInt("order_by", 0);
			subCategory = bundle.getString("subCategory");
		}
		super.onCreate(savedInstanceState);
		// The page size must match vodParams.pageSize set in buildParams.
		pullRefreshHelper = new PagedListLoader(activity,20, this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (adapter!= null) {
			adapter.clearData();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		int headerViewCount = gridView.getHeaderViewCount();
		int numColumns = gridView.getNumColumns();
		// The adapter maps the position using the header count and column count; a null result
		// means the cell holds no video.
		OnlineVideoInfo videoInfo = adapter.getVideoInfo(position, headerViewCount, numColumns);
		if (videoInfo == null) {
			return;
		}
		//  当前点击item与最后点击item不相同时，触发该事件。
		if (lastClickedPosition != position) {
			lastClickedPosition = position;
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					lastClickedPosition = -1;

				}
			}, 1000L);
			Intent intent = new Intent(activity, OnlineVideoPlayerActivity.class);
			intent.putExtra("video_type", videoInfo.videoType);
			intent.putExtra("video_id", videoInfo.videoId);
			startActivity(intent);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
