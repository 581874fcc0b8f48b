/*
 * Shows the device's local images and videos in two swipeable tabs, one for the downloaded bucket
 * and one for the edited bucket, with a select mode for sharing, editing or deleting items.
 * onCreate builds two fixed-size thread pools, creates one LocalGridFragment per tab and gives
 * each the pools; the pager adapter then attaches the bucket id each fragment queries. The select
 * button turns select mode on or off for the visible tab, and the fragments report selection
 * changes back through updateSelectCount. The bottom buttons send a single item to the clip screen
 * or the photo editor, or delete the selection after a confirmation. Photo editor results come
 * back in onActivityResult and go on to the share screen, and onDestroy drains and shuts down both
 * pools.
 */
package com.oblatix.sports.gallery;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblatix.gallery.app.GalleryApp;
import com.oblatix.gallery.data.ImageCacheService;
import com.oblatix.gallery.data.MediaConstants;
import com.oblatix.gallery.util.ShareImgeEditUtils;
import com.oblatix.sports.R;
import com.oblatix.sports.app.DomorApplication;
import com.oblatix.sports.app.RootActivity;
import com.oblatix.sports.app.ShareImageActivity;
import com.oblatix.sports.common.ConfirmInfoDialogUtil;
import com.oblatix.sports.common.DeviceUtils;
import com.oblatix.sports.common.Logger;
import com.oblatix.sports.common.NamedThreadFactory;
import com.oblatix.sports.common.Util;
import com.oblatix.sports.gallery.StickyGridAdapter.GridItem;
import com.oblatix.sports.social.eventbus.base.LocalFileNotifyChangeEvent;
import com.oblatix.sports.video.upload.LocalVideoClipActivity;
import com.oblatix.sports.widget.LockViewPager;
import com.oblatix.sports.widget.PagerSlidingTabStrip;
import com.oblatix.sports.widget.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import us.renbenix.edit.sdk.PGEditActivity;
import us.renbenix.edit.sdk.base.PGEditResult;
import us.renbenix.edit.sdk.base.PGEditSDK;

public class LocalAlbumActivity extends RootActivity implements View.OnClickListener,
		BaseFragment.GalleryHost {
    private TextView selectButton;
    private View backButton;
    private View bottomBar;
    private TabPagerAdapter pagerAdapter;
    private FragmentManager fragmentManager;
    /**
     * Holds two entries, filled in onCreate. Its length is the pager's page count, and its index
     * matches both the gridFragments slot and the bucket chosen in getItem.
     */
    private String[] tabTitles = new String[2];
    private LockViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private ImageView shareButton;
    private View editButton;
    private ImageCacheService imageCache;
    /**
     * Both pools have two threads and an unbounded queue, so extra tasks wait instead of being
     * rejected. decoderPool is also handed to FileDeleter for deletions.
     */
    private ThreadPoolExecutor decoderPool = null;
    private ThreadPoolExecutor thumbnailPool = null;
    private TextView selectCountText = null;
    /**
     * Slot 0 is the downloaded tab and slot 1 the edited tab. instantiateItem may swap in a
     * restored fragment, so callers read the slot each time instead of keeping a reference.
     */
    private LocalGridFragment[] gridFragments = new LocalGridFragment[2];
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // The pools must exist before the loops below, because both pass them to every fragment.
        imageCache = ((GalleryApp) getApplication()).getImageCache();
        decoderPool = new ThreadPoolExecutor(2, 2,
                10L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                new NamedThreadFactory("decoder_thread-pool-", 10));
        thumbnailPool = new ThreadPoolExecutor(2, 2,
                10L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                new NamedThreadFactory("create_thumbnails_thread-pool-", 10));

        setContentView(R.layout.local_album);
        selectCountText = (TextView) findViewById(R.id.text_select_count);
        // New fragments are made on every onCreate. After a restore, the pager may return its own
        // saved instances instead, which is why the next loop also equips those.
        for (int i = 0; i < gridFragments.length; ++i) {
            gridFragments[i] = new LocalGridFragment();
            gridFragments[i].setExecutors(decoderPool, thumbnailPool);
        }
        // Fragments restored with the activity build their grids before the pager hands them back.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof LocalGridFragment) {
                ((LocalGridFragment) f).setExecutors(decoderPool, thumbnailPool);
            }
        }

        fragmentManager = getSupportFragmentManager();
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        viewPager = (LockViewPager) findViewById(R.id.local_album_viewpager);
        viewPager.setPageMargin(Util.dipToPx(this, 4.0F));
        // With only two pages, a limit of 1 keeps both tabs alive, so refreshing both through
        // onFragmentLoaded finds live views.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setPageMarginDrawable(new ColorDrawable(getResources().getColor(R.color.light_backgroud)));
		if (null == pagerAdapter) {
			pagerAdapter = new TabPagerAdapter(fragmentManager, this);
		}
        // Titles must be in place before setViewPager, which reads them through getPageTitle.
        tabTitles[0] = getString(R.string.downloaded);
        tabTitles[1] = getString(R.string.edited);
        viewPager.setAdapter(pagerAdapter);
		viewPager.setBackgroundColor(0x00000000);
		tabStrip.setOnPageChangeListener(pagerAdapter);
		tabStrip.setViewPager(viewPager);
		tabStrip.setBackgroundResource(R.color.light_backgroud);
		tabStrip.setTextSize(18);
		tabStrip.setMessageCount(null);
		tabStrip.setDividerColorResource(R.color.light_backgroud);
		tabStrip.setTextColorResource(android.R.color.white);
		tabStrip.setIndicatorHeight(Util.dipToPx(this, 3.0F));
		tabStrip.setIndicatorPadding(Util.dipToPx(this, 5.0F));
		tabStrip.setIndicatorColorResource(R.color.online_video_tab_text_color);
        shareButton = (ImageView) findViewById(R.id.btn_bottom_left);
        shareButton.setImageResource(R.drawable.btn_share);
        editButton = findViewById(R.id.btn_bottom_right);
        shareButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        bottomBar = findViewById(R.id.bottombar);
        backButton = findViewById(R.id.image_back);
        selectButton = (TextView) findViewById(R.id.text_select);
        backButton.setOnClickListener(this);
        selectButton.setOnClickListener(this);
    }

    /**
     * forceCreate is ignored; the bitmap comes from the shared image cache through Util.
     */
    @Override
    public Bitmap loadThumbnail(GridItem gridItem, boolean forceCreate) {
        return Util.loadThumbnail(imageCache, gridItem);

    }

    /**
     * Also ignores forceCreate and returns whatever Util.cacheThumbnail reports for this item.
     */
    @Override
    public boolean queueThumbnail(GridItem gridItem, boolean forceCreate) {
        return Util.cacheThumbnail(imageCache, gridItem);
    }

    @Override
    public List<GridItem> getItemsInRange(int startIdx, int endIdx) {
        return null;
    }
	
    /**
     * Maps page positions 0 and 1 to the two grid fragments and their bucket ids. Its page-change
     * callbacks do nothing.
     */
    private class TabPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {
        private FragmentManager fragmentManager;
         public TabPagerAdapter(FragmentManager fm,Context context) {
            super(fm);
            this.fragmentManager = fm;
        }
   
        @Override  
        public void onPageScrollStateChanged(int state)  
        {
        }  
   
        @Override  
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)  
        {
        }  
   
        @Override  
        public void onPageSelected(int position)  
        {
        }  

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
   
        /**
         * Runs only when the manager holds no fragment for this position. The bucket id travels as
         * an argument because LocalGridFragment.onCreate reads it from there; for example, index 1
         * gets EDITED_BUCKET_ID.
         */
        @Override  
        public Fragment getItem(int index)  
        {
            Bundle bundle = new Bundle();
            bundle.putInt("bucket_id", index == 0 ? MediaConstants.DOWNLOADED_BUCKET_ID : MediaConstants.EDITED_BUCKET_ID);
            gridFragments[index].setArguments(bundle);
            return gridFragments[index];
        }  

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A restored pager hands back its own fragment (given the pools in onCreate), so keep
            // gridFragments pointing at it.
            LocalGridFragment fragment = (LocalGridFragment) super.instantiateItem(container, position);
            gridFragments[position] = fragment;
            return fragment;
        }
   
        @Override  
        public int getCount()  
        {  
            return tabTitles.length;  
        }
    }

    /**
     * When the visible tab is in select mode, back clears that tab's selection instead of closing
     * the activity.
     */
    private void handleBack() {
        int selectedTab = viewPager.getCurrentItem();
        LocalGridFragment gridFragment = gridFragments[selectedTab];
        if (gridFragment.isSelectAll()) {
            gridFragment.clearSelection();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * Reads the count from the current tab and sets the buttons from it. With 0 selected, both are
     * off; with exactly 1, both are on; with 2 or more, only the right-hand delete button is on,
     * because sharing handles one item.
     */
    public void updateSelectCount() {
        int selectedTab = viewPager.getCurrentItem();
        LocalGridFragment gridFragment = gridFragments[selectedTab];
        int selected = gridFragment.getSelectedCount();
        String selectString = selected > 0 ? String.format(getString(R.string.selcet_count), selected) : getString(R.string.click_to_choose);
        selectCountText.setText(selectString);

        if (selected == 0) {
            shareButton.setEnabled(false);
            editButton.setEnabled(false);
        } else if (selected == 1) {
            shareButton.setEnabled(true);
            editButton.setEnabled(true);
        } else {
            shareButton.setEnabled(false);
            editButton.setEnabled(true);
        }

    }

    public void setSelectCountVisibility(int visibility) {
        selectCountText.setVisibility(visibility);
    }

    public void setSelectTextColor(int color) {
        selectButton.setTextColor(color);
    }

    public void setSelectTextColor(ColorStateList stateList) {
        selectButton.setTextColor(stateList);
    }

    /**
     * Locking the pager keeps selection on one tab, so gridFragments[currentItem] stays the
     * fragment being selected from. Hiding the tabs and the back button leaves the select button,
     * now reading Cancel, as the way out.
     */
    private void enterSelectMode() {
        bottomBar.setVisibility(View.VISIBLE);
        viewPager.setLocked(true);
        updateSelectCount();
        selectCountText.setVisibility(View.VISIBLE);
        tabStrip.setVisibility(View.INVISIBLE);
        selectButton.setText(R.string.cancel);
        backButton.setVisibility(View.INVISIBLE);
    }

    private void exitSelectMode() {
        bottomBar.setVisibility(View.GONE);
        viewPager.setLocked(false);
        selectCountText.setVisibility(View.GONE);
        tabStrip.setVisibility(View.VISIBLE);
        selectButton.setText(R.string.select);
        backButton.setVisibility(View.VISIBLE);
    }

    /**
     * When DeviceUtils reports the device network, only a confirmation dialog is shown. Otherwise
     * the item goes to the clip screen.
     */
    public void shareItem(final GridItem item) {
        if (DeviceUtils.isOnDeviceNetwork()) {
            ConfirmInfoDialogUtil.showPublishWifiConfirm(this);
        } else {
            clipVideo(item);
        }
    }

    /**
     * progress holds the duration in whole seconds, because queryItems divides milliseconds by
     * 1000, so a 900 ms clip gives 0 and is refused. index holds the item's bucket id, so items
     * from the edited tab are refused with a save hint.
     */
    private void clipVideo(GridItem item) {
        if (item.progress < 1) {
            ToastUtil.show(this, R.string.select_video_time_err);
            return;
        }
        if (item.index == MediaConstants.EDITED_BUCKET_ID) {
            ToastUtil.show(DomorApplication.getInstance(), R.string.save_video_to_local);
            return;
        }
        Uri fileUri = Uri.fromFile(new File(item.filePath));
        Intent intent = new Intent(this, LocalVideoClipActivity.class);
        intent.setData(fileUri);
        this.startActivity(intent);
    }

    /**
     * Kept so onActivityResult can share the untouched original when the editor reports no change.
     */
    private String editedPhotoPath;
    public void editItem(final GridItem item) {
        if (DeviceUtils.isOnDeviceNetwork()) {
            ConfirmInfoDialogUtil.showShareWifiConfirm(this);
        } else {
            editedPhotoPath = item.filePath;
            // The editor's result comes back to onActivityResult under the SDK's request code.
            PGEditSDK.instance().startEdit(this, PGEditActivity.class, editedPhotoPath, ShareImgeEditUtils.getOutputPath());
        }
    }
    /**
     * version 2 marks images and version 1 videos, as set in queryItems. fileSize carries the
     * MediaStore _id read there, so it serves as the row key in the delete.
     */
    private void deleteItem(final GridItem item) {
        Uri uri = null;
        if (item.version == 2) {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if (item.version == 1) {
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }
        ContentResolver cr = getContentResolver();
        cr.delete(uri, "_id=?", new String[] { String.valueOf(item.fileSize) });
    }
    @Override
    public void onClick(View v) {
        // Read once for every branch. In select mode the pager is locked, so this still names the
        // same tab when the delete callback runs later.
        int selectedTab = viewPager.getCurrentItem();
        if (backButton == v) {
            handleBack();
        } else if (selectButton == v) {
            LocalGridFragment gridFragment = gridFragments[selectedTab];
            if (gridFragment.getItemCount() <= 0) {
                return;
            }
            if(!gridFragment.isSelectAll()) {
                gridFragment.selectAllMode();
                enterSelectMode();
            } else {
                gridFragment.clearSelection();
                exitSelectMode();
            }
        } else if (editButton == v) {
            LocalGridFragment gridFragment = gridFragments[selectedTab];
            // deleteItem runs once per selected item and always reports success. The finish
            // handler posts to the UI thread, because the deleter works on decoderPool.
            FileDeleter.DeleteCallback callback = new FileDeleter.DeleteCallback() {
                @Override
                public boolean deleteItem(GridItem item) {
                    LocalAlbumActivity.this.deleteItem(item);
                    return true;
                }

                @Override
                public void onDeleteFinished(int successCount, int failCount) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            gridFragments[selectedTab].clearSelection();
                            // onFragmentLoaded reloads both tabs, not only the one that was
                            // cleared.
                            onFragmentLoaded(gridFragments[selectedTab], true);
                        }
                    });
                }
            };
            FileDeleter deleter = new FileDeleter(this, decoderPool, callback, gridFragment.selectedItems);


            // For example, with 3 selected the multi-file text is formatted with "3"; with 1
            // selected the single-file text is used.
            String deleteMessage = getString(R.string.delete_the_file);
            int selectedCount = gridFragment.getSelectedCount();
            if (selectedCount > 1) {
                deleteMessage = String.format(getString(R.string.delete_the_multi_file), String.valueOf(selectedCount));
            }
            deleter.confirmDelete(deleteMessage);
        } else if (shareButton == v) {
            // Exactly one item must be selected, so valueAt(0) is that item.
            if (gridFragments[selectedTab].getSelectedCount() != 1) {
                return;
            }
            // Videos, which are version 1, go to clipping and anything else goes to the photo
            // editor. The selection and select mode are cleared right away, before either screen
            // returns.
            boolean containsVideo = gridFragments[selectedTab].selectedItems.valueAt(0).version == 1;
            GridItem item = gridFragments[selectedTab].selectedItems.valueAt(0);
            if (containsVideo) {
                shareItem(item);
            } else {
                editItem(item);
            }
            gridFragments[selectedTab].clearSelection();
            exitSelectMode();
        }
    }

    /**
     * Host callback from the fragments: true enters select mode and false leaves it.
     */
    @Override
    public void setLoading(boolean loading) {
        if (loading == true) {
            enterSelectMode();
        } else {
            exitSelectMode();
        }
    }

    @Override
    public void setRefreshing(boolean refreshing) {

    }

    @Override
    public void addCallback(BaseFragment.LoadCallback callback) {

    }

    @Override
    public void removeCallback(BaseFragment.LoadCallback callback) {

    }

    @Override
    public boolean canShowFragment(BaseFragment fragment) {
        return false;
    }

    @Override
    public void setFragmentTitle(BaseFragment fragment, String title) {

    }

    /**
     * INVISIBLE rather than GONE, so the header keeps the button's space when the bucket is empty.
     */
    @Override
    public void setEmptyState(boolean hasData) {
        selectButton.setVisibility(hasData ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Ignores both arguments and asks each tab to reload. LocalGridFragment acts only when it is
     * passed itself, which is why each fragment is passed as its own argument.
     */
    public void onFragmentLoaded(BaseFragment fragment, boolean succeeded) {
        for (int index = 0; index < gridFragments.length; ++index) {
            gridFragments[index].onFragmentLoaded(gridFragments[index], true);
        }
    }

    @Override
    public void onFragmentResumed(BaseFragment fragment) {

    }

    @Override
    public void setSelectable(boolean selectable) {

    }

    @Override
    public void clearPendingLoads() {

    }


    /**
     * The edit state is reset for every result. On OK, the SDK's thumbnail is compressed to PNG
     * (the quality value does not apply to PNG) and sent as bytes with the output path to the
     * share screen. On not-changed, the original path kept in editedPhotoPath is shared instead,
     * and cancel only logs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareImgeEditUtils.resetEditState();
        if (requestCode == PGEditSDK.PG_EDIT_SDK_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Logger.info("PGEditSDK", "PGEditSDK RESULT_OK");
            PGEditResult pgEditResult = PGEditSDK.instance().handleEditResult(data);
            Bitmap bitmap = pgEditResult.getThumbNail();
            String photoPath = pgEditResult.getReturnPhotoPath();
            Intent intent = new Intent(this, ShareImageActivity.class);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
            byte[] byteArray = out.toByteArray();
            intent.putExtra("image_path", photoPath);
            intent.putExtra("image_bitmap", byteArray);
            startActivity(intent);
        } else if (requestCode == PGEditSDK.PG_EDIT_SDK_REQUEST_CODE && resultCode == PGEditSDK.PG_EDIT_SDK_RESULT_CODE_CANCEL) {
            Logger.info("PGEditSDK", "PGEditSDK PG_EDIT_SDK_RESULT_CODE_CANCEL");
        } else if (requestCode == PGEditSDK.PG_EDIT_SDK_REQUEST_CODE && resultCode == PGEditSDK.PG_EDIT_SDK_RESULT_CODE_NOT_CHANGED) {
            Logger.info("PGEditSDK", "PGEditSDK PG_EDIT_SDK_RESULT_CODE_NOT_CHANGED");
            Intent intent = new Intent(this, ShareImageActivity.class);
            intent.putExtra("image_path", editedPhotoPath);
            startActivity(intent);
        }
    }

    /**
     * Queued tasks are dropped before shutdown so waiting decodes and thumbnail builds don't start
     * after the activity is gone; tasks already running still finish.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (decoderPool != null) {
            decoderPool.getQueue().clear();
            decoderPool.shutdown();
        }

        if (thumbnailPool != null) {
            thumbnailPool.getQueue().clear();
            thumbnailPool.shutdown();
        }
    }

    /**
     * A local file change event reloads both tabs through onFragmentLoaded.
     */
    public void onEvent(LocalFileNotifyChangeEvent event) {
        onFragmentLoaded(null, true);
    }
}
