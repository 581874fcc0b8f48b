/*
 * Checks the app's update prompts against ApiServer, whose static newestVersion sets the version
 * the server reports. At start the main screen checks on its own: when 1.2 is reported it opens
 * UpdateActivity, whose dialog names that version. When 1.0 is reported it opens nothing, and the
 * about page's check button only toasts that there is no update. newestVersion is shared static
 * state, so the @After method puts it back to 1.0 after every test.
 */
package com.oblatix.sports.app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.oblatix.sports.AppHost;
import com.oblatix.sports.R;
import com.oblatix.sports.social.settings.AboutOblatixSports;
import com.oblatix.sports.social.settings.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.api.ApiServer;

/**
 * The update check against the cloud API stand-in: the main screen's silent check at the start
 * shows UpdateActivity when the stand-in offers a newer version than the app's; the about page's
 * check says there is none when the versions are the same.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @Before
    public void startApi() throws Exception {
        AppHost.startApi();
    }

    @After
    public void sameVersion() {
        // Restoring 1.0 here rather than inside the test means a failing assert in the
        // newer-version test still leaves later tests on the same version.
        ApiServer.newestVersion = "1.0";
    }

    @Test
    public void aNewerVersionShowsTheUpdateScreenAtTheStart() throws Exception {
        ApiServer.newestVersion = "1.2";
        Activity main = AppHost.startApp();
        Activity update = AppHost.next(main, 5000);
        assertTrue(update instanceof UpdateActivity);
        // Gives the update screen 200 ms to show its dialog before the dialog's texts are read.
        AppHost.run(200);
        String shown = AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The shown text is the failure message, so a wrong version in the dialog is visible in
        // the report.
        assertTrue(shown, shown.contains("1.2"));
    }

    @Test
    public void theAboutPageSaysNoUpdateForTheSameVersion() throws Exception {
        Activity main = AppHost.startApp();
        // No intent within 1000 ms: with equal versions the start-up check must open nothing, so
        // the next screen from settings is the about page.
        assertNull(AppHost.nextIntent(main, 1000));
        Activity settings = AppHost.open(new Intent(main, AppSettings.class));
        AppHost.clickText(settings.getWindow().getDecorView(), settings.getString(R.string.about_oblatix_sports));
        Activity about = AppHost.next(settings, 2000);
        assertTrue(about instanceof AboutOblatixSports);
        about.findViewById(R.id.btn_check_upgrade).performClick();
        AppHost.runUntil(() -> ShadowToast.getLatestToast() != null, 5000);
        assertEquals(about.getString(R.string.about_page_version_no_update), ShadowToast.getTextOfLatestToast());
        // The manual check must not start a screen after its toast either.
        assertNull(AppHost.nextIntent(about, 500));
    }
}
