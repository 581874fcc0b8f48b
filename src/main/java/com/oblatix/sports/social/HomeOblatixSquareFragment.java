/*
 * Shows video categories in a grid, with the first category as a large header and a local
 * live-video entry added as the last cell. The fragment is the PagedListLoader's listener: it
 * supplies requestData and receives showList, onError and hideLoading. Loading is lazy: loadData
 * starts a grid refresh once, and onRefresh asks the loader for a page. The categories list is
 * shared by showList, CategoryAdapter and onItemClick: index 0 belongs to the header and the
 * adapter reads from index 1 onward. onCreate must run first, because it creates the loader and
 * the paddings that the views use.
 */
package com.oblatix.sports.social;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblatix.sports.R;
import com.oblatix.sports.common.ConstDef;
import com.oblatix.sports.common.Logger;
import com.oblatix.sports.common.Util;
import com.oblatix.sports.data.ImageViewCacheMgr;
import com.oblatix.sports.data.OnlineVideoMgr;
import com.oblatix.sports.social.pullrefresh.base.BaseLazyFragment;
import com.oblatix.sports.social.pullrefresh.base.PagedListLoader;
import com.oblatix.sports.social.pullrefresh.base.PullrefreshGridView;
import com.oblatix.sports.social.pullrefresh.base.PullrefreshRelativeLayout;
import com.oblatix.sports.stat.HiKActionEvent;
import com.oblatix.sports.widget.ImageViewFixedRatio;
import com.umeng.analytics.MobclickAgent;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.vod.GetVideoCategoryList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeOblatixSquareFragment extends BaseLazyFragment implements AdapterView.OnItemClickListener, PullrefreshRelativeLayout.OnAutoRefreshingListener,PagedListLoader.PageLoadListener
{
    private final static String TAG = Logger.tagFor(HomeOblatixSquareFragment.class);

    /**
     * Taken from pullRelativeLayout in initGridView, so it is null until initView has run; every
     * loader callback that touches the grid needs the view created first.
     */
    public PullrefreshGridView gridView;

    /** Category types */
    private ArrayList<CategoryItem> categories = new ArrayList<CategoryItem>();
    /**
     * Marker id for the locally added live entry: getView and onItemClick treat any item with this
     * id as the live category, drawn from drawableRes and opening the live screen.
     */
    private int liveTypeId = 9999;

    private CategoryAdapter adapter;
    private PullrefreshRelativeLayout pullRelativeLayout;
    private PagedListLoader listLoader;


    /**
     * Kept disabled after initGridView; refreshes go through the grid's own listeners instead.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Both paddings stay 0 until onCreate converts 3dp to pixels.
     */
    private int horizontalPadding = 0;
    private int verticalPadding = 0;

    private View headerView;
    private CategoryViewHolder headerHolder = null;



    /**
     * Called from onRefresh, and listLoader must already have been created in onCreate.
     */
    private void refreshCategories()
    {
        listLoader.loadPage(true,null,0);
    }

    /**
     * Inflates and attaches the large header at most once, so later refreshes only rebind
     * headerHolder; the header fills headerThumbnail rather than thumbnail.
     */
    private void ensureHeaderView(){
        if(headerView == null){
            headerView = layoutInflater.inflate(R.layout.video_type_item_large, null);
            headerHolder = new CategoryViewHolder();
            headerHolder.headerThumbnail = (ImageViewFixedRatio) headerView.findViewById(R.id.image_video_type);
            headerHolder.name = (TextView) headerView.findViewById(R.id.text_video_type_name);
            gridView.addHeaderView(headerView);
        }
    }


    private void initGridView()
    {
        // Relies on initView having inflated rootView just before.
        pullRelativeLayout = (PullrefreshRelativeLayout)rootView.findViewById(R.id.pull_relativelayout);
        gridView = pullRelativeLayout.getGridView();
        swipeRefreshLayout = pullRelativeLayout.getSwipeRefreshLayout();
        swipeRefreshLayout.setEnabled(false);
        gridView.setOnAutoRefreshingListner(this);
        gridView.setLoadOnlineListlistener(this);

    }

    @Override
    public List requestData(Object data) throws VideoGoNetSDKException {
        return OnlineVideoMgr.getVideoCategories();
    }

    @Override
    public void showList(List dataList,boolean refresh) {
        // Clears only on a refresh; otherwise new items are appended after the existing ones.
        if(refresh&&adapter!=null){
            categories.clear();
            adapter.notifyDataSetChanged();
        }

        for(int i=0;i<dataList.size();i++){
            GetVideoCategoryList.VideoCategoryInfor infor = (GetVideoCategoryList.VideoCategoryInfor)dataList.get(i);
            // Maps infor.a, b, d and c to id, name, sort and picUrl.
            CategoryItem item = new CategoryItem(infor.a, infor.b, infor.d,infor.c);
            categories.add(item);
            Logger.info(TAG, "name = " + infor.b + ",sort = " + infor.d + ",pic = " + infor.c);
        }

        CategoryItem topItem = null;
        // An empty result returns here, so neither the header nor the live entry is added, and
        // after a refresh the grid is left empty.
        if(categories!=null && categories.size()>0){
            topItem = categories.get(0);
        }else{
            return;
        }

        if(topItem!=null){
            // Entry 0 is shown only in the header, which is why the adapter skips it.
            ensureHeaderView();
            ImageViewCacheMgr.loadImage(activity, headerHolder.headerThumbnail,topItem.picUrl);
            headerHolder.name.setText(topItem.name);

            /** 添加直播 */
            CategoryItem liveCategory = new CategoryItem(liveTypeId, activity.getString(R.string.mode_live), R.drawable.live);
            // Appended after the server items, so it becomes the last cell: with 5 server
            // categories the list holds 6 entries, the header shows entry 0, and the adapter shows
            // entries 1 to 5 with live last.
            categories.add(liveCategory);
            // The adapter created in initView is attached here, on the first non-empty result.
            gridView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setNoMore(boolean noMore) {

    }

    @Override
    public void onError(int error) {
        // Shows the error only when the grid has nothing to display, so a failed refresh leaves
        // the categories already shown in place.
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

    }

    @Override
    public void hideLoading() {
        gridView.stopRefresh();
    }

    @Override
    public void onRefresh()
    {
        refreshCategories();
    }

    @Override
    public void onLoadMore()
    {

    }

    /**
     * Starts the grid's refresh from code, which loadData uses for the first load.
     */
    public void refreshGrid()
    {
        gridView.triggerRefresh();
    }


    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.initView(inflater, container, savedInstanceState);
        // Must be inflated before initGridView, which looks up its views inside rootView.
        rootView = layoutInflater.inflate(R.layout.square, null);
        initGridView();
        gridView.setOnItemClickListener(this);
        adapter = new CategoryAdapter();
    }

    private class CategoryViewHolder
    {
        public ImageViewFixedRatio thumbnail;
        public ImageViewFixedRatio headerThumbnail;
        public TextView name;
    }

    @Override
    protected void loadData() {
        // Loads once only, when the view exists and is visible; isPrepared blocks later calls.
        if(!viewCreated || !isUserVisible)return;
        if(!isPrepared){
            isPrepared = true;
            refreshGrid();
        }
    }

    private class CategoryItem
    {
        /**
         * Server items are built with sort and picUrl; the live item is built with drawableRes,
         * leaving picUrl null.
         */
        public long id;
        public String name;
        public int drawableRes = 0;
        public String picUrl = null;
        public int sort ;

        public CategoryItem(long id, String name, int drawableRes)
        {
            this.id = id;
            this.name = name;
            this.drawableRes = drawableRes;
        }

        public CategoryItem(long id, String name,int sort ,String picUrl)
        {
            this.id = id;
            this.name = name;
            this.sort = sort;
            this.picUrl = picUrl;
        }

    }

    private class CategoryAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            // Excludes entry 0, which the header shows; an empty list gives 0 instead of -1.
            int count = categories.size() - 1 ;
            return count<0?0:count;
        }

        @Override
        public Object getItem(int position) {
            // Shifted by one to skip the header entry, so adapter position 0 is categories index
            // 1.
            return categories.get(position+1);
        }

        @Override
        public long getItemId(int position) {
            return position+2;
        }
        @Override
        public int getViewTypeCount() {
            return 2;
        }
        @Override
        public int getItemViewType(int position) {
            // Even and odd positions get separate view types, so a recycled view always comes from
            // a position with the same parity and keeps the padding set when it was inflated.
            return position % 2;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            CategoryViewHolder holder;
            if (convertView == null)
            {
                convertView = layoutInflater.inflate(R.layout.video_type_item, null);
                holder = new CategoryViewHolder();

                holder.thumbnail = (ImageViewFixedRatio) convertView.findViewById(R.id.image_video_type);
                holder.name = (TextView) convertView.findViewById(R.id.text_video_type_name);

                convertView.setTag(holder);

                // Padding is set only on inflation, so it relies on the parity view types above:
                // even cells get right padding and odd cells get left padding.
                if (position % 2 == 0)
                {
                    convertView.setPadding(0, verticalPadding, horizontalPadding, verticalPadding);
                }
                else
                {
                    convertView.setPadding(horizontalPadding, verticalPadding, 0, verticalPadding);
                }
            }
            else
            {
                holder = (CategoryViewHolder) convertView.getTag();
            }

            CategoryItem item = categories.get(position+1);
            if (item != null)
            {
                holder.name.setText(item.name);
                // The live entry passes its drawable resource instead of a picture URL.
                if (item.id == liveTypeId)
                {
                    ImageViewCacheMgr.loadImage(getContext(), holder.thumbnail, "", item.drawableRes);
                }
                else
                {
                    ImageViewCacheMgr.loadImage(getContext(), holder.thumbnail, item.picUrl);
                }
            }

            return convertView;
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        horizontalPadding = Util.dipToPx(activity, 3.0f);
        verticalPadding = Util.dipToPx(activity, 3.0f);
        // Created here, before any view, because refreshCategories calls it.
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
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Converts a grid position to a categories index when the header counts as a full row;
        // with 2 columns and one header, position 2 becomes 2 - 2 + 1 = 1, the first adapter cell,
        // and position 0 stays 0, the header.
        int headCount = gridView.getHeaderViewCount();
        int itemPos = position;
        if(headCount>0 && position >= headCount)
        {
            int col = gridView.getNumColumns();
            int offset = col*headCount;
            itemPos = position -offset+headCount;
        }

        CategoryItem item = categories.get(itemPos);
        Intent intent = null;

        if (item.id == liveTypeId)
        {
            // If login is needed the click ends here, without tracking or opening anything.
            boolean isLogin = Util.startLoginIfNeeded(activity);
            if (!isLogin)
            {
                return;
            }
            intent = new Intent();
            intent.setClass(getActivity(), LiveVideoActivity.class);
            intent.setData(Uri.parse(ConstDef.PlatformApiUrl.liveUrl));
        }
        else
        {
            intent = new Intent();
            intent.setClass(getActivity(), VideoGridActivity.class);
            intent.putExtra("category_name", item.name);
            // The category id is passed as a string under subCategory.
            intent.putExtra("subCategory", String.valueOf(item.id));
        }

        HashMap<String, String> map = new HashMap<String,String>();
        map.put("type",item.name);
        // Tracked after the intent is built and before it starts, with the category name as the
        // type.
        HiKActionEvent.trackEventWithParams(activity, "SQ_categoryType", map);

        startActivity(intent);
    }

    @Override
    public void onResume()
    {
        MobclickAgent.a(activity, "HP_squarePage");
        super.onResume();
    }


}
