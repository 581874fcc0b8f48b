/*
 * Starts the API and the app, walks from the home screen through the settings to the help page,
 * then passes the page's WebViewClient one address of each kind and checks the result through
 * Robolectric shadows. A user link starts PersonActivity with the id from the query. The homepage
 * link starts MainActivity with the flag that clears the activities above it. Any other address
 * loads in the same WebView. The back link finishes the page. All steps share one activity and one
 * client, so the back link must come last, because it finishes the activity.
 */
package com.oblatix.sports.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.oblatix.sports.AppHost;
import com.oblatix.sports.R;
import com.oblatix.sports.social.PersonActivity;

/**
 * A web page from the app's start (the workshop's settings, then "Common problems") and the app
 * links its pages use: open_user, app-homepage, app-back, and any other address loading in place.
 */
@RunWith(RobolectricTestRunner.class)
public class HtmlActivityTest {

    @Test
    public void pageHandlesTheAppLinks() throws Exception {
        AppHost.startApi();
        Activity main = AppHost.startApp();
        main.findViewById(R.id.btn_setting).performClick();
        Activity settings = AppHost.next(main, 5000);
        AppHost.clickText(settings.getWindow().getDecorView(), settings.getString(R.string.common_problems));
        Activity html = AppHost.next(settings, 5000);
        assertTrue(html instanceof HtmlActivity);

        WebView web = (WebView) html.findViewById(R.id.webview_club);
        assertEquals("http://help.example/doc/help.html", shadowOf(web).getLastLoadedUrl());
        // The client comes from the shadow, so each call below goes straight to the app's own
        // override.
        WebViewClient client = shadowOf(web).getWebViewClient();

        // Only this call's return value is checked. A true result means the WebView does not load
        // the address itself.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://open_user/?userid=1001"));
        // getNextStartedActivity removes the intent it returns, so each later check sees only the
        // activity its own link started.
        Intent person = shadowOf(html).getNextStartedActivity();
        assertEquals(PersonActivity.class.getName(), person.getComponent().getClassName());
        assertEquals("1001", person.getStringExtra("userid"));

        client.shouldOverrideUrlLoading(web, "http://app-homepage/");
        Intent home = shadowOf(html).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        client.shouldOverrideUrlLoading(web, "http://help.example/doc/more.html");
        assertEquals("http://help.example/doc/more.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(!html.isFinishing());

        client.shouldOverrideUrlLoading(web, "http://app-back/");
        assertTrue(html.isFinishing());
    }
}
