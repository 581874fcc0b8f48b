/*
 * Lists the users who liked an online video, in pages of 20 fetched through VideoGoNetSDK. The
 * video id and like count come from the launching intent; the count fills the top bar title, and
 * the first load starts on its own in onCreate. List refreshes and load-mores go through loadList
 * to PagedListLoader, which calls back requestData and the show and hide methods. The page counter
 * is reset on refresh and advanced in setNoMore. Tapping a user opens PersonActivity, and the top
 * bar's left button closes the screen.
 */
package com.oblatix.sports.social;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;

import com.oblatix.sports.R;
import com.oblatix.sports.app.RootActivity;
import com.oblatix.sports.social.data.adapter.UserListAdapter;
import com.oblatix.sports.social.pullrefresh.base.PagedListLoader;
import com.oblatix.sports.social.pullrefresh.base.PullrefreshListView;
import com.oblatix.sports.social.pullrefresh.base.PullrefreshRelativeLayout;
import com.oblatix.sports.widget.Topbar;
import com.videogo.restful.VideoGoNetSDK;
import com.videogo.restful.bean.resp.UserInformation;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.vod.GetVideoLikeList;

import java.util.List;

/**
 * 在线视频的赞列表
 */
public class VideoLikeListActivity extends RootActivity implements AdapterView.OnItemClickListener,
        PullrefreshRelativeLayout.OnAutoRefreshingListener, PagedListLoader.PageLoadListener, Topbar.TopbarListener
{

    private PullrefreshRelativeLayout pullRelativeLayout;
    private PullrefreshListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private PagedListLoader pageLoader;
    private Topbar topbar;

    /**
     * Zero-based page index sent as pageStart. It is reset on refresh and advanced only while more
     * pages remain.
     */
    private volatile int page = 0;
    private GetVideoLikeList.GetVideoLikeListParams requestParams;
    private UserListAdapter adapter = null;
    private int likeCount = 0;
    private String videoId;

    private void initViews()
    {
        pullRelativeLayout = (PullrefreshRelativeLayout) findViewById(R.id.pull_relativelayout);
        listView = pullRelativeLayout.getListView();
        swipeRefreshLayout = pullRelativeLayout.getSwipeRefreshLayout();
        listView.setOnAutoRefreshingListner(this);
        listView.setLoadOnlineListlistener(this);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.comment_list_divider)));
        listView.setDividerHeight(1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Read before the views exist; buildRequestParams copies it into the request later, when
        // the first load runs.
        videoId = getIntent().getStringExtra("video_id");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_video_like_list_layout);
        // The page size of 20 passed here matches the pageSize written in buildRequestParams.
        pageLoader = new PagedListLoader(this, 20, this);
        initViews();
        adapter = new UserListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        topbar = (Topbar) findViewById(R.id.topbar);
        topbar.setOnTopbarClickListener(this);
        // If the intent has no count, the title shows 0.
        likeCount = getIntent().getIntExtra("like_count", 0);
        String title = String.format(getResources().getString(R.string.like_cout), likeCount);
        topbar.setTitle(title);
        // Starts the first load without user action; the list reports the refresh through this
        // activity's onRefresh.
        listView.triggerRefresh();
    }

    /**
     * The params are built on the first call and reused after that; only pageStart changes between
     * requests. A refresh sends page 0, and a load-more sends the current page.
     */
    private void loadList(boolean refresh)
    {
        if (requestParams == null)
        {
            buildRequestParams();
        }
        if (refresh)
        {
            page = 0;
        }
        requestParams.pageStart = page;
        pageLoader.loadPage(refresh, requestParams, page);
    }

    /**
     * Public, so calling it again replaces the params and their pageStart; loadList sets pageStart
     * again before each load.
     */
    public void buildRequestParams()
    {
        requestParams = new GetVideoLikeList.GetVideoLikeListParams();
        requestParams.videoId = videoId;
        requestParams.pageSize = 20;
    }

    @Override
    public void onLeftClick()
    {
        finish();
    }

    @Override
    public void onRightClick()
    {
    }

    @Override
    public void showLoading()
    {
    }

    @Override
    public void hideLoading()
    {
        listView.stopRefresh();
    }

    @Override
    public void showList(List list, boolean refresh)
    {
        // A refresh replaces the rows, and a load-more appends to them.
        if (refresh)
        {
            adapter.clear();
        }
        adapter.addData(list);
    }

    @Override
    public void onRefresh()
    {
        listView.setSelection(0);
        loadList(true);
    }

    @Override
    public void onLoadMore()
    {
        loadList(false);
    }

    @Override
    public void showEmptyView()
    {
        listView.showDataEmpty();
    }

    @Override
    public void setNoMore(boolean noMore)
    {
        // For example, after page 0 arrives with more remaining, page becomes 1 and the next
        // load-more requests pageStart 1. At the end of the data, page is left unchanged.
        if (!noMore)
        {
            page++;
        }
        listView.setLoadFinish(noMore);
    }

    @Override
    public void showNetworkError()
    {
    }

    @Override
    public void onError(int code)
    {
    }

    /**
     * Fetches one page of likes for the params given to loadPage. If the SDK throws, the exception
     * is printed and null is returned.
     */
    @Override
    public List requestData(Object params)
    {
        try
        {
            return VideoGoNetSDK.getInstance().getVideoLikeList((GetVideoLikeList.GetVideoLikeListParams) params);
        } catch (VideoGoNetSDKException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The click position includes header rows, so they are subtracted. Negative results are
     * headers and are ignored, as are rows with no user.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        int pos = position;
        pos -= listView.getHeaderViewsCount();
        if (pos < 0)
        {
            return;
        }
        UserInformation user = adapter.getItem(pos);
        if (user == null)
        {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("userid", user.userId);
        intent.setClass(this, PersonActivity.class);
        startActivity(intent);
    }
}
