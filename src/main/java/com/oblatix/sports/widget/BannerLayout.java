/*
 * Shows a swipeable row of banner pages with indicator dots, advances it every 5 seconds and opens
 * the tapped banner as a video player, a web page or a not-supported dialog. setBanners stores the
 * list, rebuilds the dots, hands the list to BannerAdapter and jumps the pager to the adapter's
 * middle position. Pager positions are reduced modulo the list size wherever they are turned into
 * a banner or dot index. The pager's touch listener pauses auto-scroll on touch-down and resumes
 * it on release or cancel. It also switches an optional SwipeRefreshLayout off during horizontal
 * drags and treats a short release as a tap.
 */
package com.oblatix.sports.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.oblatix.sports.R;
import com.oblatix.sports.app.HtmlActivity;
import com.oblatix.sports.common.Util;
import com.oblatix.sports.online.video.OnlineVideoPlayerActivity;
import com.oblatix.sports.social.NotSupportDialog;
import com.oblatix.sports.social.data.adapter.BannerAdapter;
import com.videogo.restful.model.vod.GetVideoBanner;

import java.util.List;

public class BannerLayout extends RelativeLayout implements ViewPager.OnPageChangeListener {
    private Context context;

    private ViewPagerFixedRatio viewPager;
    private LinearLayout dotLayout;

    private BannerAdapter bannerAdapter;
    private List<GetVideoBanner.VideoBanner> banners;

    private SwipeRefreshLayout swipeRefreshLayout;

    private NotSupportDialog shareDialog;

    public BannerLayout(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public BannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public BannerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /**
     * Touch-down point and latest touch point of the current gesture; the touch listener compares
     * them to tell a horizontal swipe from a vertical one and a tap from a drag.
     */
    private PointF downPoint = new PointF();
    private PointF movePoint = new PointF();

    /**
     * Turns a pager position into a banner index by modulo, e.g. 3 banners and position 7 give
     * index 1, so only the second dot is selected. The guard avoids a division by zero before
     * banners are set; with a single banner there are no dots and the loop does nothing.
     */
    private void updateDots(int position) {
        if (banners == null || banners.size() <= 0) {
            return;
        }
        int index = position % banners.size();
        int childCount = dotLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            dotLayout.getChildAt(i).setSelected(i == index);
        }
    }

    /**
     * Message 0 moves one page forward, or back to the adapter's middle position when on the last
     * one (e.g. count 10, item 9 jumps to 5). It re-posts itself every 5000 ms only while banners
     * exist, so the loop stops by itself when there are none.
     */
    private Handler autoScrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (banners != null && banners.size() > 0) {
                        if (viewPager != null) {
                            if (viewPager.getCurrentItem() == bannerAdapter.getCount() - 1) {
                                viewPager.setCurrentItem(bannerAdapter.getCount() / 2);
                            } else {
                                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                            }
                        }
                        sendEmptyMessageDelayed(0, 5000);
                    }
                    break;
            }
        }
    };

    private void scheduleAutoScroll(long delayMills) {
        // Dropping any pending message first keeps at most one tick queued, so repeated starts
        // never run parallel loops.
        autoScrollHandler.removeMessages(0);
        autoScrollHandler.sendEmptyMessageDelayed(0, delayMills);
    }

    /**
     * The index is wrapped into the list before lookup. Type 1 opens the video player, types 2 and
     * 4 open HtmlActivity on the banner url, and any other type shows the not-supported dialog.
     */
    private void openBanner(int index) {
        if (banners == null || banners.size() < 1) return;
        index = index % banners.size();
        GetVideoBanner.VideoBanner banner = banners.get(index);
        switch (banner.bannerType) {
            case 1:
                Intent openVideo = new Intent(context, OnlineVideoPlayerActivity.class);
                // The banner's refId is what the player receives as its video id.
                openVideo.putExtra("video_id", banner.refId);
                context.startActivity(openVideo);
                break;

            case 2:
                // A web banner without a url is silently ignored.
                if (banner.url == null) return;
                Intent openUrl = new Intent(context, HtmlActivity.class);
                openUrl.setData(Uri.parse(banner.url));
                // This flag is the only difference between the type 2 and type 4 branches.
                openUrl.putExtra("need_auth_redir", true);
                // Empty share fields are filled with the picture url and default strings. These
                // writes change the banner object held in the list, so later opens see the filled
                // values.
                if (TextUtils.isEmpty(banner.shareCoverUrl)) {
                    banner.shareCoverUrl = banner.picUrl;
                }
                if (TextUtils.isEmpty(banner.shareTitle)) {
                    banner.shareTitle = context.getResources().getString(R.string.share_title);
                }
                if (TextUtils.isEmpty(banner.shareDesc)) {
                    banner.shareDesc = context.getResources().getString(R.string.share_desc);
                }

                // oblatix_from=web is appended to any existing query of the page address.
                openUrl.putExtra("shared_url", Uri.parse(banner.url).buildUpon()
                        .appendQueryParameter("oblatix_from", "web")
                        .build().toString());
                openUrl.putExtra("urlShareCover", banner.shareCoverUrl);
                openUrl.putExtra("urlShareTitle", banner.shareTitle);
                openUrl.putExtra("urlShareDesc", banner.shareDesc);
                context.startActivity(openUrl);
                break;

            case 4:
                if (banner.url == null) return;
                Intent openNativeApp = new Intent(context, HtmlActivity.class);
                openNativeApp.setData(Uri.parse(banner.url));
                openNativeApp.putExtra("need_auth_redir", false);
                if (TextUtils.isEmpty(banner.shareCoverUrl)) {
                    banner.shareCoverUrl = banner.picUrl;
                }
                if (TextUtils.isEmpty(banner.shareTitle)) {
                    banner.shareTitle = context.getResources().getString(R.string.share_title);
                }
                if (TextUtils.isEmpty(banner.shareDesc)) {
                    banner.shareDesc = context.getResources().getString(R.string.share_desc);
                }

                openNativeApp.putExtra("shared_url", Uri.parse(banner.url).buildUpon()
                        .appendQueryParameter("oblatix_from", "web")
                        .build().toString());
                openNativeApp.putExtra("urlShareCover", banner.shareCoverUrl);
                openNativeApp.putExtra("urlShareTitle", banner.shareTitle);
                openNativeApp.putExtra("urlShareDesc", banner.shareDesc);
                context.startActivity(openNativeApp);
                break;

            default:
                // The dialog is built on first need and reused for later unsupported banners.
                if (shareDialog == null) {
                    shareDialog = new NotSupportDialog(context);
                }
                shareDialog.show();
                break;
        }
    }

    /**
     * Runs from every constructor: inflates the layout into this view, wires the adapter, page
     * listener and touch handling, then clears the dot state.
     */
    private void initView() {
        View bannerContainer = LayoutInflater.from(context).inflate(R.layout.home_oblatix_banner_layout, this, true);
        dotLayout = (LinearLayout) bannerContainer.findViewById(R.id.home_oblatix_selected_banner_dot_layout);
        viewPager = (ViewPagerFixedRatio) bannerContainer.findViewById(R.id.home_oblatix_selected_banner_viewpager);
        bannerAdapter = new BannerAdapter(context, new BannerAdapter.PositionProvider() {
            @Override
            public int getCurrentPosition() {
                // Reports the pager's current item, or 0 while the adapter is missing or empty.
                if (viewPager != null && viewPager.getAdapter() != null && viewPager.getAdapter().getCount() > 0) {
                    return viewPager.getCurrentItem();
                }
                return 0;
            }
        });
        viewPager.setAdapter(bannerAdapter);
        // Page changes drive the dot selection through onPageSelected.
        viewPager.setOnPageChangeListener(this);

        viewPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();

                // The latest point is updated before branching, so on ACTION_DOWN both points are
                // equal.
                movePoint.x = event.getX();
                movePoint.y = event.getY();

                if (action == MotionEvent.ACTION_DOWN) {
                    stopAutoScroll();
                    downPoint.x = event.getX();
                    downPoint.y = event.getY();
                    // Returning false leaves the event to the ViewPager so it can still swipe.
                    return false;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // When the drag is mostly horizontal, the refresh layout is disabled so the
                    // swipe is not taken as a pull-to-refresh.
                    if (Math.abs(movePoint.x - downPoint.x) > Math.abs(movePoint.y - downPoint.y)) {
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setEnabled(false);
                        }
                        return false;
                    } else if (swipeRefreshLayout == null) {
                        return false;
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Any release restarts the 5-second auto-scroll countdown.
                    startAutoScroll();
                    // A release within 10px of the touch-down point counts as a tap
                    if (Math.abs(downPoint.x - movePoint.x) > 10 || Math.abs(downPoint.y - movePoint.y) > 10) {
                        if (swipeRefreshLayout == null) {
                            return false;
                        }
                        swipeRefreshLayout.setEnabled(true);
                        return false;
                    }
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setEnabled(true);
                    }
                    // A tap opens the banner under the current item, and returning true consumes
                    // the release.
                    openCurrentBanner();
                    return true;
                } else {
                    // A cancelled gesture resumes auto-scroll and refresh like a release but never
                    // opens a banner.
                    if (action == MotionEvent.ACTION_CANCEL) {
                        startAutoScroll();
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setEnabled(true);
                        }
                    }
                    return false;
                }
                // Reached only for a mostly vertical move with a refresh layout present, which
                // gets re-enabled.
                swipeRefreshLayout.setEnabled(true);
                return false;
            }
        });
        updateDots(0);
    }

    private void clearDots() {
        dotLayout.removeAllViews();
    }

    private void addDot() {
        ImageView dot = new ImageView(context);
        dot.setBackgroundResource(R.drawable.home_oblatix_selected_banner_dot_bg);
        dot.setScaleType(ImageView.ScaleType.FIT_XY);

        // These params are replaced by the LinearLayout params passed to addView below, so the dot
        // is sized by wrap_content.
        dot.setLayoutParams(new AbsListView.LayoutParams(20, 20));
        LinearLayout.LayoutParams paramsMatchParent = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Each dot gets a 4 dp left margin.
        paramsMatchParent.leftMargin = Util.dipToPx(context, 4.0F);
        dotLayout.addView(dot, paramsMatchParent);
    }

    /**
     * Opens the banner for the pager's current item, wrapped by openBanner.
     */
    public void openCurrentBanner() {
        openBanner(viewPager.getCurrentItem());
    }

    public void startAutoScroll() {
        scheduleAutoScroll(5000);
    }

    public void stopAutoScroll() {
        autoScrollHandler.removeMessages(0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        updateDots(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * A null or empty list is ignored and the previous banners stay. One dot is added per banner,
     * but none when there is only one, e.g. 3 banners give 3 dots. The pager then jumps to
     * getCount() / 2, and the dot for that position is selected by modulo.
     */
    public void setBanners(List<GetVideoBanner.VideoBanner> banners) {
        if (bannerAdapter != null && banners != null && banners.size() > 0) {
            this.banners = banners;
            clearDots();
            if (this.banners.size() > 1) {
                for (int i = 0; i < this.banners.size(); i++) {
                    addDot();
                }
            }
            bannerAdapter.setBanners(this.banners);
            viewPager.setCurrentItem(bannerAdapter.getCount() / 2);
            updateDots(bannerAdapter.getCount() / 2);
            bannerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Optional; while null, the touch handling skips every enable and disable of pull-to-refresh.
     */
    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
    }
}
