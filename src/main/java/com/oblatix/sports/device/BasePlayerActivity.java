package com.oblatix.sports.device;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.VideoView;

import com.oblatix.sports.R;

import org.json.JSONObject;

/**
 * Base of the camera screens that show the camera's live stream. It sets the screen's layout,
 * finds the preview views, plays the stream address in the VideoView once the camera is ready,
 * and hands the device callbacks and handler messages to the screen. The three camera screens
 * come from different versions and override the hooks under different names; each hook passes
 * on to its other name, so every screen gets the call it expects.
 */
public abstract class BasePlayerActivity extends BaseActivity {
    /** The preview area, R.id.video_frame. */
    protected View videoFrame;
    /** Plays the live stream, R.id.video_view. */
    protected VideoView videoView;
    /** Preview plus parameter bar, R.id.preview_container. */
    protected View previewContainer;
    protected View paramsPanel;
    /** Set once the camera is ready and the views exist, cleared when the screen pauses. */
    protected volatile boolean playerReady = false;
    protected volatile boolean playStarted = false;

    {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                BasePlayerActivity.this.handleMessage(msg);
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout();
        videoFrame = findViewById(R.id.video_frame);
        videoView = (VideoView) findViewById(R.id.video_view);
        previewContainer = findViewById(R.id.preview_container);
        paramsPanel = previewContainer;
        if (videoView != null && previewContainer != null) {
            adjustVideoLayout();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resetControls();
        playerReady = false;
    }

    /**
     * Called by BaseActivity when the camera session is up: the screen refreshes its state and the
     * live stream starts.
     */
    @Override
    public void onReady() {
        playerReady = true;
        refreshModeUi();
        if (!playStarted) {
            startPlay();
        }
    }

    public void startPlay() {
        String url = getStreamUrl();
        if (videoView == null || url == null) {
            return;
        }
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
        playStarted = true;
        onPlayStarted();
    }

    public void stopPlay() {
        if (videoView != null && playStarted) {
            videoView.stopPlayback();
        }
        playStarted = false;
        onPreviewClosed();
    }

    public void restartPlay() {
        stopPlay();
        startPlay();
    }

    /**
     * Stops the live stream and puts the capture controls back to idle, before the screen leaves
     * the preview.
     */
    public void resetControls() {
        stopPlay();
        resetToIdle();
    }

    /**
     * Sends a command and waits for its reply; the camera screens keep their own waiter.
     */
    public int sendCommandAndWait(int msgId, String param, String type) {
        return super.requestAndWait(msgId, param, type);
    }

    @Override
    public int requestAndWait(int msgId, String param, String type) {
        return sendCommandAndWait(msgId, param, type);
    }

    @Override
    public void onSdCardParam(String param) {
        onSdCardEvent(param);
    }

    @Override
    protected boolean onDeviceMessage(JSONObject json) {
        return handleEvent(json);
    }

    @Override
    protected boolean onDeviceEvent(JSONObject json, int msgId, int rval) {
        return handleResponse(json, msgId, rval);
    }

    // ---- hooks, each passing on to its name in the other versions ----

    public void setContentLayout() {
        initLayout();
    }

    public void initLayout() {
        initContentView();
    }

    public void initContentView() {
    }

    protected void adjustVideoLayout() {
        adjustLayoutSizes();
    }

    protected void adjustLayoutSizes() {
    }

    public String getStreamUrl() {
        return getLiveUrl();
    }

    public String getLiveUrl() {
        return null;
    }

    public void onPlayStarted() {
        onPreviewReady();
    }

    public void onPreviewReady() {
    }

    public void onPreviewClosed() {
    }

    public void refreshModeUi() {
        onCameraReady();
    }

    public void onCameraReady() {
        onPreviewReset();
    }

    public void onPreviewReset() {
    }

    public void resetToIdle() {
    }

    public void onModeClick(int index) {
        onModeClicked(index);
    }

    public void onModeClicked(int index) {
    }

    public void handleMessage(Message msg) {
        onMessage(msg);
    }

    public void onMessage(Message msg) {
    }

    protected boolean handleEvent(JSONObject json) {
        return handleNotify(json);
    }

    protected boolean handleNotify(JSONObject json) {
        return handleNotification(json);
    }

    protected boolean handleNotification(JSONObject json) {
        return false;
    }

    protected boolean handleResponse(JSONObject json, int msgId, int rval) {
        return onUnhandledEvent(json, msgId, rval);
    }

    protected boolean onUnhandledEvent(JSONObject json, int msgId, int rval) {
        return false;
    }

    public void onSdCardEvent(String param) {
        onSdCardStateChanged(param);
    }

    public void onSdCardStateChanged(String param) {
    }
}
