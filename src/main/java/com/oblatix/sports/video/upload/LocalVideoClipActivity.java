/*
 * Lets the user trim a local video, optionally lay a music track over it, and write the result
 * with LibVideoEditor before handing it to PublishVideoActivity. The source path comes from the
 * launching intent. ClipVideoProgress holds the thumbnails and trim handles, while a MediaPlayer
 * wrapped by AudioPlayerController previews the span between the handles. A step counter drives
 * the screens: 1 trims, 2 picks music from two built-in entries plus folders under
 * MediaCache.musicDir, and 3 opens the publish screen. The first automatic playback waits for both
 * the surface and the prepared player, and a self-rescheduling handler message polls the position
 * so playback stops at the right handle. Clipping runs on a worker thread and posts its outcome
 * back through that same handler.
 */
package com.oblatix.sports.video.upload;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.widget.ViewDragHelper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblatix.sports.R;
import com.oblatix.sports.app.DomorApplication;
import com.oblatix.sports.app.RootActivity;
import com.oblatix.sports.common.AudioPlayerController;
import com.oblatix.sports.common.LibVideoEditor;
import com.oblatix.sports.common.Logger;
import com.oblatix.sports.common.Util;
import com.oblatix.sports.common.WeakRefHandler;
import com.oblatix.sports.data.MediaCache;
import com.oblatix.sports.social.eventbus.base.LocalFileNotifyChangeEvent;
import com.oblatix.sports.widget.ClipVideoProgress;
import com.oblatix.sports.widget.HorizontalListView;
import com.oblatix.sports.widget.ImageViewFitW;
import com.oblatix.sports.widget.LoaderProgressDialog;
import com.oblatix.sports.widget.NaviDlgWidget;
import com.oblatix.sports.widget.SurfaceLayout;
import com.oblatix.sports.widget.ToastUtil;
import com.oblatix.sports.widget.Topbar;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 本地视频编辑界面
 */

public class LocalVideoClipActivity extends RootActivity implements OnBufferingUpdateListener,
        OnCompletionListener, OnErrorListener, OnInfoListener, OnPreparedListener,
        OnVideoSizeChangedListener, SurfaceHolder.Callback, View.OnClickListener,
        AdapterView.OnItemSelectedListener, ClipVideoProgress.ClipVideoControlListener {
    private final static String TAG = "VideoClipActivity";
    private LayoutInflater inflater;

    /**
     * Edge length in pixels of each music tile, set in onCreate to two ninths of the screen width;
     * for example, 1080 px gives 240.
     */
    private int thumbnailSize;

    private TextView titleText;

    private Topbar topbar;

    private TextView closeText;

    private TextView backText;
    private ImageView backImage;
    private ImageView nextImage;
    private TextView nextText;
    private View leftLayout, rightLayout;

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private MediaPlayer mediaPlayer;
    private AudioPlayerController playerController;
    /**
     * Path handed to the MediaPlayer; resolveIntentPath sets it equal to sourcePath.
     */
    private String playPath;
    private MusicListAdapter musicAdapter;

    /** Longest clip in seconds, and seconds of video per thumbnail tile. */
    public static final int MAX_CLIP_DURATION = 30;
    public static final int FRAME_INTERVAL = 5;
    /**
     * Passed with thumbnailInterval to ClipVideoProgress.setVideo in openVideo.
     */
    private final int thumbnailCount = 6;
    private final int thumbnailInterval = 300;
    private String sourcePath = null;
    /**
     * Source length as reported by LibVideoEditor.getVideoDuration; used by the progress bar and
     * by the free-space estimate in onClick.
     */
    int duration = 0;
    int reserved = 0;

    private ClipVideoProgress progressBar = null;
    private volatile boolean destroyed = false;
    /**
     * Set when MusicPickActivity returns a pick, so that onResume knows to start playback with the
     * new track; it is cleared there and in onItemSelected.
     */
    private volatile boolean pendingResult = false;
    /**
     * Destination of the latest clip, built on the worker thread in clipVideo and read by the
     * MediaStore insert posted back to the handler's thread.
     */
    private String clipOutputPath = null;
    /**
     * When false, onPrepared and surfaceCreated pause the preview right after loading it, and
     * onResume shows the play button.
     */
    private volatile boolean autoPlay = false;
    /**
     * Adapter position that shows the selected mark: 0 is the local-music picker, 1 is no music,
     * and higher positions are bundled tracks. It starts at 1.
     */
    private int selectedMusicIndex = 1;

    /**
     * Offsets read by readSubtitleRange and written into the clip file name; the scan in clipVideo
     * runs only while both are still zero.
     */
    private float startOffset = 0;
    private float endOffset = 0;

    /**
     * Music chosen for the preview (musicUri, passed to AudioPlayerController) and for the clip
     * (musicPath, passed to LibVideoEditor.clipVideo); both are null when no music is chosen.
     */
    private volatile Uri musicUri = null;
    private volatile Uri outputUri = null;
    private volatile Uri lastUri = null;
    private volatile String musicPath = null;

    private View playButton;
    private List<MusicItem> musicItems = new ArrayList<MusicItem>();
    /**
     * True when the next play must restart from the left handle through loadPlay instead of
     * resuming where the player stopped.
     */
    private boolean playRequested = false;
    /**
     * Together with videoPrepared, gates the first automatic playback: whichever of surfaceCreated
     * and onPrepared finds the other flag already set starts the preview.
     */
    private boolean surfaceReady = false;
    private boolean videoPrepared = false;

    private HorizontalListView musicList;
    protected final Handler playbackHandler = new PlaybackHandler(this);
    /**
     * Screen stage: 1 is trimming, 2 is choosing music and 3 follows a written clip. updateStep
     * applies the matching UI.
     */
    private int step = 1;
    private boolean clipCancelled = false;
    private boolean sizeChanged = false;

    /**
     * With zero, the clip is written to clipOutputPath; any other value writes it to a temporary
     * cache file that is deleted right away.
     */
    private volatile int saveToCache = 0;

    /**
     * Drag rules for the surface view inside surfaceContainer. Horizontal movement is blocked, and
     * vertical movement is limited so that the top never moves below the container top and the
     * bottom never rises above the container bottom.
     */
    private ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {
        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return 0;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // A positive top would open a gap above the picture, so it is pinned to 0. For
            // example, with a container 600 high and a surface 900 high, top -400 puts the bottom
            // at 500, which is above 600, so -300 is returned.
            if (top > 0) {
                top = 0;
            }
            // 画面底部不超出容器底部
            return surfaceView.getHeight() + top < surfaceContainer.getHeight()
                    ? surfaceContainer.getHeight() - surfaceView.getHeight() : top;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return 0;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return surfaceContainer.getHeight();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
        }

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the surface view itself can be captured for dragging.
            return child == surfaceView;
        }
    };

    /**
     * Polls playback once a second through message 102. When getRef returns null, the loop ends
     * without touching the activity.
     */
    protected static class PlaybackHandler extends WeakRefHandler<LocalVideoClipActivity> {

        public PlaybackHandler(LocalVideoClipActivity ref) {
            super(ref);
        }

        @Override
        public void handleMessage(Message msg) {
            final LocalVideoClipActivity that = this.getRef();
            if (that == null) {
                return;
            }

            switch (msg.what) {
                case 102: {
                    // The progress marker moves only while the player is actually playing.
                    if (that.mediaPlayer != null && that.mediaPlayer.isPlaying()) {
                        final int playPos = that.mediaPlayer.getCurrentPosition();
                        that.progressBar.setStartMarkerVisible(true);
                        that.progressBar.setPlayTime(playPos);

                        Logger.info(TAG, "mPlayer.getCurrentPosition() == " + playPos);
                        Logger.info(TAG, "mClipVideoProgress.getCurrentRightHandlePos() == "
                                + that.progressBar.getCurrentRightHandlePos());

                        // Passing the right handle ends the preview span: playback pauses, the
                        // play button shows, and playRequested is set so that the next play
                        // restarts at the left handle.
                        if (playPos > that.progressBar.getCurrentRightHandlePos()) {
                            that.pausePlay();
                            that.updatePlayButton();
                            that.playRequested = true;
                            that.progressBar.setStartMarkerVisible(false);
                        }

                    }
                    break;
                }
                // Other messages return here and skip the reschedule below.
                default:
                    return;
            }

            // The reschedule runs even after the pause above, so the poll repeats every 1000 ms
            // until a removeMessages call made outside this method clears it. Removing first keeps
            // at most one 102 pending.
            this.removeMessages(102);
            this.sendEmptyMessageDelayed(102, 1000);
        }
    }

    /**
     * Feeds musicItems to the horizontal music list; getItem returns the position itself rather
     * than the MusicItem.
     */
    private class MusicListAdapter extends BaseAdapter {
        private Context context;

        public MusicListAdapter(Context context) {
            this.context = context;
            // Also sets the activity's shared inflater, which getView uses.
            inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            return musicItems.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;

            // Recycled rows reuse the holder stored in their tag. New rows inflate the layout and
            // size the cover and the selection mark to thumbnailSize squares once.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.select_audio_item, null);
                holder.title = (TextView) convertView.findViewById(R.id.select_audio_item_text);
                holder.cover = (ImageViewFitW) convertView
                        .findViewById(R.id.select_audio_item_img);

                ViewGroup.LayoutParams params = holder.cover.getLayoutParams();

                params.height = thumbnailSize;
                params.width = thumbnailSize;

                holder.cover.setLayoutParams(params);

                holder.selectedMark = (ImageViewFitW) convertView
                        .findViewById(R.id.cd_selected_img);
                params = holder.selectedMark.getLayoutParams();

                params.height = thumbnailSize;
                params.width = thumbnailSize;

                holder.selectedMark.setLayoutParams(params);
                holder.selectedMark.setImageResource(R.drawable.cd_select);
                convertView.setTag(holder);
            }

            // The title width is reset on every bind so that it matches the tile width.
            ViewGroup.LayoutParams params = holder.title.getLayoutParams();
            params.width = thumbnailSize;
            holder.title.setLayoutParams(params);

            holder.title.setText(musicItems.get(position).title);

            // The first two entries have no cover file and use fixed drawables; later entries
            // decode their cover file on each bind.
            if (position == 0) {
                holder.cover.setImageResource(R.drawable.cd_local_music);
            } else if (position == 1) {
                holder.cover.setImageResource(R.drawable.no_music);
            } else {
                holder.cover.setImageBitmap(BitmapFactory.decodeFile(musicItems.get(position).coverPath));
            }

            // Only the row at selectedMusicIndex shows the mark, so calling notifyDataSetChanged
            // after changing that index redraws the marks.
            if (selectedMusicIndex == position) {
                holder.selectedMark.setVisibility(View.VISIBLE);
            } else {
                holder.selectedMark.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    private class ViewHolder {
        TextView title; // 标题
        ImageViewFitW cover; // 封面
        ImageViewFitW selectedMark;
    }

    /**
     * One row of the music list. Built-in entries have only a title and an order, while bundled
     * tracks also carry the cover and music file paths from their folder.
     */
    private class MusicItem {
        String coverPath;
        String path;
        String title;
        int order;
    }

    /**
     * Scans the clip one second at a time, asking LibVideoEditor for the subtitle at i*1000 and
     * parsing its first two whitespace-separated fields as endOffset and startOffset. For example,
     * start 10 and duration 5 query 10000 through 14000. The scan stops at the first second that
     * has no subtitle or a subtitle without exactly three fields, or as soon as either parsed
     * value is non-zero, leaving the last parsed pair in the fields. A non-numeric field throws
     * NumberFormatException to the caller.
     */
    private void readSubtitleRange(int start, int duration, int srcVideo) {
        for (int i = start; i < start + duration; i++) {
            String subtitle = LibVideoEditor.getVideoSubtitle(srcVideo, i * 1000);
            if (subtitle == null) {
                return;
            }
            String[] offsets = subtitle.split("\\s+");
            if (offsets == null) {
                return;
            }
            if (offsets.length != 3) {
                return;
            }
            this.endOffset = Float.parseFloat(offsets[0]);
            this.startOffset = Float.parseFloat(offsets[1]);

            if (startOffset != 0) {
                return;
            }
            if (endOffset != 0) {
                return;
            }
        }
    }

    /**
     * Applies the UI for a step. Step 1 clears any music choice and shows the trimming controls.
     * Step 2 hides the trimmer and builds a fresh adapter over musicItems. Step 3 expects args to
     * be the clip Uri and opens PublishVideoActivity with it.
     */
    private void updateStep(int step, Object args) {
        switch (step) {
            case 1:
                musicUri = null;
                musicPath = null;

                progressBar.setEnabled(true);
                playButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);

                nextText.setText(R.string.next);
                backText.setText(R.string.cancel);
                backImage.setVisibility(View.GONE);
                nextImage.setVisibility(View.VISIBLE);

                musicList.setVisibility(View.GONE);

                break;
            case 2:
                progressBar.setEnabled(true);
                closeInputFile();
                progressBar.setVisibility(View.GONE);
                nextText.setText(R.string.next);
                nextImage.setVisibility(View.VISIBLE);
                backText.setText(R.string.previous_step);
                backImage.setVisibility(View.VISIBLE);

                // A new adapter is built each time step 2 is entered, and it reads the current
                // selectedMusicIndex when it binds.
                musicAdapter = new MusicListAdapter(this);
                musicList.setVisibility(View.VISIBLE);
                musicList.setAdapter(musicAdapter);
                musicList.setOnItemSelectedListener(this);
                break;
            case 3:
                ToastUtil.show(DomorApplication.getInstance().getContext(),
                        R.string.save_video_to_local);
                startActivity(new Intent(this, PublishVideoActivity.class).setData((Uri) args));
                break;
        }
    }
    /**
     * Shows a blocking loader and does the clip on a new thread. Both the success and the failure
     * outcomes are posted as runnables to playbackHandler, so dialog and UI work run on the thread
     * that created that handler.
     */
    private void clipVideo(final String musicPath, boolean bShowToast) {
        LoaderProgressDialog.showLoader(this, DomorApplication.getAppResources()
                .getString(R.string.isloading), false, false, null);

        (new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Both clipping branches below close this handle after use, and the subtitle
                    // scan closes it before rethrowing.
                    final int srcVideo = LibVideoEditor
                            .openInputFile(sourcePath, 0);

                    // Edit length and left-handle position are divided by 1000 and truncated to
                    // ints; for example, 12750 becomes 12.
                    final int clipTime = (int) (progressBar
                            .getCurrentEditTime() / 1000);
                    final int clipPos = (int) (progressBar
                            .getCurrentLeftHandlePos() / 1000);

                    // Offsets are looked up only while both are still zero, so a non-zero pair
                    // found by an earlier clip is reused.
                    if (startOffset == 0 && endOffset == 0) {
                        try {
                            readSubtitleRange(clipPos, clipTime, srcVideo);
                        } catch (RuntimeException e) {
                            LibVideoEditor.closeInputFile(srcVideo);
                            throw e;
                        }

                    }

                    String clipName;

                    // The file name is the part after the last slash, or the whole path when there
                    // is no slash.
                    final int separatorPos = sourcePath.lastIndexOf("/");

                    if (separatorPos >= 0) {
                        clipName = sourcePath.substring(separatorPos + 1);

                    } else {
                        clipName = sourcePath;
                    }

                    final int dotPos = clipName.lastIndexOf(".");

                    // The name keeps its extension after the appended fields. For example,
                    // /videos/run.mp4 with clipPos 12, clipTime 20 and zero offsets becomes
                    // <millis>_run_12_20_0.0_0.0.mp4 in MediaCache.editedDir. Without an
                    // extension, .mp4 is appended.
                    if (dotPos >= 0) {

                        clipOutputPath = MediaCache.editedDir
                                + "/"
                                + System.currentTimeMillis()
                                + "_"
                                + clipName.substring(0, dotPos) + "_"
                                + String.valueOf(clipPos) + "_"
                                + String.valueOf(clipTime) + "_"
                                + startOffset + "_" + endOffset
                                + clipName.substring(dotPos);
                    } else {

                        clipOutputPath = MediaCache.editedDir
                                + "/"
                                + System.currentTimeMillis()
                                + "_"
                                + clipName
                                + "_"
                                + String.valueOf(clipPos)
                                + "_"
                                + String.valueOf(clipTime)
                                + "_"
                                + startOffset
                                + "_"
                                + endOffset + ".mp4";
                    }
                    long t = System.currentTimeMillis();

                    Logger.info(TAG,
                            "(int)(mEditStartTime/1000)===" + clipPos);
                    Logger.info(TAG, "(int)(mEditTime/1000)===" + clipTime);
                    // Either branch closes the source handle right after clipping.
                    if (saveToCache == 0) {
                        LibVideoEditor.clipVideo(srcVideo, clipPos, clipTime,
                                musicPath, clipOutputPath);
                        LibVideoEditor.closeInputFile(srcVideo);
                    } else {
                        // Here the clip goes to temp.mp4 in the external cache directory, which is
                        // deleted immediately; the check below still looks at clipOutputPath.
                        String tempCacheFile = getExternalCacheDir()
                                + "/temp.mp4";
                        LibVideoEditor.clipVideo(srcVideo, clipPos, clipTime,
                                musicPath, tempCacheFile);
                        LibVideoEditor.closeInputFile(srcVideo);
                        new File(tempCacheFile).delete();
                    }
                    Logger.info(TAG, "t = "
                            + (System.currentTimeMillis() - t));
                    final File clipOutput = new File(clipOutputPath);

                    // Success is judged only by whether a regular file exists at clipOutputPath
                    // after clipVideo returns.
                    if (clipOutput.isFile()) {
                        // The file URI keeps reserved path characters percent-escaped.
                        outputUri = Uri.parse(Uri.decode(Uri
                                .fromFile(clipOutput).toString()));

                    } else {
                        outputUri = null;
                    }

                    Runnable runnable;

                    if (outputUri != null) {
                        // A cancelled clip returns at this point without posting anything.
                        if (clipCancelled) {
                            return;
                        }

                        // Success path, run on the handler's thread. It dismisses the loader and
                        // registers the clip in MediaStore with its path, the current time and the
                        // edit length as its duration. It then posts LocalFileNotifyChangeEvent
                        // and moves to step 3 with the Uri.
                        runnable = new Runnable() {

                            @Override
                            public void run() {
                                LoaderProgressDialog
                                        .dismissLoader(LocalVideoClipActivity.this);

                                final ContentResolver resolver = getContentResolver();
                                final ContentValues values = new ContentValues();
                                values.put(MediaStore.Video.Media.DATA,
                                        clipOutputPath);
                                values.put(MediaStore.Video.Media.DATE_TAKEN,
                                        System.currentTimeMillis());
                                values.put(MediaStore.Video.Media.DURATION,
                                        progressBar.getCurrentEditTime());
                                resolver.insert(
                                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                        values);

                                EventBus.getDefault().post(
                                        new LocalFileNotifyChangeEvent());

                                step = 3;
                                updateStep(step, outputUri);

                            }
                        };
                    } else {
                        runnable = new Runnable() {

                            @Override
                            public void run() {
                                LoaderProgressDialog
                                        .dismissLoader(LocalVideoClipActivity.this);
                                ToastUtil.show(LocalVideoClipActivity.this,
                                        R.string.video_clip_fail);

                            }
                        };
                    }

                    playbackHandler.post(runnable);
                } catch (Exception e) {
                    e.printStackTrace();
                    playbackHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            LoaderProgressDialog
                                    .dismissLoader(LocalVideoClipActivity.this);
                            ToastUtil.show(LocalVideoClipActivity.this,
                                    R.string.video_clip_fail);

                        }
                    });
                }
            }
        })).start();

    }

    /**
     * The play button is visible exactly when the player is not playing; mediaPlayer must already
     * exist.
     */
    private void updatePlayButton() {
        if (mediaPlayer.isPlaying()) {
            playButton.setVisibility(View.GONE);
        } else {
            playButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates the player once and registers the activity for its prepared, size, completion and
     * error callbacks. AudioPlayerController wraps the player, and play, pause and start below all
     * go through that controller.
     */
    private void initPlayer() {

        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);

            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            playerController = new AudioPlayerController(mediaPlayer, this);
        }
    }

    private void initTopbar() {
        titleText = (TextView) findViewById(R.id.text_title);
        titleText.setText(getString(R.string.video_clip));
        topbar = (Topbar) findViewById(R.id.topbar);
        topbar.hideLeftImage();
    }

    private void initBottomBar() {
        backText = (TextView) findViewById(R.id.text_back_bottom);
        nextText = (TextView) findViewById(R.id.text_select_bottom);
        nextText.setText(getString(R.string.next));
        nextImage = (ImageView) findViewById(R.id.image_next_bottom);
        backImage = (ImageView) findViewById(R.id.image_back_bottom);
        backText.setText(getString(R.string.cancel));
        leftLayout = findViewById(R.id.bottom_left_layout);
        rightLayout = findViewById(R.id.bottom_right_layout);

        leftLayout.setOnClickListener(this);
        rightLayout.setOnClickListener(this);

        backText.setVisibility(View.VISIBLE);
        nextText.setVisibility(View.VISIBLE);
    }

    /**
     * Loads playPath asynchronously, and onPrepared fires when it is ready. Setup failures are
     * only printed, which leaves videoPrepared false, so no automatic playback starts.
     */
    private void preparePlayer() {
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(playPath);
            mediaPlayer.prepareAsync();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Restarts the preview from the left handle with the current musicUri, starts the position
     * poll and hides the play button.
     */
    private void loadPlay() {
        Logger.info(TAG,"loadPlay");
        playRequested = false;
        playerController.play(progressBar.getCurrentLeftHandlePos(), musicUri);
        playbackHandler.sendEmptyMessage(102);
        progressBar.setEnabled(true);
        playButton.setVisibility(View.GONE);
    }

    /**
     * Pauses through the controller and stops the poll; the play button becomes visible.
     */
    private void pausePlay() {
        Logger.info(TAG,"pausePlay");
        playerController.pauseAll();
        playbackHandler.removeMessages(102);
        progressBar.setEnabled(true);
        playButton.setVisibility(View.VISIBLE);
    }

    /**
     * playRequested decides between a fresh start at the left handle and resuming from the current
     * position. Either way, the poll is started and the play button hidden.
     */
    private void startPlay() {
        Logger.info(TAG,"startPlay");
        if (playRequested) {
            pausePlay();
            playRequested = false;
            loadPlay();
        } else {
            playerController.start();
            playbackHandler.sendEmptyMessage(102);
            progressBar.setEnabled(true);
            playButton.setVisibility(View.GONE);
        }

    }

    /**
     * Opens the source to read its duration. A zero handle means the file could not be opened, and
     * then no thumbnails, player source or step UI are set up.
     */
    private void openVideo() {
        int inputHandle = LibVideoEditor.openInputFile(sourcePath, 0);

        if (inputHandle != 0) {
            duration = LibVideoEditor
                    .getVideoDuration(inputHandle);

            progressBar.setVideo(sourcePath, thumbnailInterval,
                    thumbnailCount, duration, this);
            preparePlayer();
            updateStep(step, null);
        }
    }

    /**
     * Builds musicItems. Entry 0 is the local-music picker and entry 1 is no music; each subfolder
     * of MediaCache.musicDir then becomes a track. Plain files in that directory are skipped.
     */
    private void loadMusicList() {
        File[] fileLists = new File(MediaCache.musicDir)
                .listFiles();
        MusicItem musicItem = new MusicItem();
        musicItem.title = this.getString(R.string.local_music);
        musicItem.order = 0;
        musicItems.add(musicItem);

        musicItem = new MusicItem();
        musicItem.title = this.getString(R.string.no_music);
        musicItem.order = 1;
        musicItems.add(musicItem);
        if (fileLists != null && fileLists.length > 0) {

            for (File file : fileLists) {
                if (file.isFile()) {
                    continue;
                } else {
                    musicItem = new MusicItem();
                    // Folder names must contain an underscore followed by an integer. For example,
                    // beach_3 gives the title beach, or its mapped string from stringResources,
                    // and order 4, which places it after entries 0 and 1.
                    String[] splits = file.getName().split("_");
                    String name = splits[0];
                    if (DomorApplication.getInstance().stringResources
                            .containsKey(name)) {
                        name = DomorApplication.getInstance().stringResources
                                .get(name);
                    }
                    musicItem.title = name;
                    musicItem.order = Integer.valueOf(splits[1]) + 1;
                    File[] coverAndMusic = file.listFiles();

                    // Inside each folder, a file named cover supplies the tile image and a file
                    // named music supplies the audio; files with other names are ignored.
                    for (File f : coverAndMusic) {
                        if (f.getName().equals("cover")) {
                            musicItem.coverPath = f.getAbsolutePath();
                        } else if (f.getName().equals("music")) {
                            musicItem.path = f.getAbsolutePath();
                        }
                    }

                    Logger.info(TAG,
                            "mSelectMusicItem  mCoverFilePath ==="
                                    + musicItem.coverPath);
                    musicItems.add(musicItem);
                }
            }
            // 按 order 值排序
            Collections.sort(musicItems, new Comparator<MusicItem>() {
                @Override
                public int compare(MusicItem lhs, MusicItem rhs) {
                    // Sorts ascending by order; ties keep their insertion order because
                    // Collections.sort is stable.
                    return (lhs.order - rhs.order);
                }
            });
        }
    }

    /**
     * Opens a fresh handle on sourcePath and closes it immediately; it is called when step 2 is
     * entered and in onPause.
     */
    private void closeInputFile() {
        int inputHandle = LibVideoEditor.openInputFile(sourcePath, 0);

        LibVideoEditor.closeInputFile(inputHandle);
    }

    private void resolveIntentPath() {
        Uri videoUri = this.getIntent().getData();

        String videoUriStr = Uri.decode(videoUri.toString());
        Logger.info(TAG,"uriString===" + videoUriStr);

        if (videoUriStr.startsWith("content://media/")) {
            Cursor cursor = getContentResolver().query(videoUri,
                    new String[]{MediaStore.Video.Media.DATA}, null, null, null);

            try {
                if (cursor != null && cursor.moveToFirst()) {
                    sourcePath = cursor.getString(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        } else {
            if (videoUriStr.startsWith("file:///")) {
                videoUriStr = videoUriStr.replace("file://", "");
            }

            sourcePath = videoUriStr;
        }

        if (sourcePath == null) {
            finish();
            return;
        }
        playPath = sourcePath;
        loadMusicList();

        openVideo();
    }

    /**
     * Starts the surface at full screen width with a 16:9 height; for example, 1080 px wide gives
     * 607 px. onVideoSizeChanged later resizes it to match the video.
     */
    private void adjustSurfaceSize() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
        layoutParams.width = dm.widthPixels;
        layoutParams.height = (int) (9 * dm.widthPixels / 16f);
        surfaceView.setLayoutParams(layoutParams);
        surfaceView.invalidate();
        surfaceView.requestLayout();
    }

    private SurfaceLayout surfaceContainer;
    private SurfaceCoverLayout surfaceCoverLayout;
    /**
     * The three press callbacks share one rule. They stop a running preview and set playRequested
     * so that the next play starts again from the left handle, and the start marker stays hidden
     * until then.
     */
    @Override
    public void onLeftHandlePress() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {

            pausePlay();
            updatePlayButton();
        }

        playRequested = true;
        progressBar.setStartMarkerVisible(false);

    }

    /**
     * Dragging a handle or the play position seeks the video player to the dragged time.
     */
    @Override
    public void onLeftHandleMove(long currTime, int index) {
        mediaPlayer.seekTo((int) currTime);
    }

    @Override
    public void onRightHandlePress() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {

            pausePlay();
            updatePlayButton();
        }

        playRequested = true;
        progressBar.setStartMarkerVisible(false);
    }

    @Override
    public void onRightHandleMove(long currTime, int index) {
        mediaPlayer.seekTo((int) currTime);

    }

    @Override
    public void onCenterPress() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {

            pausePlay();
            updatePlayButton();
        }

        playRequested = true;
        progressBar.setStartMarkerVisible(false);
    }

    @Override
    public void onPlayPositionChange(long currTime, int index) {
        mediaPlayer.seekTo((int) currTime);
    }

    /**
     * A RESULT_OK returns the file path in the path extra and the Uri as data. These become the
     * music choice, the local-music entry is marked, and pendingResult tells onResume to start
     * playback.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Logger.info(TAG,"data.getStringExtra==" + data.getStringExtra("path"));
            pendingResult = true;
            musicPath = data.getStringExtra("path");
            musicUri = data.getData();
            selectedMusicIndex = 0;
            musicAdapter.notifyDataSetChanged();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {

        // Asks before leaving. In the dialog's click listener, view id 1 dismisses the dialog and
        // finishes the activity, while id 0 only dismisses it.
        NaviDlgWidget.showConfirmWithDefaults(this,
                getString(R.string.abandon_clip_videop),
                getString(R.string.ok), getString(R.string.cancel), true,
                true, null, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case 0:
                                NaviDlgWidget.dismissIfOwner(LocalVideoClipActivity.this);
                                break;
                            case 1:
                                NaviDlgWidget.dismissIfOwner(LocalVideoClipActivity.this);
                                finish();
                                break;
                        }
                    }

                });
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    /**
     * The bottom-left button goes back: at step 1 through the abandon dialog, and at step 2 back
     * to trimming with the preview paused. The bottom-right button advances: step 1 restarts the
     * preview and shows the music list with no music selected, and step 2 checks storage and then
     * clips.
     */
    @Override
    public void onClick(View v) {
        if (playButton == v) {
            startPlay();
        } else if (surfaceView == v) {
            pausePlay();
        } else if (leftLayout == v) {
            if (step == 1) {
                onBackPressed();
            } else if (step == 2) {
                autoPlay = false;
                playRequested = true;
                pausePlay();
                step--;

                updateStep(step, null);
            }
        } else if (rightLayout == v) {
            if (step == 1) {
                autoPlay = true;
                playRequested = true;
                startPlay();
                step++;
                updateStep(step, null);

                // Set after updateStep so that the newly built adapter marks the no-music entry
                // when it binds.
                selectedMusicIndex = 1;
            }else  if (step == 2) {
                pausePlay();
                // Clipping is skipped without any message if the source is no longer a regular
                // file.
                File video = new File(sourcePath);
                if(!video.isFile()){
                    return;
                }
                // 按剪辑时长估算输出大小，并额外预留空间
                long clipVideoSize = (long) ((video.length()*1f*progressBar.getCurrentEditTime())/duration/1000f) + 200000000L;

                // The estimate scales the file size by edit time, divides by duration and 1000,
                // and adds 200000000 bytes. For example, a 600000000-byte file with edit time
                // 30000 and duration 120 gives 150000000 + 200000000 = 350000000. If free space is
                // lower than that, a toast is shown instead of clipping.
                long  freeSpace = MediaCache.getAvailableStorage();
                if (freeSpace <clipVideoSize) {
                    ToastUtil.show(this, R.string.phone_no_free_space);
                    return;
                }
                pausePlay();
                clipVideo(musicPath, true);

            }
        } else if (closeText == v) {
            finish();
        }
    }

    /**
     * At the natural end of the video, playback is marked to restart from the left handle, the
     * marker moves back there and the poll stops.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        Logger.info(TAG,"onCompletion");
        playRequested = true;
        updatePlayButton();
        progressBar.setPlayTime(progressBar.getCurrentLeftHandlePos());
        progressBar.setStartMarkerVisible(false);
        playbackHandler.removeMessages(102);

    }

    /**
     * Views are looked up and sized before initPlayer. resolveIntentPath runs last because
     * openVideo needs the progress bar, the player and the bottom bar already in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_clip);
        surfaceContainer = (SurfaceLayout)findViewById(R.id.surfaceContainer);
        surfaceCoverLayout = (SurfaceCoverLayout)findViewById(R.id.surfaceCoverLayout);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        thumbnailSize = dm.widthPixels * 2 / 9;
        progressBar = (ClipVideoProgress) findViewById(R.id.image_video_thumbnails_list);
        musicList = (HorizontalListView) findViewById(R.id.select_audio_gridview);
        progressBar.setEnabled(true);
        playButton = findViewById(R.id.btn_play);
        playButton.setOnClickListener(this);

        surfaceView = (SurfaceView) findViewById(R.id.surface);
        surfaceView.setOnClickListener(this);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);

        adjustSurfaceSize();

        step = 1;

        initPlayer();
        initBottomBar();
        initTopbar();
        resolveIntentPath();

    }

    @Override
    protected void onDestroy() {
        Logger.info(TAG,"onDestroy");
        destroyed = true;

        if (progressBar != null) {
            progressBar.release();
        }
        mediaPlayer.release();
        if (playerController.uriPlayer != null) {
            playerController.uriPlayer.release();
        }
        super.onDestroy();
    }

    /**
     * Returning false leaves the error unhandled, so MediaPlayer then calls onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    /**
     * Position 0 opens MusicPickActivity with request code 1 and returns without playing. Position
     * 1 clears the music, and higher positions use the track's music file. Any choice other than 0
     * marks its row and restarts the preview from the left handle. Tapping the already selected
     * non-zero row rewinds the music controller to 0 and restarts.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        pausePlay();

        autoPlay = true;

        if (position != 0 && selectedMusicIndex == position) {

            playerController.seekTo(0);
            playRequested = true;
            startPlay();
        } else {
            if (position != 0) {
                selectedMusicIndex = position;
                musicAdapter.notifyDataSetChanged();
            }
            switch (position) {
                case 0:

                    Intent intent = new Intent();
                    intent.setClass(this, MusicPickActivity.class);
                    intent.setData(musicUri);
                    startActivityForResult(intent, 1);
                    return;
                case 1:
                    musicUri = null;
                    musicPath = null;

                    playRequested = true;

                    break;
                default:
                    playRequested = true;
                    musicUri = Uri.fromFile(
                            new File(musicItems.get(position).path));

                    musicPath = musicItems.get(position).path;
                    break;
            }

            playButton.setVisibility(View.GONE);
            autoPlay = true;

            pendingResult = false;
            startPlay();

        }
    }


    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Clearing autoPlay makes onResume show the play button when the user returns without a
     * pending music pick.
     */
    @Override
    protected void onPause() {
        pausePlay();
        super.onPause();
        autoPlay = false;
        closeInputFile();
    }

    /**
     * If the surface already exists, the preview is loaded here; otherwise surfaceCreated loads
     * it. Without autoPlay, the preview is paused again at once, leaving the play button visible.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {

        videoPrepared = true;

        if (surfaceReady) {
            loadPlay();
            if (!autoPlay) {
                pausePlay();
            }
        }

    }

    /**
     * After a music pick, playback resumes with the picked track from the left handle.
     * videoPrepared is forced to true so that a later surfaceCreated also starts playback.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (pendingResult) {
            pendingResult = false;
            if (musicUri != null) {
                autoPlay = true;
                playRequested = true;
                videoPrepared = true;

                if (surfaceReady) {
                    startPlay();
                }
            }
        }

        if (!autoPlay) {
            playButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sizes the surface to the video's reported width and height and centers it in its container.
     */
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        Logger.info(TAG, "duration = " + duration);
        Util.applySurfaceSize(this, surfaceView,
                mp.getVideoWidth(), mp.getVideoHeight());
        clipCancelled = false;
        sizeChanged = false;
        surfaceCoverLayout.hideTransparentView();
        surfaceContainer.setAlignCenter(true);

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    /**
     * The holder is attached to the player before any playback starts. If the video is already
     * prepared, playback starts here instead of in onPrepared.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;

        if (mediaPlayer != null) {

            mediaPlayer.setDisplay(holder);

        }

        if (videoPrepared) {
            startPlay();

            if (!autoPlay) {
                pausePlay();
            }
        }

    }

    /**
     * Clearing the flag makes onPrepared skip the automatic start until the surface is created
     * again.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;

    }

}
