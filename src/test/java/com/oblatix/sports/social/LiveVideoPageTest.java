/*
 * Opens the live video screen with ConstDef.PlatformApiUrl.liveUrl as its intent's data, then
 * checks through Robolectric's WebView shadow that this same URL is the last one the screen's web
 * view loaded.
 */
package com.oblatix.sports.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.oblatix.sports.AppHost;
import com.oblatix.sports.R;
import com.oblatix.sports.common.ConstDef;
import com.videogo.restful.VideoGoNetSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The live video page opened as the square opens it loads its link in its web view. */
@RunWith(RobolectricTestRunner.class)
public class LiveVideoPageTest {

    @Test
    public void theLivePageOpensItsLink() throws Exception {
        AppHost.startApi();
        // Overwrites any session id left by an earlier test before the app starts.
        VideoGoNetSDK.getInstance().setSessionId("");
        Activity main = AppHost.startApp();
        Activity live = AppHost.open(new Intent(main, LiveVideoActivity.class)
                .setData(Uri.parse(ConstDef.PlatformApiUrl.liveUrl)));
        // The page passes only if it hands its data URI to the web view unchanged.
        assertEquals(ConstDef.PlatformApiUrl.liveUrl,
                shadowOf((WebView) live.findViewById(R.id.webview_layout)).getLastLoadedUrl());
    }
}
