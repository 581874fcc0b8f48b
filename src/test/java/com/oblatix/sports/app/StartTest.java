/*
 * Checks two start paths against the local API. In the first, a plain launch passes through
 * LoadingPageActivity into MainActivity, showing the Workshop fragment and five bottom tabs, and
 * two back presses then leave home. In the second, a phone and password are saved in
 * AdLayoutConfig before launch, and the app must end logged in, with the saved user's nickname
 * shown on the Me tab. Each test starts the API before opening any screen.
 */
package com.oblatix.sports.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.oblatix.sports.AppHost;
import com.oblatix.sports.R;
import com.oblatix.sports.common.Util;
import com.videogo.util.AdLayoutConfig;
import com.oblatix.sports.widget.RoundProgressBar;
import com.oblatix.sports.workshop.WorkshopFragment;

/**
 * The launcher's splash runs its full time and hands on to home; back twice leaves home. An account saved by an
 * earlier log-in is logged in again at start.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashLeadsHomeAndBackTwiceLeaves() throws Exception {
        AppHost.startApi();
        Activity splash = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), LoadingPageActivity.class));
        // AppHost.next waits up to 10000 ms for the splash to hand on, which leaves room for its
        // 3000 ms countdown.
        FragmentActivity main = (FragmentActivity) AppHost.next(splash, 10000);

        // The progress bar counts milliseconds. A value of 3000 shows the countdown reached its
        // end instead of stopping early.
        assertEquals(3000, ((RoundProgressBar) splash.findViewById(R.id.skip_progress)).getProgress());
        assertTrue(splash.isFinishing());
        assertTrue(main instanceof MainActivity);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.home_fragment_layout) instanceof WorkshopFragment);
        assertTrue(AppHost.texts(main.findViewById(R.id.home_bottom_bar)).startsWith("Workshop\nMall\nOblatix\nTalent\nMe"));

        // The first back press only shows the exit toast and keeps the activity. The second, sent
        // straight after, finishes it.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.exit_by_2click), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void theSplashLogsTheSavedAccountInWithoutAnAd() throws Exception {
        AppHost.startApi();
        AppHost.addUser("13800000009", "Rover");
        // The account is saved before startApp because the start reads it then to log in.
        AdLayoutConfig.getInstance().setUserName("13800000009");
        AdLayoutConfig.getInstance().setPassword("123456");
        FragmentActivity main = (FragmentActivity) AppHost.startApp();
        AppHost.runUntil(Util::isLoggedIn, 5000);

        GridView bar = (GridView) main.findViewById(R.id.home_bottom_bar);
        // Child 4 is the Me tab, the fifth entry in the bar order that the first test checks.
        bar.performItemClick(bar.getChildAt(4), 4, 0);
        // isShown is required because a view holding the nickname can exist in the layout before
        // it is visible. Only a shown view ends the wait.
        AppHost.runUntil(() -> {
            View nickname = AppHost.withText(main.findViewById(R.id.home_fragment_layout), "Rover");
            return nickname != null && nickname.isShown();
        }, 10000);
    }
}
