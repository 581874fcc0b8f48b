/*
 * Full-screen viewer page that shows one gallery item at a time, drawn by a PhotoView inside a
 * GLView root that becomes the host's content pane on resume. onCreate chooses a data source: a
 * PhotoListSource over an album when "media-set-path" is present, otherwise a SinglePhotoSource
 * for a single item. The list source's listener keeps currentIndex, the result intent, the shown
 * item and the title in step as the user pages. A tap near the centre of a playable item opens the
 * player, and any other tap toggles the bars. The info button opens a metadata dialog, and
 * deletion runs off the UI thread before posting a change event.
 */
package com.oblatix.gallery.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;

import com.cn.sharesdk.R;
import com.oblatix.gallery.data.FolderAlbum;
import com.oblatix.gallery.data.GalleryDataStore;
import com.oblatix.gallery.data.ImageSource;
import com.oblatix.gallery.data.LocalMediaItem;
import com.oblatix.gallery.data.LocalMediaSource;
import com.oblatix.gallery.data.MediaAlbum;
import com.oblatix.gallery.data.MediaItem;
import com.oblatix.gallery.data.MediaSet;
import com.oblatix.gallery.ui.GLView;
import com.oblatix.gallery.ui.ImageLoader;
import com.oblatix.gallery.ui.PhotoView;
import com.oblatix.gallery.ui.PositionRepository;
import com.oblatix.gallery.util.GalleryUtils;
import com.oblatix.sports.app.DomorApplication;
import com.oblatix.sports.common.LibVideoEditor;
import com.oblatix.sports.common.Logger;
import com.oblatix.sports.common.Util;
import com.oblatix.sports.data.MediaCache;
import com.oblatix.sports.device.PlayerActivityS5;
import com.oblatix.sports.social.eventbus.base.LocalFileNotifyChangeEvent;
import com.oblatix.sports.video.upload.LocalVideoClipActivity;
import com.oblatix.sports.widget.LoaderProgressDialog;
import com.oblatix.sports.widget.MediaInfoDialog;
import com.oblatix.sports.widget.ToastUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class PhotoPage extends BasePage implements View.OnClickListener, PhotoView.Listener {

    /**
     * Adds what PhotoPage needs beyond PhotoView.DataListener: a reload on resume, a notification
     * on pause, the current index and item, and a jump to another set.
     */
    public interface PhotoDataSource extends PhotoView.DataListener {
        void reloadItem();

        void moveTo(MediaSet set, int index);

        void onDataChanged();

        boolean isEmpty();

        int getCurrentIndex();

        MediaItem getCurrentItem();
    }

    /**
     * One intent is reused for the whole page; the listener rewrites "index-hint" and
     * "media-item-path" in it and passes it to setResult after each change.
     */
    private final Intent resultIntent = new Intent();
    private PhotoDataSource dataSource;
    private GalleryApp app;
    private PhotoView photoView;

    /**
     * Starts from "index-hint" and follows the list source; onActivityResult reuses it as the
     * target index in another set.
     */
    private int currentIndex = 0;
    private MediaItem currentItem = null;
    protected volatile int savedIndex = 0;
    private MediaAlbum mediaSet;
    /**
     * Captured from the title view in onCreate and put back by attachToHost, unless it equals the
     * app name.
     */
    private String appTitle = null;
    private Handler uiHandler;
    private boolean resumed;

    private ImageLoader loader;

    /**
     * On each layout, the photo view is sized to the whole root area and the position repository
     * offset is reset to the origin.
     */
    private final GLView rootView = new GLView() {
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int w = right - left;
            int h = bottom - top;
            photoView.setViewport(0, 0, w, h);
            PositionRepository.getInstance(host).setOffset(0, 0);
        }
    };
    private void onPathSet(String path) {
    }

    /**
     * The date comes from whichever of the two item classes is current; any other item, or none,
     * falls back to 0 before being formatted as a relative day.
     */
    private void updateTitle() {
        long dateTaken = 0L;
        MediaItem item = dataSource.getCurrentItem();
        if (item instanceof ImageSource) {
            dateTaken = ((ImageSource) item).dateTaken;
        } else if (item instanceof LocalMediaSource) {
            dateTaken = ((LocalMediaSource) item).dateTaken;
        }
        titleView.setText(Util.formatRelativeDay(host.getContext(), dateTaken));
    }

    /**
     * The identity check skips re-applying the same item; null clears currentItem but leaves the
     * video state as it was.
     */
    private void showItem(MediaItem item) {
        if (currentItem == item) {
            return;
        }
        currentItem = item;
        if (currentItem == null) {
            return;
        }
        onPathSet(item.getPathString());
        // media type 4 is a video
        if (item.getMediaType() == MediaItem.MEDIA_TYPE_VIDEO) {
            // Video items are assumed to be LocalMediaSource, which supplies the video type for
            // the play overlay.
            LocalMediaSource media = (LocalMediaSource) item;
            photoView.setVideoState(true, media.videoType);
        } else {
            photoView.setVideoState(false, 0);
        }
    }

    // type 1 is a photo, type 0 a video
    private void showFileInfo(final int type, final MediaItem mediaItem,
                                     final String localPath) {
        // The date-taken stamp is formatted in the default time zone, while the HH:mm:ss format is
        // pinned to GMT+0 so a duration in milliseconds reads as elapsed time; for example, 125000
        // ms formats as 00:02:05.
        final SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
                "yyyy/MM/dd HH:mm", Locale.getDefault());
        if (type == 1) {
            final ImageSource imageItem = (ImageSource) mediaItem;
            final SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss",
                    Locale.getDefault());
            dateFormat
                    .setTimeZone(TimeZone.getTimeZone("GMT+0"));

            long timestamp = imageItem.dateTaken;
            final Date tmpDate = new Date(timestamp);
            String dateTime = dateTimeFormat.format(tmpDate);
            int w = imageItem.getWidth();
            int h = imageItem.getHeight();
            // A width of 0 means no size was stored, so only the image header is decoded to read
            // its bounds without allocating pixels; if decoding fails, both come back as -1.
            if (w == 0) {
                BitmapFactory.Options option = new BitmapFactory.Options();
                option.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imageItem.filePath, option);
                w = option.outWidth;
                h = option.outHeight;
            }
            // For example, w = 4000 and h = 3000 give "4000x3000".
            String resolution = String.valueOf(w) + "x"
                    + String.valueOf(h);
            MediaInfoDialog.showMediaInfo((Activity) host,
                    1, dateTime, "", resolution,
                    "", "", imageItem.fileSize);
            Logger.info("PhotoPage", "date = " + tmpDate);
            Logger.info("PhotoPage", "w = " + w + ",h = " + h);
        } else if (type == 0) {
            LocalMediaSource videoItem = (LocalMediaSource) mediaItem;
            final SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss",
                    Locale.getDefault());
            dateFormat
                    .setTimeZone(TimeZone.getTimeZone("GMT+0"));

            long timestamp = videoItem.dateTaken;
            final Date tmpDate = new Date(timestamp);
            String dateTime = dateTimeFormat.format(tmpDate);
            String resolution = "";
            long dt = videoItem.duration;
            int iInputHandle = LibVideoEditor.openInputFile(localPath, 0);
            int width = 0;
            int height = 0;
            int rate = 0;
            // A zero handle is treated as a failed open, leaving width, height and rate at 0; a
            // valid handle is closed once its values are read.
            if (iInputHandle != 0) {
                width = LibVideoEditor.getVideoWidth(iInputHandle);
                height = LibVideoEditor.getVideoHeight(iInputHandle);
                rate = LibVideoEditor.getVideoFrameRate(iInputHandle);
                Logger.info("PhotoPage", "frame rate = " + rate);
                LibVideoEditor.closeInputFile(iInputHandle);
            }
            // The resolution stays empty unless both dimensions are known.
            if (width != 0 && height != 0) {
                resolution = String.valueOf(width) + "x" + String.valueOf(height);
            }

            // The frame rate is shown as "0" when the file could not be opened.
            MediaInfoDialog.showMediaInfo((Activity) host,
                    0, dateTime,
                    dateFormat.format(new Date(dt)), resolution,
                    String.valueOf(rate), "", videoItem.fileSize);
        }
    }

    /**
     * Launches the player with the item's file id and "album-online" false; "album-edit" is true
     * only for a LocalMediaSource whose path contains the edited-media directory.
     */
    public static void openPlayer(Activity activity,
                                         final MediaItem data) {
        boolean isEdited = data instanceof FolderAlbum;
        Intent intent = new Intent(activity, PlayerActivityS5.class);
        intent.putExtra("file_id", data.getFileId());
        intent.putExtra("album-online", false);
        if (data instanceof LocalMediaSource) {
            intent.putExtra("album-edit", ((LocalMediaSource) data).filePath.contains(MediaCache.editedDir));
        } else {
            intent.putExtra("album-edit", false);
        }
        activity.startActivity(intent);
    }

    @Override
    public void onTap(int x, int y) {
        MediaItem item = dataSource.getCurrentItem();
        if (item == null) {
            return;
        }

        // 0x80: the item can be played
        boolean isCandidate = (item.getSupportedOperations() & MediaItem.SUPPORT_PLAY) != 0;
        boolean isTapOnCenter = false;
        if (isCandidate) {
            // Check if the tap is on the video play button
            int width = photoView.getViewWidth();
            int height = photoView.getViewHeight();

            // A tap counts as central when it lies within one twelfth of the view size from the
            // centre on each axis; for example, with width 1200, x must fall between 500 and 700.
            if ((Math.abs(x - width / 2) * 12 <= width)
                    && (Math.abs(y - height / 2) * 12 <= height)) {
                isTapOnCenter = true;
            }
        }
        if (isCandidate && isTapOnCenter) {
            openPlayer((Activity) host, item);
        } else {
            toggleBars();
        }
    }

    /**
     * The top bar's visibility decides the direction: hiding switches the shared background to
     * black, and showing restores the default. refreshLayout runs before the bars change, and
     * requestRender redraws with the new colour.
     */
    private void toggleBars() {
        boolean barsVisible = topBar.getVisibility() == View.VISIBLE;
        if (barsVisible) {
            GalleryUtils.backgroundColor = Color.BLACK;
            photoView.refreshLayout();
            topBar.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
        } else {
            GalleryUtils.backgroundColor = GalleryUtils.defaultBackgroundColor;
            photoView.refreshLayout();
            topBar.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
        }
        photoView.requestRender();
    }

    /**
     * Brings the bottom bar in line with the top bar; it is called on resume, after
     * setupShareButton may have shown it.
     */
    private void toggleBottomBar() {
        if (topBar.getVisibility() == View.VISIBLE) {
            GalleryUtils.backgroundColor = GalleryUtils.defaultBackgroundColor;
            photoView.refreshLayout();
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            GalleryUtils.backgroundColor = Color.BLACK;
            bottomBar.setVisibility(View.GONE);
        }
        photoView.requestRender();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Only request code 2 is handled: on RESULT_OK with data, the returned URI is resolved to
        // a media set and the source moves there at the current index; an unknown URI is ignored.
        switch (requestCode) {
            case 2: {
                if (resultCode == Activity.RESULT_OK) {
                    if (data == null) {
                        return;
                    }
                    Uri uri = data.getData();
                    final GalleryDataStore dataManager = app.getGalleryData();
                    MediaSet set = dataManager.findByUri(uri);
                    if (set != null) {
                        dataSource.moveTo(set, currentIndex);
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle data, Bundle restoreState) {
        // backgroundColor is a static field that toggleBars changes, so each new page starts from
        // the default.
        GalleryUtils.backgroundColor = GalleryUtils.defaultBackgroundColor;
        // Needs init to have bound titleView; the text is read before updateTitle overwrites it.
        appTitle = titleView.getText().toString().trim();
        loader = new ImageLoader(host, false);
        uiHandler = new Handler();
        photoView = new PhotoView(host);
        photoView.setListener(this);
        rootView.addComponent(photoView);
        // The application object must implement GalleryApp.
        app = (GalleryApp) ((Activity) host).getApplication();
        String mediaSetPath = data.getString("media-set-path");
        String mediaItemPath = data.getString("media-item-path");
        // The item path is parsed once and used both as the list's starting item and for
        // photoView.setItem.
        MediaSet mediaItem = MediaSet.fromString(mediaItemPath);
        if (mediaSetPath != null) {
            // create a new PhotoListSource according to "mediaSetPath"
            mediaSet = host.getGalleryData().getAlbum(mediaSetPath);
            // Defaults to 0 when the caller gives no index hint.
            currentIndex = data.getInt("index-hint", 0);
            mediaSet = (MediaAlbum) host.getGalleryData().getMediaObject(
                    mediaSetPath);
            // A missing album is only logged; the list source is still built with null.
            if (mediaSet == null) {
                Logger.warning("PhotoPage", "failed to restore " + mediaSetPath);
            }
            PhotoListSource source = new PhotoListSource(host, photoView,
                    mediaSet, mediaItem, currentIndex);
            dataSource = source;
            photoView.setDataSource(dataSource);
            // An initial result is set so the caller gets an index even if the user never pages.
            resultIntent.putExtra("index-hint", currentIndex);
            setResult(Activity.RESULT_OK, resultIntent);

            source.setListener(new PhotoListSource.Listener() {
                @Override
                public void onLoadingStarted() {
                    GalleryUtils.setProgressVisible((Activity) host, true);
                }

                @Override
                public void onLoadingFinished() {
                    GalleryUtils.setProgressVisible((Activity) host, false);
                    // When loading ends with an empty source, the page finishes itself only while
                    // resumed; a paused page stays open.
                    if (!dataSource.isEmpty()) {
                        MediaItem item = dataSource.getCurrentItem();
                        if (item != null) {
                            showItem(item);
                        }
                        currentIndex = dataSource.getCurrentIndex();
                        updateTitle();
                    } else if (resumed) {
                        host.getStateManager().finishState(PhotoPage.this);
                    }
                }

                @Override
                public void onProgress(long current, boolean isVideo) {

                }

                @Override
                public void onCountChanged(int index) {
                    // Title updates are posted through uiHandler, which belongs to the thread that
                    // ran onCreate, so they run there whatever thread reports the change.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateTitle();
                        }
                    });
                }

                @Override
                public void onCurrentItemChanged(int index, MediaSet item) {
                    Logger.info("PhotoPage", "index = " + index);
                    currentIndex = index;
                    // The result always carries the new index; the item path is added when a set
                    // is given and removed when it is null.
                    resultIntent.putExtra("index-hint", index);
                    if (item != null) {
                        resultIntent.putExtra("media-item-path",
                                item.toString());
                        MediaItem mediaItem = dataSource.getCurrentItem();
                        if (mediaItem != null) {
                            showItem(mediaItem);
                        }
                    } else {
                        resultIntent.removeExtra("media-item-path");
                    }
                    setResult(Activity.RESULT_OK, resultIntent);
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateTitle();
                        }
                    });
                }

            });
        } else {
            // Without an album, the item is looked up directly and shown through a single-item
            // source.
            MediaItem item = (MediaItem) host.getGalleryData().getObject(mediaItem);
            dataSource = new SinglePhotoSource(host, photoView, item);
            photoView.setDataSource(dataSource);
            showItem(item);
        }
        photoView.setItem(mediaItem);
    }

    @Override
    protected void attachToHost() {
        // The repository is cleared and then receives only the current item's centre position with
        // z = -1000; the key is the identity hash of the path object, so a lookup must use the
        // same path instance.
        setBottomBarVisible(false);
        PositionRepository repository = PositionRepository.getInstance(host);
        repository.clear();
        if (currentItem != null) {
            PositionRepository.Position position = new PositionRepository.Position();
            position.x = rootView.getViewWidth() / 2;
            position.y = rootView.getViewHeight() / 2;
            position.z = -1000;
            repository.putPosition(Long.valueOf(System.identityHashCode(currentItem.getPath())), position);
        }
        // Clearing the listener stops later loading callbacks from updating this page or finishing
        // it again.
        if (dataSource instanceof PhotoListSource) {
            ((PhotoListSource) dataSource).setListener(null);
        }
        // The captured title is restored only when it differs from the app name.
        if (!appTitle.equals(host.getContext().getResources()
                .getString(R.string.app_name))) {
            titleView.setText(appTitle);
        }

        super.attachToHost();
    }

    @Override
    public void openVideoClip(LocalMediaSource item, Activity activity) {
        // The path is lowercased before the downloaded-directory test; items outside that
        // directory only get a toast, and only downloaded ones can be clipped.
        boolean isEdit = !item.filePath.toLowerCase().contains(
                (MediaCache.downloadedDir));
        Uri uri = item.getUri();
        if (isEdit) {
            ToastUtil.show(app.getContext(), com.oblatix.sports.R.string.save_video_to_local);
        } else {
            // Stops without further action when the storage check reports false.
            if (!Util.checkStorage(activity, 1L)) {
                return;
            }
            // Clips need more than one second; for example, a duration of exactly 1000 ms shows
            // the error toast.
            if (item.duration <= 1000) {
                ToastUtil.show(activity, com.oblatix.sports.R.string.select_video_time_err);
            } else {
                Intent intent = new Intent(activity, LocalVideoClipActivity.class);
                intent.setData(uri);
                // isEdit is always false on this branch.
                intent.putExtra("album-edit", isEdit);
                activity.startActivity(intent);
            }
        }
    }

    @Override
    public void deleteItem(final Object item) {
        // THREAD_POOL_EXECUTOR runs the task in parallel instead of on AsyncTask's serial
        // executor. The loader dialog is shown on the UI thread, deletion runs in the background,
        // and onPostExecute dismisses the dialog and reports the result. The item must be a
        // LocalMediaItem.
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected void onPreExecute() {
                LoaderProgressDialog.showLoader((Activity) host,
                        DomorApplication.getAppResources().getString(
                                com.oblatix.sports.R.string.deleting_file), false, false, null);
            }

            @Override
            protected Integer doInBackground(Void... params) {
                ((LocalMediaItem) item).delete();
                if (((LocalMediaItem) item).filePath
                        .contains(MediaCache.downloadedDir)) {
                    // Deleting a file from the downloaded directory sets the application's active
                    // flag.
                    DomorApplication.getInstance().active = true;
                }
                // Success is judged by whether the file still exists afterwards: -1 if it does, 0
                // otherwise.
                if (new File(((LocalMediaItem) item).filePath).exists()) {
                    return -1;
                }
                return 0;
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Integer result) {
                LoaderProgressDialog.dismissLoader((Activity) host);
                if (result < 0) {
                    ToastUtil.show((Activity) host,
                            com.oblatix.sports.R.string.delete_file_error);
                } else {
                    ToastUtil.show((Activity) host,
                            com.oblatix.sports.R.string.delete_file_success);
                }

                // The change event is posted whether or not deletion succeeded.
                EventBus.getDefault().post(
                        new LocalFileNotifyChangeEvent());
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // With resumed false, an empty load result no longer finishes the page while it is paused.
        resumed = false;
        photoView.pauseView();
        dataSource.onDataChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // The root view must be the content pane before the item reloads and the view resumes;
        // toggleBottomBar then matches the bottom bar to the top bar.
        setContentPane2(rootView);
        dataSource.reloadItem();
        photoView.resumeView();
        toggleBottomBar();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // setupInfoButton shows the button again on the next start.
        infoButton.setVisibility(View.GONE);
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onEditClick() {
        MediaItem item = dataSource.getCurrentItem();
        if (item == null) {
            return;
        }
        // A playable item is treated as a video and must be a LocalMediaSource; any other item is
        // shared and must be an ImageSource.
        boolean isVideo = (item.getSupportedOperations() & MediaItem.SUPPORT_PLAY) != 0;
        Activity activity = (Activity) host;
        if (isVideo) {
            editVideo((LocalMediaSource) item);
        } else {
            sharePhoto((ImageSource) item);
        }
    }

    @Override
    public void onDeleteClick() {
        // confirmDelete ignores a null current item.
        confirmDelete(dataSource.getCurrentItem());
    }

    @Override
    public void showBottomBar() {
        setBottomBarVisible(true);
    }

    @Override
    public void onClick(View v) {
        MediaItem mItem = dataSource.getCurrentItem();
        // For items of neither class, type stays 0 and localPath stays null.
        int type = 0;
        String localPath = null;
        if (mItem instanceof ImageSource) {
            type = 1;
            localPath = ((ImageSource) mItem).filePath;
        } else if (mItem instanceof LocalMediaSource) {
            type = 0;
            localPath = ((LocalMediaSource) mItem).filePath;
        }

        // Only the info button is handled, and only when there is a current item.
        if (v == infoButton && mItem != null) {
            showFileInfo(type, mItem, localPath);
        }
    }

    @Override
    public void setupInfoButton() {

        // Called from both init and onStart: it hides the select text and shows the info button,
        // with this page as its click listener.
        selectText.setVisibility(View.GONE);
        infoButton.setImageResource(com.oblatix.sports.R.drawable.btn_info);
        infoButton.setVisibility(View.VISIBLE);
        infoButton.setOnClickListener(this);
    }

    @Override
    public void setupShareButton() {
        // Enables both bottom buttons, sets the share icon on the left one and shows the bar;
        // later calls such as toggleBottomBar or attachToHost may hide it again.
        bottomLeftButton.setEnabled(true);
        bottomRightButton.setEnabled(true);
        bottomLeftButton.setImageResource(com.oblatix.sports.R.drawable.btn_share);
        setBottomBarVisible(true);
    }
}
