/*
 * Runs under Robolectric against the local cloud API. Before each test two accounts are added and
 * the second one logs in. The test then opens the first account's video in the player with
 * autoplay off, likes it, and waits for the video's like list to name the liker. The SDK session
 * id is cleared after each test, so the login does not carry over through the shared VideoGoNetSDK
 * instance.
 */
package com.oblatix.sports.online;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.oblatix.sports.AppHost;
import com.oblatix.sports.R;
import com.oblatix.sports.online.video.OnlineVideoPlayerActivity;
import com.oblatix.sports.social.VideoLikeListActivity;
import com.videogo.login.LoginManager;
import com.videogo.restful.VideoGoNetSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An online video from the app's start against the cloud API stand-in: a logged-in viewer likes
 * another's video, the stand-in keeps the like, and the video's like list shows the viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineVideoLikeTest {

    private final VideoGoNetSDK sdk = VideoGoNetSDK.getInstance();

    @Before
    public void twoPeople() throws Exception {
        AppHost.startApi();
        // The first account gets two videos; a video id is the phone number and a title joined by
        // a hyphen.
        AppHost.addUser("13977700001", "Annika", "Ridge", "Valley");
        AppHost.addUser("13977700002", "Bobby");
        LoginManager.getInstance().login("13977700002", "123456", null);
    }

    @After
    public void logOut() {
        sdk.setSessionId("");
    }

    @Test
    public void aViewerLikesAVideoAndShowsInItsLikeList() throws Exception {
        Activity main = AppHost.startApp();
        String video = "13977700001-Ridge";
        Activity player = AppHost.open(new Intent(main, OnlineVideoPlayerActivity.class).putExtra("video_id", video)
                .putExtra("is_auto_play", false));
        AppHost.run(1000);
        player.findViewById(R.id.imag_like).performClick();
        // The like is checked on the SDK rather than on the screen, which confirms that the server
        // kept it.
        AppHost.runUntil(() -> sdk.isVideoLiked(video), 5000);
        // like_count 1 matches the single like just made.
        Activity likes = AppHost.open(new Intent(player, VideoLikeListActivity.class).putExtra("video_id", video)
                .putExtra("like_count", 1));
        AppHost.runUntil(() -> AppHost.texts(likes.getWindow().getDecorView()).contains("Bobby"), 5000);
    }
}
