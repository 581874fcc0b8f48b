package com.oblatix.sports.online.image;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.oblatix.sports.R;
import com.oblatix.sports.common.Logger;
import com.oblatix.sports.gallery.widget.photoview.PhotoView;
import com.oblatix.sports.gallery.widget.photoview.PhotoViewAttacher;
import com.oblatix.sports.widget.ImageViewFitW;

import java.util.ArrayList;

/**
 * Pages are inflated once and reused. Position p uses pageViews[p % pageCount], so with six cached
 * views position 7 reuses view 1.
 */
public class LockImageViewPagerAdapter extends PagerAdapter {

    private ArrayList<String> photoUrls;

    private View[] pageViews;

    private int pageCount = 0;

    private ActionListener listener;

    private boolean photoViewMode;

    public interface ActionListener {
        void onClick(boolean photoViewMode);

        void onLongPress();
    }

    public class PageHolder {
        PhotoView photoView;
        ImageViewFitW noScaleView;
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public LockImageViewPagerAdapter(Context context, ArrayList<String> photos, boolean photoViewMode) {
        if (photos != null) {
            photoUrls = (ArrayList<String>) photos;
            pageCount = photoUrls.size();
        }
        // The cache size is fixed at six here, whatever photos holds. When a list was given,
        // getCount still reports its size.
        pageCount = 6;

        this.photoViewMode = photoViewMode;

        pageViews = new View[pageCount];

        for (int i = 0; i < pageCount; i++) {
            pageViews[i] = LayoutInflater.from(context).inflate(R.layout.online_photoview_item, null);
            PageHolder holder = new PageHolder();
            holder.photoView = (PhotoView) pageViews[i].findViewById(R.id.image_view);
            holder.noScaleView = (ImageViewFitW) pageViews[i].findViewById(R.id.image_view_no_scale);
            pageViews[i].setTag(holder);

            // Reports the mode current at tap time. It reads the outer field, so later
            // setPhotoViewMode calls are seen.
            holder.noScaleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(LockImageViewPagerAdapter.this.photoViewMode);
                    }
                }
            });
        }
    }

    /**
     * Updates every cached page, not only the visible one, so swiping to another page already
     * shows the new mode.
     */
    public void setPhotoViewMode(boolean photoViewMode) {
        this.photoViewMode = photoViewMode;

        for (int i = 0; i < pageViews.length; i++) {
            PageHolder holder = (PageHolder) pageViews[i].getTag();

            if (this.photoViewMode) {
                holder.photoView.setVisibility(View.VISIBLE);
                holder.noScaleView.setVisibility(View.GONE);
            } else {
                holder.photoView.setVisibility(View.GONE);
                holder.noScaleView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Views stay in pageViews and are not removed here. instantiateItem detaches a reused view
     * from its old parent before adding it again.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public int getCount() {
        if (photoUrls == null) {
            return pageCount;
        }
        return photoUrls.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager instantiate every page again on notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int pagePosition = position % pageCount;
        View pageView = pageViews[pagePosition];

        // Placeholder path: every page shows default_image01 in the current mode. When a list is
        // set, the cached view is returned untouched.
        if (photoUrls == null) {
            PageHolder holder = (PageHolder) pageView.getTag();
            holder.photoView.setImageResource(R.drawable.default_image01);
            holder.noScaleView.setImageResource(R.drawable.default_image01);
            if (this.photoViewMode) {
                holder.photoView.setVisibility(View.VISIBLE);
                holder.noScaleView.setVisibility(View.GONE);
            } else {
                holder.photoView.setVisibility(View.GONE);
                holder.noScaleView.setVisibility(View.VISIBLE);
            }

            // A cached view may still be attached from an earlier position, and addView throws
            // IllegalStateException for a child that already has a parent.
            ViewParent vp = pageView.getParent();
            if (vp != null) {
                ViewGroup parent = (ViewGroup) vp;
                parent.removeView(pageView);
            }
            container.addView(pageView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            pageView.post(new Runnable() {
                @Override
                public void run() {

                }
            });

            holder.photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, boolean inPhoto) {
                    Logger.info("haha", "setOnPhotoTapListener");
                    if (listener != null) {
                        listener.onClick(photoViewMode);
                    }
                }
            });

            holder.photoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onLongPress();
                    }
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });

        }
        return pageView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so identity comparison is
        // enough.
        return view == object;
    }

}
