/*
 * Plays a video from the launching intent's URI and lets the user scrub a strip of frame
 * thumbnails to choose a cover image. onCreate sets up the surface and the MediaPlayer, resolves
 * the file path, and starts a background task that extracts thumbnails with LibVideoEditor. When
 * that task finishes, the player is prepared and paused on the video. A user seek moves the player
 * and records seekPosition. coverBitmap is redrawn from that position on pause and on confirm, and
 * confirm posts it through EventBusUtils before finishing.
 */
package com.oblatix.sports.video.upload;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.oblatix.sports.R;
import com.oblatix.sports.app.DomorApplication;
import com.oblatix.sports.app.RootActivity;
import com.oblatix.sports.common.LibVideoEditor;
import com.oblatix.sports.common.Logger;
import com.oblatix.sports.common.Util;
import com.oblatix.sports.social.eventbus.base.EventBusUtils;
import com.oblatix.sports.widget.ImageViewFitW;
import com.oblatix.sports.widget.LoaderProgressDialog;
import com.oblatix.sports.widget.PickVideoCoverView;
import com.oblatix.sports.widget.Topbar;

import java.io.IOException;
import java.util.ArrayList;

public class PickVideoCoverActivity extends RootActivity implements SurfaceHolder.Callback, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, PickVideoCoverView.CoverSelectListener,Topbar.TopbarListener {

    /**
     * Static and overwritten by extractFrames for each video, so the value here is only a starting
     * value.
     */
    public static int frameInterval = 20;
    /**
     * Threshold in videoDuration's unit; at or above it the thumbnails are spaced at a fixed
     * interval derived from it.
     */
    public static int maxDuration = 300;
    public static int frameCount = 6;  //视频截取的帧数

    private MediaPlayer mediaPlayer;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private ImageViewFitW coverImage;  //封面预览
    /**
     * 640x360 buffer that LibVideoEditor draws into; the same bitmap is reused on every refresh
     * and is the one posted on confirm.
     */
    private Bitmap coverBitmap;

    private String filePath = null;
    int videoDuration = 0;  //视频时长
    int frameTotal = 0;   //选取帧数
    private int frameWidth;
    private PickVideoCoverView coverList = null;
    private Topbar topbar;
    private ArrayList<Bitmap> frames = new ArrayList<>();
    /**
     * Millisecond position of the last user seek, used to redraw coverBitmap.
     */
    private long seekPosition = 0;
    private float mFixImageScaleX = 0.0F;
    private float mFixImageScaleY = 0.0F;
    private String videoPath;

    private void initTopbar() {
        topbar = (Topbar) findViewById(R.id.topbar);
        topbar.setTitle(R.string.set_user_bg);
        topbar.setRightText(R.string.complete_txt);
        topbar.setOnTopbarClickListener(this);
    }

    private void playVideo() {
        try {
            // Reset first so the player accepts a new data source; preparation then completes in
            // onPrepared.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(videoPath);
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


    private void extractFrames() {
        final int handle = LibVideoEditor.openInputFile(filePath, 0);
        // A zero handle means the file could not be opened, and then no frames, strip setup or
        // playback happen.
        if (handle != 0) {
            videoDuration = LibVideoEditor.getVideoDuration(handle);
            if (videoDuration >= maxDuration) {
                // Example: a duration of 600 gives an interval of ceil(300 / 6) = 50 and ceil(600
                // / 50) = 12 frames, so longer videos get more frames at the same spacing.
                frameInterval = (int) Math.ceil(maxDuration * 1.0f / frameCount);
                //视频大于最大长度，按照设置的帧数去取
                frameTotal = (int) Math.ceil(videoDuration * 1.0f / frameInterval);
            } else if (videoDuration < maxDuration && videoDuration >= frameCount) {
                //时间长度小于最大长度，但是大于要取的帧数
                frameInterval = (int) Math.ceil(videoDuration * 1.0f / frameCount);
                // Example: a duration of 100 gives an interval of ceil(100 / 6) = 17 and ceil(100
                // / 17) = 6 frames.
                frameTotal = (int) Math.ceil(videoDuration * 1.0f / frameInterval);
            } else {
                // Example: a duration of 4 gives one frame per unit, so 4 frames.
                frameInterval = 1;
                frameTotal = videoDuration;  //视频太小了
            }


            // Raised to 1 only after frameTotal is computed, so a zero-length video gets no
            // thumbnails but the cover view and the seek math receive a nonzero duration.
            if (videoDuration == 0) {
                videoDuration++;
            }
            coverList.setupFrames(frameTotal, videoDuration, this);
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected void onPreExecute() {
                    LoaderProgressDialog.showLoader(PickVideoCoverActivity.this, DomorApplication.getAppResources().getString(R.string.isloading), false, false, null);
                }

                @Override
                protected Void doInBackground(Void... params) {
                    // Fills the cover buffer with the frame at time 0 before the thumbnails are
                    // grabbed.
                    LibVideoEditor.getBitmapAt(handle, 0L, coverBitmap);
                    int smallBitmapWidth = 320;
                    int smallBitmapHeight = 180;
                    for (int i = 0; i < frameTotal; ++i) {
                        // The offset is the interval step scaled by 1000, as in the seek math; for
                        // example, frame 3 at interval 50 is taken at 150000.
                        int time = i * frameInterval * 1000;
                        Bitmap frame = Bitmap.createBitmap(smallBitmapWidth, smallBitmapHeight, Bitmap.Config.RGB_565);
                        LibVideoEditor.getBitmapAt(handle, time, frame);
                        // Keeps only the left frameWidth pixels of each 320x180 grab, so each
                        // thumbnail matches one strip slot's width.
                        Bitmap half = Bitmap.createBitmap(frame, 0, 0, frameWidth, smallBitmapHeight);
                        frames.add(half);
                    }
                    // The handle is closed here on the background thread, so later cover refreshes
                    // must open the file again.
                    LibVideoEditor.closeInputFile(handle);

                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // Playback is prepared only after extraction has finished and the strip is
                    // shown.
                    playVideo();
                    LoaderProgressDialog.dismissLoader(PickVideoCoverActivity.this);
                    coverList.invalidate();
                    coverList.setVisibility(View.VISIBLE);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void refreshCoverFrame() {
        if (filePath == null) {
            return;
        }
        // Opens a fresh handle because the extraction handle is already closed.
        final int handle = LibVideoEditor.openInputFile(filePath, 0);
        LibVideoEditor.getBitmapAt(handle, seekPosition, coverBitmap);
        LibVideoEditor.closeInputFile(handle);
    }

    private void readVideoPath() {
        Uri uri = getIntent().getData();
        String uriString = uri.toString();
        Logger.info("VideoClipActivity", "uriString===" + uriString);
        if (uriString.startsWith("content://media/")) {
            Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    filePath = cursor.getString(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if (uriString.startsWith("file:///")) {
            filePath = uriString.replace("file://", "");
        }

        if (filePath == null) {
            // Closes the screen when no file path could be resolved, before extraction is
            // attempted.
            finish();
            return;
        }

        videoPath = filePath;

        extractFrames();
    }

    private void adjustSurfaceSize() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        android.widget.RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        lp.width = dm.widthPixels;
        // Sizes the surface to 16:9 at full screen width; for example, 1080 pixels wide gives 607
        // pixels high.
        lp.height = (int) (9.0f * dm.widthPixels / 16.0f);
        surfaceView.setLayoutParams(lp);
        surfaceView.invalidate();
        surfaceView.requestLayout();
    }

    @Override
    public Bitmap getFrame(int index) {
        // Thumbnails arrive from the background task, so slots that have not been extracted yet
        // get null.
        if (index < frames.size()) {
            return frames.get(index);
        }

        return null;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mediaPlayer != null) {
            // Attaches the player's output once the surface has a size.
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        return;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        return;
    }


    @Override
    public void onBufferingUpdate(MediaPlayer player, int bufferingProgress) {
        //ignore
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        //ignore
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_cover_pick);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Six slots share the screen width minus 80 pixels; for example, 1080 pixels gives (1080 -
        // 80) / 6 = 166 per slot.
        frameWidth = (metrics.widthPixels - 80) / frameCount;

        coverList = (PickVideoCoverView) findViewById(R.id.video_cover_list);
        coverList.setEnabled(true);

        coverBitmap = Bitmap.createBitmap(640, 360, Bitmap.Config.RGB_565);
        coverImage = (ImageViewFitW) findViewById(R.id.image_cover);
        surfaceView = (SurfaceView) findViewById(R.id.surface);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        adjustSurfaceSize();

        // Created before readVideoPath, because the extraction task calls playVideo on this player
        // when it finishes.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);  //设置播放类型
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        readVideoPath();
        initTopbar();
    }

    @Override
    protected void onDestroy() {
        Logger.info("VideoClipActivity", "onDestroy");
        mediaPlayer.release();

        for (Bitmap b : frames) {
            if (b != null) {
                b.recycle();
            }
        }
        frames.clear();

        super.onDestroy();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Renders the cover from the last seek so the image is current when onResume shows it
        // again.
        refreshCoverFrame();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Starting and then pausing at once puts a frame on the surface without continuing
        // playback.
        mp.start();
        mp.pause();
    }


    @Override
    protected void onResume() {
        // The still cover image sits over the surface until the user seeks.
        coverImage.setVisibility(View.VISIBLE);
        coverImage.setImageBitmap(coverBitmap);
        super.onResume();
    }

    @Override
    public void onSeekRequested(final int index, boolean byUser, int maxIndex) {
        // Maps a strip index to milliseconds; for example, index 3 of 12 in a duration of 60 gives
        // 3 * 60 * 1000 / 12 = 15000.
        long seektime = index * videoDuration * 1000L / maxIndex;
        Logger.info("VideoClipActivity", "time = " + seektime);
        // Only user seeks move the player and the recorded position; seeks made by the view itself
        // are only logged.
        if (byUser) {
        	if(coverImage.getVisibility() == View.VISIBLE){
        		coverImage.setVisibility(View.INVISIBLE);
        	}
            seekPosition = seektime;
            mediaPlayer.seekTo((int) seekPosition);
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
        Logger.info("VideoClipActivity", "duration = " + videoDuration);
        // Resizes the surface to the video's own dimensions once the player reports them.
        Util.applySurfaceSize(this, surfaceView, player.getVideoWidth(), player.getVideoHeight());
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    @Override
    public void onRightClick() {
        // Redraws the cover at the last seek before posting, so the posted bitmap shows the chosen
        // frame.
        refreshCoverFrame();
        EventBusUtils.postPickCover(coverBitmap);
        finish();
    }
}
