package com.oblatix.sports.social;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import com.oblatix.sports.AppHost;
import com.videogo.restful.VideoGoNetSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A category's video grid from the app's start against the cloud API stand-in: the grid opened as
 * the square opens it lists the public videos of that sub-category only.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoGridTest {

    @Before
    public void videos() throws Exception {
        AppHost.startApi();
        VideoGoNetSDK.getInstance().setSessionId("");
        // The value addUser returns is passed as the session id of both addvideo calls.
        String ann = AppHost.addUser("13988800001", "Annika", "Ridge", "Valley");
        AppHost.api("/api/vod/addvideo", "sessionId", ann, "videoId", "ski-1", "title", "Powder", "isTransformed", "1",
                "subCategory", "7");
        AppHost.api("/api/vod/addvideo", "sessionId", ann, "videoId", "surf-1", "title", "Barrel", "isTransformed", "1",
                "subCategory", "8");
    }

    @Test
    public void aCategorysGridListsItsVideosOnly() throws Exception {
        Activity main = AppHost.startApp();
        Activity grid = AppHost.open(new Intent(main, VideoGridActivity.class).putExtra("category_name", "Ski")
                .putExtra("subCategory", "7"));
        AppHost.runUntil(() -> AppHost.texts(grid.getWindow().getDecorView()).contains("Powder"), 5000);
        // This is checked only after Powder shows, so the list has loaded by then. Barrel being
        // absent shows that the grid filtered by sub-category.
        assertFalse(AppHost.texts(grid.getWindow().getDecorView()).contains("Barrel"));
    }
}
