/*
 * Shows the welcome layout and moves on to MainActivity only after both a 2400 ms delay and a
 * background data load have finished, whichever ends last. A worker thread refreshes MediaCache's
 * music and guide data and sets initDone. A delayed main-thread runnable sets splashTimeUp. Each
 * then calls startMainWhenReady, which does nothing until both flags are true.
 */
package com.oblatix.sports.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.oblatix.sports.R;
import com.oblatix.sports.common.SharedPreferencesUtils;
import com.oblatix.sports.common.Util;
import com.oblatix.sports.data.MediaCache;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

public class WelcomeActivity extends RootActivity
{
    /**
     * volatile because the two flags are written and read from different threads: the worker
     * thread and the main thread.
     */
    private volatile boolean splashTimeUp = false;
    private volatile boolean initDone = false;
    private Handler handler = new Handler();

    private void initAnalytics() {
        MobclickAgent.b(false);
        MobclickAgent.a(false);
        MobclickAgent.c(this);
        AnalyticsConfig.a(true);
    }

    private void startMainWhenReady() {
        if (!initDone || !splashTimeUp) {
            return;
        }
        // CLEAR_TOP is combined with the zoom transition, and finish() then removes this screen
        // from the back stack.
        startActivity(new Intent(getActivity(), MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
        finish();
    }

    private void initDataInBackground() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                MediaCache.updateMusic(WelcomeActivity.this);
                MediaCache.updateGuide(WelcomeActivity.this);
                initDone = true;
                startMainWhenReady();
            }
        }).start();
    }

    protected Activity getActivity() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);

        // Records the running version name as the current version on every launch.
        SharedPreferencesUtils.setCurrentVersion(this, Util.getAppVersionName());

        initAnalytics();

        initDataInBackground();

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                splashTimeUp = true;
                startMainWhenReady();
            }
        }, 2400);

    }
}
