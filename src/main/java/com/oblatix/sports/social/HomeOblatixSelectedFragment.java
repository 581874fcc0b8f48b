package com.oblatix.sports.social;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.oblatix.sports.R;
import com.oblatix.sports.app.MainActivity;
import com.oblatix.sports.common.ActivityTaskExecutor;
import com.oblatix.sports.common.Logger;
import com.oblatix.sports.common.SharedPreferencesUtils;
import com.oblatix.sports.data.OnlineVideoInfo;
import com.oblatix.sports.data.OnlineVideoMgr;
import com.oblatix.sports.online.video.OnlineVideoPlayerActivity;
import com.oblatix.sports.social.data.adapter.VideoGridViewAdapter;
import com.oblatix.sports.social.eventbus.base.VideoViewEvent;
import com.oblatix.sports.social.pullrefresh.base.BaseLazyFragment;
import com.oblatix.sports.social.pullrefresh.base.PagedListLoader;
import com.oblatix.sports.social.pullrefresh.base.PullrefreshGridView;
import com.oblatix.sports.social.pullrefresh.base.PullrefreshRelativeLayout;
import com.oblatix.sports.widget.BannerLayout;
import com.umeng.analytics.MobclickAgent;
import com.videogo.restful.VideoGoNetSDK;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.vod.GetSelectedVideoList;
import com.videogo.restful.model.vod.GetVideoBanner;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Home tab that shows the selected-videos grid under a banner header. Paging goes through
 * PagedListLoader, which calls back into the PageLoadListener methods below.
 */
public class HomeOblatixSelectedFragment extends BaseLazyFragment implements PagedListLoader.PageLoadListener, AdapterView.OnItemClickListener, PullrefreshRelativeLayout.OnAutoRefreshingListener, View.OnClickListener
{
    private final static String TAG = Logger.tagFor(HomeOblatixSelectedFragment.class);
    private PullrefreshRelativeLayout pullRelativeLayout;

    /**
     * view
     */
    private BannerLayout bannerLayout;

    /**
     * adapter
     */
    private VideoGridViewAdapter adapter;
    private PullrefreshGridView gridView;
    private PagedListLoader listLoader;
    private SwipeRefreshLayout swipeRefreshLayout;
    private GetSelectedVideoList.SelectedVideoListParams listParams;
    /**
     * data
     */
    private List<GetVideoBanner.VideoBanner> banners;

    /**
     * Index of the next page to request. It is reset to 0 on refresh and is advanced only in
     * setNoMore(false).
     */
    private volatile int pageIndex=0;
    /**
     * Written on the main thread and read inside doInBackground of the unread-count task.
     */
    private volatile long userId;


    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.initView(inflater, container, savedInstanceState);
        rootView = layoutInflater.inflate(R.layout.home_oblatix_selected_fragment, null);

        // initViews must run before setAdapter below, so the banner header is already added when
        // the adapter is set.
        initViews();
        gridView.setOnItemClickListener(this);

        adapter = new VideoGridViewAdapter(activity, false);
        gridView.setAdapter(adapter);
    }

    public void initViews()
    {
        pullRelativeLayout = (PullrefreshRelativeLayout)rootView.findViewById(R.id.pull_relativelayout);
        gridView = pullRelativeLayout.getGridView();
        swipeRefreshLayout = pullRelativeLayout.getSwipeRefreshLayout();
        gridView.setOnAutoRefreshingListner(this);
        gridView.setLoadOnlineListlistener(this);
        gridView.addHeaderView(this.createHeadView(layoutInflater));
        setupNoMoreButton();
    }

    private View createHeadView(LayoutInflater layoutInflater)
    {
        View headView = layoutInflater.inflate(R.layout.home_oblatix_selected_fragment_headview, null);
        bannerLayout = (BannerLayout)headView.findViewById(R.id.banner_layout);
        bannerLayout.setSwipeRefreshLayout(swipeRefreshLayout);
        return headView;
    }

    public void setupNoMoreButton()
    {
        View noMoreFootView = pullRelativeLayout.getNoMoreFootView();
        Button btnGotoSquare = (Button)noMoreFootView.findViewById(R.id.btn_goto_square);
        btnGotoSquare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((MainActivity)activity).gotoSquare();
            }
        });
    }


    /**
     * 初始列表参数
     */
    public void initListParams()
    {
        listParams = new GetSelectedVideoList.SelectedVideoListParams();
        // This is the same value, 20, that onCreate passes to PagedListLoader.
        listParams.pageSize = 20;
    }

    /**
     * Creates the params on first use. A refresh restarts at page 0; otherwise the current
     * pageIndex is requested.
     */
    private void loadList(boolean refresh) {
        if (listParams == null) {
            initListParams();
        }
        if(refresh){
            pageIndex = 0 ;
        }
        listParams.pageStart = pageIndex ;
        listLoader.loadPage(refresh,listParams,pageIndex);
    }

    @Override
    public List requestData(Object data) throws VideoGoNetSDKException {
        // data is the listParams object that loadList passes to listLoader.load.
        return OnlineVideoMgr.getSelectedVideoList((GetSelectedVideoList.SelectedVideoListParams)data);
    }

    @Override
    public void showList(List dataList,boolean refresh) {
        // A refresh replaces the grid contents; a load-more appends to them.
        if(refresh){
            adapter.clearData() ;
        }
        adapter.addData(dataList);
    }

    @Override
    public void setNoMore(boolean noMore) {
        // On the last page pageIndex stays put, so a later load-more asks for the same page again.
        if(!noMore){
            pageIndex = pageIndex + 1 ;
        }
        gridView.setLoadFinish(noMore);
    }

    @Override
    public void onError(int error) {
        // The error view appears only when the grid is empty; loaded items stay visible after a
        // failed request.
        if(adapter == null || (adapter != null && adapter.getCount()<=0)){
            gridView.showNetworkError();
        }
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void showNetworkError() {

    }

    @Override
    public void showEmptyView() {
        gridView.showDataEmpty();
    }

    @Override
    public void hideLoading() {
        gridView.stopRefresh();
    }

    @Override
    public void onRefresh()
    {
        // Scrolls back to the top before reloading.
        gridView.setSelection(0);
        // The list reload starts only from the banner task's onPostExecute. If the banner request
        // fails, the list is left as it was.
        loadBannersAndList();
    }

    @Override
    public void onLoadMore()
    {
        MobclickAgent.a(activity,"SE_loadMore");
        loadList(false);
    }


    public void autoRefresh()
    {
        gridView.triggerRefresh();
    }

    /**
     * 加载广告和列表
     */
    private void loadBannersAndList()
    {
        ((MainActivity)activity).lifecycleHelper.execute(false, new ActivityTaskExecutor.TaskCallback()
        {
            @Override
            public Object runInBackground() throws VideoGoNetSDKException
            {
                return VideoGoNetSDK.getInstance().getVideoBanners();
            }

            @Override
            public void onError(int error)
            {
                hideLoading();
                if ((banners == null || banners.size() <= 0) && adapter == null || adapter.getCount() <= 0)
                {
                    gridView.showNetworkError();
                }
            }

            @Override
            public void onStart()
            {
                // Banner autoplay is paused while new banners load, and restarted in
                // onPostExecute.
                bannerLayout.stopAutoScroll();
            }

            @Override
            public void onSuccess(Object result)
            {

                bannerLayout.startAutoScroll();
                if (result != null)
                {
                    List<GetVideoBanner.VideoBanner> lists = (List<GetVideoBanner.VideoBanner>)result;
                    // A null or empty result keeps the previously shown banners.
                    if (lists.size() > 0)
                    {
                        banners = lists;
                        bannerLayout.setBanners(banners);
                    }
                }
                loadList(true);
            }
        });
        ((MainActivity)activity).fetchMessageCount();
        refreshUnreadCount();
    }


    private void refreshUnreadCount()
    {

        userId = SharedPreferencesUtils.getUserId(activity);
        // The unread count is requested only when a user id above 0 is stored.
        if(userId>0){
            ((MainActivity)activity).lifecycleHelper.executeRetrying(false,false,new ActivityTaskExecutor.TaskCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public Object runInBackground() throws VideoGoNetSDKException {
                    return  VideoGoNetSDK.getInstance().getDynamicCount(userId);
                }

                @Override
                public void onSuccess(Object result) {
                    if(result!=null){
                        Integer count = (Integer) result;
                        // A count of 0 leaves any previously shown unread badge unchanged.
                        if(count>0){
                            ((MainActivity)activity).oblatixSelectedIndex = count;
                            ((MainActivity)activity).setOblatixPage(count);
                        }
                    }
                }

                @Override
                public void onError(int error) {
                }
            });
        }
    }

    @Override
    protected void lazyLoad()
    {
        super.lazyLoad();
        // Banner autoplay follows tab visibility: it starts here and in onVisible, and stops in
        // onInvisible, onHidden, onStop and onDestroy.
        if(bannerLayout!=null)bannerLayout.startAutoScroll();
    }

    @Override
    public void onVisible(){
        super.onVisible();
        if(bannerLayout!=null)bannerLayout.startAutoScroll();
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        if(bannerLayout!=null)bannerLayout.stopAutoScroll();
    }


    @Override
    public void onHidden()
    {
        super.onHidden();
        Logger.info(TAG, "initInVisibleView");
        if(bannerLayout!=null)bannerLayout.stopAutoScroll();
    }

    @Override
    protected void loadData() {
        // The first load happens once, after the view exists and the tab is visible. isPrepared
        // blocks repeats.
        if(!viewCreated || !isUserVisible)return;
        if(!isPrepared){
            isPrepared = true;
            autoRefresh();
        }
    }

    @Override
    public void onClick(View v)
    {

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // Must exist before the first loadList, which uses it without a null check.
        listLoader = new PagedListLoader(activity, 20, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if(bannerLayout!=null)bannerLayout.stopAutoScroll();
    }

    /**
     * Adds one view to every loaded item whose videoId matches the event, then redraws the grid.
     */
    public void onEvent(VideoViewEvent event)
    {
        List<OnlineVideoInfo> videoList = adapter.getData();
        if (null != videoList && videoList.size()>0)
        {
            for (int i = 0; i < videoList.size(); i++)
            {
                if (videoList.get(i).videoId.equals(event.videoId))
                {
                    videoList.get(i).viewCount = videoList.get(i).viewCount + 1;
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        int headCount = gridView.getHeaderViewCount();
        int col = gridView.getNumColumns();
        // position counts header rows, so the adapter maps it using the header count and column
        // count.
        OnlineVideoInfo info = adapter.getVideoAt(position,headCount,col);
        if(info == null)return;
        Intent intent = new Intent(activity, OnlineVideoPlayerActivity.class);
        intent.putExtra("video_type", info.videoType);
        intent.putExtra("video_id", info.videoId);
        startActivity(intent);
    }


    @Override
    public void onResume()
    {
        // Autoplay resumes only while this tab is the visible one.
        if(isUserVisible)bannerLayout.startAutoScroll();
        super.onResume();
    }


    @Override
    public void onStop()
    {
        super.onStop();
        bannerLayout.stopAutoScroll();
    }



}
