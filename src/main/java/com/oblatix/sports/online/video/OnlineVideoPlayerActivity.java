/*
 * Plays one online video in a SurfaceView with Android's MediaPlayer, next to an info and comment
 * panel. onCreate reads the video id and type from the intent and starts loadVideoInfo on a
 * background thread. Its result reaches applyVideoInfo on the UI thread, which sets the total time
 * and play URL and, when auto-play is on, prepares the player asynchronously; onPrepared then
 * starts it. PlaybackHandler drives a once-a-second progress loop and the 3-second auto-hide of
 * the controls. The flags stopped, playEnded and autoPlay are shared between lifecycle callbacks,
 * player callbacks and that handler, and onConfigurationChanged switches between full-screen
 * landscape and portrait layouts.
 */
package com.oblatix.sports.online.video;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.oblatix.sports.R;
import com.oblatix.sports.app.RootActivity;
import com.oblatix.sports.common.KeyboardVisibilityWatcher;
import com.oblatix.sports.common.Logger;
import com.oblatix.sports.common.Util;
import com.oblatix.sports.common.WeakRefHandler;
import com.oblatix.sports.data.OnlineVideoInfo;
import com.oblatix.sports.data.OnlineVideoMgr;
import com.oblatix.sports.online.OnlineInfoAndCommentLayout;
import com.oblatix.sports.social.broadcast.EventBusReceiver;
import com.oblatix.sports.social.eventbus.base.EventBusUtils;
import com.oblatix.sports.social.eventbus.base.ReLationShipEvent;
import com.oblatix.sports.social.eventbus.base.VideoCommentEvent;
import com.oblatix.sports.social.eventbus.base.VideoPraiseEvent;
import com.oblatix.sports.social.eventbus.base.VideoViewEvent;
import com.oblatix.sports.social.pullrefresh.base.PagedListLoader;
import com.oblatix.sports.stat.HiKActionEvent;
import com.oblatix.sports.widget.ExLinearLayout;
import com.oblatix.sports.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.videogo.restful.VideoGoNetSDK;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Acts as its own listener for the MediaPlayer, surface, click, seek bar and keyboard-size
 * callbacks, so playback state lives in the fields below and is read and written across those
 * callbacks.
 */
public class OnlineVideoPlayerActivity extends RootActivity implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener,
        SurfaceHolder.Callback, View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        KeyboardVisibilityWatcher.OnSizeChangeListener
{
    protected static final String TAG = "OnlineVideoPlayerActivity";
    /**
     * Message codes for mHandler: show the controls, hide the controls, and one tick of the
     * progress loop.
     */
    private static final int MSG_SHOW_BAR = 100;
    private static final int MSG_HIDE_BAR = 101;
    private static final int MSG_REFRESH_PROGRESS = 102;

    private PagedListLoader listAdapter;

    private OnlineInfoAndCommentLayout infoCommentLayout;

    private SurfaceView surfaceView;
    /**
     * Created by initPlayer and released and cleared by onPlaybackFailed, so most uses check it
     * for null first.
     */
    private volatile MediaPlayer mediaPlayer;
    private String videoId;
    /**
     * Total length in milliseconds; 0 until set, and -1 for type 1 when the loaded info has no
     * positive length, which makes onVideoSizeChanged take the player's own duration.
     */
    private int duration = 0;
    private int videoType;

    private OnlineVideoInfo videoInfo = null;

    private View videoLayout = null;

    private ImageView loadingImg = null;
    private ImageView playVideoImg;
    private AnimationDrawable loadingAnim = null;

    private ExLinearLayout mainLayout = null;

    /**
     * Set in onStop and exitPlayer and cleared in onResume; onPrepared and onPause check it, so a
     * player that finishes preparing while the activity is stopped is not started.
     */
    private volatile boolean stopped = false;
    /**
     * Set only by the progress loop when it ends a clip; onPlayPause then resets the data source
     * instead of resuming.
     */
    private volatile boolean playEnded = false;
    /**
     * The stream handed to setDataSource; onPlayPause does nothing while it is empty.
     */
    private String playUrl = null;
    /**
     * Share link with the extra query parameter added by applyVideoInfo; sharing is skipped while
     * it is null.
     */
    private String videoUrl;
    /**
     * Cleared by the loader thread after its first pass that does not throw.
     */
    private volatile boolean needRefresh = true;
    /**
     * System UI flags captured after setContentView, restored when leaving landscape and on
     * destroy.
     */
    private int originalUiVisibility = 0;
    /**
     * Makes the data-usage toast and the network tracking in onPlayPause happen on the first tap
     * only.
     */
    private boolean firstPlay = true;

    /**
     * When true, the next onPrepared starts playback itself; it is consumed there, so later
     * preparations only show the paused state.
     */
    private boolean autoPlay;

    private OnlineVideoPlayerActivity.ScreenOrientationListener orientationListener;

    private int orientationMode = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    private RelativeLayout playFinishLayout;
    private ImageView replayImg;
    private ImageView shareImg;

    //surface params

    private int viewHeight = 0;
    /**
     * Surface size and its halves, recorded in onVideoSizeChanged after the preview is fitted.
     */
    private int viewWidth = 0;
    private int halfViewHeight = 0;
    private int halfViewWidth = 0;
    /**
     * Video frame size from the player, passed to Util.fitPreviewToScreen on each layout change.
     */
    private int videoWidth;
    private int videoHeight;

    /**
     * Current surface holder, null while the surface is destroyed; startPlayback attaches the
     * display only when it is set.
     */
    private SurfaceHolder surfaceHolder;
    private boolean pendingFlag = false;
    private RelativeLayout rootLayout = null;

    //controls params

    private View backBtn;
    private View shareBtn;

    private View controlLayout;
    private SeekBar seekBar;
    private ImageView playBtn;
    private TextView totalTimeText;
    private TextView currentTimeText;
    private ImageView rotateBtn;
    private EventBusReceiver receiver;
    /**
     * Handles the control show and hide timeouts and the progress loop; it reaches the activity
     * through getRef.
     */
    protected final Handler mHandler = new PlaybackHandler(this);
    /**
     * Each animation is created on first use and reused, so the duration given on that first call
     * holds for later calls.
     */
    private AlphaAnimation fadeInAnim;
    private AlphaAnimation fadeOutAnim;

    protected static class PlaybackHandler extends WeakRefHandler<OnlineVideoPlayerActivity>
    {

        public PlaybackHandler(OnlineVideoPlayerActivity activity)
        {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            // When getRef yields null the message is dropped, and since MSG_REFRESH_PROGRESS is
            // not re-posted then, the progress loop ends too.
            OnlineVideoPlayerActivity activity = getRef();
            if (activity == null)
            {
                return;
            }
            switch (msg.what)
            {
                case MSG_SHOW_BAR:
                {
                    activity.toggleControls(true);
                    break;
                }
                case MSG_HIDE_BAR:
                {
                    activity.toggleControls(false);
                    break;
                }
                case MSG_REFRESH_PROGRESS:
                {
                    if (activity.mediaPlayer != null && activity.mediaPlayer.isPlaying())
                    {
                        long currentCountTime = 0;

                        try
                        {
                            // Once the clip has ended the position counts as 0; an exception from
                            // the player also gives 0.
                            currentCountTime = !activity.playEnded ? activity.mediaPlayer.getCurrentPosition() : 0;
                        } catch (Exception e)
                        {
                            currentCountTime = 0;
                        }

                        // Adding half a second makes the bar round to the nearest second and
                        // treats a clip within 500 ms of its end as finished. Example: position
                        // 29,600 ms gives 30,100 and progress 30; with a duration of 30,000 that
                        // counts as the end.
                        currentCountTime += 500;

                        int progress = (int) (currentCountTime / 1000);

                        // The loop ends the clip itself: seeking to 0 and stopping means
                        // onPlayPause must reset the player and set the data source again to
                        // replay. Setting playEnded also keeps onCompletion from pausing the
                        // stopped player.
                        if (currentCountTime >= activity.duration && activity.duration > 0 && !activity.playEnded)
                        {
                            activity.mediaPlayer.seekTo(0);
                            activity.mediaPlayer.stop();
                            activity.seekBar.setEnabled(false);
                            activity.seekBar.setProgress(0);
                            activity.currentTimeText.setText(Util.formatUtcTime(0, "mm:ss"));

                            activity.setPlayStatus(false, true);
                            activity.hideLoading();
                            activity.playEnded = true;
                        } else
                        {
                            if (!activity.playEnded)
                            {
                                //刷新播放时间
                                activity.seekBar.setProgress(progress);

                                if (activity.mediaPlayer.isPlaying())
                                {
                                    // The 500 ms is taken off again, so the label gets the real
                                    // position (29,600 ms in the example) while the bar sits at
                                    // 30.
                                    activity.currentTimeText.setText(Util.formatUtcTime(currentCountTime - 500, "mm:ss"));
                                }
                            }
                        }
                    }

                    // Re-posted every second whatever the state, so the loop keeps running until
                    // onPause removes it; onResume restarts it only for type 1.
                    sendEmptyMessageDelayed(MSG_REFRESH_PROGRESS, 1000);
                    break;
                }
            }
        }
    }

    /**
     * Each onEvent overload passes its event unchanged to the info and comment layout.
     */
    public void onEvent(ReLationShipEvent event)
    {
        infoCommentLayout.onEvent(event);
    }

    public void onEvent(VideoCommentEvent event)
    {
        infoCommentLayout.onEvent(event);
    }

    public void onEvent(VideoPraiseEvent event)
    {
        infoCommentLayout.onEvent(event);
    }

    public void onEvent(VideoViewEvent event)
    {
        infoCommentLayout.onEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Intent extras are read before super.onCreate; event_type is tracked only when it is
        // non-empty.
        Intent intent = getIntent();
        String eventType = intent.getStringExtra("event_type");
        if (!TextUtils.isEmpty(eventType))
        {
            HiKActionEvent.trackEventWithType(this, "PT_PostMessage", eventType);
        }

        videoId = intent.getStringExtra("video_id");
        // A missing video_type defaults to 1, the type that gets the duration handling and the
        // progress loop.
        videoType = intent.getIntExtra("video_type", 1);
        super.onCreate(savedInstanceState);

        // Passed to the info and comment layout through setup below.
        listAdapter = new PagedListLoader(this, 20);

        //跟着手机方向
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        //保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.online_video_player);

        // Captured once, so landscape can add the hide-navigation flag to it and portrait can
        // restore exactly this value.
        originalUiVisibility = getWindow().getDecorView().getSystemUiVisibility();

        //keyboard monitor
        new KeyboardVisibilityWatcher(this, this);


        //方向改变监听
        orientationListener = new OnlineVideoPlayerActivity.ScreenOrientationListener(this);

        //parameter check.
        if (videoId == null)
        {
            // Without a video id the views, player and receiver are never set up; only the
            // orientation listener exists for onResume and onPause.
            return;
        }

        //find all views
        mainLayout = (ExLinearLayout) findViewById(R.id.main_layout);

        playFinishLayout = (RelativeLayout) findViewById(R.id.play_finish_layout);
        replayImg = (ImageView) findViewById(R.id.replay_img);
        shareImg = (ImageView) findViewById(R.id.share_img);
        replayImg.setOnClickListener(this);
        shareImg.setOnClickListener(this);

        infoCommentLayout = (OnlineInfoAndCommentLayout) findViewById(R.id.layout_info_comment);
        infoCommentLayout.setup(lifecycleHelper, listAdapter);
        infoCommentLayout.getListView().setDivider(null);
        infoCommentLayout.getListView().setDividerHeight(0);

        backBtn = findViewById(R.id.image_back);
        shareBtn = findViewById(R.id.image_share);

        playVideoImg = (ImageView) findViewById(R.id.play_video_img);
        playVideoImg.setClickable(true);
        playVideoImg.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);

        surfaceView = (SurfaceView) findViewById(R.id.surface);

        controlLayout = findViewById(R.id.layout_play_control);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        seekBar.setEnabled(false);
        seekBar.setOnSeekBarChangeListener(this);

        playBtn = (ImageView) findViewById(R.id.btn_play);
        playBtn.setOnClickListener(this);
        rotateBtn = (ImageView) findViewById(R.id.btn_rotate);
        rotateBtn.setOnClickListener(this);
        totalTimeText = (TextView) findViewById(R.id.text_play_time);
        currentTimeText = (TextView) findViewById(R.id.text_current_play_time);

        videoLayout = findViewById(R.id.layout_video);
        videoLayout.setOnClickListener(this);

        surfaceView.getHolder().addCallback(this);
        surfaceView.setOnClickListener(this);
        // Sizes the surface from the screen width before any video size is known.
        adjustSurfaceSize();

        loadingImg = (ImageView) findViewById(R.id.load_video);
        loadingAnim = (AnimationDrawable) loadingImg.getBackground();


        //init mediaplayer
        if (Util.isMobileConnected(this))
        {
            // On a mobile connection auto-play is forced off whatever the is_auto_play extra says;
            // otherwise that extra defaults to true.
            autoPlay = false;
        } else
        {
            autoPlay = intent.getBooleanExtra("is_auto_play", true);

            if (autoPlay)
            {
                // Reached only when the earlier mobile check was false.
                if (Util.isWifiConnected(this))
                {
                    HiKActionEvent.trackEventWithType(this, HiKActionEvent.pdNetType, "wifi");
                } else if (Util.isMobileConnected(this))
                {
                    HiKActionEvent.trackEventWithType(this, HiKActionEvent.pdNetType, "4G");
                }
            }
        }

        // With auto-play the player is created now and applyVideoInfo starts it once info arrives;
        // otherwise the big play overlay is shown and onPlayPause does the work on tap.
        if (autoPlay)
        {
            initPlayer();
            showLoading();
        } else
        {
            setPlayStatus(false, false);
        }

        // Listens for four broadcast actions until onDestroy unregisters it; receiver stays null
        // only when onCreate returned early.
        receiver = new EventBusReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.oblatix.sports.social.broadcast.EventBusReceiver.attention");
        filter.addAction("com.oblatix.sports.social.broadcast.EventBusReceiver.comment");
        filter.addAction("com.oblatix.sports.social.broadcast.EventBusReceiver.view");
        filter.addAction("com.oblatix.sports.social.broadcast.EventBusReceiver.praise");
        registerReceiver(receiver, filter);

        // Runs last, after the player and views exist, because its UI-thread result uses both.
        loadVideoInfo();

    }

    /**
     * Gives the surface the full screen width and a 16:9 height: 1080 px wide gives 9 × 1080 / 16
     * = 607.5, truncated to 607 px. It then applies full-screen with hidden navigation if the
     * activity starts in landscape.
     */
    private void adjustSurfaceSize()
    {
        //设制 surfaceview 的宽高比
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        layoutParams.width = metrics.widthPixels;
        layoutParams.height = (int) (9.0f * metrics.widthPixels / 16.0f);
        surfaceView.setLayoutParams(layoutParams);
        surfaceView.invalidate();
        surfaceView.requestLayout();

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | originalUiVisibility);
        } else
        {
            getWindow().getDecorView().setSystemUiVisibility(originalUiVisibility);
        }
    }

    /**
     * Called by KeyboardVisibilityWatcher when the layout size changes; the preview is refitted
     * only while a surface exists.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        Logger.info(TAG, "w = " + w + ",h = " + h + ",oldW = " + oldw + ",oldH = " + oldh);
        if (surfaceHolder != null)
        {
            Util.fitPreviewToScreen(OnlineVideoPlayerActivity.this, surfaceView, rootLayout, videoWidth, videoHeight);
        }
    }


    /**
     * Back goes through exitPlayer, so in landscape it first rotates to portrait instead of
     * closing.
     */
    @Override
    public void onBackPressed()
    {
        exitPlayer();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer player, int percent)
    {
        Logger.info(TAG, "percent = " + percent);
    }

    @Override
    public void onClick(View v)
    {

        // The share icon on the finish layout and the top share button take one path and differ
        // only in tracking.
        if ((shareBtn == v || v == shareImg))
        {
            if (v == shareImg)
            {
                MobclickAgent.a(this,HiKActionEvent.pbEndShare);
            }
            if (videoUrl != null)
            {
                // Sharing from landscape first requests portrait.
                if (orientationListener.isLandscape())
                {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                shareVideo();
            }
        } else if (backBtn == v)
        {
            exitPlayer();
        } else if (surfaceView == v)
        {
            // Tapping the video toggles the overlay controls, judged by the back button's
            // visibility.
            toggleControls(!isControlsShown());
        } else if (playBtn == v)
        {
            onPlayPause();
        } else if (rotateBtn == v)
        {
            // Locks the opposite orientation; ScreenOrientationListener lifts the lock back to
            // sensor once the device turns to a new 90-degree band.
            if (!orientationListener.isLandscape())
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else if (v == playVideoImg || v == replayImg)
        {
            // Replay differs from the overlay play button only in tracking; onPlayPause sees
            // playEnded and restarts the clip.
            if(v == replayImg){
                MobclickAgent.a(this,HiKActionEvent.pdEndReplay);
            }
            onPlayPause();
        }
    }

    @Override
    public void onCompletion(MediaPlayer player)
    {
        Logger.info(TAG, "onCompletion");

        // Runs unless the progress handler already ended the clip; a clip it stopped is left as
        // it is.
        if (!playEnded)
        {
            // Pausing rather than stopping keeps the player prepared, so the next tap resumes from
            // 0 with start().
            mediaPlayer.seekTo(0);
            mediaPlayer.pause();
            setPlayStatus(false, true);
            seekBar.setProgress(0);

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Swaps the layout for the new orientation and leaves the player as it is.
        applyOrientation(newConfig.orientation);
    }

    /**
     * Landscape hides the comment pane, dismisses its dialogs, goes full-screen with hidden
     * navigation and a black background; portrait undoes each of these. Controls are shown first,
     * which re-arms their 3-second hide when they were hidden, and the preview is refitted last
     * for the new window size.
     */
    @SuppressLint("ResourceAsColor")
    private void applyOrientation(int orientation)
    {
        toggleControls(true);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            infoCommentLayout.getCommentPan().setVisibility(View.GONE);
            infoCommentLayout.dismissDialogs();
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            //隐藏Navigator
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | originalUiVisibility);
            rotateBtn.setImageResource(R.drawable.icn_shrink_screen_);
            mainLayout.setBackgroundColor(Color.BLACK);
        } else
        {
            infoCommentLayout.getCommentPan().setVisibility(View.VISIBLE);
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().getDecorView().setSystemUiVisibility(originalUiVisibility);
            rotateBtn.setImageResource(R.drawable.icn_full_screen);
            mainLayout.setBackgroundColor(getResources().getColor(R.color.home_bg));
        }

        Util.fitPreviewToScreen(this, surfaceView, rootLayout, videoWidth, videoHeight);
    }

    /**
     * Restores the captured system UI, unregisters the receiver if it was registered and releases
     * any player.
     */
    @Override
    protected void onDestroy()
    {
        getWindow().getDecorView().setSystemUiVisibility(originalUiVisibility);
        if (receiver != null)
        {
            unregisterReceiver(receiver);
        }
        if (mediaPlayer != null)
        {
            mediaPlayer.release();
        }
        super.onDestroy();

    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not also call onCompletion;
     * onPlaybackFailed releases the player, so the next tap starts over.
     */
    @Override
    public boolean onError(MediaPlayer player, int what, int extra)
    {
        Logger.info(TAG, "onError");
        onPlaybackFailed();
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer player, int what, int extra)
    {
        Logger.info(TAG, "what = " + what);

        // Info code 701 shows the loading spinner and 702 hides it; returning false leaves every
        // info code otherwise unhandled.
        if (701 == what)
        {
            showLoading();
        } else if (702 == what)
        {
            hideLoading();
        }

        return false;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Stops the progress loop and sensor listening while paused.
        mHandler.removeMessages(MSG_REFRESH_PROGRESS);
        orientationListener.disable();

        // Pauses playback unless exitPlayer already set stopped.
        if (mediaPlayer != null && stopped != true && mediaPlayer.isPlaying())
        {
            mediaPlayer.pause();
            setPlayStatus(false, false);
        }
    }

    /**
     * Hides the spinner and, unless the activity is stopped, enables seeking and either starts
     * playback (consuming autoPlay) or shows the paused state. If preparation finishes while
     * stopped, autoPlay stays set and nothing here starts the player.
     */
    @Override
    public void onPrepared(MediaPlayer player)
    {
        Logger.info(TAG, "onPrepared " + Thread.currentThread().getName());
        hideLoading();

        if (!stopped)
        {
            seekBar.setEnabled(true);

            if (autoPlay)
            {
                autoPlay = false;
                mediaPlayer.start();
                setPlayStatus(true, false);
            } else
            {
                setPlayStatus(false, false);
            }
        }


    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Only user drags seek; the bar counts seconds, so progress 42 seeks to 42,000 ms.
        // setProgress calls from the progress loop pass fromUser as false and do not seek.
        if (fromUser)
        {
            long seekPos = (long) (progress * 1000);
            mediaPlayer.seekTo((int) seekPos);

        }

    }

    @Override
    protected void onResume()
    {
        super.onResume();

        Logger.info(TAG, "onResume");

        // Reloads video info when the user is logged in and the layout's attentionState is -2.
        if (Util.isLoggedIn() && infoCommentLayout != null && infoCommentLayout.attentionState == -2)
        {
            loadVideoInfo();
        }

        // Clears stopped, resumes sensor listening and, for type 1, restarts the progress loop
        // that onPause removed.
        stopped = false;
        orientationListener.enable();

        if (videoType == 1)
        {
            mHandler.sendEmptyMessage(MSG_REFRESH_PROGRESS);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
        // While the user drags, pending show and hide messages are cancelled so the controls stay
        // up; onStopTrackingTouch re-arms the 3-second hide.
        mHandler.removeMessages(MSG_HIDE_BAR);
        mHandler.removeMessages(MSG_SHOW_BAR);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        stopped = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        mHandler.removeMessages(MSG_HIDE_BAR);
        mHandler.removeMessages(MSG_SHOW_BAR);
        mHandler.sendEmptyMessageDelayed(MSG_HIDE_BAR, 3000);
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer player, int width, int height)
    {

        // Takes the frame size from the player, settles the duration, refits the preview and
        // re-arms the 3-second control hide.
        videoWidth = player.getVideoWidth();
        videoHeight = player.getVideoHeight();

        if (videoType == 1)
        {
            // For type 1, 0 means video info has not set the duration yet and it becomes 1000 ms;
            // -1 from applyVideoInfo takes the player's duration.
            if (duration == 0)
            {
                duration = 1000;
            } else if (duration < 0)
            {
                duration = player.getDuration();
            }
        }

        Logger.info(TAG, "duration = " + duration);

        Util.fitPreviewToScreen(OnlineVideoPlayerActivity.this, surfaceView, rootLayout, videoWidth, videoHeight);

        viewHeight = surfaceView.getLayoutParams().height;
        viewWidth = surfaceView.getLayoutParams().width;
        halfViewHeight = viewHeight / 2;
        halfViewWidth = viewWidth / 2;

        mHandler.removeMessages(MSG_HIDE_BAR);
        mHandler.removeMessages(MSG_SHOW_BAR);
        mHandler.sendEmptyMessageDelayed(MSG_HIDE_BAR, 3000);//3 seconds later

        if (duration > 0)
        {
            // The GMT zone makes a millisecond count read as minutes and seconds: 95,000 ms gives
            // 01:35 and a seek bar max of 95.
            SimpleDateFormat sdf = new SimpleDateFormat("mm:ss", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+0"));
            String timeStr = sdf.format(new Date(duration));

            totalTimeText.setText(timeStr);
            seekBar.setMax(duration / 1000); // in seconds
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        // Attaching the new holder whenever a player exists covers a surface recreated after the
        // player was set up.
        this.surfaceHolder = holder;

        if (mediaPlayer != null)
        {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        Logger.info(TAG, "surfaceCreated ");
        // Only records the holder; startPlayback attaches it when playback begins.
        this.surfaceHolder = holder;

        if (mediaPlayer == null)
        {
            String url = playUrl;
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        // Clearing the holder makes later startPlayback calls skip setDisplay until a new surface
        // arrives.
        surfaceHolder = null;
    }


    /**
     * Runs on the UI thread after loadVideoInfo has stored videoInfo.
     */
    private void applyVideoInfo()
    {
        if (videoType == 1)
        {
            // Type 1 takes the length in seconds from the info: 95 becomes 95,000 ms.
            duration = videoInfo.duration * 1000;
            Logger.info(TAG, "intent duration = " + duration);
        }

        // For type 1, a missing or non-positive duration is marked -1 so onVideoSizeChanged takes
        // the player's own duration.
        if (videoType == 1 && duration <= 0)
        {
            duration = -1;
        }

        Logger.info(TAG, "duration = " + duration);
        if (duration > 0)
        {
            SimpleDateFormat sdf = new SimpleDateFormat("mm:ss", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+0"));
            String timeStr = sdf.format(new Date(duration));
            totalTimeText.setText(timeStr);
            seekBar.setMax(duration / 1000); // in seconds
        }
        playUrl = videoInfo.playUrl;
        videoUrl = videoInfo.shareUrl;

        if (videoUrl != null)
        {
            // Appends s=androidsports to the share link as a query parameter.
            videoUrl = Uri.parse(videoUrl).buildUpon().appendQueryParameter("s", "androidsports").build().toString();
        }

        // With auto-play, initPlayer already ran in onCreate, so the player is idle and can take
        // the data source.
        if (autoPlay)
        {
            startPlayback();
        }
    }

    private void showLoading()
    {
        // The visibility check means the animation is started only on a real change, and
        // hideLoading stops it the same way.
        if (loadingImg.getVisibility() != View.VISIBLE)
        {
            loadingImg.setVisibility(View.VISIBLE);
            loadingAnim.start();
        }
    }

    private void hideLoading()
    {
        if (loadingImg.getVisibility() == View.VISIBLE)
        {
            loadingAnim.stop();
            loadingImg.setVisibility(View.GONE);
        }
    }

    /**
     * Creates and wires the player once; a second call while one exists does nothing. Every
     * listener points at this activity, and setScreenOnWhilePlaying adds to the keep-screen-on
     * flag set in onCreate.
     */
    private void initPlayer()
    {
        if (mediaPlayer == null)
        {
            mediaPlayer = new MediaPlayer();

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnPreparedListener(OnlineVideoPlayerActivity.this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnInfoListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            mediaPlayer.setScreenOnWhilePlaying(true);
        }
    }

    private void onPlayPause()
    {
        // Single entry point for the play button, the overlay and replay. The finish layout is
        // hidden even when there is no play URL and nothing else happens.
        playFinishLayout.setVisibility(View.GONE);

        if (TextUtils.isEmpty(playUrl))
        {
            return;
        }

        // On the first tap it warns about mobile data and tracks the network type. After that it
        // builds a player, restarts an ended clip, or toggles pause.
        if (firstPlay)
        {
            firstPlay = false;

            if (Util.isMobileConnected(this))
            {
                ToastUtil.showToast(this, R.string.use_data_to_look);
            }
            if (Util.isWifiConnected(this))
            {
                HiKActionEvent.trackEventWithType(this, HiKActionEvent.pdNetType, "wifi");
            } else if (Util.isMobileConnected(this))
            {
                HiKActionEvent.trackEventWithType(this, HiKActionEvent.pdNetType, "4G");
            }
        }

        if (mediaPlayer == null)
        {
            // No player yet, either on first play or after onPlaybackFailed released it; autoPlay
            // makes onPrepared start it.
            autoPlay = true;
            initPlayer();
            showLoading();
            startPlayback();
        } else
        {
            if (playEnded)
            {
                playEnded = false;

                try
                {
                    autoPlay = true;
                    // stop() left the player in the stopped state, so reset is needed before
                    // setDataSource can be called again.
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(playUrl);
                    mediaPlayer.prepareAsync();
                    setPlayStatus(true, false);
                    showLoading();
                } catch (IllegalArgumentException e)
                {
                    e.printStackTrace();
                } catch (SecurityException e)
                {
                    e.printStackTrace();
                } catch (IllegalStateException e)
                {
                    e.printStackTrace();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            } else
            {
                // A plain toggle; a clip paused at 0 by onCompletion resumes with start().
                if (mediaPlayer.isPlaying())
                {
                    mediaPlayer.pause();
                    setPlayStatus(false, false);
                } else
                {
                    mediaPlayer.start();
                    setPlayStatus(true, false);
                }
            }
        }
    }

    /**
     * Expects initPlayer to have run and the player to be idle, as setDataSource needs. Any
     * exception is printed, then the loading state is cleared and the player released.
     */
    private void startPlayback()
    {
        try
        {
            if (surfaceHolder != null)
            {
                mediaPlayer.setDisplay(surfaceHolder);
            }

            mediaPlayer.setDataSource(playUrl);

            mediaPlayer.prepareAsync();

            setPlayStatus(true, false);
            showLoading();
        } catch (IllegalArgumentException e)
        {
            e.printStackTrace();
            onPlaybackFailed();
        } catch (SecurityException e)
        {
            e.printStackTrace();
            onPlaybackFailed();
        } catch (IllegalStateException e)
        {
            e.printStackTrace();
            onPlaybackFailed();
        } catch (IOException e)
        {
            e.printStackTrace();
            onPlaybackFailed();
        }
    }

    /**
     * Clears the loading state and drops the player, so the next play tap builds a new one.
     */
    private void onPlaybackFailed()
    {
        autoPlay = false;
        hideLoading();
        seekBar.setEnabled(false);
        setPlayStatus(false, false);
        if (mediaPlayer != null)
        {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void setPlayStatus(boolean isPlay, boolean isFinish)
    {
        Logger.info(TAG, "setPlayStatus isPlay=  " + isPlay + " isFinish=  " + isFinish);
        // Playing shows the pause icon and hides both overlays. Paused shows the play icon and the
        // big play overlay. Finished shows the play icon and the replay and share layout instead
        // of the overlay.
        if (!isPlay)
        {
            playBtn.setImageResource(R.drawable.icn_play_1);
            playFinishLayout.setVisibility(isFinish ? View.VISIBLE : View.GONE);
            playVideoImg.setVisibility(isFinish ? View.GONE : View.VISIBLE);
        } else
        {
            playBtn.setImageResource(R.drawable.icn_pause_1);
            playVideoImg.setVisibility(View.GONE);
            playFinishLayout.setVisibility(View.GONE);
        }
    }

    private void exitPlayer()
    {
        // if the orientation is landscape
        if (orientationListener.isLandscape())
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else
        {
            stopped = true;
            hideLoading();

            mHandler.removeMessages(MSG_HIDE_BAR);
            mHandler.removeMessages(MSG_SHOW_BAR);

            // Only this activity is closed, returning to the previous screen.
            finish();


        }
    }

    private void shareVideo()
    {
        // Needs both loaded info and a share link; title and description fall back to string
        // resources when the info has no title.
        if (videoInfo != null && videoUrl != null)
        {
            String title;
            String description;

            if (videoInfo.title != null)
            {
                title = videoInfo.title;
                description = videoInfo.description;
            } else
            {
                title = getResources().getString(R.string.shared_with_domor);
                description = getResources().getString(R.string.share_desc);
            }


            // relationShip is 0 when attentionState is -1 and 2 otherwise.
            int relationShip = infoCommentLayout.attentionState == -1 ? 0 : 2;

            // Playback is paused before the share screen opens.
            if (mediaPlayer != null && mediaPlayer.isPlaying())
            {
                mediaPlayer.pause();
                setPlayStatus(false, false);
            }

            Util.startShareVideoActivity(this, title, description,
                    null, videoInfo.coverUrl, videoUrl, 6, relationShip, videoInfo.videoId);

        }
    }

    private void loadVideoInfo()
    {
        // Fetches info on a new thread and posts the result to the UI thread; a null result leaves
        // the screen unchanged and any exception is only printed.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    VideoGoNetSDK.getInstance();
                    final OnlineVideoInfo info = OnlineVideoMgr.getVideoInfo(videoType, videoId);

                    Logger.info("OnlineVideoPlayerActivity", "refresh");

                    if (info != null)
                    {
                        // The addViewCount call and view broadcast run only on the first load;
                        // later loads from onResume skip them.
                        if (needRefresh)
                        {
                            boolean ret = OnlineVideoMgr.addViewCount(videoType, videoId);
                            if (ret == true)
                            {
                                EventBusUtils.sendViewBroadcast(OnlineVideoPlayerActivity.this, videoId, true);
                            }
                        }

                        // videoInfo and the layout are written only on the UI thread, where
                        // applyVideoInfo then reads them.
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                videoInfo = info;
                                infoCommentLayout.setVideoData(videoInfo, videoType);
                                applyVideoInfo();
                            }
                        });
                    }

                    // Reached whether or not info was found, so a first fetch that returns nothing
                    // still skips the view count later; only an exception leaves the flag set.
                    needRefresh = false;
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void fadeInView(View mContentView, int fadeDuration)
    {
        // Null views and negative durations are ignored; the view is made visible right after its
        // animation starts, so it fades up from alpha 0.
        if (mContentView == null || fadeDuration < 0)
        {
            return;
        }
        if (fadeInAnim == null)
        {
            fadeInAnim = new AlphaAnimation(0, 1);
            fadeInAnim.setDuration(fadeDuration);
        }

        mContentView.startAnimation(fadeInAnim);
        mContentView.setVisibility(View.VISIBLE);
    }

    private void fadeOutView(View mContentView, int fadeDuration)
    {
        if (mContentView == null || fadeDuration < 0)
        {
            return;
        }
        if (fadeOutAnim == null)
        {
            fadeOutAnim = new AlphaAnimation(1, 0);
            fadeOutAnim.setDuration(fadeDuration);
        }

        // The view is set to GONE as soon as the fade starts, and isControlsShown reports that at
        // once.
        mContentView.startAnimation(fadeOutAnim);
        mContentView.setVisibility(View.GONE);
    }

    private boolean isControlsShown()
    {
        // The back button marks the whole set, since toggleControls always fades all three
        // together.
        return backBtn.getVisibility() == View.VISIBLE;
    }

    private void toggleControls(boolean isNeedShow)
    {
        // Showing acts only when hidden and arms a 3-second hide; hiding acts only when shown and
        // cancels both timers, so repeated calls do nothing.
        if (isNeedShow)
        {
            if (!isControlsShown())
            {
                fadeInView(backBtn, 200);
                fadeInView(shareBtn, 200);
                fadeInView(controlLayout, 200);

                // reset the timeout
                mHandler.removeMessages(MSG_HIDE_BAR);
                mHandler.sendEmptyMessageDelayed(MSG_HIDE_BAR, 3000);
            }
        } else
        {
            if (isControlsShown())
            {
                fadeOutView(backBtn, 200);
                fadeOutView(shareBtn, 200);
                fadeOutView(controlLayout, 200);

                mHandler.removeMessages(MSG_SHOW_BAR);
                mHandler.removeMessages(MSG_HIDE_BAR);
            }
        }
    }

    /**
     * Sensor listener enabled in onResume and disabled in onPause; it only undoes rotate-button
     * locks, while isLandscape reads the display size rather than the sensor.
     */
    public class ScreenOrientationListener extends OrientationEventListener
    {
        private WindowManager windowManager;
        private int lastOrientation = 0;

        public ScreenOrientationListener(Context context)
        {
            super(context);
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }

        /**
         * Buckets degrees into 0, 90, 180 or 270, centred on each: 100 gives 90 and 200 gives 180,
         * while 315 and above, and negative values, give 0.
         */
        private int mapOrientation(int rawOrientation)
        {
            int orientation = 0;
            if (rawOrientation < 315)
            {
                if (rawOrientation < 45)
                {
                    orientation = 0;
                } else if (rawOrientation >= 45 && rawOrientation < 135)
                {
                    orientation = 90;
                } else if (rawOrientation >= 135 && rawOrientation < 225)
                {
                    orientation = 180;
                } else if (rawOrientation >= 225 && rawOrientation < 315)
                {
                    orientation = 270;
                }
            }
            return orientation;
        }

        public boolean isLandscape()
        {
            Display display = windowManager.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // Landscape means the display is wider than it is tall, so 1920 × 1080 gives true and
            // a square display counts as portrait.
            return size.x > size.y;
        }

        @Override
        public void onOrientationChanged(int rawOrientation)
        {
            int orientation = mapOrientation(rawOrientation);
            // Acts only when the bucket changes, so small movements within one band do nothing;
            // lastOrientation starts at 0.
            if (orientation != lastOrientation)
            {
                lastOrientation = orientation;
                // a fixed orientation set by the rotate button is released back to the sensor
                if (OnlineVideoPlayerActivity.this.getRequestedOrientation() == (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) || OnlineVideoPlayerActivity
                        .this.getRequestedOrientation() ==
                        (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE))
                {
                    // Releases the lock back to sensor mode so the screen follows the device
                    // again.
                    OnlineVideoPlayerActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }
        }
    };
}
