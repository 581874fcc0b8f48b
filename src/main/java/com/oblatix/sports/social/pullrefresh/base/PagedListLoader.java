/*
 * Loads one page of list data off the UI thread and hands the result to a PageLoadListener, which
 * drives the screen. A loadPage overload stores the append flag, request parameter and page cursor
 * in fields, then load runs listener.requestData through ActivityTaskExecutor.executeRetrying. Its
 * callbacks pick between the network-error view, the empty view and the list, and report whether
 * more pages exist. The callbacks read those fields when the result arrives, so a loadPage call
 * made before then changes how that earlier result is shown.
 */
package com.oblatix.sports.social.pullrefresh.base;

import android.app.Activity;

import com.oblatix.sports.common.ActivityTaskExecutor;
import com.oblatix.sports.common.Util;
import com.videogo.restful.exception.VideoGoNetSDKException;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 分页数据加载
 */
public class PagedListLoader {
    /**
     * Held weakly so a pending request does not keep the activity reachable; isActivityGone checks
     * it before it is used.
     */
    protected WeakReference<Activity> activityRef;
    private volatile boolean loading = false;

    private ActivityTaskExecutor loader;

    protected PageLoadListener listener;

    private boolean append;
    /**
     * A page shorter than this ends paging: with pageSize 20, a 12-item result sets noMore true
     * and a 20-item result sets it false.
     */
    private int pageSize;
    private Object requestParam;
    /**
     * Zero marks the first page, the only page on which an empty result shows the empty view.
     */
    private long pageCursor;

    public PagedListLoader(Activity activity, int pageSize) {
        activityRef = new WeakReference<>(activity);
        loader = new ActivityTaskExecutor(activity);

        this.pageSize = pageSize;
    }

    public PagedListLoader(Activity activity, int pageSize, PageLoadListener listener) {
        activityRef = new WeakReference<>(activity);
        loader = new ActivityTaskExecutor(activity);

        WeakReference<PageLoadListener> weakReference = new WeakReference<>(listener);
        // The weak reference is read back at once, so the field holds the listener object itself.
        this.listener = weakReference.get();

        this.pageSize = pageSize;
    }

    /**
     * True when the reference is missing or cleared, or the activity is finishing.
     */
    private boolean isActivityGone() {
        return activityRef == null || activityRef.get() == null ||
                (activityRef.get() instanceof Activity &&
                        activityRef.get().isFinishing());
    }

    public void setListener(PageLoadListener listener) {
        WeakReference<PageLoadListener> weakReference = new WeakReference<>(listener);
        this.listener = weakReference.get();
    }

    @SuppressWarnings("unchecked")
    public void load(boolean showLoading) {
        if (listener != null) {
            loader.executeRetrying(false, showLoading, new ActivityTaskExecutor.TaskCallback() {
                @Override
                public Object runInBackground() throws VideoGoNetSDKException {
                    return listener.requestData(requestParam);
                }

                @Override
                public void onSuccess(Object object) {
                    // A null result counts as a network failure; the connectivity message needs a
                    // live activity, but the listener is told either way.
                    if (object == null) {
                        if (!isActivityGone()) {
                            Util.showNetworkErrorIfDisconnected(activityRef.get());
                        }
                        listener.showNetworkError();
                        listener.hideLoading();
                    } else if (object instanceof List) {
                        List list = (List) object;
                        int listSize = list.size();

                        // An empty later page skips this branch, goes to showList, and then sets
                        // noMore true.
                        if (pageCursor == 0 && listSize == 0) {
                            listener.showEmptyView();
                            listener.hideLoading();
                        } else {
                            listener.showList(list, append);
                            listener.hideLoading();

                            if (listSize <= 0 || listSize < pageSize) {
                                listener.setNoMore(true);
                            } else {
                                listener.setNoMore(false);
                            }
                        }
                    }
                }

                @Override
                public void onStart() {
                    listener.showLoading();
                }

                @Override
                public void onError(int errorCode) {
                    listener.hideLoading();
                    listener.onError(errorCode);
                }
            });
        }
    }

    /**
     * The int cursor widens to long; it behaves like the long overload.
     */
    public void loadPage(boolean append, Object requestParam, int cursor) {
        this.append = append;
        this.requestParam = requestParam;
        this.pageCursor = cursor;
        load(true);
    }

    public void loadPage(boolean append, Object requestParam, long cursor) {
        this.append = append;
        this.requestParam = requestParam;
        this.pageCursor = cursor;
        load(true);
    }

    /**
     * Same as the other overloads, but lets the caller choose whether the loading indicator is
     * shown.
     */
    public void loadPage(boolean append, Object requestParam, long cursor, boolean showLoading) {
        this.append = append;
        this.requestParam = requestParam;
        this.pageCursor = cursor;
        load(showLoading);
    }

    public interface PageLoadListener {
        void showNetworkError();
        void showEmptyView();
        void hideLoading();
        void showLoading();
        /**
         * Called from the task's runInBackground; returning null leads to the network-error path.
         */
        List requestData(Object param) throws VideoGoNetSDKException;
        void showList(List list, boolean append);
        void setNoMore(boolean finished);
        void onError(int errorCode);
    }
}
