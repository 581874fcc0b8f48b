/*
 * Drives the app under Robolectric through two third-party account paths. A log-in by the
 * login_weixin button ends in a toast saying the account could not be bound, and leaves the user
 * logged out on a LoginActivity that is still open. The settings' binding-account entry opens
 * BindAccountActivity, which shows the no-bind text and has its bind button hidden. Before each
 * test the API server is started through AppHost and the SDK's session id is set to empty.
 */
package com.oblatix.sports.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.oblatix.sports.AppHost;
import com.oblatix.sports.R;
import com.oblatix.sports.common.Util;
import com.oblatix.sports.social.settings.AppSettings;
import com.oblatix.sports.social.settings.BindAccountActivity;
import com.videogo.restful.VideoGoNetSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Third-party accounts through the ShareSDK stand-in: a log-in by WeChat reports that it could
 * not bind (no platform here), and the settings' bind account screen shows no bound account.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {

    @Before
    public void startApi() throws Exception {
        AppHost.startApi();
        // Clears the session id after the server starts, so every test begins from the same empty
        // session whatever the last one left.
        VideoGoNetSDK.getInstance().setSessionId("");
    }

    @Test
    public void weChatLogInReportsThePlatformIsNotAvailable() throws Exception {
        Activity main = AppHost.startApp();
        // Util.startLoginIfNeeded starts the login screen from main, and AppHost.next gets the
        // activity started from main, given up to 5000 ms.
        Util.startLoginIfNeeded(main);
        Activity login = AppHost.next(main, 5000);
        login.findViewById(R.id.login_weixin).performClick();
        // The toast is the only sign that the bind attempt has ended, so the test polls for it
        // instead of waiting a fixed time.
        AppHost.runUntil(() -> ShadowToast.getLatestToast() != null, 5000);
        assertEquals(login.getString(R.string.bind_oAuth_account_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(Util.isLoggedIn());
        // The class name is the failure message, so a wrong or closed screen is named when this
        // fails.
        assertTrue(login.getClass().getName(), login instanceof LoginActivity && !login.isFinishing());
    }

    @Test
    public void theBindAccountScreenShowsNoBoundAccount() throws Exception {
        Activity main = AppHost.startApp();
        Activity settings = AppHost.open(new Intent(main, AppSettings.class));
        // The entry is found by its shown text, not by an id.
        AppHost.clickText(settings.getWindow().getDecorView(), settings.getString(R.string.binding_account));
        Activity bind = AppHost.next(settings, 2000);
        assertTrue(bind instanceof BindAccountActivity);
        assertEquals(bind.getString(R.string.no_bind), ((TextView) bind.findViewById(R.id.text_value)).getText().toString());
        // INVISIBLE, not GONE: the button is hidden but keeps its space in the layout.
        assertEquals(View.INVISIBLE, bind.findViewById(R.id.btn_bind).getVisibility());
    }
}
