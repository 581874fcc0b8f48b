package com.oblatix.sports.social.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.oblatix.sports.AppHost;
import com.videogo.login.LoginManager;
import com.videogo.restful.VideoGoNetSDK;
import com.videogo.util.AdLayoutConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The settings' push switch from the app's start against the cloud API stand-in: a user's touch
 * switching it on tells the stand-in; switching it off keeps the choice on the phone only.
 */
@RunWith(RobolectricTestRunner.class)
public class PushSwitchTest {

    private String session;

    @Before
    public void account() throws Exception {
        AppHost.startApi();
        session = AppHost.addUser("13999900001", "Annika");
        AppHost.api("/vod/api/push/set", "sessionId", session, "on", "0");
        LoginManager.getInstance().login("13999900001", "123456", null);
    }

    @After
    public void logOut() {
        VideoGoNetSDK.getInstance().setSessionId("");
    }

    /**
     * Depth-first search that checks v itself before its children in order and returns the first
     * visible CheckBox, or null if there is none. For any view that is not a ViewGroup, the loop's
     * instanceof test ends the search at once.
     */
    private static CheckBox pushSwitch(View v) {
        if (v instanceof CheckBox && v.getVisibility() == View.VISIBLE) {
            return (CheckBox) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            CheckBox found = pushSwitch(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void tap(CheckBox box) {
        long now = SystemClock.uptimeMillis();
        // A down event reaches the box before the click, as it does when a finger taps.
        box.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        box.performClick();
    }

    private int pushOnTheStandIn() throws Exception {
        return new JSONObject(AppHost.api("/vod/api/user/info/me", "sessionId", session)).getJSONObject("user")
                .getInt("isPush");
    }

    @Test
    public void switchingPushOnTellsTheStandInAndOffStaysLocal() throws Exception {
        Activity main = AppHost.startApp();
        Activity settings = AppHost.open(new Intent(main, AppSettings.class));
        CheckBox push = pushSwitch(settings.getWindow().getDecorView());
        assertFalse(push.isChecked());
        tap(push);
        AppHost.runUntil(() -> pushOnTheStandIn() == 1, 5000);
        tap(push);
        assertFalse(AdLayoutConfig.getInstance().isPushEnabled());
        AppHost.run(500);
        assertEquals(1, pushOnTheStandIn());
    }
}
