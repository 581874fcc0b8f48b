/*
 * Shows a splash screen for about three seconds, with a cached ad image and a skip button when one
 * is available, then opens MainActivity and finishes. initLoading configures the shared
 * AdLayoutConfig, starts a background login, shows the ad if its bitmap is already cached, and
 * sends message 2 to LoadingHandler. The handler re-posts message 2 every 35 ms to advance the
 * skip progress until 3000 ms pass, then sends message 1 to leave. nextAction is shared by the
 * click listeners, the handler and onResume. Clicking the ad sets it to 2, which halts the
 * handler, so the jump to main happens in onResume once the user comes back from the opened page.
 */
package com.oblatix.sports.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.oblatix.sports.Ad.AdInfo;
import com.oblatix.sports.Ad.AdInfoManager;
import com.oblatix.sports.R;
import com.oblatix.sports.common.Logger;
import com.oblatix.sports.common.MD5;
import com.oblatix.sports.common.Util;
import com.oblatix.sports.common.WeakActivityHandler;
import com.oblatix.sports.widget.RoundProgressBar;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.util.AdLayoutConfig;

/**
 * 闪屏页面
 */
public class LoadingPageActivity extends RootActivity {

    private ImageView loadingImage;
    private ImageView defaultImage; // 默认启动图
    private ImageView advImage;     // 广告启动图
    private RoundProgressBar skipProgress; // 跳过按钮
    private String savedUserName = null;
    private String savedPassword = null;
    private boolean hasSavedCredentials = false;
    private AdLayoutConfig displayConfig = null;
    // 跳转状态: 1 默认, 2 已点击广告, 3 广告强制展示
    private int nextAction = 1; // 接下来要跳转的页面
    private int previousAction = 1; // 点击广告前的跳转状态
    private boolean adShown; // 广告图片展示了
    private LoadingHandler handler = null;
    /**
     * Zero until the first timer tick records the wall-clock start; every later tick measures
     * elapsed time from it.
     */
    private long startTime = 0l;
    /**
     * Splash length in milliseconds. It is also the progress value written when the timer
     * completes and the number passed to Util.login.
     */
    private static final int DEFAULT_MAX_STATE_IMAGE_SHOWING_TIME = 3000;

    /**
     * 绑定控件
     */
    private void bindViews() {
        loadingImage = (ImageView) findViewById(R.id.loading_image);
        advImage = (ImageView) findViewById(R.id.adv_image);
        skipProgress = (RoundProgressBar) findViewById(R.id.skip_progress);
        defaultImage = (ImageView) findViewById(R.id.default_image);
    }

    /**
     * 展示广告页
     */
    private void showAd(final AdInfo ad, Bitmap bitmap) {
        adShown = true;
        defaultImage.setVisibility(View.GONE);
        // A forced ad moves nextAction to 3. The handler only stops for state 2, so state 3 still
        // lets the timer run to its end.
        if (ad.forceShow == 1) {
            nextAction = 3;
        }
        advImage.setImageBitmap(bitmap);
        // The click listener is attached only when a redirect URL exists, so an ad without one
        // does nothing when tapped.
        if (!TextUtils.isEmpty(ad.redirectUrl)) {
            advImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Saves the state for onResume to restore and sets 2. The next handler message
                    // then returns without rescheduling, which freezes the countdown while the ad
                    // page is open.
                    previousAction = nextAction;
                    nextAction = 2;
                    openUrl(ad.redirectUrl);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Dropping all queued messages keeps pending timer ticks and jump messages from
            // running after destruction.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only an ad click sets state 2. On the first resume nextAction is still 1 or 3, so the
        // handler alone drives the exit.
        if (nextAction == 2) {
            // 跳转到首页
            nextAction = previousAction;
            goToMain();
        }
    }

    /**
     * 初始化闪屏页
     */
    private void initLoading() {
        handler = new LoadingHandler(this);
        // 获取屏幕信息
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        displayConfig = AdLayoutConfig.getInstance();
        displayConfig.setScreenSize(screenWidth, screenHeight);
        // Status bar height is taken as 25 dp rounded up. For example, density 2.75 gives 68.75,
        // which is stored as 69 pixels.
        displayConfig.setStatusBarHeight((int) Math.ceil(dm.density * 25));

        savedUserName = displayConfig.getUserName();
        savedPassword = displayConfig.getPassword();
        hasSavedCredentials = displayConfig.hasCredentials();

        // Posted so it runs after layout, when the ad view reports real dimensions instead of
        // zero.
        advImage.post(new Runnable() {
            @Override
            public void run() {
                displayConfig.setAdImageSize(advImage.getWidth(), advImage.getHeight());
            }
        });

        displayConfig.setAdShowTime(0L);

        // Login starts before the ad and the timer, so it overlaps the splash delay.
        loginInBackground();

        // step1: 显示广告源时间计时条
        AdInfo adInfo = AdInfoManager.getInstance().getAdInfo();
        if (adInfo != null && !TextUtils.isEmpty(adInfo.adUrl[0])) {
            // 读取缓存的广告图片
            String md5 = MD5.stringMd5(adInfo.adUrl[0]);
            Bitmap bitmap = AdInfoManager.loadCachedBitmap(md5, "AdPic/");

            if (bitmap != null) {
                showAd(adInfo, bitmap);
                skipProgress.setVisibility(View.VISIBLE);
                skipProgress.setClickable(true);
                skipProgress.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Skipping resets a forced state to 1 and requests the jump at once
                        // instead of waiting out the timer.
                        nextAction = 1;
                        handler.sendEmptyMessage(1);
                    }
                });
            }
        }

        // step2: 进行检查
        handler.sendEmptyMessage(2);
    }

    /**
     * 打开后台返回的跳转地址
     */
    private void openUrl(String url) {
        Uri uri = Uri.parse(url);
        if (TextUtils.isEmpty(uri.getScheme())) {
            uri = Uri.parse("http://" + url);
        }
        String host = uri.getHost();

        Intent intent = new Intent(this, HtmlActivity.class);
        intent.setData(uri);
        // The flag is true only when the host equals one fixed domain or ends with a dot followed
        // by that domain, compared case-insensitively. An empty or missing host gives false.
        intent.putExtra("need_auth_redir", !TextUtils.isEmpty(host) && ("vendor.example".equalsIgnoreCase(host) || host.toLowerCase().endsWith(".vendor.example")) ? true : false);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading_page);

        bindViews();
        initLoading();
    }

    private class LoadingHandler extends WeakActivityHandler {

        public LoadingHandler(Context context) {
            super(context);
        }

        @Override
        public void handleMessage(Message msg) {
            // Any message 1 still waiting in the queue is dropped each time a message is handled,
            // before the checks below.
            handler.removeMessages(1);

            if (isTargetFinished()) {
                return;
            }
            // State 2 means the ad page is open. Returning here without rescheduling ends the
            // timer loop, and onResume takes over.
            if (nextAction == 2) {
                return;
            }

            switch (msg.what) {
                case 2: { // 检查计时
                    if (startTime == 0) {
                        startTime = System.currentTimeMillis();
                    }
                    long time = System.currentTimeMillis() - startTime;
                    Logger.info("LoadingActivity", "MSG_CHECK_TIME time  = " + time);
                    // Below 3000 ms the bar shows the elapsed milliseconds and the check repeats
                    // in 35 ms, roughly 86 ticks in all. Once 3000 is reached, the bar is filled
                    // and message 1 leads to goToMain.
                    if (time < DEFAULT_MAX_STATE_IMAGE_SHOWING_TIME) {
                        skipProgress.setProgress((int) time);
                        handler.sendEmptyMessageDelayed(2, 35);
                    } else {
                        skipProgress.setProgress(DEFAULT_MAX_STATE_IMAGE_SHOWING_TIME);
                        handler.sendEmptyMessage(1);
                    }
                    break;
                }

                case 1: { // 跳转到首页
                    goToMain();
                    break;
                }

            }
        }

    }

    /**
     * 在后台线程中登录
     */
    private void loginInBackground() {
        new Thread() {
            public void run() {
                try {
                    // Runs off the main thread. A VideoGoNetSDKException is only printed and does
                    // not affect the splash timer.
                    Util.login(LoadingPageActivity.this, DEFAULT_MAX_STATE_IMAGE_SHOWING_TIME);
                } catch (VideoGoNetSDKException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 跳转到首页
     */
    private void goToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // With CLEAR_TOP, activities above an existing MainActivity in the task are cleared.
        // finish keeps the splash out of the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

}
