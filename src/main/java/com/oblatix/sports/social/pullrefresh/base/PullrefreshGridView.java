/*
 * Adds paging to a grid through a SwipeRefreshLayout and a footer view. A swipe or triggerRefresh
 * hides the footer and asks the OnAutoRefreshingListener to refresh. Reaching the last item while
 * the footer is visible starts the footer's spin animation, sets isLoading and asks the listener
 * to load more. The caller ends each cycle with stopRefresh, and uses setLoadFinish or
 * setNoMoreView to swap the loading footer for the no-more footer. showContent, showDataEmpty and
 * showNetworkError switch visibility among the refresh layout and two placeholder views supplied
 * by the caller.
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

import com.oblatix.sports.R;
import com.oblatix.sports.widget.GridViewEx;

public class PullrefreshGridView extends GridViewEx {
	/**
	 * Loading footer, inflated from the layout attribute and hidden until setLoadFinish(false) or
	 * setNoMoreView(false) shows it; checkLoadMore reads its visibility on every scroll.
	 */
	public View footView;
	public ImageView footLoadView;
	public View loadingFootView;
	public View noMoreFootView;
	public View dataEmptyView;
	public View networkErrorView;
	public SwipeRefreshLayout swipeRefreshLayout;
	
	/**
	 * True from the start of a load-more until stopRefresh, which keeps onLoadMore from firing
	 * again while the last item stays on screen.
	 */
	public boolean isLoading = false;
	public Animation loadAnim;

	private Context context;
	private OnScrollListener scrollListener;
	private PullrefreshRelativeLayout.OnAutoRefreshingListener onAutoRefreshListener;
	private PagedListLoader.PageLoadListener loadOnlineListener;
    /**
     * A Handler created with no arguments posts to the looper of the thread that builds this view,
     * so refresh callbacks run back on that thread.
     */
    private Handler handler = new Handler();
    /**
     * True while the loading footer is attached and false while the no-more footer is, so
     * setNoMoreView swaps footers only when the state really changes.
     */
    private boolean footerShown = true;
	public PullrefreshGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initAttributes(context, attrs);
	}

	public PullrefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initAttributes(context, attrs);
	}

	public PullrefreshGridView(Context context) {
		super(context);
		this.context = context;
		initAttributes(context, null);
	}

	/**
	 * Only XML inflation passes attrs: when the styleable's entry at index 1 names a layout, that
	 * layout becomes the footer and initFootView runs. The Context-only constructor skips this, so
	 * its footer and scroll listener must be set up by hand with setFootView and initFootView.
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
	 * The refresh callback is posted to the handler rather than run inline. It hides a visible
	 * footer, which also stops checkLoadMore from firing during the refresh, then calls onRefresh.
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
	 * Fires only when the last item is on screen (for example, first 12 plus 8 visible equals
	 * total 20), the footer is visible, no swipe refresh is running and no load is pending.
	 * footView and swipeRefreshLayout must be set before the first scroll reaches here.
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
	 * Hides the footer, loads the spin animation, installs a scroll listener and then attaches the
	 * footer. The listener passes onScroll to the caller's listener before checking load-more, and
	 * drops scroll-state changes. Calling setOnScrollListener later would remove the load-more
	 * check, so other listeners go through setScrollListener.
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
		if (this.footView != null) {
			this.addFooterView(footView);
		}
	}
	
	public void initLoadAnim(){
		this.loadAnim = AnimationUtils.loadAnimation(this.context, R.anim.rotate);
	}
	
	/**
	 * Ends both kinds of load: it stops the swipe spinner and the footer animation and clears
	 * isLoading, so the next scroll to the end can load again. swipeRefreshLayout must already be
	 * set.
	 */
	public void stopRefresh(){
		this.swipeRefreshLayout.setRefreshing(false);
		if(this.footLoadView != null){
			this.footLoadView.clearAnimation();
		}
		isLoading = false;
	}
	
	/**
	 * Shows the empty placeholder and hides both the error view and the whole refresh layout, grid
	 * included; nothing changes when no empty view was set.
	 */
	public void showDataEmpty(){
		if(dataEmptyView != null){
			dataEmptyView.setVisibility(View.VISIBLE);
			if(this.networkErrorView != null){
				this.networkErrorView.setVisibility(View.GONE);
			}
			if(this.swipeRefreshLayout != null){
				this.swipeRefreshLayout.setVisibility(View.GONE);
			}
		}
	}
	
	public void showNetworkError(){
		if(this.networkErrorView != null){
			networkErrorView.setVisibility(View.VISIBLE);
			if(this.dataEmptyView != null){
				this.dataEmptyView.setVisibility(View.GONE);
			}
			if(this.swipeRefreshLayout != null){
				this.swipeRefreshLayout.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Acts only when a refresh layout exists: it makes that layout visible again and hides both
	 * placeholders.
	 */
	public void showContent() {
		if(this.swipeRefreshLayout != null){
			this.swipeRefreshLayout.setVisibility(View.VISIBLE);
			if(this.networkErrorView != null){
				this.networkErrorView.setVisibility(View.GONE);
			}
			if(this.dataEmptyView != null){
				this.dataEmptyView.setVisibility(View.GONE);
			}
		}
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
	 * Shows content first so the spinner can be seen, then posts the start to the refresh layout
	 * so it runs later on its thread; a refresh already running is not started again.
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
	 * true hides and removes the loading footer, then adds the no-more footer if no footer is
	 * left. false removes the no-more footer while any footer is attached, re-adds the loading
	 * footer when none remain, and makes it visible.
	 */
	public void setLoadFinish(boolean isLoadFinish) {
		if (isLoadFinish) {
			if (this.footView != null && this.getFooterViewCount() > 0) {
				this.footView.setVisibility(View.GONE);
				removeFooterView(this.footView);
			}
			if (this.noMoreFootView != null && this.getFooterViewCount() <= 0) {
				this.addFooterView(this.noMoreFootView);
			}
		} else {
			if (this.getFooterViewCount() > 0) {
				this.removeFooterView(this.noMoreFootView);
			}
			if (this.getFooterViewCount() <= 0 && this.footView != null) {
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
	
	/**
	 * Swaps footers only when footerShown changes, so calling it twice with the same value adds
	 * nothing twice; a repeated false just makes the attached loading footer visible. The false
	 * path also clears the footer animation, so footLoadView must be set.
	 */
	public void setNoMoreView(boolean isNoMore){
		if(isNoMore){
			if(footerShown){
				footerShown = false;
				if (this.footView != null && this.getFooterViewCount() > 0) {
					this.footView.setVisibility(View.GONE);
					removeFooterView(this.footView);
				}
				addFooterView(noMoreFootView);
			}
		}else {
			if(!footerShown){
				footerShown = true;
				if (this.noMoreFootView != null && this.getFooterViewCount() > 0) {
					removeFooterView(this.noMoreFootView);
				}
				addFooterView(footView);
				footView.setVisibility(View.VISIBLE);
			}else {
				if(this.footView != null && this.getFooterViewCount() > 0){
					if(this.footView.getVisibility() == View.GONE){
						this.footView.setVisibility(View.VISIBLE);
					}
				}
			}
            footLoadView.clearAnimation();
		}
	}
	
	public void setOnAutoRefreshingListner(PullrefreshRelativeLayout.OnAutoRefreshingListener pListener){
		this.onAutoRefreshListener = pListener;
	}
	
	public void setScrollListener(OnScrollListener listener){
		this.scrollListener = listener;
	}
	
	/**
	 * A null layout is ignored and the earlier one is kept; a non-null one is stored and given the
	 * color scheme and refresh callback.
	 */
	public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout){
		if(swipeRefreshLayout != null){
			this.swipeRefreshLayout = swipeRefreshLayout;
			this.initSwipeRefresh();
		}
	}
}
