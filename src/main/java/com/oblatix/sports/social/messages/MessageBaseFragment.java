package com.oblatix.sports.social.messages;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblatix.sports.R;
import com.oblatix.sports.app.ContextAsyncTask;
import com.oblatix.sports.common.Util;
import com.oblatix.sports.social.pullrefresh.base.BaseLazyFragment;
import com.oblatix.sports.social.pullrefresh.base.PullrefreshListView;
import com.oblatix.sports.social.pullrefresh.base.PullrefreshRelativeLayout;
import com.videogo.restful.bean.BaseInfo;
import com.videogo.restful.exception.VideoGoNetSDKException;

import java.util.List;

/**
 * Shared pull-to-refresh list for one message tab. Subclasses supply page loading, empty and error
 * text, and the adapter.
 */
public abstract class MessageBaseFragment extends BaseLazyFragment implements PullrefreshRelativeLayout.OnAutoRefreshingListener {
    protected BaseMessageAdapter adapter;
    private LoadTask loadTask;

    private boolean loaded = false;
    protected int pageIndex = 0;

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_message_base, container, false);
        bindViews();
        // bindViews must run first so that listView exists when the adapter is set.
        adapter = createAdapter();
        listView.setAdapter(adapter);
        // The list is ready: loadData may now load it once the tab is visible.
        isPrepared = true;
    }

    private PullrefreshRelativeLayout pullRefreshLayout;
    private PullrefreshListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View emptyView;
    // 刷新分页
    final static int PULLREFRESH_PAGESIZE = 20;

    public void bindViews() {
        pullRefreshLayout = (PullrefreshRelativeLayout) rootView.findViewById(R.id.pull_relativelayout);
        listView = pullRefreshLayout.getListView();
        swipeRefreshLayout = pullRefreshLayout.getSwipeRefreshLayout();
        listView.setOnAutoRefreshingListner(this);
        emptyView = pullRefreshLayout.getEmptyView();
    }

    protected abstract List<BaseInfo> loadMessages(boolean isFirst) throws VideoGoNetSDKException;

    protected abstract void bindEmptyView(TextView emptyText);

    protected abstract void bindErrorView(TextView errorText);

    protected abstract BaseMessageAdapter createAdapter();

    public MessageBaseFragment() {

    }

    @Override
    public void onRefresh() {
        // Jump to the top, since a refresh replaces the whole list.
        listView.setSelection(0);
        // Only one load runs at a time. A running task is cancelled first, so a refresh and a
        // load-more never both add rows.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        loadTask = new LoadTask(getActivity(), true);
        loadTask.execute();
    }

    @Override
    public void onLoadMore() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        loadTask = new LoadTask(getActivity(), false);
        loadTask.execute();
    }

    private void finishRefresh() {
        listView.triggerRefresh();
    }


    @Override
    protected void loadData() {
        // Loads only once, the first time the fragment is both prepared and visible. loaded stops
        // later visibility changes from loading again.
        if (isPrepared && isUserVisible) {
            if (!loaded) {
                finishRefresh();
                loaded = true;
            }
        }
    }

    protected class LoadTask extends ContextAsyncTask<Void, Void, List<BaseInfo>> {
        private boolean refresh;

        public LoadTask(Context context, boolean refresh) {
            super(context);
            this.refresh = refresh;
        }

        /**
         * Sets the unread count of this fragment's tab to zero. Favour is 0, Comment is 1 and
         * Notice is 2, matching the pager order.
         */
        private void clearTabUnreadCount() {
            if (getActivity() != null && getActivity() instanceof MessagesActivity && !getActivity().isFinishing()) {
                if (MessageBaseFragment.this instanceof CommentFragment) {
                    ((MessagesActivity) getActivity()).updateMessageCount(0, 1);
                } else if (MessageBaseFragment.this instanceof NoticeFragment) {
                    ((MessagesActivity) getActivity()).updateMessageCount(0, 2);
                } else if (MessageBaseFragment.this instanceof FavourFragment) {
                    ((MessagesActivity) getActivity()).updateMessageCount(0, 0);
                }
            }
        }

        @Override
        protected List<BaseInfo> doInBackgroundWork(Void... params) throws VideoGoNetSDKException {
            // Fetches the tab counts only when the activity has none, for example when it was
            // started without a newMsgCount extra.
            if (getActivity() != null && !getActivity().isFinishing() && getActivity() instanceof MessagesActivity) {
                MessagesActivity activity = (MessagesActivity) getActivity();
                int[] unreadMessageCounts = activity.getMessageCounts();
                if (unreadMessageCounts == null) {
                    activity.loadMessageCounts();
                }
            }
            // refresh asks for the first page; otherwise loadMessages pages on from the last item.
            return loadMessages(refresh);
        }

        @Override
        protected void onErrorCode(int resultCode) {
            listView.stopRefresh();
            // The error text shows only when the list is empty. On a failed load-more, the
            // existing items stay visible.
            if (adapter.getCount() == 0) {
                bindErrorView((TextView) emptyView.findViewById(R.id.text_empty));
                listView.showDataEmpty();
            }
            Util.showNetworkErrorIfDisconnected(getActivity());
            clearTabUnreadCount();

        }

        @Override
        protected void onResult(final List<BaseInfo> list) {
            listView.stopRefresh();


            // A null list, as from a load-more with no items, leaves the rows unchanged.
            if (list != null) {
                if (refresh) {
                    // Clearing waits until data has arrived, so a refresh that returns null keeps
                    // the old rows.
                    adapter.clear();
                }
                //当集合小于分页大小时，说明已经到最后一页可以禁止再次加载
                if (list.size() < PULLREFRESH_PAGESIZE) {
                    // For example, a page of 7 stops further loading. A full page of 20 allows one
                    // more request, which may come back empty.
                    listView.setLoadFinish(true);
                } else {
                    listView.setLoadFinish(false);
                }

                // Rows are added after the clear, so a refresh shows only the new page.
                adapter.addData(list);
            }

            if (adapter.getCount() == 0) {
                bindEmptyView((TextView) emptyView.findViewById(R.id.text_empty));
                listView.showDataEmpty();
            }

            // The tab's unread count is set to zero after every load, whether it succeeded or
            // failed.
            clearTabUnreadCount();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any running load when the fragment is destroyed.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;

        }
        if (adapter instanceof CommentAdapter) {
            ((CommentAdapter) adapter).clear();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
