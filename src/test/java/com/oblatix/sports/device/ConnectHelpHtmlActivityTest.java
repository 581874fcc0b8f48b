package com.oblatix.sports.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.oblatix.sports.AppHost;
import com.oblatix.sports.R;
import com.oblatix.sports.app.MainActivity;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Connection help, from the workshop's help link: the local guide page the app copied from its
 * assets, and its link back to the app's home.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectHelpHtmlActivityTest {

    @Test
    public void opensTheLocalGuideAndItsAppLinks() throws Exception {
        AppHost.startApi();
        Activity main = AppHost.startApp();
        ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("bottom_workshop").getView()
                .findViewById(R.id.camera_connect_help).performClick();
        Activity help = AppHost.next(main, 10000);
        assertTrue(String.valueOf(help), help instanceof ConnectHelpHtmlActivity);
        WebView page = (WebView) help.findViewById(R.id.webview_club);
        String url = shadowOf(page).getLastLoadedUrl();
        File index = new File(URI.create(url.substring(0, url.indexOf('?'))));
        String html = new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8);
        assertTrue(html, html.contains("href=\"http://app-homepage/\""));

        // the page's link as the web view hands it to the app
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://app-homepage/");
        Intent home = shadowOf(help).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
    }
}
