/*
 * Feeds a ViewPager of banner images that pages as a loop. getCount reports 1000 pages per banner,
 * and instantiateItem maps each page by modulo onto one of three reused image views and onto a
 * banner. setBanners swaps the list and triggers a refresh, and getItemPosition asks the
 * PositionProvider which page is current so that page is rebuilt.
 */
package com.oblatix.sports.social.data.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.oblatix.sports.R;
import com.oblatix.sports.data.ImageViewCacheMgr;
import com.oblatix.sports.widget.ImageViewFixedRatio;
import com.videogo.restful.model.vod.GetVideoBanner;

import java.util.List;

public class BannerAdapter extends PagerAdapter {

    private Context context;
    /**
     * Three views are shared by all pages; page p uses bannerViews[p % 3], so neighbouring pages
     * get different views.
     */
    private ImageViewFixedRatio[] bannerViews = new ImageViewFixedRatio[3];
    private List<GetVideoBanner.VideoBanner> banners;
    private PositionProvider listener;

    public BannerAdapter(Context context, PositionProvider listener) {
        this.listener = listener;
        this.context = context;
        initViews();
    }

    private void initViews() {
        for (int i = 0; i < bannerViews.length; i++) {
            ImageViewFixedRatio imageView = (ImageViewFixedRatio) LayoutInflater.from(context)
                    .inflate(R.layout.home_oblatix_selected_banner_layout, null);
            bannerViews[i] = imageView;
        }
    }

    public void setBanners(List<GetVideoBanner.VideoBanner> banners) {
        this.banners = banners;
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public int getCount() {
        // Reports many pages so the banner can be paged through in a loop
        if (banners != null && banners.size() != 0) {
            // For example, 4 banners give 4000 pages; an empty or null list gives 0 pages.
            return banners.size() * 1000;
        } else {
            return 0;
        }
    }

    @Override
    public int getItemPosition(Object object) {
        View view = (View) object;
        if (listener != null) {
            // Page tags are set in instantiateItem. Only the page at the provider's current
            // position is reported as changed, so notifyDataSetChanged re-instantiates it with the
            // new banners while other pages stay.
            if (listener.getCurrentPosition() == ((Integer) view.getTag())) {
                return POSITION_NONE;
            } else {
                return POSITION_UNCHANGED;
            }
        } else {
            return POSITION_NONE;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Worked example with 5 banners: page 7 takes view 7 % 3 = 1 and banner 7 % 5 = 2. With no
        // banners the placeholder drawable is loaded.
        ImageViewFixedRatio imageView = bannerViews[position%bannerViews.length];
        if (banners == null || banners.size() == 0) {
            ImageViewCacheMgr.loadImage(context, imageView, "", R.drawable.banner_01);
        } else {
        	int bannerIndex = position % banners.size();
            ImageViewCacheMgr.loadImage(context, imageView, banners.get(bannerIndex).picUrl,
                    R.drawable.banner_01);
        }

        ViewParent vp = imageView.getParent();
        // A shared view may still be attached to the container for another page, and a view can
        // have only one parent, so it is detached before being added.
        if (vp != null) {
            ViewGroup parent = (ViewGroup) vp;
            parent.removeView(imageView);
        }
        
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setTag(position);
        return imageView;

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public static interface PositionProvider {
        public int getCurrentPosition();
    }
}
