/*
 * Hosts either a pull-to-refresh list or a pull-to-refresh grid inside a RelativeLayout, chosen by
 * a styled attribute. It can also add an empty view, a network-error view and a "no more" footer
 * from layout resources. After inflation only one of listView and gridView is non-null, and every
 * forwarding method tries the list first and then the grid. With the one-argument constructor no
 * attributes are read, so nothing is inflated and the forwarding methods do nothing. The empty and
 * error views are added here at full size, start hidden, and are handed to the inner view, and a
 * click on the error view triggers a refresh.
 */
package com.oblatix.sports.social.pullrefresh.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.oblatix.sports.R;

/**
 * 封装了PullToRefreshListView,PullToRefreshGrideView下拉刷新，
 */
public class PullrefreshRelativeLayout extends RelativeLayout {

    private View emptyView;

    private View networkErrorView;

    /**
     * Inflated without a parent and handed to the inner list or grid, not added to this layout.
     */
    public View noMoreFootView;

    public PullrefreshListView listView;

    private PullrefreshGridView gridView;
    private SwipeRefreshLayout swipeRefreshLayout;

    private Context context;

    public PullrefreshRelativeLayout(Context context) {
        super(context);
        this.context = context;
        initView(context, null);

    }

    public PullrefreshRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context, attrs);
    }

    public PullrefreshRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView(context, attrs);
    }

    /**
     * Builds the content only when attributes are given; the indices read below are positions in
     * the PullToRefresh styleable array.
     */
    private void initView(Context context, AttributeSet attrs) {
        if (null != attrs) {
            LayoutInflater inflater = LayoutInflater.from(context);
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.PullToRefresh);

            // A value of 1, which is also the default when the attribute is absent, picks the list
            // layout; any other value picks the grid.
            int type = typedArray.getInt(4, 1);
            PullrefreshRelativeLayout content = null;
            if (type == 1) {
                // With attachToRoot true, inflate returns this layout itself, so the cast holds
                // and findViewById searches the children just added.
                content = (PullrefreshRelativeLayout) LayoutInflater.from(context).inflate(R.layout.pulllistview_layout_base, this, true);
                listView = (PullrefreshListView) content.findViewById(R.id.listview);
                swipeRefreshLayout = (SwipeRefreshLayout) content.findViewById(R.id.refresh_layout);
                // If the layout lacks the expected id, the view stays null and no swipe layout is
                // linked.
                if (listView != null) {
                    listView.setSwipeRefreshLayout(swipeRefreshLayout);
                }
            } else {
                content = (PullrefreshRelativeLayout) LayoutInflater.from(context).inflate(R.layout.pullgridview_layout_base, this, true);
                gridView = (PullrefreshGridView) content.findViewById(R.id.gridview);
                swipeRefreshLayout = (SwipeRefreshLayout) content.findViewById(R.id.refresh_layout);
                if (gridView != null) {
                    gridView.setSwipeRefreshLayout(swipeRefreshLayout);
                }
            }

            // 自定义"没有更多了"的FOOTER VIEW
            int loadmoresourcelayout = typedArray.getResourceId(3,
                    0);
            // A resource id of 0 means the attribute was not set, so no footer is made.
            if (loadmoresourcelayout > 0) {
                noMoreFootView = inflater.inflate(loadmoresourcelayout, null, false);
                addNoMoreFootView();
            }

            // 自定义Layout为空时的view
            int sourcelayout = typedArray.getResourceId(
                    0, 0);
            if (sourcelayout > 0) {
                emptyView = inflater.inflate(sourcelayout, null, false);
                addEmptyView();
            }

            // 自定义Layout为网络错误时的view
            int networkerrorlayout = typedArray.getResourceId(
                    2, 0);
            if (networkerrorlayout > 0) {
                networkErrorView = inflater.inflate(networkerrorlayout, null, false);
                addNetWorkErrorView();
            }

            // The TypedArray must be recycled after the last read; all three resource ids are read
            // above.
            typedArray.recycle();
        }
    }

    /**
     * 添加没有更多footerView
     */
    private void addNoMoreFootView() {
        // If neither inner view exists, the footer is kept only in the field.
        if (listView != null) {
            listView.assignNoMoreFootView(noMoreFootView);

        } else if (gridView != null) {
            gridView.assignNoMoreFootView(noMoreFootView);

        }
    }

    /**
     * 添加空view
     */
    private void addEmptyView() {
        if (emptyView == null) {
            return;
        }
        // Covers the whole layout when shown; it starts GONE and the inner view receives it
        // through setDataEmptyView.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(emptyView, params);
        emptyView.setVisibility(GONE);
        if (listView != null) {
            listView.setDataEmptyView(emptyView);
        } else if (gridView != null) {
            gridView.setDataEmptyView(emptyView);
        }
    }

    /**
     * 添加网络错误view
     */
    private void addNetWorkErrorView() {
        if (networkErrorView == null) {
            return;
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Added on top of the content at full size and hidden until the inner view shows it.
        addView(networkErrorView, params);
        networkErrorView.setVisibility(GONE);
        if (listView != null) {
            listView.setNetWorkErrorView(networkErrorView);
        } else if (gridView != null) {
            gridView.setNetWorkErrorView(networkErrorView);
        }
        // 点击重新刷新
        networkErrorView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listView != null) {
                    listView.triggerRefresh();
                } else if (gridView != null) {
                    gridView.triggerRefresh();
                }
            }
        });
    }

    /**
     * Forwards to triggerRefresh on whichever inner view exists; does nothing when neither was
     * inflated.
     */
    public void autoRefresh() {
        if (listView != null) {
            listView.triggerRefresh();
        } else if (gridView != null) {
            gridView.triggerRefresh();
        }
    }


    /**
     * 设置空白页
     *
     * @param emptyView
     */
    public void setEmptyView(View emptyView) {
        // A null argument is ignored and the current empty view stays in place.
        if (emptyView == null) {
            return;
        }

        // Removes the old view first so that only one empty view is ever a child of this layout.
        if (this.emptyView != null) {
            removeView(this.emptyView);
            this.emptyView = null;
        }
        this.emptyView = emptyView;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(this.emptyView, params);
        this.emptyView.setVisibility(GONE);
        if (listView != null) {
            listView.setDataEmptyView(this.emptyView);
        } else if (gridView != null) {
            gridView.setDataEmptyView(this.emptyView);
        }
    }

    public View getEmptyView() {
        return emptyView;
    }

    public PullrefreshGridView getGridView() {
        return gridView;
    }

    public PullrefreshListView getListView() {
        return listView;
    }

    public View getNoMoreFootView() {
        return noMoreFootView;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    /**
     * The adapter goes to the list if present, else to the grid; with neither, it is dropped.
     */
    public void setAdapter(BaseAdapter baseAdapter) {
        if (listView != null) {
            listView.setAdapter(baseAdapter);
        } else if (gridView != null) {
            gridView.setAdapter(baseAdapter);
        }
    }

    public void setLoadFinish(Boolean isLoadFinish) {
        if (listView != null) {
            listView.setLoadFinish(isLoadFinish);
        } else if (gridView != null) {
            gridView.setLoadFinish(isLoadFinish);
        }
    }

    /**
     * Passes the PageLoadListener through to the inner view, which uses it for paging.
     */
    public void setLoadOnlineListlistener(PagedListLoader.PageLoadListener listener) {
        if (listView != null) {
            listView.setLoadOnlineListlistener(listener);
        } else if (gridView != null) {
            gridView.setLoadOnlineListlistener(listener);
        }
    }

    /**
     * Refresh and load-more callbacks go to whichever inner view exists.
     */
    public void setOnAutoRefreshingListner(OnAutoRefreshingListener onAutoRefreshingListner) {
        if (listView != null) {
            listView.setOnAutoRefreshingListner(onAutoRefreshingListner);
        } else if (gridView != null) {
            gridView.setOnAutoRefreshingListner(onAutoRefreshingListner);
        }

    }


    public void setSelection(int selection) {
        if (listView != null) {
            listView.setSelection(selection);
        } else if (gridView != null) {
            gridView.setSelection(selection);
        }
    }

    /**
     * Callbacks for pull-down refresh and load-more, forwarded unchanged to the inner list or
     * grid.
     */
    public interface OnAutoRefreshingListener {
        public void onRefresh();

        public void onLoadMore();
    }
}
