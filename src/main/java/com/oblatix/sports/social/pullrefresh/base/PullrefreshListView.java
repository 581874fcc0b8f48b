/*
 * Adds paging to a ListView through a SwipeRefreshLayout and a footer view. A swipe or
 * triggerRefresh hides the footer and asks the OnAutoRefreshingListener to refresh. Scrolling
 * until the footer row is on screen sets isLoading, spins the footer icon and asks for the next
 * page. stopRefresh ends either kind of load. Empty and error placeholders are shown through the
 * list's setEmptyView, and setLoadFinish only removes or restores the loading footer.
 */
package com.oblatix.sports.social.pullrefresh.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.oblatix.sports.R;

public class PullrefreshListView extends ListView {
	/**
	 * Loading footer, hidden after initFootView and shown again by setLoadFinish(false);
	 * checkLoadMore reads its visibility and expects it to be non-null.
	 */
	public View footView;
	public ImageView footLoadView;
	public View loadingFootView;
	public View noMoreFootView;
	public View dataEmptyView;
	public View networkErrorView;
	public SwipeRefreshLayout swipeRefreshLayout;
	
	/**
	 * Set when a load-more starts and cleared only by stopRefresh, so repeated scroll callbacks at
	 * the end of the list ask for one page at a time.
	 */
	public boolean isLoading = false;
	public Animation loadAnim;

	private Context context;
	private OnScrollListener scrollListener;
	private PullrefreshRelativeLayout.OnAutoRefreshingListener onAutoRefreshListener;
	private PagedListLoader.PageLoadListener loadOnlineListener;
    private Handler handler = new Handler();
	
	public PullrefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initAttributes(context, attrs);
	}

	public PullrefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initAttributes(context, attrs);
	}

	public PullrefreshListView(Context context) {
		super(context);
		this.context = context;
		initAttributes(context, null);
	}

	/**
	 * Runs only for XML inflation: the styleable's entry at index 1, when it is a layout, is
	 * inflated as the footer and wired up by initFootView. A list built from code needs
	 * setFootView followed by initFootView.
	 */
	private void initAttributes(Context context, AttributeSet attrs) {
		if (attrs != null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
			int footViewId = array.getResourceId(1, 0);
			if (footViewId > 0) {
				this.footView = inflater.inflate(footViewId, null, false);
				initFootView();
			}
			array.recycle();
		}
	}
	
	/**
	 * Posting through the handler delays the refresh work to a later message; hiding the footer
	 * first keeps checkLoadMore from starting a page load alongside the refresh.
	 */
	public void initSwipeRefresh(){
		if(swipeRefreshLayout != null){
			swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_orange_light,
					android.R.color.holo_orange_light,
					android.R.color.holo_orange_light,
					android.R.color.holo_orange_light);
			swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){

				@Override
				public void onRefresh() {
					handler.post(new Runnable(){
						@Override
						public void run() {
							if (onAutoRefreshListener != null) {
								if (footView != null && footView.getVisibility() == View.VISIBLE) {
									footView.setVisibility(View.GONE);
								}
								onAutoRefreshListener.onRefresh();
							}
						}
					});
				}
			});
		}
	}
	
	public void assignNoMoreFootView(View footViewView){
		this.noMoreFootView = footViewView;
	}
	
	/**
	 * For a ListView the footer counts in totalItemCount, so 15 rows plus the footer give 16, and
	 * the check passes when firstVisibleItem 10 plus 6 visible reaches 16. The footer must also be
	 * visible, no swipe refresh may be running and isLoading must be false.
	 */
	public void checkLoadMore(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){
		if ((firstVisibleItem + visibleItemCount == totalItemCount) && (this.footView.getVisibility() == View.VISIBLE)
				&& !this.swipeRefreshLayout.isRefreshing() && !isLoading && this.footLoadView != null) {
			isLoading = true;
			this.footLoadView.startAnimation(loadAnim);
			if (onAutoRefreshListener != null) {
				onAutoRefreshListener.onLoadMore();
			}
		}
	}
	
	/**
	 * The scroll listener passes each onScroll to the caller's listener before checking load-more;
	 * registering a listener directly with setOnScrollListener would replace it and stop paging.
	 */
	public void initFootView() {
		if (this.footView != null) {
		    this.footLoadView = (ImageView) this.footView.findViewById(R.id.refreshing_icon);
            this.footView.setVisibility(View.GONE);
		}
		this.initLoadAnim();
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if(scrollListener != null){
					scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
				checkLoadMore(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		// Header and footer dividers are turned off so no divider line is drawn beside the footer.
		if (this.footView != null) {
			this.addFooterView(footView);
			this.setHeaderDividersEnabled(false);
			this.setFooterDividersEnabled(false);
		}
	}
	
	public void initLoadAnim(){
		this.loadAnim = AnimationUtils.loadAnimation(this.context, R.anim.rotate);
	}
	
	/**
	 * Clears the swipe spinner, the footer animation and isLoading together; swipeRefreshLayout
	 * must be set, and a later scroll to the end can start the next page.
	 */
	public void stopRefresh(){
		this.swipeRefreshLayout.setRefreshing(false);
		if(this.footLoadView != null){
			this.footLoadView.clearAnimation();
		}
		isLoading = false;
	}
	
	/**
	 * Registering the placeholder with setEmptyView makes the list show it in place of the rows
	 * whenever the adapter is empty.
	 */
	public void showDataEmpty(){
		if(dataEmptyView != null){
			dataEmptyView.setVisibility(View.VISIBLE);
			if(this.networkErrorView != null){
				this.networkErrorView.setVisibility(View.GONE);
			}
			this.setEmptyView(dataEmptyView);
		}
	}
	
	public void showNetworkError(){
		if(this.networkErrorView != null){
			networkErrorView.setVisibility(View.VISIBLE);
			if(this.dataEmptyView != null){
				this.dataEmptyView.setVisibility(View.GONE);
			}
			this.setEmptyView(networkErrorView);
		}
	}

	/**
	 * Both placeholders are hidden and the empty view is cleared, so the list shows even when its
	 * adapter is empty.
	 */
	public void showContent() {
		if(this.networkErrorView != null){
			this.networkErrorView.setVisibility(View.GONE);
		}
		if(this.dataEmptyView != null){
			this.dataEmptyView.setVisibility(View.GONE);
		}
		this.setEmptyView(null);
	}

	public View getDataEmptyView() {
		return dataEmptyView;
	}

	public ImageView getFootLoadView() {
		return footLoadView;
	}

	public View getFootView() {
		return footView;
	}

	public Animation getLoadAnim() {
		return loadAnim;
	}

	public View getLoadingFootView() {
		return loadingFootView;
	}

	public View getNetWorkErrorView() {
		return networkErrorView;
	}

	public View getNoMoreFootView() {
		return noMoreFootView;
	}

	public OnScrollListener getScrollListener() {
		return scrollListener;
	}
	
	/**
	 * The start is posted to the refresh layout so setRefreshing runs later on its thread; if a
	 * refresh is already running, nothing is posted.
	 */
	public void triggerRefresh(){
		this.showContent();
		if(this.swipeRefreshLayout != null){
			if(!this.swipeRefreshLayout.isRefreshing()){
				swipeRefreshLayout.post(new Runnable() {
					@Override
					public void run() {
						swipeRefreshLayout.setRefreshing(true);
						if (onAutoRefreshListener != null) {
							if (footView != null && footView.getVisibility() == View.VISIBLE) {
								footView.setVisibility(View.GONE);
							}
							onAutoRefreshListener.onRefresh();
						}
					}
				});
				
			}
		}
	}
	
	public void setDataEmptyView(View dataEmptyView) {
		this.dataEmptyView = dataEmptyView;
	}
	
	public void setFootLoadView(ImageView footLoadView) {
		this.footLoadView = footLoadView;
	}

	public void setFootView(View footView) {
		this.footView = footView;
	}

	public void setLoadAnim(Animation loadAnim) {
		this.loadAnim = loadAnim;
	}
	
	/**
	 * true hides and removes the loading footer while any footer is attached; false re-adds it
	 * only when no footer remains, then makes it visible. No no-more footer is attached by this
	 * method.
	 */
	public void setLoadFinish(boolean isLoadFinish) {
		if (isLoadFinish) {
			if (this.footView != null && this.getFooterViewsCount() > 0) {
				this.footView.setVisibility(View.GONE);
				this.removeFooterView(this.footView);
			}
		} else {
			if (this.getFooterViewsCount() <= 0 && this.footView != null) {
				this.addFooterView(this.footView);
			}
			if (this.footView != null && this.footView.getVisibility() == View.GONE) {
				this.footView.setVisibility(View.VISIBLE);
			}
		}
	}

	public void setLoadOnlineListlistener(PagedListLoader.PageLoadListener loadOnlineListlistener) {
		if (loadOnlineListlistener != null) {
			this.loadOnlineListener = loadOnlineListlistener;
		}
	}

	public void setLoadingFootView(View loadingFootView) {
		this.loadingFootView = loadingFootView;
	}

	public void setNetWorkErrorView(View networkErrorView) {
		this.networkErrorView = networkErrorView;
	}

	public void setNoMoreFootView(View noMoreFootView) {
		this.noMoreFootView = noMoreFootView;
	}

	public void setOnAutoRefreshingListner(PullrefreshRelativeLayout.OnAutoRefreshingListener pListener){
		this.onAutoRefreshListener = pListener;
	}
	
	public void setScrollListener(OnScrollListener listener){
		this.scrollListener = listener;
	}
	
	/**
	 * A null layout is ignored and the earlier one is kept; a non-null one is stored and set up
	 * with colors and the refresh callback.
	 */
	public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout){
		if(swipeRefreshLayout != null){
			this.swipeRefreshLayout = swipeRefreshLayout;
			this.initSwipeRefresh();
		}
	}
}
