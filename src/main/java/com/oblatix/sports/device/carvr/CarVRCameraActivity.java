/*
 * Drives the live camera screen for a connected device: it plays the RTSP preview, lets the user
 * pick a capture mode by tapping or swiping, mirrors recording, battery and SD card state, and
 * opens settings, the album and quick settings. Data comes in three ways. Request replies go
 * through onResponse, pushed notifications through handleNotification, and preview status through
 * onEventMainThread. All three update the inherited params map that the UI methods read. The first
 * options reply fills options and sets modeReady, and each status reply replaces params before
 * updateParamView and, once per refresh, applyStatus run. Handler messages 7 and 8 enable or
 * disable the controls, and message 2 drives the half-second recording timer.
 */
package com.oblatix.sports.device.carvr;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblatix.gallery.util.GalleryUtils;
import com.oblatix.sports.R;
import com.oblatix.sports.app.DomorApplication;
import com.oblatix.sports.app.MainActivity;
import com.oblatix.sports.common.Logger;
import com.oblatix.sports.common.SyncRequestClient;
import com.oblatix.sports.common.Util;
import com.oblatix.sports.data.MediaCache;
import com.oblatix.sports.device.BasePlayerActivity;
import com.oblatix.sports.device.S5CameraActivity;
import com.oblatix.sports.device.S5SettingActivity;
import com.oblatix.sports.device.data.DeviceRequest;
import com.oblatix.sports.device.data.PreviewEvent;
import com.oblatix.sports.device.data.ResponseListener;
import com.oblatix.sports.device.data.UpgradeStateEvent;
import com.oblatix.sports.device.utils.DeviceUpgradeChecker;
import com.oblatix.sports.device.utils.RequestAsyncTask;
import com.oblatix.sports.device.utils.ShutDownBanner;
import com.oblatix.sports.device.widget.CaptureFlowAnimationLayout;
import com.oblatix.sports.device.widget.CaptureModeLayout;
import com.oblatix.sports.device.widget.CaptureModeLayout.ModeItem;
import com.oblatix.sports.device.widget.CheckFirmWareUpgradeDialog;
import com.oblatix.sports.device.widget.QuickSettingDialog;
import com.oblatix.sports.social.eventbus.base.CameraFormateEvent;
import com.oblatix.sports.stat.HiKActionEvent;
import com.oblatix.sports.widget.BaseDialog;
import com.oblatix.sports.widget.CircleImageView;
import com.oblatix.sports.widget.ConfirmDialog;
import com.oblatix.sports.widget.Rotate3dAnimation;
import com.oblatix.sports.widget.RoundProgressBar;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * The activity is its own click, touch, mode-click and animator listener, so every view wired up
 * in initViews calls back into the methods below. params is not declared here and is read
 * unqualified, so it is inherited; it holds the latest camera state as string pairs and is
 * replaced on each status reply.
 */
public class CarVRCameraActivity extends BasePlayerActivity implements View.OnClickListener, CaptureModeLayout.OnModeClickListener, Animator.AnimatorListener, View.OnTouchListener {

    /**
     * Index 0 is the empty icon used for "down" and "Nobat", and indexes 1 to 4 match the "25%",
     * "50%", "75%" and "100%" levels in updateBattery.
     */
    private static final int[] batteryIcons = new int[]{
            R.drawable.battery_00, R.drawable.battery_01, R.drawable.battery_02, R.drawable.battery_03, R.drawable.battery_04
    };
    /**
     * The map is static, so loadSettingsXml fills it once for the whole process and later
     * instances reuse it.
     */
    public static HashMap<String, String> settingsMap;
    public View recordingView;
    protected ShutDownBanner shutdownHelper;
    /**
     * Set only in onDestroy and also passed to the shutdown banner so it stops working once the
     * screen is gone.
     */
    protected volatile boolean destroyed = false;
    private ConfirmDialog upgradeDialog;
    private RoundProgressBar progressBar;
    private AnimatorSet animatorSet;
    private LayoutInflater inflater;
    private TextView paramText;
    private ImageView modelIcon;
    private ImageView nightModelIcon;
    private ImageView distortionModelIcon;
    private ImageView proModelIcon;
    private ImageView moreSettingsButton;
    private SyncRequestClient cameraController;
    private RelativeLayout paramsLayout;
    CaptureFlowAnimationLayout flowAnimationLayout;
    private BaseDialog modeMoreDialog;
    /**
     * Holds the last non-empty status string from a PreviewEvent.
     */
    private String previewState = "";
    /**
     * Starts empty so that the first non-empty battery value differs from it and is always applied
     * by updateBattery.
     */
    private String batteryLevel = "";
    // camera render views
    private View controlBar;
    private CircleImageView albumButton;
    private ImageView captureButton;
    private CircleImageView settingButton;
    private CaptureModeLayout modeLayout;
    private ImageView batteryIcon;
    private ImageView recordingIcon;
    private TextView recordingTimeText;
    private ImageView closeButton;
    private RelativeLayout topLayout;
    /**
     * The date and formatter are reused on every timer tick. A span of elapsed milliseconds is
     * formatted as a time of day, and the GMT+0 zone set in initViews makes 0 ms print as
     * 00:00:00.
     */
    private Date recordDate;
    private SimpleDateFormat timeFormat;
    // states
    private boolean firstConnect = true;
    /**
     * 1 while the recording overlay is shown and 0 otherwise. startRecordingUi and the timer
     * message only act when it is 1.
     */
    private volatile int recordState = 0;
    /**
     * Wall-clock start of the current recording in ms. It is back-dated by the camera's reported
     * seconds so the timer matches the device.
     */
    private long recordStartTime = 0L;
    /**
     * Request code sent by startRecord. It stays 0 until updateSelectedMode finds the Video mode
     * selected and sets 1078.
     */
    private int captureCommand = 0;
    private int captureParam = 0;
    /**
     * Makes applyStatus run only for the first status reply after each onResumeRefresh.
     */
    private boolean statusApplied = false;
    /**
     * Set when a bottom-bar action has been accepted by the camera, and consumed by the next
     * status reply that finds no dialog open.
     */
    private boolean pendingRefresh = false;
    private RelativeLayout rootView = null;
    /**
     * Modes reported by the camera, in the camera's order. Positions here match positions in
     * modeLayout, so indexes pass freely between the two.
     */
    private ArrayList<CaptureModeLayout.ModeItem> options = new ArrayList<CaptureModeLayout.ModeItem>();
    // mode options
    private ModeItem videoMode = new ModeItem("Video", R.drawable.btn_emergency_recording, "Video_Resolution", R.string.mode_record, R.string.video_resolution_ratio);
    private ModeItem singleMode = new ModeItem("Single", R.drawable.btn_cam, "Photo_Size", R.string.mode_one_shot, R.string.photo_resolution);
    private ModeItem burstMode = new ModeItem("Burst", R.drawable.btn_continuous_shooting, "Burst_Rate", R.string.mode_coninous_shot, R.string.burst_rate);
    private ModeItem timelapseMode = new ModeItem("Timelapse", R.drawable.btn_timelapse_photo, "Timelapse_Photo", R.string.mode_delay_shot, R.string.capture_delay_time);
    private ModeItem liveMode = new ModeItem("Live", R.drawable.btn_live, "", R.string.mode_live, R.string.mode_live);
    /**
     * Stays false until the first options reply with a current mode arrives. Swipes are ignored
     * before then because options may still be empty.
     */
    private boolean modeReady = false;

    private float touchDownX;
    private float touchMoveX;
    private int currentIndex;
    private int touchDownIndex;
    /**
     * A horizontal drag must go past 30 dp, converted to pixels, before it switches the mode by
     * one step.
     */
    private final int swipeThreshold = GalleryUtils.dpToPixel(30);

    /**
     * Starts at 0 so that the first setCaptureButtonImage call always sets an icon.
     */
    private int currentIconRes = 0;

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_carvr_camera);
    }

    @Override
    public void onModeClick(int modeIndex) {
        // Out-of-range indexes are ignored, and so is a tap on the mode that params already
        // records as the current flow; that avoids a needless mode-switch request.
        if (modeIndex < options.size()) {
            String modeName = options.get(modeIndex).name;
            if (!params.get("flow").equals(modeName))
                switchMode(modeName);
        }
    }

    @Override
    public void onPreviewReady() {
    }

    /**
     * The host comes from a system property when one is set, otherwise from a fixed default.
     */
    @Override
    public String getStreamUrl() {
        return "rtsp://" + System.getProperty("oblatix.camera.host", "10.15.12.1") + "/live";
    }

    /**
     * The controller is told about the network change first. The refresh is skipped while the
     * quick-setting dialog is open, because that dialog's dismiss listener asks for the mode state
     * itself.
     */
    @Override
    public void onPreviewReset() {
        if (cameraController != null) {
            cameraController.onWifiChanged();
        }
        if (!isDialogShowing()) {
            onResumeRefresh();
        }
    }

    @Override
    protected void adjustLayoutSizes() {
        // Both panels are sized from the screen width. For example, at 1080 px wide the video
        // becomes 1080 by 607 (9 × 1080 / 16 = 607.5, truncated), and the params panel becomes 810
        // px (3 × 1080 / 4) plus the camera_params_layout_height dimension.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // adjust video view size
        ViewGroup.LayoutParams videoParams = videoView.getLayoutParams();
        videoParams.width = displayMetrics.widthPixels;
        videoParams.height = (int) (9.0f * displayMetrics.widthPixels / 16.0f);
        videoView.setLayoutParams(videoParams);
        videoView.invalidate();
        videoView.requestLayout();

        // adjust params layout height
        ViewGroup.LayoutParams paramsParams = paramsPanel.getLayoutParams();
        paramsParams.width = displayMetrics.widthPixels;
        paramsParams.height = (int) (3.0f * displayMetrics.widthPixels / 4.0f) + getResources().getDimensionPixelSize(R.dimen.camera_params_layout_height);
        paramsPanel.setLayoutParams(paramsParams);
        paramsPanel.invalidate();
        paramsPanel.requestLayout();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Album taps first need a usable SD card, and capture taps only start video recording. Close
     * finishes the screen. Settings, the params panel and the more-settings button go on to
     * handleBottomClick, and any other view is ignored.
     */
    @Override
    public void onClick(View v) {
        if (v == albumButton) {
            if (!checkSdCard(v))
                return;
        } else if (v == captureButton) {
            // The selected index from modeLayout is used directly on options, which relies on both
            // holding the same modes in the same order.
            if (options != null && options.size() > 0) {
                int index = modeLayout.getSelected();
                String mode = options.get(index).name;
                startRecordIfVideo(mode);
            }
            return;
        } else if (v != settingButton) {
            if (v == closeButton) {
                finish();
                return;
            } else if (v != paramsLayout && v != moreSettingsButton) {
                return;
            }
        }
        handleBottomClick(v);
    }

    /**
     * The shutdown banner is created before initViews, and the settings map is loaded before any
     * reply can need it. The shared device session is cast to SyncRequestClient so onPreviewReset
     * can notify it of network changes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shutdownHelper = new ShutDownBanner(this, (RelativeLayout) findViewById(R.id.shutdown_layout));
        loadSettingsXml();
        this.cameraController = (SyncRequestClient) DomorApplication.getInstance().deviceSession;
        inflater = LayoutInflater.from(this);
        initViews();
    }

    /**
     * The timer message 2 is removed so no tick touches views after destroy. The device connection
     * is reset unless params records Driving Mode "No". checkDrivingMode and the "Driving EXIT"
     * notification set that value just before handing over to S5CameraActivity, so the connection
     * survives that hand-over.
     */
    @Override
    public void onDestroy() {
        destroyed = true;
        shutdownHelper.setPaused(destroyed);
        handler.removeMessages(2);
        if (!params.containsKey("Driving Mode") || !"No".equals(params.get("Driving Mode"))) {
            if (DomorApplication.getInstance().deviceSession != null) {
                DomorApplication.getInstance().deviceSession.resetConnection();
            }
        }
        super.onDestroy();
    }

    /**
     * Closes the screen when an upgrade-state event carries the exit flag.
     */
    public void onEvent(UpgradeStateEvent event) {
        if (event.exit) {
            finish();
        }
    }

    /**
     * After the camera is formatted, the album button goes back to the default icon because the
     * last thumbnail no longer exists.
     */
    public void onEvent(CameraFormateEvent cameraFormateEvent) {
        albumButton.setImageResource(R.drawable.btn_thumbnails);
    }

    /**
     * The overlay is hidden for every event. Playable states (idle, normal, start, resume,
     * restart) only matter once the player is ready. A restart restarts playback after 200 ms
     * unless the event came from request 1072 or 1073, which requestDeviceInfo and
     * handleBottomClick send. Any other playable state starts playback once, except for 1073.
     * playStarted is then set in every case. Other states pick an overlay: "nosupport" shows
     * capture progress and "hide" shows a busy hint.
     */
    public void onEventMainThread(PreviewEvent event) {
        String state = event.status.trim();
        flowAnimationLayout.hide();
        if (!TextUtils.isEmpty(event.status)) {
            previewState = event.status;
            // The emptiness check above uses the raw status, while these comparisons use the
            // trimmed copy, so " idle " still counts as idle.
            if ((state.equals("idle") || state.equals("normal") || state.equals("start") || state.equals("resume") || state.equals("restart")) && playerReady) {
                if (state.equals("restart")
                        && (!(event.requestCode == 1073 || event.requestCode == 1072))) {
                    this.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            restartPlay();
                        }
                    }, 200L);
                } else if (!playStarted && event.requestCode != 1073) {
                    startPlay();
                }
                playStarted = true;
                return;
            }
            Logger.logInfo("CarVRCameraActivity", "PREVIEW = " + state);
            if (TextUtils.isEmpty(state))
                return;
            if (state.equals("normal"))
                return;
            if (state.equals("idle"))
                return;
            if (state.equals("nosupport")) {
                showCaptureProgress(event.response, event.requestCode);
                return;
            } else if (state.equals("hold"))
                return;
            else if (state.equals("hide")) {
                showBusyHint(event.response, event.requestCode);
            } else if (state.equals("resume")) {
                flowAnimationLayout.hide();
            } else if (state.equals("stop"))
                return;
            else if (state.equals("start"))
                return;
            else if (state.equals("restart"))
                return;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        Logger.info("CarVRCameraActivity", "onResume");
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Returns true to swallow touches on the top and control bars, when the mode strip is hidden,
     * and before modeReady. Otherwise a drag moves the mode one step: right goes to the previous
     * mode and left goes to the next. The move only happens while currentIndex still equals
     * touchDownIndex, so a gesture changes at most one step. For example, down at index 2 and a 40
     * dp drag to the right selects index 1, and dragging further does nothing until the next
     * ACTION_DOWN. Swipes past the first or last mode are ignored.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // consume touches on the bars or while the mode panel is hidden
        if (v == controlBar || v == topLayout || modeLayout.getVisibility() != View.VISIBLE)
            return true;

        if (!modeReady)
            return true;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownIndex = modeLayout.getSelected();
                currentIndex = touchDownIndex;
                break;

            case MotionEvent.ACTION_MOVE:
                touchMoveX = event.getX();
                if (Math.abs(touchMoveX - touchDownX) > swipeThreshold) {
                    if (touchMoveX - touchDownX > 0) {
                        if (touchDownIndex == currentIndex && touchDownIndex != 0)
                            currentIndex = touchDownIndex - 1;
                        else
                            break;
                    } else {
                        if (touchDownIndex == currentIndex && touchDownIndex != options.size() - 1)
                            currentIndex = touchDownIndex + 1;
                        else
                            break;
                    }
                    switchMode(options.get(currentIndex).name);
                    return false;
                }
                break;

            default:
                break;
        }
        return false;
    }

    /**
     * Applies the same one-step swipe rule to touches that reach the activity itself. ACTION_DOWN
     * is recorded even when the strip is hidden. Every event is still passed to the superclass.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownIndex = modeLayout.getSelected();
                currentIndex = touchDownIndex;
                break;

            case MotionEvent.ACTION_MOVE:
                if (!(modeLayout.getVisibility() == View.VISIBLE && modeReady))
                    return super.onTouchEvent(event);
                touchMoveX = event.getX();
                if (Math.abs(touchMoveX - touchDownX) > swipeThreshold) {
                    if (touchMoveX - touchDownX > 0) {
                        if (touchDownIndex == currentIndex && touchDownIndex != 0)
                            currentIndex = touchDownIndex - 1;
                        else
                            break;
                    } else {
                        if (touchDownIndex == currentIndex && touchDownIndex != options.size() - 1)
                            currentIndex = touchDownIndex + 1;
                        else
                            break;
                    }
                    switchMode(options.get(currentIndex).name);
                }
                break;

            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    public boolean isDialogShowing() {
        return (this.modeMoreDialog != null) && (this.modeMoreDialog.isShowing());
    }

    /**
     * The activity registers itself as the listener for every interactive view here. The bars and
     * the video view get the touch listener so swipes over them can be filtered in onTouch.
     */
    protected void initViews() {
        rootView = (RelativeLayout) this.findViewById(R.id.root_view);
        flowAnimationLayout = (CaptureFlowAnimationLayout) this.findViewById(R.id.high_light_success_layout);
        paramText = (TextView) this.findViewById(R.id.camera_param_text);
        modelIcon = (ImageView) this.findViewById(R.id.camera_model_img);
        nightModelIcon = (ImageView) this.findViewById(R.id.camera_night_model_img);
        distortionModelIcon = (ImageView) this.findViewById(R.id.camera_distortion_model_img);
        proModelIcon = (ImageView) this.findViewById(R.id.camera_p_model_img);
        moreSettingsButton = (ImageView) this.findViewById(R.id.img_more_settings);
        paramsLayout = (RelativeLayout) this.findViewById(R.id.camera_params_layout);
        progressBar = (RoundProgressBar) this.findViewById(R.id.progress_round_layout);
        recordDate = new Date();
        timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        modeLayout = (CaptureModeLayout) findViewById(R.id.panel_mode);
        albumButton = (CircleImageView) findViewById(R.id.btn_album);
        captureButton = (ImageView) findViewById(R.id.btn_capture);
        settingButton = (CircleImageView) findViewById(R.id.btn_setting);
        controlBar = findViewById(R.id.camera_control_bar);
        batteryIcon = (ImageView) findViewById(R.id.image_battery_icon);
        closeButton = (ImageView) findViewById(R.id.image_close);
        topLayout = (RelativeLayout) findViewById(R.id.top_layout);

        topLayout.setOnTouchListener(this);
        closeButton.setOnClickListener(this);

        controlBar.setOnTouchListener(this);
        albumButton.setOnClickListener(this);
        captureButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        moreSettingsButton.setOnClickListener(this);
        paramsLayout.setClickable(true);
        paramsLayout.setOnClickListener(this);

        // The GMT+0 zone keeps timeFormat from adding the device's time-zone offset to elapsed
        // times.
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));

        videoView.setOnTouchListener(this);
        modeLayout.setOnTouchListener(this);
        modeLayout.setOnModeClickedListener(this);

        // This icon is replaced by the one inside the inflated recording view each time
        // startRecordingUi runs.
        recordingIcon = (ImageView) this.findViewById(R.id.image_recording);

        // Created here so that stopRecordingUi can cancel it even before any recording has
        // started.
        animatorSet = new AnimatorSet();
        animatorSet.addListener(this);
    }

    /**
     * Resets statusApplied so that the next status reply runs applyStatus again. Nothing happens
     * unless shutdownHelper.active is true. Without known modes, the options are requested first,
     * and their reply later triggers the state request. With known modes, the state is requested
     * at once and the album thumbnail is refreshed.
     */
    public void onResumeRefresh() {
        statusApplied = false;

        if (!shutdownHelper.active) {
            return;
        }

        if (options == null || options.size() <= 0) {
            // no mode options known yet, request them
            this.requestCameraOptions();
        } else {
            this.updateSelectedMode();
            this.requestModeState();

            // loading the latest thumbnail
            Bitmap thumbnail = MediaCache.getInstance().getLatestThumbnail();
            if (thumbnail != null) {
                // Scaling is skipped while the button has not been measured, because a zero width
                // or height cannot be used for a scaled bitmap. The cached bitmap is recycled
                // after use either way.
                int viewWidth = albumButton.getWidth();
                int viewHeight = albumButton.getHeight();
                if ((viewWidth > 0) && (viewHeight > 0)) {
                    Bitmap bitmap = Bitmap.createScaledBitmap(thumbnail, viewWidth, viewHeight, false);
                    albumButton.setImageBitmap(bitmap);
                }
                thumbnail.recycle();
            } else {
                albumButton.setImageResource(R.drawable.thumbnail_normal);
            }
        }
    }

    /**
     * Acts only when recordState is already 1, so callers set the state first. It adds the
     * recording view 20 dp below the video frame and starts the timer. When a positive
     * RecordLength is known, it also runs a countdown on the round progress bar. For example, with
     * RecordLength "60" and 15 000 ms already gone, the maximum is 60 000 and the bar animates
     * from 45 000 to 0 over 45 000 ms.
     */
    public void startRecordingUi() {
        int height = Util.dipToPx(this, 20.0f);
        if (recordState == 1) {
            recordingView = inflater.inflate(R.layout.recording_status, null);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.video_frame);
            layoutParams.topMargin = height;
            recordingTimeText = (TextView) recordingView.findViewById(R.id.text_recording_time);
            recordingIcon = (ImageView) recordingView.findViewById(R.id.image_recording);
            recordingIcon.setImageResource(R.drawable.recording_icon);
            rootView.addView(recordingView, layoutParams);
            this.handler.sendEmptyMessage(2);
            if (params.containsKey("RecordLength")) {
                String length = params.get("RecordLength");
                try {
                    int totalSeconds = Integer.parseInt(length);
                    if (totalSeconds > 0) {
                        progressBar.setMax(totalSeconds * 1000);
                        progressBar.setVisibility(View.VISIBLE);
                        int passedTime = (int) (System.currentTimeMillis() - recordStartTime);
                        ObjectAnimator progressProgress = ObjectAnimator.ofInt(progressBar, "progress", new int[]{totalSeconds * 1000 - passedTime, 0}).setDuration(totalSeconds * 1000 - passedTime);
                        // The old set is cancelled and replaced, so a second call does not leave
                        // two countdowns driving the same bar.
                        animatorSet.cancel();
                        animatorSet = new AnimatorSet();
                        animatorSet.addListener(this);
                        animatorSet.playTogether(progressProgress);
                        animatorSet.start();
                        this.handler.removeMessages(200);
                        this.handler.sendEmptyMessageDelayed(200, 5000L);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Can be called repeatedly: the recording view is removed only when it is present, and the
     * countdown animation and timer ticks are stopped.
     */
    public void stopRecordingUi() {
        if (recordingView != null) {
            rootView.removeView(recordingView);
            recordingView = null;
        }
        progressBar.setMax(progressBar.getMax());
        animatorSet.cancel();
        progressBar.setVisibility(View.INVISIBLE);
        handler.removeMessages(2);
    }

    /**
     * Title and body come from the cached upgrade info. Every button press dismisses the dialog
     * first. Id 0 records a cancel event, and id 1 records an update event and opens the upgrade
     * dialog.
     */
    public void showFirmwareUpgrade() {
        this.upgradeDialog = new ConfirmDialog(this, String.format(getResources().getString(R.string.have_new_upgrade_firmware), new Object[]{DeviceUpgradeChecker.getInstance().loadCachedUpgradeInfo().upgradeVersion})
                , getResources().getString(R.string.firmware_new_function) + '\n' + DeviceUpgradeChecker.getInstance().loadCachedUpgradeInfo().description
                , getResources().getString(R.string.upgade_camera_now)
                , getResources().getString(R.string.update_next_time)
                , true, true, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                upgradeDialog.dismiss();
                switch (view.getId()) {
                    case 0:
                        HiKActionEvent.trackEventWithType(CarVRCameraActivity.this, HiKActionEvent.fuUpdate, "cancel");
                        break;

                    case 1:
                        HiKActionEvent.trackEventWithType(CarVRCameraActivity.this, HiKActionEvent.fuUpdate, "update");
                        CheckFirmWareUpgradeDialog.showDialog(CarVRCameraActivity.this);
                        break;
                }
            }
        });
        upgradeDialog.show();
    }


    /**
     * A null reply ends the check quietly. A non-null reply is handed to the upgrade checker as
     * JSON text, and when it reports an applicable upgrade, the upgrade state is set to 7 and the
     * upgrade dialog is shown.
     */
    public void requestFirmwareCheck() {
        new RequestAsyncTask(this, new DeviceRequest(1539, null, null, null),
                new ResponseListener() {
                    @Override
                    public void onResult(JSONObject response) {
                        if (response == null) {
                            return;
                        }
                        DeviceUpgradeChecker.getInstance().handleUpgradeJson(response.toString());
                        if (DeviceUpgradeChecker.getInstance().isUpgradeApplicable()) {
                            DeviceUpgradeChecker.upgradeState = 7;
                            showFirmwareUpgrade();
                        }
                    }
                }).startRequest();
    }

    /**
     * Shows a hint and returns false when the sd card can't be used.
     */
    private boolean checkSdCard(View v) {
        // A missing or empty "sd card" value returns false with no hint. A full card only blocks
        // when v is not the album button, so the album still opens on a full card. onResponse
        // passes null, so there a full card also shows the hint.
        String sd = params.get("sd card");
        if (TextUtils.isEmpty(sd)) {
            return false;
        }
        int error = -1;
        if (sd.equals("error")) {
            error = R.string.camera_sdcard_error;
        } else if (sd.equals("no")) {
            error = R.string.camera_sdcard_remove_tip;
        } else if (v != albumButton && sd.equals("full")) {
            error = R.string.camera_sdcard_full;
        }
        if (error != -1) {
            showToast(error);
            return false;
        }
        return true;
    }

    /**
     * Only sends the request; the reply is not used here.
     */
    private void requestDeviceInfo() {
        //send the Message to get data;
        new RequestAsyncTask(this, new DeviceRequest(1072, null, null),
                true, null, new ResponseListener() {
                    @Override
                    public void onResult(JSONObject response) {
                    }
                }).startRequest();
    }

    /**
     * The reply is treated as a status reply (code 1025) and goes through the same path as
     * requestModeState.
     */
    private void requestCameraState() {
        new RequestAsyncTask(this, new DeviceRequest(1025, null, null), false, null,
                new ResponseListener() {
                    @Override
                    public void onResult(JSONObject response) {
                        CarVRCameraActivity.this.onResponse(1025, response);
                    }
                }).startRequest();
    }

    /**
     * Both requests go in one task. Whatever the listener receives is handed to onResponse under
     * code 1025, so it is parsed as a status reply.
     */
    private void requestModeState() {
        ArrayList<DeviceRequest> requests = new ArrayList<DeviceRequest>();
        requests.add(new DeviceRequest(1026, null, null));
        requests.add(new DeviceRequest(1025, null, null));
        new RequestAsyncTask(this, requests, false, null,
                new ResponseListener() {
                    @Override
                    public void onResult(JSONObject response) {
                        CarVRCameraActivity.this.onResponse(1025, response);
                    }
                }).startRequest();
    }

    /**
     * The reply goes to the 1024 branch of onResponse, which builds options and then asks for the
     * mode state.
     */
    private void requestCameraOptions() {
        new RequestAsyncTask(this, new DeviceRequest(1024, null, null), false, null,
                new ResponseListener() {
                    @Override
                    public void onResult(JSONObject response) {
                        CarVRCameraActivity.this.onResponse(1024, response);
                    }
                }).startRequest();
    }

    /**
     * Applies the freshly parsed status to the controls. Idle selects the flow's mode and enables
     * everything. "busy" switches, with controls enabled, to the reported flow. Recording in the
     * Video flow with Emergency Record "Yes" resumes the recording overlay with the start time
     * moved back; for example, a Recording Time of "12" gives now minus 12 000 ms. Other Recording
     * cases clear recordState and re-enable controls. Every path ends by updating the capture
     * command.
     */
    private void applyStatus() {
        String status = params.get("status");
        stopRecordingUi();
        if ("Idle".equals(status)) {
            stopRecordingUi();
            int index = indexOfMode(params.get("flow"));
            modeLayout.setSelected(index);
            captureButton.setEnabled(true);
            setControlsEnabled(true);
            selectCurrentMode();
        } else if ("busy".equals(status)) {
            switchModeWithLive(params.get("flow"));
        } else if ("Recording".equals(status)) {
            if ("Video".equals(params.get("flow"))) {
                if ("Yes".equalsIgnoreCase(params.get("Emergency Record"))) {
                    int index = indexOfMode("Video");
                    modeLayout.setSelected(index);
                    recordState = 1;
                    captureButton.setEnabled(false);
                    setControlsEnabled(false);
                    recordStartTime = System.currentTimeMillis() - Long.valueOf(params.get("Recording Time")) * 1000;
                    startRecordingUi();
                } else {
                    recordState = 0;
                    setControlsEnabled(true);
                }
            } else {
                recordState = 0;
                setControlsEnabled(true);
            }
        }
        updateSelectedMode();
    }

    private void hideIndicators() {
        modelIcon.setVisibility(View.GONE);
        nightModelIcon.setVisibility(View.GONE);
        distortionModelIcon.setVisibility(View.GONE);
        proModelIcon.setVisibility(View.GONE);
        paramText.setText("");
    }

    /**
     * Each call returns a new " | " string coloured with the separator colour.
     */
    private SpannableString createSeparator() {
        SpannableString ss = new SpannableString(" | ");
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.s5cameraactivity_param_seperator)),
                0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * Rebuilds the parameter summary and the mode icons from params. For the Video flow the text
     * is the resolution, frame rate and the upper-cased first letter of the field of view plus a
     * degree sign. For example, "2.7K SuperView" and "wide" give "2.7K S | <frame rate> | W°".
     * When Record Mode contains "/", the text between the last "/" and the final character is
     * added with " SEC", so "x/0.5s" adds "0.5 SEC".
     */
    private void updateParamView() {
        String flow = params.get("flow");

        modelIcon.setVisibility(View.GONE);
        nightModelIcon.setVisibility(View.GONE);
        distortionModelIcon.setVisibility(View.GONE);
        proModelIcon.setVisibility(View.GONE);

        SpannableStringBuilder builder = new SpannableStringBuilder("");

        if ("Video".equals(flow)) {
            String videoResolution = params.get("Resolution");
            if (!TextUtils.isEmpty(videoResolution)) {
                builder.append(videoResolution.replace("SuperView", "S"));
            }
        }

        if ("Video".equals(flow)) {
            String frameRate = params.get("Record Mode");
            String fieldOfView = params.get("Field Of View");
            String formatFieldOfView = fieldOfView.toUpperCase().substring(0, 1);
            builder.append(createSeparator()).append(params.get("Frame Rate")).append(createSeparator()).append(formatFieldOfView).append("°");
            if (frameRate.contains("/")) {
                modelIcon.setVisibility(View.VISIBLE);
                modelIcon.setImageResource(R.drawable.video_shooting);
                builder.append(createSeparator()).append(frameRate.substring(frameRate.lastIndexOf("/") + 1, frameRate.length() - 1)).append(" SEC");
            }
        }

        // parseStatus always stores a battery entry, so the second updateBattery call below finds
        // the same value and returns at once.
        updateBattery(params.get("battery"));

        if (params.containsKey("Shutter")) {
            nightModelIcon.setVisibility("Auto".equals(params.get("Shutter")) ? View.GONE : View.VISIBLE);
        }

        if (params.containsKey("Dewarping")) {
            distortionModelIcon.setVisibility("Off".equals(params.get("Dewarping")) ? View.GONE : View.VISIBLE);
        }

        // Protune and Professional both drive the same icon. When both keys are present,
        // Professional is checked last and decides.
        if (params.containsKey("Protune")) {
            proModelIcon.setVisibility("On".equals(params.get("Protune")) ? View.VISIBLE : View.GONE);
        }

        if (params.containsKey("Professional")) {
            proModelIcon.setVisibility("On".equals(params.get("Professional")) ? View.VISIBLE : View.GONE);
        }

        if (params.containsKey("battery")) {
            updateBattery(params.get("battery"));
        }

        // The text is only replaced when something was built, so for flows other than Video the
        // previous summary text is kept.
        if (!TextUtils.isEmpty(builder) && builder.length() > 0) {
            paramText.setText(builder);
        }

        // A missing "Usb_Pc" leaves the banner as it is. "Yes" shows the shutdown banner.
        if ("Yes".equals(params.get("Usb_Pc")) && shutdownHelper != null) {
            shutdownHelper.show();
        }
    }

    /**
     * An unknown flow maps to index 0 through indexOfMode. The capture button then flips to the
     * selected mode's icon, and the capture command follows the selection.
     */
    private void selectCurrentMode() {
        int index = indexOfMode(params.get("flow"));
        modeLayout.setSelected(index);

        // update capture button
        int selected = modeLayout.getSelected();
        ModeItem option = options.get(selected);
        this.setCaptureButtonImage(option.type, true);

        this.updateSelectedMode();
    }

    /**
     * Runs once per process because the map is static. For each start tag other than the root
     * "resources", attribute 1 is the key and attribute 2 is the value, and pairs with either one
     * null are skipped. A parse error is logged, and the map keeps whatever was read before it;
     * later calls do not retry because the map is no longer null.
     */
    private void loadSettingsXml() {
        if (settingsMap != null)
            return;

        settingsMap = new HashMap<String, String>();
        try {
            int eventType;
            XmlResourceParser xmlParser = this.getResources().getXml(R.xml.setting_s5);
            while ((eventType = xmlParser.getEventType()) != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && !"resources".equals(xmlParser.getName())) {
                    String key = xmlParser.getAttributeValue(1);
                    String value = xmlParser.getAttributeValue(2);
                    if (key != null && value != null) {
                        settingsMap.put(key, value);
                    }
                }
                xmlParser.next();
            }
            xmlParser.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the icon is unchanged. With animation, startFlipAnimation turns the button
     * to 90°, and FlipEndListener then swaps the image and turns it back. currentIconRes is
     * updated at once, before the flip finishes.
     */
    private void setCaptureButtonImage(int resid, boolean animate) {
        if (currentIconRes != resid) {
            if (animate) {
                startFlipAnimation(captureButton, resid, 0, 90);
            } else {
                captureButton.setImageResource(resid);
            }
            currentIconRes = resid;
        }
    }

    /**
     * The first 300 ms half turns the button to 90° and does not keep its end state. The second
     * half is posted from the end callback, sets the new bitmap while the button is edge-on, and
     * turns it back to 0° over 300 ms.
     */
    private void flipAlbumThumbnail(final Bitmap bitmap) {
        float centerX = albumButton.getWidth() / 2.0f;
        float centerY = albumButton.getHeight() / 2.0f;
        final Rotate3dAnimation rotation = new Rotate3dAnimation(0, 90, centerX, centerY, 310.0f, true);
        rotation.setDuration(300);
        rotation.setFillAfter(false);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                albumButton.post(new Runnable() {
                    @Override
                    public void run() {
                        final float centerX = albumButton.getWidth() / 2.0f;
                        final float centerY = albumButton.getHeight() / 2.0f;

                        albumButton.setImageBitmap(bitmap);

                        final Rotate3dAnimation rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
                        rotation.setDuration(300);
                        rotation.setFillAfter(true);
                        rotation.setInterpolator(new DecelerateInterpolator());

                        albumButton.startAnimation(rotation);
                    }
                });
            }
        });

        albumButton.startAnimation(rotation);
    }

    /**
     * Turns the view from startAngle to endAngle around its centre over 300 ms. FlipEndListener
     * then posts FlipInRunnable to show resid and turn it back.
     */
    private void startFlipAnimation(final ImageView view, final int resid, final float startAngle, final float endAngle) {
        // Find the center of image
        final float centerX = view.getWidth() / 2.0f;
        final float centerY = view.getHeight() / 2.0f;

        // Create a new 3D rotation with the supplied parameter
        // The animation listener is used to trigger the next animation
        final Rotate3dAnimation rotation = new Rotate3dAnimation(startAngle, endAngle, centerX, centerY, 310.0f, true);
        rotation.setDuration(300);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new FlipEndListener(view, resid));
        view.startAnimation(rotation);
    }

    /**
     * Chooses the overlay from the request code. For code 7 the choice depends on the notification
     * type and its param. Burst, timelapse and night-shot cases show an animation, and Playback or
     * Setup flows show a mode tip. Every unmatched case shows the no-preview message. showBusyHint
     * follows the same table but falls back to the busy message.
     */
    private void showCaptureProgress(final JSONObject response, final int requestCode) {
        if (requestCode == 1104) {
            flowAnimationLayout.showTagAnimation(R.drawable.capture_waiting2, R.string.burst_working);
        } else if (requestCode == 1120) {
            if ("Video".equals(params.get("Timelapse Mode"))) {
                flowAnimationLayout.showTagAnimation(R.drawable.capture_waiting1, R.string.timelapse_video_working);
            } else if ("Photo".equals(params.get("Timelapse Mode"))) {
                flowAnimationLayout.showTagAnimation(R.drawable.capture_waiting1, R.string.timelapse_photo_working);
            } else {
                flowAnimationLayout.showMessage(R.string.camera_nosupport_preview);
            }
        } else if (requestCode == 1088) {
            flowAnimationLayout.showTagAnimation(R.drawable.night_photo_anim, R.string.camera_capturing);
        } else if (requestCode == 1026) {
            if (response.optString("flow").equals("Playback")) {
                flowAnimationLayout.showMessage(R.string.camera_playback_mode_tip);
            } else if (response.optString("flow").equals("Setup")) {
                flowAnimationLayout.showMessage(R.string.camera_setup_mode_tip);
            } else {
                flowAnimationLayout.showMessage(R.string.camera_nosupport_preview);
            }
        } else if (requestCode == 7) {
            String type = response.optString("type");
            if (!TextUtils.isEmpty(type)) {
                if (type.equals("Notify_Timelapse_Start")) {
                    if ("Video".equals(response.optString("param"))) {
                        flowAnimationLayout.showTagAnimation(R.drawable.capture_waiting1, R.string.timelapse_video_working);
                    } else if ("Photo".equals(response.optString("param"))) {
                        flowAnimationLayout.showTagAnimation(R.drawable.capture_waiting1, R.string.timelapse_photo_working);
                    } else {
                        flowAnimationLayout.showMessage(R.string.camera_nosupport_preview);
                    }
                } else if (type.equals("Notify_Burst_Start")) {
                    flowAnimationLayout.showTagAnimation(R.drawable.capture_waiting2, R.string.burst_working);
                } else if (type.equals("Notify_Switch_Mode")) {
                    if (response.optString("param").equals("Playback")) {
                        flowAnimationLayout.showMessage(R.string.camera_playback_mode_tip);
                    } else if (response.optString("param").equals("Setup")) {
                        flowAnimationLayout.showMessage(R.string.camera_setup_mode_tip);
                    } else {
                        flowAnimationLayout.showMessage(R.string.camera_nosupport_preview);
                    }
                } else if (type.equals("Notify_Single_Start")) {
                    if (response.optString("param").equals("night")) {
                        flowAnimationLayout.showTagAnimation(R.drawable.night_photo_anim, R.string.camera_capturing);
                    } else {
                        flowAnimationLayout.showMessage(R.string.camera_nosupport_preview);
                    }
                } else {
                    flowAnimationLayout.showMessage(R.string.camera_nosupport_preview);
                }
            } else {
                flowAnimationLayout.showMessage(R.string.camera_nosupport_preview);
            }
        } else {
            flowAnimationLayout.showMessage(R.string.camera_nosupport_preview);
        }
    }

    /**
     * The next screen only opens after the camera accepts request 1073 with rval 0. Null or failed
     * replies leave the user on this screen. pendingRefresh is then set so that the next status
     * reply can ask for device info. The quick-setting dialog asks for the mode state again when
     * it closes, which also brings pendingRefresh into play.
     */
    private void handleBottomClick(final View v) {
        resetControls();
        new RequestAsyncTask(this, new DeviceRequest(1073, null, null), true, null,
                new ResponseListener() {
                    @Override
                    public void onResult(JSONObject response) {
                        if (response == null) {
                            return;
                        }
                        int result = response.optInt("rval");
                        if (result != 0) {
                            return;
                        }
                        pendingRefresh = true;
                        Intent intent = null;
                        if (v == settingButton) {
                            MobclickAgent.a(CarVRCameraActivity.this, HiKActionEvent.stSetting);
                            intent = new Intent(CarVRCameraActivity.this, S5SettingActivity.class);
                        } else if (v == albumButton) {
                            intent = new Intent(CarVRCameraActivity.this, S1CCameraAlbum.class);
                            intent.putExtra("album-online", true);
                        } else if (v == paramsLayout || v == moreSettingsButton) {
                            MobclickAgent.a(CarVRCameraActivity.this, HiKActionEvent.stFastSetting);
                            Log.d("CarVRCameraActivity", "v = more settings  capture mode = " + params.get("flow"));
                            modeMoreDialog = QuickSettingDialog.create(CarVRCameraActivity.this, params.get("flow"));
                            modeMoreDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface arg0) {
                                    requestModeState();
                                }
                            });
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                }).startRequest();

    }

    /**
     * Same mapping as showCaptureProgress, except every unmatched case shows the busy message
     * instead of the no-preview message.
     */
    private void showBusyHint(final JSONObject response, final int requestCode) {
        if (requestCode == 1104) {
            flowAnimationLayout.showTagAnimation(R.drawable.capture_waiting2, R.string.burst_working);
        } else if (requestCode == 1120) {
            if ("Video".equals(params.get("Timelapse Mode"))) {
                flowAnimationLayout.showTagAnimation(R.drawable.capture_waiting1, R.string.timelapse_video_working);
            } else if ("Photo".equals(params.get("Timelapse Mode"))) {
                flowAnimationLayout.showTagAnimation(R.drawable.capture_waiting1, R.string.timelapse_photo_working);
            } else {
                flowAnimationLayout.showMessage(R.string.camera_busy);
            }
        } else if (requestCode == 1088) {
            flowAnimationLayout.showTagAnimation(R.drawable.night_photo_anim, R.string.camera_capturing);
        } else if (requestCode == 1026) {
            if (response.optString("flow").equals("Playback")) {
                flowAnimationLayout.showMessage(R.string.camera_playback_mode_tip);
            } else if (response.optString("flow").equals("Setup")) {
                flowAnimationLayout.showMessage(R.string.camera_setup_mode_tip);
            } else {
                flowAnimationLayout.showMessage(R.string.camera_busy);
            }
        } else if (requestCode == 7) {
            String type = response.optString("type");
            if (!TextUtils.isEmpty(type)) {
                if (type.equals("Notify_Timelapse_Start")) {
                    if ("Video".equals(response.optString("param"))) {
                        flowAnimationLayout.showTagAnimation(R.drawable.capture_waiting1, R.string.timelapse_video_working);
                    } else if ("Photo".equals(response.optString("param"))) {
                        flowAnimationLayout.showTagAnimation(R.drawable.capture_waiting1, R.string.timelapse_photo_working);
                    } else {
                        flowAnimationLayout.showMessage(R.string.camera_busy);
                    }
                } else if (type.equals("Notify_Burst_Start")) {
                    flowAnimationLayout.showTagAnimation(R.drawable.capture_waiting2, R.string.burst_working);
                } else if (type.equals("Notify_Switch_Mode")) {
                    if (response.optString("param").equals("Playback")) {
                        flowAnimationLayout.showMessage(R.string.camera_playback_mode_tip);
                    } else if (response.optString("param").equals("Setup")) {
                        flowAnimationLayout.showMessage(R.string.camera_setup_mode_tip);
                    } else {
                        flowAnimationLayout.showMessage(R.string.camera_busy);
                    }
                } else if (type.equals("Notify_Single_Start")) {
                    if (response.optString("param").equals("night")) {
                        flowAnimationLayout.showTagAnimation(R.drawable.night_photo_anim, R.string.camera_capturing);
                    } else {
                        flowAnimationLayout.showMessage(R.string.camera_busy);
                    }
                } else {
                    flowAnimationLayout.showMessage(R.string.camera_busy);
                }
            } else {
                flowAnimationLayout.showMessage(R.string.camera_busy);
            }
        } else {
            flowAnimationLayout.showMessage(R.string.camera_busy);
        }
    }

    /**
     * Enabling removes any tagged first-timelapse overlay and shows the album, setting and params
     * controls. The mode strip is left invisible, because nothing here shows it. Disabling hides
     * those controls and turns off more-settings. In the Playback and Setup flows it also disables
     * the capture button.
     */
    private void setControlsEnabled(final boolean enable) {
        Logger.info("CarVRCameraActivity", "setcontrolButtonsEnable =" + enable);
        if (enable) {
            if (rootView.findViewWithTag("first_timelapse_layout_tag") != null) {
                rootView.removeView(rootView.findViewWithTag("first_timelapse_layout_tag"));
            }
            captureButton.setEnabled(true);
            albumButton.setVisibility(View.VISIBLE);
            settingButton.setVisibility(View.VISIBLE);
            modeLayout.setVisibility(View.INVISIBLE);
            paramsLayout.setVisibility(View.VISIBLE);
            paramsLayout.setOnClickListener(CarVRCameraActivity.this);
            albumButton.setEnabled(true);
            settingButton.setEnabled(true);
            moreSettingsButton.setEnabled(true);
            modeLayout.setEnabled(true);
        } else {
            moreSettingsButton.setEnabled(false);
            paramsLayout.setVisibility(View.INVISIBLE);
            String flow = params.get("flow");
            if (flow.equals("Playback") || flow.equals("Setup")) {
                albumButton.clearAnimation();
                captureButton.setEnabled(false);
                albumButton.setVisibility(View.INVISIBLE);
                settingButton.setVisibility(View.INVISIBLE);
                modeLayout.setVisibility(View.INVISIBLE);
            } else {
                albumButton.clearAnimation();
                albumButton.setVisibility(View.INVISIBLE);
                settingButton.setVisibility(View.INVISIBLE);
                modeLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Returns early on an unchanged value, so each warning dialog appears once per change. "0%" or
     * "0" shows an animated low icon and a dialog that only closes on button id 1. "down" shows
     * the empty icon and a dialog whose id 1 button returns to MainActivity, clearing the
     * activities above it. "charge" animates, "Nobat" shows the empty icon, and 25/50/75/100% pick
     * fixed icons. Any other non-empty value, such as "30%", leaves the icon cleared.
     */
    private void updateBattery(String battery) {
        if (this.batteryLevel.equals(battery))
            return;
        this.batteryLevel = battery;
        if (!TextUtils.isEmpty(battery)) {
            this.batteryIcon.clearAnimation();
            batteryIcon.setImageBitmap(null);
        }
        if (this.batteryLevel.equals("0%") || this.batteryLevel.equals("0")) {
            // The cast to AnimationDrawable requires battery_low to be an animation drawable, and
            // the same holds for battery_change below.
            this.batteryIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.battery_low));
            ((AnimationDrawable) this.batteryIcon.getDrawable()).start();
            String str = this.getResources().getString(R.string.camera_battery_low);
            String okText = this.getActivity().getResources().getString(R.string.ok);
            ConfirmDialog.showConfirmWithDefaults(this, str, okText, null, false, false, null,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (view.getId() != 1) {
                                return;
                            }
                            ConfirmDialog.dismissIfOwner(CarVRCameraActivity.this);
                        }
                    });
        } else if (this.batteryLevel.equals("25%")) {
            this.batteryIcon.setImageResource(batteryIcons[1]);
        } else if (this.batteryLevel.equals("50%")) {
            this.batteryIcon.setImageResource(batteryIcons[2]);
        } else if (this.batteryLevel.equals("75%")) {
            this.batteryIcon.setImageResource(batteryIcons[3]);
        } else if (this.batteryLevel.equals("100%")) {
            this.batteryIcon.setImageResource(batteryIcons[4]);
        } else {
            if (this.batteryLevel.equals("down")) {
                this.batteryIcon.setImageResource(batteryIcons[0]);
                String str = this.getActivity().getResources().getString(R.string.camera_battery_low_down);
                String okText = this.getActivity().getResources().getString(R.string.ok);
                ConfirmDialog.showConfirmWithDefaults(this.getActivity(), str, okText, null, false, false, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int i = view.getId();
                        switch (i) {
                            default:
                                return;
                            case 1:
                        }
                        ConfirmDialog.dismissIfOwner(CarVRCameraActivity.this.getActivity());
                        Intent intent = new Intent(CarVRCameraActivity.this.getActivity(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        CarVRCameraActivity.this.getActivity().startActivity(intent);
                    }
                });
                return;
            }
            if (this.batteryLevel.equals("charge")) {
                this.batteryIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.battery_change));
                ((AnimationDrawable) this.batteryIcon.getDrawable()).start();
                return;
            }
            if (this.batteryLevel.equals("Nobat")) {
                this.batteryIcon.setImageResource(batteryIcons[0]);
            }
        }
    }

    /**
     * Recording only starts from the Video mode and never while a recording is already shown.
     */
    private void startRecordIfVideo(String mode) {
        if ("Video".equals(mode) && recordState != 1) {
            startRecord();
        }
    }

    /**
     * The capture button is disabled and message 8 disables the other controls before the request
     * goes out. The reply comes back through onResponse under the same captureCommand code.
     */
    private void startRecord() {
        if (recordState != 1) {
            captureButton.setEnabled(false);
            handler.sendEmptyMessage(8);
            MobclickAgent.a(this, "ST_record");
            new RequestAsyncTask(this, new DeviceRequest(captureCommand, null, null), false, null,
                    new ResponseListener() {
                        @Override
                        public void onResult(JSONObject response) {
                            CarVRCameraActivity.this.onResponse(captureCommand, response);
                        }
                    }).startRequest();
        }
    }

    /**
     * Returns 0 when no mode matches, including for a null name, so an unknown or missing flow
     * selects the first mode.
     */
    private int indexOfMode(String name) {
        for (int i = 0; i < options.size(); i++) {
            ModeItem modeItem = options.get(i);
            if (modeItem.name.equals(name))
                return i;
        }
        return 0;
    }

    /**
     * Scans the param array. At the first entry whose Driving Mode equals "No" (ignoring case), it
     * records that in params, opens S5CameraActivity without a transition and finishes. The true
     * result tells the caller to stop handling the status reply.
     */
    private boolean checkDrivingMode(JSONObject response) {
        int mode_position = 0;
        JSONArray array = response.optJSONArray("param");
        if (array != null) {
            while (mode_position < array.length()) {
                JSONObject mode_jsonobject = array.optJSONObject(mode_position);
                if (mode_jsonobject != null && "No".equalsIgnoreCase(mode_jsonobject.optString("Driving Mode"))) {
                    params.put("Driving Mode", "No");
                    Intent i = new Intent(CarVRCameraActivity.this, S5CameraActivity.class);
                    startActivity(i);
                    overridePendingTransition(0, 0);
                    finish();
                    return true;
                }
                mode_position++;
            }
        }
        return false;
    }

    /**
     * Ignored while the mode strip is scrolling. Playback and Setup only hide the indicators and
     * disable controls, with no request. Otherwise, a 1040 request with the mode is queued only
     * when the mode differs from the current flow; for the same mode the current mode is simply
     * reselected. A 1025 request is always added to refresh the state.
     */
    private void switchMode(final String mode) {
        if (modeLayout.isScrolling())
            return;

        if (mode.equals("Playback") || mode.equals("Setup")) {
            this.hideIndicators();
            handler.sendEmptyMessage(8);
            return;
        }

        flowAnimationLayout.hide();
        ArrayList<DeviceRequest> requests = new ArrayList<DeviceRequest>();
        if (!params.get("flow").equals(mode)) {
            requests.add(new DeviceRequest(1040, mode));
        } else {
            selectCurrentMode();
        }
        requests.add(new DeviceRequest(1025, null));
        new RequestAsyncTask(this, requests, new ResponseListener() {
            @Override
            public void onResult(JSONObject response) {

            }

            @Override
            public boolean onRequestResult(int retval, JSONObject response) {
                if (response == null) {
                    if (retval == 1040) {
                        return true;
                    }
                }
                if ((response != null) && (retval == 1040)) {
                    // change mode
                    params.put("flow", mode);
                }
                CarVRCameraActivity.this.onResponse(retval, response);
                return super.onRequestResult(retval, response);
            }
        }).startRequest();
    }

    /**
     * The camera reports elapsed seconds in "param", and a missing value counts as 0. For example,
     * 30 gives a start time of now minus 30 000 ms.
     */
    private void updateRecordingTime(JSONObject response) {
        long recordingTime = 0;
        try {
            recordingTime = response.getLong("param");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        recordStartTime = System.currentTimeMillis() - recordingTime * 1000;
        Logger.info("CarVRCameraActivity", "recording time = " + recordingTime
                + ",mStartRecordintTime = " + recordStartTime);
    }

    /**
     * Works like switchMode but enables the controls (message 7) instead of checking for
     * scrolling. "Live" is handled locally: the flow is set to Live and the mode reselected, with
     * no request.
     */
    private void switchModeWithLive(final String mode) {
        if (mode.equals("Playback") || mode.equals("Setup")) {
            hideIndicators();
            handler.sendEmptyMessage(8);
            return;
        }

        if ("Live".equals(mode)) {
            flowAnimationLayout.hide();
            handler.sendEmptyMessage(7);
            params.put("flow", "Live");
            selectCurrentMode();
            return;
        }

        flowAnimationLayout.hide();
        handler.sendEmptyMessage(7);
        ArrayList<DeviceRequest> requests = new ArrayList<DeviceRequest>();
        if (!params.get("flow").equals(mode)) {
            requests.add(new DeviceRequest(1040, mode));
        } else {
            selectCurrentMode();
        }
        requests.add(new DeviceRequest(1025, null));
        new RequestAsyncTask(this, requests, new ResponseListener() {
            @Override
            public void onResult(JSONObject response) {

            }

            @Override
            public boolean onRequestResult(int errno, JSONObject response) {
                if (response == null) {
                    if (errno == 1040) {
                        return true;
                    }
                }
                if ((response != null) && (errno == 1040)) {
                    // change mode
                    params.put("flow", mode);
                }
                CarVRCameraActivity.this.onResponse(errno, response);
                return super.onRequestResult(errno, response);
            }
        }).startRequest();
    }

    /**
     * Only acts while an emergency recording is marked. The flag is cleared before loadThumbnail
     * runs, because loadThumbnail drops its result while the flag reads "Yes".
     */
    private void onVideoComplete(final JSONObject response) {
        if (params.containsKey("Emergency Record") && "Yes".equalsIgnoreCase(params.get("Emergency Record"))) {
            recordState = 0;
            params.put("Emergency Record", "No");
            stopRecordingUi();
            setControlsEnabled(true);
            captureButton.setEnabled(true);
            this.loadThumbnail(response.optString("param"));
        }
    }

    /**
     * The download runs on a new background thread, and the bitmap is scaled and flipped on the UI
     * thread. If a new emergency recording started while the download ran, the result is dropped.
     */
    private void loadThumbnail(final String path) {
        if (TextUtils.isEmpty(path))
            return;
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap thumbnail = MediaCache.getInstance().downloadVideoThumbnail(path);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (thumbnail != null) {
                                    int viewWidth = albumButton.getWidth();
                                    int viewHeight = albumButton.getHeight();
                                    Bitmap bitmap = Bitmap.createScaledBitmap(thumbnail, viewWidth, viewHeight, false);
                                    if (params.containsKey("Emergency Record") && "Yes".equalsIgnoreCase(params.get("Emergency Record"))) {
                                        return;
                                    }
                                    flipAlbumThumbnail(bitmap);
                                }
                            }
                        });
                    }
                }).start();
            }
        });
    }

    /**
     * Adds the matching ModeItem for each name in the camera's order. Empty and unknown names are
     * skipped, so options only ever hold the five predefined modes.
     */
    private void parseModeOptions(final JSONObject response) {
        JSONArray jsonArray = response.optJSONArray("options");
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                final String option = jsonArray.optString(i);
                if (TextUtils.isEmpty(option))
                    continue;
                if (option.equals("Video")) {
                    options.add(videoMode);
                }
                if (option.equals("Single")) {
                    options.add(singleMode);
                }
                if (option.equals("Burst")) {
                    options.add(burstMode);
                }
                if (option.equals("Timelapse")) {
                    options.add(timelapseMode);
                }
                if (option.equals("Live")) {
                    options.add(liveMode);
                }
            }
        }
    }

    /**
     * The four top-level keys are always stored; optString gives "" for missing ones. Each object
     * in "param" adds only its first key, with key and value trimmed. For example,
     * [{"Resolution":" 1080P ","x":"y"}] stores only "Resolution" → "1080P".
     */
    private HashMap<String, String> parseStatus(final JSONObject response) {
        JSONArray jsonArray = null;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("flow", response.optString("flow"));
        map.put("status", response.optString("status"));
        map.put("sd card", response.optString("sd card"));
        map.put("battery", response.optString("battery"));
        jsonArray = response.optJSONArray("param");
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject != null && jsonObject.length() > 0) {
                    Iterator<String> iterator = jsonObject.keys();
                    if (iterator.hasNext()) {
                        String key = iterator.next().toString().trim();
                        map.put(key, jsonObject.optString(key).trim());
                    }
                }
            }
        }
        return map;
    }

    /**
     * Shows the elapsed time, negative values clamped to 0. With a positive RecordLength it shows
     * the remaining time instead, clamped between 0 and the full length. For example, with "60"
     * and 15 200 ms elapsed it shows 44 800 ms as 00:00:44. The recording icon toggles on ticks
     * whose whole-second count is even. The next tick is scheduled 500 ms later while recordState
     * is non-zero.
     */
    private void updateRecordTimer() {
        long timeElapsed = System.currentTimeMillis() - recordStartTime;
        if (timeElapsed < 0)
            timeElapsed = 0;

        // count down the remaining time when a record length is set
        if (params.containsKey("RecordLength")) {
            String value = params.get("RecordLength");
            try {
                int totalSeconds = Integer.parseInt(value);
                if (totalSeconds > 0) {
                    timeElapsed = totalSeconds * 1000 - timeElapsed;
                    timeElapsed = (timeElapsed < 0) ? 0 : timeElapsed;
                    timeElapsed = (timeElapsed > totalSeconds * 1000) ? totalSeconds * 1000 : timeElapsed;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        recordDate.setTime(timeElapsed);
        String time = timeFormat.format(recordDate);
        recordingTimeText.setText(time);
        if ((timeElapsed / 1000) % 2 == 0) {
            int visibilty = recordingIcon.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE;
            recordingIcon.setVisibility(visibilty);
        }
        if (recordState != 0) {
            this.handler.sendEmptyMessageDelayed(2, 500L);
        }
    }

    /**
     * recordState is set to 1 first because startRecordingUi does nothing otherwise.
     */
    private void startEmergencyRecord() {
        recordState = 1;
        params.put("Emergency Record", "Yes");
        recordStartTime = System.currentTimeMillis();
        setControlsEnabled(false);
        captureButton.setEnabled(false);
        startRecordingUi();
    }

    /**
     * Only the Video mode changes the capture command; other modes keep the previous values.
     */
    private void updateSelectedMode() {
        int index = modeLayout.getSelected();
        ModeItem option = options.get(index);
        if ("Video".equals(option.name)) {
            captureCommand = 1078;
            captureParam = 0;
        }
    }

    /**
     * A null reply is ignored. A non-zero rval re-enables the controls and maps -102, -101 and
     * -103 to the "error", "full" and "no" card states. checkSdCard(null) then shows the matching
     * hint; with a null view, a full card is reported too. Successful replies are handled on the
     * UI thread by request code.
     */
    public void onResponse(int type, final JSONObject response) {
        if (response == null)
            return;

        final int result = response.optInt("rval");
        if (result != 0) {
            handler.sendEmptyMessage(7);
            if (result == -102) {
                params.put("sd card", "error");
            } else if (result == -101) {
                params.put("sd card", "full");
            } else if (result == -103) {
                params.put("sd card", "no");
            }
            checkSdCard(null);
            return;
        }
        final int requestCode = type;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (requestCode) {
                    case 515:
                        updateRecordingTime(response);
                        break;
                    case 1040:
                        selectCurrentMode();
                        break;
                    // The first options reply sets up the screen. It reports the connection once,
                    // builds options and, when there are options and a current mode, records the
                    // flow and sets modeReady. It then checks firmware, requests the mode state,
                    // fills the mode strip and loads the thumbnail.
                    case 1024:
                        if (firstConnect) {
                            firstConnect = false;
                            HiKActionEvent.trackEventWithType(CarVRCameraActivity.this, HiKActionEvent.stConnectCamera, response == null ? "connectFailed" : "connectSuccess");
                        }
                        parseModeOptions(response);
                        if (options.size() <= 0)
                            return;

                        String mode = response.optString("current");
                        if (TextUtils.isEmpty(mode))
                            return;

                        params.put("flow", mode);

                        if (!modeReady) {
                            modeReady = true;
                        }

                        requestFirmwareCheck();

                        requestModeState();

                        modeLayout.setModeInfo(options);
                        updateSelectedMode();

                        // loading the latest thumbnail
                        Bitmap thumbnail = MediaCache.getInstance().getLatestThumbnail();
                        if (thumbnail != null) {
                            int viewWidth = albumButton.getWidth();
                            int viewHeight = albumButton.getHeight();
                            if ((viewWidth > 0) && (viewHeight > 0)) {
                                Bitmap bitmap = Bitmap.createScaledBitmap(thumbnail, viewWidth, viewHeight, false);
                                albumButton.setImageBitmap(bitmap);
                            }
                            thumbnail.recycle();
                        } else {
                            albumButton.setImageResource(R.drawable.thumbnail_normal);
                        }
                        break;
                    case 1025: {
                        // The old map is cleared and replaced by the new one, so values set
                        // locally, such as Emergency Record or Driving Mode, are lost unless the
                        // camera sends them again.
                        params.clear();
                        params = parseStatus(response);
                        if (checkDrivingMode(response)) {
                            break;
                        }
                        updateParamView();
                        if (!statusApplied) {
                            statusApplied = true;
                            applyStatus();
                        }
                        // Device info is only requested once the camera is idle and no
                        // quick-setting dialog is open; otherwise pendingRefresh has already been
                        // cleared and nothing is sent.
                        if (pendingRefresh && !isDialogShowing()) {
                            pendingRefresh = false;
                            if (params.containsKey("status") && "Idle".equalsIgnoreCase(params.get("status")) && !isDialogShowing()) {
                                requestDeviceInfo();
                                //get device info
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Message 7 enables the controls and message 8 disables them. Message 2 is the recording timer
     * tick and only runs while recordState is 1, which ends the timer chain once recording stops.
     */
    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case 7:
                setControlsEnabled(true);
                break;
            case 8:
                setControlsEnabled(false);
                break;
            case 2:
                if (recordState == 1)
                    updateRecordTimer();
                break;
        }
    }

    /**
     * All handling runs on the UI thread, and false is returned in every case. A video-start
     * notice with Emergency Record "Yes" starts the emergency overlay only if it is not already
     * shown. A mode-switch notice updates the flow and switches with controls enabled; "Driving
     * EXIT" also hands over to S5CameraActivity. Battery and USB notices update the battery icon,
     * and the USB notices also show or hide the shutdown banner.
     */
    @Override
    protected boolean handleNotification(final JSONObject response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String type = response.optString("type");
                if (type.equals("Notify_Video_Start")) {
                    JSONArray jsonArray = response.optJSONArray("param");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            String mode = jsonObject.optString("Emergency Record");
                            if (!TextUtils.isEmpty(mode)) {
                                if ("Yes".equalsIgnoreCase(mode) && recordState != 1) {
                                    startEmergencyRecord();
                                }
                            }
                        }
                    }
                } else if (type.equals("Notify_Video_Complete")) {
                    onVideoComplete(response);
                } else if (type.equals("Notify_Switch_Mode")) {
                    String mode = response.optString("param");
                    if (!TextUtils.isEmpty(mode)) {
                        if ("Driving EXIT".equals(mode)) {
                            params.put("Driving Mode", "No");
                            Intent i = new Intent(CarVRCameraActivity.this, S5CameraActivity.class);
                            startActivity(i);
                            overridePendingTransition(0, 0);
                            finish();
                        }
                        params.put("flow", mode);
                        switchModeWithLive(mode);
                    }
                } else if (type.equals("Notify_Shutter_Modify") || type.equals("Notify_Setup_Modify")) {
                    requestCameraState();
                } else if (type.equals("Notify_Battery_Level")) {
                    String battery = response.optString("param");
                    if (TextUtils.isEmpty(battery)) {
                        return;
                    }
                    updateBattery(battery);
                } else if (type.equals("Notify_Usb_Adaptor")) {
                    String usbAdaptor = response.optString("param");
                    updateBattery(usbAdaptor);
                } else if (type.equals("Notify_Usb_Pc")) {
                    if (shutdownHelper != null) {
                        shutdownHelper.show();
                    }
                } else if (type.equals("Notify_Usb_None")) {
                    String usbNone = response.optString("param");
                    updateBattery(usbNone);
                    if (shutdownHelper != null) {
                        shutdownHelper.hide();
                    }
                }
            }
        });
        return false;
    }

    @Override
    protected boolean onUnhandledEvent(final JSONObject response, int errno, int protocol) {
        return false;
    }

    /**
     * "remove" and "error" stop the recording overlay and enable the controls. "insert" stores
     * "nomal", which checkSdCard does not reject, and asks for fresh state. The current mode is
     * reselected for any state, including empty ones.
     */
    @Override
    public void onSdCardStateChanged(String state) {
        if (!TextUtils.isEmpty(state) && params != null) {
            if (state.equals("remove")) {
                stopRecordingUi();
                handler.sendEmptyMessage(7);
                params.put("sd card", "no");
            } else if (state.equals("insert")) {
                params.put("sd card", "nomal");
                requestCameraState();
            } else if (state.equals("full")) {
                params.put("sd card", "full");
            } else if (state.equals("error")) {
                stopRecordingUi();
                handler.sendEmptyMessage(7);
                params.put("sd card", "error");
            }
        }
        selectCurrentMode();
    }

    /**
     * Passed to the first half of a flip. When that half ends, it posts FlipInRunnable so the
     * image swap and return turn happen after the end callback returns.
     */
    private final class FlipEndListener implements Animation.AnimationListener {

        private final ImageView target;
        private int resId;

        private FlipEndListener(ImageView target, int resId) {
            this.target = target;
            this.resId = resId;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            target.post(new FlipInRunnable(target, resId));
        }
    }

    /**
     * Sets the new image while the view is edge-on at 90°, then turns it back to 0° over 300 ms
     * and keeps that end state.
     */
    private final class FlipInRunnable implements Runnable {

        private ImageView target;
        private int resId;

        public FlipInRunnable(ImageView target, int resId) {
            this.target = target;
            this.resId = resId;
        }

        @Override
        public void run() {
            final float centerX = target.getWidth() / 2.0f;
            final float centerY = target.getHeight() / 2.0f;

            target.setImageResource(resId);

            final Rotate3dAnimation rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
            rotation.setDuration(300);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new DecelerateInterpolator());

            target.startAnimation(rotation);
        }
    }

}
