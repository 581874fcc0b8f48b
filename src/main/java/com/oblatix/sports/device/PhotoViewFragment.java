/*
 * Shows album items (single photos, videos and burst groups) as a swipeable pager of zoomable
 * pages, using five reused page views and a three-entry bitmap cache filled from the media
 * database or, failing that, from the hosting CameraAlbum activity. The list in items and the
 * index in currentIndex are shared state: setPosition and setGridItems fill them before the view
 * is built, onPageSelected moves the index, and onFragmentLoaded reloads the list and finds the
 * same file again. Host callbacks act on the current item: loadData downloads it, onLoadFinished
 * deletes it, and refreshUi opens the clip screen. Tapping a photo switches between dark and light
 * styling according to the album's bottom bar.
 */
package com.oblatix.sports.device;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;

import com.oblatix.sports.R;
import com.oblatix.sports.app.PlayerActivity;
import com.oblatix.sports.common.DeviceUtils;
import com.oblatix.sports.common.Util;
import com.oblatix.sports.data.DownloadManager;
import com.oblatix.sports.data.FileItem;
import com.oblatix.sports.data.MediaCache;
import com.oblatix.sports.gallery.BaseFragment;
import com.oblatix.sports.gallery.StickyGridAdapter.GridItem;
import com.oblatix.sports.gallery.widget.photoview.PhotoView;
import com.oblatix.sports.gallery.widget.photoview.PhotoViewAttacher;
import com.oblatix.sports.widget.LockViewPager;
import com.oblatix.sports.workshop.DownloadActivity;

import java.util.List;

public class PhotoViewFragment extends BaseFragment
      implements ViewPager.OnPageChangeListener, DownloadManager.DownloadListener, BaseFragment.LoadCallback {

    /**
     * Holds the photo view and overlay button of one reused page; it is stored as the page view's
     * tag so createPage, onPageSelected and the theme methods need no view lookups.
     */
    private class PageViewHolder {
        PhotoView photoView;
        Button countButton;
    }

    private CameraAlbum album;
    private LockViewPager viewPager;
    // Five page views are reused; a page takes the view at position % 5
    private View[] itemViews = new View[5];
    private PhotoPagerAdapter pagerAdapter = null;
    /**
     * An LruCache without a sizeOf override counts entries, so at most three decoded thumbnails
     * are kept, keyed by file id, and the least recently used one is evicted.
     */
    private LruCache<Long, Bitmap> thumbnailCache = new LruCache<Long, Bitmap>(3);
    private SQLiteDatabase database = null;
    /**
     * A value of 0 makes updateTitle show a relative time; any other value shows "n/m". With
     * sourceId, it is passed to getItemsInRange when the list is reloaded.
     */
    private int sourceType = 0;
    private int sourceId = 0;
    /**
     * Index into items of the page on screen; onPageSelected keeps it in step with the pager and
     * onFragmentLoaded recomputes it after a reload.
     */
    private int currentIndex = 0;

    /**
     * The button tag is the GridItem set in createPage. A burst group opens a BurstGridFragment on
     * the back stack that shares this fragment's executors, a video opens the player, and a plain
     * photo does nothing.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GridItem item = (GridItem) v.getTag();
            if (item == null) {
                return;
            }

            if (item.groupId > 0) {
                BurstGridFragment fragment = new BurstGridFragment();
                fragment.setExecutors(loadExecutor, taskExecutor);
                fragment.setGroup(item.groupId, item.folderId, item.subType);
                getFragmentManager().beginTransaction().replace(R.id.empty_frame, fragment)
                        .addToBackStack(null).commitAllowingStateLoss();
            } else if (item.fileType == 1) {
                openPlayer(item);
            }
        }
    };
    /**
     * Every tap on a photo re-evaluates the theme from the album's bottom bar state.
     */
    private PhotoViewAttacher.OnPhotoTapListener photoTapListener = new PhotoViewAttacher.OnPhotoTapListener() {
        @Override
        public void onPhotoTap(View view, boolean isTouched) {
            refreshTheme();
        }
    };

    /**
     * Always reads the fragment's current items field, so replacing the list and calling
     * notifyDataSetChanged is enough to refresh it.
     */
    class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            if (items != null) {
                return items.size();
            } else {
                return 0;
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key object.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPage(container, position);
        }

        /**
         * Page position 7 takes itemViews[2], as do positions 2 and 12, so pages alive at the same
         * moment must differ in position modulo 5 or they would share one view.
         */
        public View createPage(final ViewGroup container, final int position) {
            int itemPosition = position % 5;
            final View view = itemViews[itemPosition];
            GridItem item = items.get(position);

            PageViewHolder holder = (PageViewHolder) view.getTag();
            // loadImage tags the photo view with this item before any asynchronous load, so a late
            // result for an item shown earlier is discarded.
            loadImage(holder.photoView, item);
            // Videos show their duration as mm:ss. Burst groups show checkedState as a count, with
            // a mark chosen by subType (10, 14 or any other). Other items get a blank, transparent
            // button.
            if (item.fileType == 1) {
                holder.countButton.setText(Util.formatMmSs(item.duration));
                holder.countButton.setBackgroundResource(R.drawable.play_big_normal);
            } else if (item.groupId > 0) {
                holder.countButton.setVisibility(View.VISIBLE);
                holder.countButton.setText(String.valueOf(item.checkedState));
                if (item.subType == 10) {
                    holder.countButton.setBackgroundResource(R.drawable.time_lapse_details_mark);
                } else if (item.subType == 14) {
                    holder.countButton.setBackgroundResource(R.drawable.image_pt);
                } else {
                    holder.countButton.setBackgroundResource(R.drawable.continuous_shooting_details_mark);
                }
            } else {
                holder.countButton.setBackgroundColor(Color.TRANSPARENT);
                holder.countButton.setText("");
            }
            holder.countButton.setOnClickListener(itemClickListener);
            holder.countButton.setTag(item);

            // A reused view can still be attached from the page that last used it if destroyItem
            // has not run yet; addView throws IllegalStateException for a view that already has a
            // parent, so it is detached first.
            ViewParent parent = view.getParent();
            if (parent != null) {
                ViewGroup group = (ViewGroup) parent;
                group.removeView(view);
            }
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged destroy and re-create every page, so after
            // onFragmentLoaded swaps the list each page is rebuilt from the new items.
            return POSITION_NONE;
        }
    }

    /**
     * Runs on the loadExecutor thread. It reads the thumbnails blob for the item's id from the
     * files table and decodes it. If there is no row, the blob is null or decoding fails, it asks
     * the album activity instead.
     */
    private Bitmap loadThumbnail(GridItem item) {
        String sql = "select thumbnails from files where _id=" + item.id;
        Cursor cursor = null;
        Bitmap result = null;

        try {
            cursor = database.rawQuery(sql, null);
            if ((cursor != null) && cursor.moveToFirst()) {
                byte[] data = cursor.getBlob(0);
                if (data != null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    result = BitmapFactory.decodeByteArray(data, 0, data.length);
                }
            }
        } finally {
            // The finally block closes the cursor on every path, including when rawQuery or
            // getBlob throws.
            if (cursor != null) {
                cursor.close();
            }
        }

        if (result == null) {
            result = album.loadThumbnail(item, true);
        }
        return result;
    }

    /**
     * Callers pass 0 for single files and for subType 9 groups, and 4 for other burst groups.
     */
    private void setMenuMode(int mode) {
        album.setBottomLeftVisibility(mode);
    }

    /**
     * A cached bitmap is shown at once. Otherwise the old image is cleared so the reused view does
     * not show another item while the load runs on loadExecutor.
     */
    private void loadImage(final ImageView view, final GridItem item) {
        Bitmap cached = thumbnailCache.get(item.id);
        view.setTag(item);
        if (cached != null) {
            view.setImageBitmap(cached);
        } else {
            view.setImageDrawable(null);
            new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Void... params) {
                    return loadThumbnail(item);
                }

                @Override
                protected void onPostExecute(Bitmap result) {
                    // The reference check drops the result if the view has been reused for another
                    // item since. A null result is not cached, so the next display tries again.
                    if (view.getTag() == item) {
                        if (result != null) {
                            view.setImageBitmap(result);
                            thumbnailCache.put(item.id, result);
                        }
                    }
                }
            }.executeOnExecutor(loadExecutor);
        }
    }

    /**
     * With sourceType other than 0, currentIndex 2 and 10 items, the title is "3/10".
     */
    private void updateTitle(GridItem item) {
        String title = null;

        if (sourceType == 0) {
            title = Util.formatTimeAgo(activity, item.createTime);
        } else {
            title = (currentIndex + 1) + "/" + items.size();
        }
        host.setFragmentTitle(this, title);
    }

    /**
     * PlayerActivityS5 is used when DeviceUtils reports the device LAN and PlayerActivity
     * otherwise; both get the same file id and album flags.
     */
    private void openPlayer(GridItem item) {
        Intent intent = null;
        if (DeviceUtils.isOnDeviceLan()) {
            intent = new Intent(activity, PlayerActivityS5.class);
        } else {
            intent = new Intent(activity, PlayerActivity.class);
        }
        intent.putExtra("file_id", item.id);
        intent.putExtra("album-online", true);
        intent.putExtra("album-edit", false);
        startActivity(intent);
    }

    /**
     * The dark style also turns off the host's loading and selection controls, and it recolours
     * all five page views, including those not on screen.
     */
    private void applyDarkTheme() {
        host.setLoading(false);
        host.setSelectable(false);
        this.viewPager.setBackgroundResource(R.color.dark_backgroud);
        this.viewPager.setPageMarginDrawable(
                new ColorDrawable(getResources().getColor(R.color.dark_backgroud)));
        for (int i = 0; i < 5; ++i) {
            PageViewHolder holder = (PageViewHolder) itemViews[i].getTag();
            if (holder != null) {
                holder.photoView.setBackgroundResource(R.color.dark_backgroud);
            }
            itemViews[i].setBackgroundColor(getResources().getColor(R.color.dark_backgroud));
        }
    }

    private void applyLightTheme() {
        host.setLoading(true);
        host.setSelectable(true);
        this.viewPager.setBackgroundResource(R.color.light_backgroud);
        this.viewPager.setPageMarginDrawable(
                new ColorDrawable(getResources().getColor(R.color.light_backgroud)));
        for (int i = 0; i < 5; ++i) {
            PageViewHolder holder = (PageViewHolder) itemViews[i].getTag();
            if (holder != null) {
                holder.photoView.setBackgroundResource(R.color.light_backgroud);
            }
            itemViews[i].setBackgroundColor(getResources().getColor(R.color.light_backgroud));
        }
    }

    /**
     * Pending host loads are cleared before restyling. A visible bottom bar gives the dark style
     * and a hidden one gives the light style.
     */
    private void refreshTheme() {
        host.clearPendingLoads();
        if (album.isBottomBarVisible()) {
            applyDarkTheme();
        } else {
            applyLightTheme();
        }
    }

    /**
     * Starts a download of the current item. A single video goes through downloadSelected, and any
     * other single file through downloadFile as a FileItem. For a group, every member from
     * getItemsInRange is selected before prepareDownload. An index past the end leaves through
     * startLoading.
     */
    @Override
    public void loadData() {
        if (currentIndex >= items.size()) {
            startLoading();
            return;
        }
        GridItem item = items.get(currentIndex);
        if (item == null) {
            return;
        }
        if (item.groupId == 0) {
            selectedItems.put(item.id, item);
            boolean isVideo = (item.fileType == 1) ?
                    true : false;
            if (isVideo) {
                album.downloadSelected(selectedItems, true);
            } else {
                album.downloadFile((FileItem) item, false);
            }
        } else {
            List<GridItem> groupFiles =
                    host.getItemsInRange(item.groupId, item.folderId);
            for (GridItem file : groupFiles) {
                selectItem(file);
            }
            album.prepareDownload(selectedItems);
        }
    }

    /**
     * Builds a confirmation message and asks the album to delete the current file or every file of
     * its group. The group message uses checkedState as the count.
     */
    @Override
    public void onLoadFinished() {
        GridItem item = items.get(currentIndex);
        if (item == null) {
            return;
        }
        String message;
        if (item.groupId == 0) {
            message = activity.getString(R.string.delete_the_file);
            selectItem(item);
        } else {
            message = String.format(activity.getString(R.string.delete_burst_group),
                    Integer.valueOf(item.checkedState));
            for (GridItem file : host.getItemsInRange(item.groupId, item.folderId)) {
                selectItem(file);
            }
        }
        album.deleteFiles(selectedItems, message);
    }

    /**
     * Download progress is not shown in this view, so these listener callbacks do nothing.
     */
    @Override
    public void onJobProgress(DownloadActivity.DownloadJob job) {
    }

    @Override
    public void onJobFinished(DownloadActivity.DownloadJob job) {
    }

    @Override
    public void onJobFailed(DownloadActivity.DownloadJob job) {
    }

    @Override
    public void onAllStopped() {
    }

    /**
     * Should be called before onCreateView, which opens the pager at currentIndex.
     */
    public void setPosition(int current, int sourceType, int id) {
        this.currentIndex = current;
        this.sourceType = sourceType;
        this.sourceId = id;
    }

    /**
     * Keeps the caller's list object itself; onFragmentLoaded later replaces it with a list from
     * the host.
     */
    public void setGridItems(List<GridItem> items) {
        this.items = items;
    }

    /**
     * Posted to the UI thread, since the adapter and views may only change there. It remembers the
     * shown file's id, reloads the list and looks for that id. If the file is gone, the index
     * stays unless it is past the end; for example, index 5 with 4 items gives diff 4-1-5 = -2, so
     * the index becomes 3. An empty list pops the fragment.
     */
    @Override
    public void onFragmentLoaded(BaseFragment fragment, boolean result) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reads the old list, so currentIndex must still be valid for it.
                GridItem oldItem = items.get(currentIndex);
                long file_id = oldItem.id;
                items = host.getItemsInRange(sourceType, sourceId);
                if ((items != null) && (items.size() > 0)) {
                    int count = items.size();
                    boolean found = false;
                    for (int i = 0; i < count; ++i) {
                        GridItem item = items.get(i);
                        if (item.id == file_id) {
                            found = true;
                            currentIndex = i;
                            break;
                        }
                    }
                    if (!found) {
                        int diff = items.size() - 1 - currentIndex;
                        if (diff < 0) {
                            currentIndex += diff;
                        }
                    }
                    pagerAdapter.notifyDataSetChanged();
                    viewPager.setCurrentItem(currentIndex);
                    updateTitle(items.get(currentIndex));
                    // The host's refreshing flag is on only while a video is current, as in
                    // onPageSelected and onResume.
                    if (items.get(currentIndex).fileType == 1) {
                        host.setRefreshing(true);
                    } else {
                        host.setRefreshing(false);
                    }
                } else {
                    startLoading();
                }
            }
        });
    }

    /**
     * Clears pending host loads and pops this fragment off the back stack, returning to the
     * previous screen; it is used when there is nothing to show.
     */
    @Override
    public void startLoading() {
        host.clearPendingLoads();
        getFragmentManager().popBackStack();
    }

    /**
     * Opens ClipCameraVideo for the current item with the same extras as openPlayer.
     */
    @Override
    public void refreshUi() {
        Intent intent = new Intent(activity, ClipCameraVideo.class);
        intent.putExtra("file_id", items.get(currentIndex).id);
        intent.putExtra("album-online", true);
        intent.putExtra("album-edit", false);
        startActivity(intent);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the hosting activity is not a CameraAlbum, and
        // every album call in this class depends on it.
        album = (CameraAlbum) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared MediaCache database is the first source loadThumbnail reads from.
        database = MediaCache.getInstance().getDatabase();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photoview, null);
        viewPager = (LockViewPager) view.findViewById(R.id.viewpager);
        viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.image_gaps));
        pagerAdapter = new PhotoPagerAdapter();
        viewPager.setOnPageChangeListener(this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentIndex);
        viewPager.setPageMarginDrawable(
                new ColorDrawable(getResources().getColor(R.color.light_backgroud)));

        // Each of the five reusable pages gets its holder tag, the photo tap listener and the
        // initial light background.
        for (int i = 0; i < 5; i++) {
            itemViews[i] = inflater.inflate(R.layout.photoview_item, null);
            PageViewHolder holder = new PageViewHolder();
            holder.photoView = (PhotoView) itemViews[i].findViewById(R.id.image_view);
            holder.photoView.setOnPhotoTapListener(photoTapListener);
            holder.countButton = (Button) itemViews[i].findViewById(R.id.text_count);
            itemViews[i].setTag(holder);
            itemViews[i].setBackgroundColor(getResources().getColor(R.color.light_backgroud));
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Resets the zoom of the page that was current (found by currentIndex % 5), so a page comes
     * back unzoomed. It then updates the index, menu mode, refreshing flag and title.
     */
    @Override
    public void onPageSelected(int position) {
        host.clearPendingLoads();
        if (position != currentIndex) {
            int prevPosition = currentIndex % 5;
            PageViewHolder holder = (PageViewHolder) itemViews[prevPosition].getTag();
            if (holder != null) {
                holder.photoView.setScale(1.0f);
            }
            currentIndex = position;
        }
        GridItem item = items.get(currentIndex);
        // Groups with subType 9 get the same menu mode as single files.
        if ((item.groupId == 0) || (item.subType == 9)) {
            setMenuMode(0);
        } else {
            setMenuMode(4);
        }
        if (item.fileType == 1) {
            host.setRefreshing(true);
        } else {
            host.setRefreshing(false);
        }
        updateTitle(item);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts in the light style, and an empty or missing list pops the fragment at
        // once.
        applyLightTheme();
        if ((items == null) || (items.size() < 1)) {
            startLoading();
            return;
        }
        // An index beyond the list skips the menu and title update but still sets the top bar
        // mode.
        if (currentIndex < items.size()) {
            GridItem item = items.get(currentIndex);
            if ((item.groupId == 0) || (item.subType == 9)) {
                setMenuMode(0);
            } else {
                setMenuMode(4);
            }
            if (item.fileType == 1) {
                host.setRefreshing(true);
            } else {
                host.setRefreshing(false);
            }
            updateTitle(item);
        }
        album.setTopbarEditMode(4);
    }

    @Override
    public void onSelectionUpdated() {
    }

    @Override
    public void notifyChanged() {
    }

    /**
     * Restoring the light style on stop turns the host's loading and selection controls back on
     * for the screen below.
     */
    @Override
    public void onStop() {
        super.onStop();
        applyLightTheme();
    }
}
