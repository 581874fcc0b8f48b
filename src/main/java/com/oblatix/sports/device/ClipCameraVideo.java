/*
 * Plays a camera video and lets the user trim it between two handles on a ClipVideoProgress, then
 * exports that range with LibVideoEditor and registers the result in the MediaStore. The
 * MediaPlayer is built only after both loadFileInfo (activityReady) and surfaceCreated
 * (surfaceReady) have run, in either order. onPrepared leaves the player paused and starts a
 * polling loop on message 2 every 30 ms that moves the play marker and pauses once playback passes
 * the right handle. Handle and center presses pause playback and set needsSeek, so the next play
 * starts from the left handle. Export runs on its own thread, which shares its cancel state with
 * the UI through volatile fields.
 */
package com.oblatix.sports.device;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Video.Media;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.oblatix.sports.R;
import com.oblatix.sports.app.RootActivity;
import com.oblatix.sports.common.LibVideoEditor;
import com.oblatix.sports.common.Logger;
import com.oblatix.sports.common.Util;
import com.oblatix.sports.common.WeakRefHandler;
import com.oblatix.sports.data.DownloadManager;
import com.oblatix.sports.data.FileItem;
import com.oblatix.sports.data.MediaCache;
import com.oblatix.sports.stat.HiKActionEvent;
import com.oblatix.sports.widget.ClipVideoProgress;
import com.oblatix.sports.widget.ConfirmDialog;
import com.oblatix.sports.widget.DownloadProgressDialog;
import com.oblatix.sports.widget.LoadingDialog;
import com.oblatix.sports.widget.TopTipsView;
import com.oblatix.sports.widget.Topbar;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;

public class ClipCameraVideo extends RootActivity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener,
        SurfaceHolder.Callback, View.OnClickListener, LibVideoEditor.OnClipProgressListener,
        ClipVideoProgress.ClipVideoControlListener, Topbar.TopbarListener {
    /**
     * Passed to ClipVideoProgress.setVideo as the minimum and maximum clip lengths, maximum first.
     */
    private final int minDuration = 6;
    private final int maxDuration = 30;

    private MediaPlayer mediaPlayer = null;
    /**
     * Set at the start of onDestroy; onPrepared checks it so a prepare callback that arrives after
     * destruction does nothing.
     */
    private volatile boolean destroyed = false;
    private int videoWidth;
    private int videoHeight;
    protected SurfaceView playerSurface;
    private SurfaceHolder surfaceHolder;
    private ImageView playButton = null;
    private LoadingDialog playerLoadingDialog;
    /**
     * The handler only holds the activity weakly, so it does not keep a finished activity alive.
     */
    protected final Handler progressHandler = new ProgressMessageHandler(this);
    private boolean surfaceReady = false;
    private boolean activityReady = false;
    private RelativeLayout videoFrame;
    private FileItem fileItem = null;
    private String videoPath = null;
    private boolean prepared = false;
    private ClipVideoProgress clipProgress = null;
    private DownloadProgressDialog exportDialog;
    /**
     * Written by the editor's onStart callback and read by the cancel button on the UI thread; 0
     * means no task is known or it was already cancelled.
     */
    private volatile int clipTaskId = 0;
    private TopTipsView topTips;
    private Topbar topBar;
    private SurfaceHolder currentSurface;
    /**
     * Read from the "album-online" intent extra; true plays a cached camera file, false plays a
     * MediaStore item.
     */
    private volatile boolean online = false;
    /**
     * Set whenever playback stops at a handle; the next play tap seeks to the left handle first
     * and then clears it.
     */
    private boolean needsSeek = false;

    private static class ProgressMessageHandler extends WeakRefHandler<ClipCameraVideo> {
        public ProgressMessageHandler(ClipCameraVideo ref) {
            super(ref);
        }

        @Override
        public void handleMessage(Message message) {
            // A message that arrives after the activity has been collected is dropped.
            ClipCameraVideo callingClass = getRef();
            if (callingClass == null) {
                return;
            }
            callingClass.handleProgressMessage(message);
        }
    }

    private String getPlaybackUri(FileItem item) {
        Uri uri;
        // For cancelled items the thumbnail URL is played instead of the file URL; both are built
        // from index, path and version.
        if (item.cancelled) {
            uri = Uri.parse(MediaCache.getThumbUrl(item.index, item.filePath, item.version));
        } else {
            uri = Uri.parse(MediaCache.getFileUrl(item.index, item.filePath, item.version));
        }
        return uri.toString();
    }

    /**
     * Set by the dialog's cancel button. If it is set before the export thread reaches the clip
     * call, clipping is skipped and the result is forced to 100, a nonzero value, so no MediaStore
     * row and no success dialog follow.
     */
    private volatile boolean cancelRequested = false;

    private void clipVideo(long start, long end, final String inPath) {
        // Called once with each flag; the returned sizes are not used here.
        MediaCache.getItemSize(fileItem, true);
        MediaCache.getItemSize(fileItem, false);
        String msg = getResources().getString(R.string.save_vidoe);
        String cancel = getResources().getString(R.string.cancel);
        final long clipStart = start;
        final long clipEnd = end;
        // Cleared for each new export so a cancel from an earlier one does not skip this one.
        cancelRequested = false;
        exportDialog = new DownloadProgressDialog(this, msg, cancel, 100, false, false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The loading dialog covers the wait until the export thread finishes and
                        // dismisses it.
                        playerLoadingDialog.show();
                        cancelRequested = true;
                        if (clipTaskId != 0) {
                            LibVideoEditor.cancelClipVideoEx(clipTaskId);
                            clipTaskId = 0;
                        }
                    }
                });
        exportDialog.show();

        new Thread(new Runnable() {

            @Override
            public void run() {
                // The output name combines the item's fileSize and filePath with the current time.
                final String dstPath = buildOutputPath(fileItem.fileSize, fileItem.filePath);
                int inputFileId = LibVideoEditor.openInputFile(inPath, 0);
                final int ret;
                if (!cancelRequested) {
                    // The casts bind before the division, so milliseconds become whole seconds: a
                    // left handle at 12,345 ms passes 12.
                    ret = LibVideoEditor.clipVideoEx(inputFileId, (int) clipStart / 1000,
                            (int) clipEnd / 1000, null, dstPath, ClipCameraVideo.this);
                } else {
                    // The flag is reset here because this thread consumed the cancel.
                    cancelRequested = false;
                    ret = 100;
                }
                // The input file is closed on both the clip and the cancel path.
                LibVideoEditor.closeInputFile(inputFileId);
                Logger.info("haha", "clipVideoEx ret = " + ret);
                File outFile = new File(dstPath);
                // A MediaStore row is written only when the clip returned 0 and the output file
                // exists.
                if (ret == 0 && outFile.isFile()) {
                    ContentResolver cr = getContentResolver();
                    ContentValues values = new ContentValues();
                    // DATE_TAKEN is in milliseconds and the other two dates in seconds, so a
                    // createTime of 5,000 gives 5000 and 5.
                    long dateMillis = fileItem.createTime;
                    long dateSeconds = fileItem.createTime / 1000;
                    values.put(Media.DATE_TAKEN, dateMillis);
                    values.put(Media.DATE_MODIFIED, dateSeconds);
                    values.put(Media.DATE_ADDED, dateSeconds);
                    values.put(Media.DATA, dstPath);

                    // The stored duration is the end position passed in, not end minus start.
                    values.put(Media.DURATION, clipEnd);
                    values.put(Media.SIZE, outFile.length());

                    cr.insert(Media.EXTERNAL_CONTENT_URI, values);
                }
                final int status = ret;
                // The dialogs are changed on the UI thread; the success dialog appears only for
                // status 0.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        exportDialog.updateProgressPercent(0, true);
                        if (playerLoadingDialog.isShowing()) {
                            playerLoadingDialog.dismiss();
                        }
                        exportDialog.dismiss();
                        exportDialog = null;
                        if (status == 0) {
                            String resultString = getString(R.string.download_finish);
                            DownloadManager.showViewDialog(ClipCameraVideo.this, resultString);
                        }
                    }
                });
            }

        }).start();
    }

    /**
     * For fileId 42 and name "clip" this yields downloadedDir + "/42_clip" + current millis +
     * ".MP4"; the timestamp keeps repeated exports of one file apart.
     */
    private static String buildOutputPath(long fileId, String name) {
        StringBuilder sb = new StringBuilder(MediaCache.downloadedDir);
        sb.append("/").append(fileId).append("_").append(name).append(System.currentTimeMillis())
                .append(".MP4");
        return sb.toString();
    }

    private String getLocalUri(FileItem item) {
        Uri uri = Uri.parse(MediaCache.getFileUrl(item.index, item.filePath, item.version));
        return uri.toString();
    }

    /**
     * Treats remoteUrl as a local path and returns null unless it names an existing file; the file
     * URI is decoded back to readable characters before use.
     */
    private String getLocalFilePath(FileItem item) {
        if (item == null) {
            return null;
        }
        Uri uri = null;
        final File file = new File(item.remoteUrl);
        if (file.isFile()) {
            uri = Uri.fromFile(file);
            uri = Uri.parse(uri.toString());
        }

        if (uri == null) {
            return null;
        }
        return Uri.decode(uri.toString());
    }

    /**
     * Hides the button while playing and shows it when paused; mediaPlayer must already exist.
     */
    private void updatePlayButton() {
        if (mediaPlayer.isPlaying()) {
            playButton.setVisibility(View.GONE);
        } else {
            playButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Gives the top bar handler and onBackPressed a route to the base class's back handling.
     */
    private void superBackPressed() {
        super.onBackPressed();
    }

    private void prepareSource() {
        boolean failed = false;
        try {
            // reset returns the player to its idle state so a new data source can be set; the
            // result of prepareAsync arrives in onPrepared or onError.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(videoPath);
            mediaPlayer.prepareAsync();
        } catch (IllegalArgumentException illegalArgumentException) {
            illegalArgumentException.printStackTrace();
            failed = true;
        } catch (SecurityException securityException) {
            securityException.printStackTrace();
            failed = true;
        } catch (IllegalStateException illegalStateException) {
            illegalStateException.printStackTrace();
            failed = true;
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
            failed = true;
        }
        // Any exception while setting up the source closes the activity.
        if (failed) {
            finish();
        }
    }

    private void initPlayer() {
        // The player is created only once; all its callbacks route to this activity, and a source
        // is prepared only when a path is known.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setScreenOnWhilePlaying(true);
            if (videoPath != null) {
                prepareSource();
            }
        }
    }

    private void initVideoSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        // Starts from the screen width at 16:9, so a width of 1080 gives 1080 * 9 / 16 = 607.5,
        // truncated to 607; onVideoSizeChanged later replaces both values.
        metrics = getResources().getDisplayMetrics();
        videoWidth = metrics.widthPixels;
        videoHeight = (int) ((videoWidth * 9) / 16.0f);
    }

    @Override
    public void onLeftHandlePress() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            updatePlayButton();
        }
        needsSeek = true;
        // The play marker is hidden while the left handle is dragged; the poll shows it again once
        // playback runs.
        clipProgress.setStartMarkerVisible(false);
    }

    @Override
    public void onLeftHandleMove(long timeMs, int pos) {
        // Seeking while dragging previews the frame at the handle position.
        mediaPlayer.seekTo((int) timeMs);
    }

    void handleProgressMessage(Message msg) {
        switch (msg.what) {
            // Message 2 is the play-position poll; it repeats every 30 ms whether or not the video
            // is playing.
            case 2:
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    int currentPos = mediaPlayer.getCurrentPosition();
                    Logger.info("ClipCameraVideo", "mPlayer.getCurrentPosition() == " + currentPos);
                    Logger.info("ClipCameraVideo",
                            "mClipVideoProgress.getCurrentRightHandlePos() == "
                                    + clipProgress.getCurrentRightHandlePos());
                    clipProgress.setStartMarkerVisible(true);
                    clipProgress.setPlayTime(currentPos);
                    // Passing the right handle pauses playback and sets needsSeek so the next play
                    // restarts at the left handle.
                    if (currentPos > clipProgress.getCurrentRightHandlePos()) {
                        mediaPlayer.pause();
                        updatePlayButton();
                        needsSeek = true;
                        clipProgress.setStartMarkerVisible(false);
                    }
                }

                // Removing before re-posting keeps only one poll pending, since onResume and
                // onPrepared also post message 2.
                progressHandler.removeMessages(2);
                progressHandler.sendEmptyMessageDelayed(2, 30);
                break;
        }
    }

    @Override
    public void onRightHandlePress() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            updatePlayButton();
        }
        // Unlike the left handle and center presses, the right handle leaves the play marker
        // visible.
        needsSeek = true;
    }

    @Override
    public void onRightHandleMove(long timeMs, int pos) {
        mediaPlayer.seekTo((int) timeMs);
    }

    @Override
    public void onCenterPress() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            updatePlayButton();
        }
        needsSeek = true;
        clipProgress.setStartMarkerVisible(false);
    }

    @Override
    public void onPlayPositionChange(long timeMs, int pos) {
        // Moving the play position seeks directly, without touching needsSeek.
        mediaPlayer.seekTo((int) timeMs);
    }

    protected void loadFileInfo() {
        online = getIntent().getBooleanExtra("album-online", false);
        // An online item is looked up in the cache by id and also loads its tags into the progress
        // bar; an offline one comes from the MediaStore and plays from its local path.
        if (online) {
            long fileId = getIntent().getLongExtra("file_id", 0);
            fileItem = MediaCache.getInstance().getFileItem(fileId);
            if (fileItem == null) {
                finish();
                return;
            }
            videoPath = getPlaybackUri(fileItem);
            clipProgress.setTags(MediaCache.getInstance().getTags(fileItem.fileSize));
        } else {
            long fileIndex = getIntent().getLongExtra("file_id", 0);
            fileItem = MediaCache.getInstance().getMediaStoreItem(fileIndex);
            if (fileItem == null) {
                finish();
            }
            videoPath = getLocalFilePath(fileItem);
        }
        if (videoPath == null) {
            finish();
        }
        topBar.setTitle(R.string.clip_video);
        // Whichever of this method and surfaceCreated runs second builds the player.
        activityReady = true;
        if (activityReady && surfaceReady) {
            initPlayer();
        }
    }

    @Override
    public void onLeftClick() {
        superBackPressed();
    }

    public void showClipConfirm() {
        // Records an analytics event for the cut action.
        MobclickAgent.a(this ,HiKActionEvent.caCutDown);
        String freeSpace = String.format(getString(R.string.phone_free_space),
                MediaCache.getInstance().formatSize(this, MediaCache.getAvailableStorage()));

        MediaCache.getInstance().formatSize(this, MediaCache.getAvailableStorage());
        CharSequence title;
        // An item with errorCode above 1080 or state above 60 gets the extra can_not_process_video
        // subtitle under the free-space line.
        if (fileItem.errorCode > 1080 || fileItem.state > 60) {
            title = Util.buildTitleWithTwoSubtitles(this, R.string.download_File_type,
                    getString(R.string.can_not_process_video), freeSpace);
        } else {
            title = Util.buildTitleWithSubtitle(this, R.string.download_File_type, freeSpace);
        }

        // The small-file option is offered only for cancelled items; otherwise that button text is
        // null.
        ConfirmDialog.showConfirmWithDefaults(this, title,
                (fileItem.cancelled ? getString(R.string.download_smallFile) : null),
                getString(R.string.download_largeFile), true, true, null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String videoUri = null;
                        // Button id 0 clips from the file URL and id 1 from the playback URI,
                        // which is the thumbnail URL for cancelled items; any other id does
                        // nothing. The range runs from the left handle to the current edit time.
                        switch (v.getId()) {
                            case 0:
                                ConfirmDialog.dismissIfOwner(ClipCameraVideo.this);
                                videoUri = getLocalUri(fileItem);
                                break;
                            case 1:
                                ConfirmDialog.dismissIfOwner(ClipCameraVideo.this);
                                videoUri = getPlaybackUri(fileItem);
                                break;
                            default:
                                return;
                        }
                        clipVideo(clipProgress.getCurrentLeftHandlePos(), clipProgress.getCurrentEditTime(), videoUri);
                    }
                });
    }

    @Override
    public void onRightClick() {
        // Playback is paused before the confirm dialog opens.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        showClipConfirm();
    }

    @Override
    public void onBackPressed() {
        superBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (playButton == v) {
            if (!mediaPlayer.isPlaying()) {
                // After any handle interaction, play resumes from the left handle instead of the
                // paused position.
                if (needsSeek) {
                    mediaPlayer.seekTo((int) clipProgress.getCurrentLeftHandlePos());
                    needsSeek = false;
                }
                mediaPlayer.start();
                playButton.setVisibility(View.GONE);
            } else {
                mediaPlayer.pause();
                updatePlayButton();
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clip_camera_video);
        initVideoSize();
        getIntent();
        topTips = (TopTipsView) findViewById(R.id.toptips_layout);
        clipProgress = (ClipVideoProgress) findViewById(R.id.clip_control);

        playButton = (ImageView) findViewById(R.id.image_play);
        playButton.setOnClickListener(this);

        videoFrame = (RelativeLayout) findViewById(R.id.video_frame);
        playerSurface = (SurfaceView) findViewById(R.id.player_surface);
        playerSurface.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    updatePlayButton();
                }
            }

        });
        surfaceHolder = playerSurface.getHolder();
        surfaceHolder.setFormat(PixelFormat.RGBX_8888);
        surfaceHolder.addCallback(this);

        topBar = (Topbar) findViewById(R.id.topbar);
        topBar.setOnTopbarClickListener(this);
        topBar.setRightText(R.string.complete_txt);
        loadFileInfo();
        // When no item was found, setup stops before setVideo and the loading dialog.
        if (fileItem == null) {
            return;
        }
        clipProgress.setTextColor(getResources().getColor(R.color.black));
        clipProgress.setVideo(videoPath, maxDuration, minDuration, fileItem.progress, this);
        playerLoadingDialog = new LoadingDialog(this, true, true);
        playerLoadingDialog.show();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        // Stops the poll before the player is released so no message touches a released player.
        progressHandler.removeMessages(2);
        if (clipProgress != null) {
            clipProgress.release();
        }
        if (mediaPlayer != null) {
            // Only a playing player is stopped: stop() throws in the error state that onError
            // leaves it in.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            // Nulling the field makes the null checks in the other callbacks skip the released
            // player.
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onEnd() {
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Any playback error closes the activity; returning true marks it handled, so MediaPlayer
        // does not go on to call onCompletion.
        finish();
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (playerSurface != null) {
            // Keep-screen-on is switched off while paused and switched back on in onResume.
            playerSurface.setKeepScreenOn(false);
        }
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            updatePlayButton();
        }
        // The poll stops while paused and restarts from onResume.
        progressHandler.removeMessages(2);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (!destroyed) {
            if (!prepared) {
                prepared = true;
            }
            // Starting and at once pausing leaves the prepared player paused, with the play button
            // shown.
            mp.start();
            mp.pause();
            updatePlayButton();
            if (playerLoadingDialog.isShowing()) {
                playerLoadingDialog.dismiss();
            }
            clipProgress.setVisibility(View.VISIBLE);
            // Starts the position poll that onResume and onPause also control.
            progressHandler.sendEmptyMessageDelayed(2, 30);
            updatePlayButton();
        }
    }

    @Override
    public void onProgress(final int progress) {
        // Called from the editor's worker thread, so the progress update is posted to the UI
        // thread.
        Logger.info("haha", "clip progress = " + progress);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                exportDialog.updateProgressPercent(progress, true);
            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        topTips.hideTip();
        playerSurface.setKeepScreenOn(true);
        progressHandler.sendEmptyMessage(2);
    }

    @Override
    public void onStart(int taskId) {
        // Stored so the dialog's cancel button can stop the running clip.
        clipTaskId = taskId;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // The player's own dimensions are used rather than the callback arguments when resizing
        // the surface.
        videoWidth = mp.getVideoWidth();
        videoHeight = mp.getVideoHeight();
        Util.applySurfaceSize(this, playerSurface, videoWidth, videoHeight);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mediaPlayer != null) {
            // The display is attached on every surface change, and only once the player exists.
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        currentSurface = holder;
        surfaceReady = true;
        // Builds the player here when loadFileInfo has already run.
        if (activityReady && surfaceReady) {
            initPlayer();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        currentSurface = null;
        // Clears the ready flag so a later loadFileInfo will not build a player without a surface;
        // the player itself is kept.
        surfaceReady = false;
    }
}
