package com.oblatix.sports.app;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.oblatix.sports.AppHost;

/**
 * The app's start, as its host runs it: the stand-in cloud API on this machine, the launcher
 * activity from the manifest with its handlers run until it hands on, and each screen it opens
 * followed and printed (its visible texts and views). The README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        AppHost.startApi();
        Activity screen = AppHost.open(new android.content.Intent(
                org.robolectric.RuntimeEnvironment.getApplication(), LoadingPageActivity.class));
        while (screen != null) {
            AppHost.print(screen);
            screen = screen instanceof MainActivity ? null : AppHost.next(screen, 10000);
        }
    }
}
