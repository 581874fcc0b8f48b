/*
 * Checks the home tab's attention page under Robolectric. Three accounts are made on the local
 * cloud API, the third follows the first through the followers endpoint and logs in. The page must
 * then list the followed account's video title and not the other account's. The page helper
 * searches the child fragments of each top-level fragment for one of the given type, and the
 * session is cleared after the test.
 */
package com.oblatix.sports.social;

import static org.junit.Assert.assertFalse;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;

import com.oblatix.sports.AppHost;
import com.oblatix.sports.R;
import com.videogo.login.LoginManager;
import com.videogo.restful.VideoGoNetSDK;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The home tab's attention page from the app's start, logged in, against the cloud API stand-in:
 * it lists the videos of the people the user follows and no one else's.
 */
@RunWith(RobolectricTestRunner.class)
public class AttentionPageTest {

    @After
    public void logOut() {
        VideoGoNetSDK.getInstance().setSessionId("");
    }

    /** The tab bar's page of the home tab, once its view is there. */
    private static <T extends Fragment> T page(FragmentActivity main, Class<T> type) {
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                // Only a fragment whose view exists is returned, since its texts are read next; if
                // none is found, the AssertionError fails the test.
                if (type.isInstance(f) && f.getView() != null) {
                    return type.cast(f);
                }
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void theAttentionPageListsTheFollowedPeoplesVideos() throws Exception {
        AppHost.startApi();
        String followed = AppHost.addUser("13966600001", "Followed", "Ridge");
        AppHost.addUser("13966600002", "Stranger", "Canyon");
        String fan = AppHost.addUser("13966600003", "Fan");
        // addUser returns a session id, which user/info/me turns into the user id that the follow
        // call needs.
        String followedId = new org.json.JSONObject(AppHost.api("/vod/api/user/info/me", "sessionId", followed))
                .getJSONObject("user").getString("userId");
        AppHost.api("/vod/api/followers", "sessionId", fan, "userId", followedId, "action", "follow");
        LoginManager.getInstance().login("13966600003", "123456", null);

        FragmentActivity main = (FragmentActivity) AppHost.startApp();
        GridView bar = (GridView) main.findViewById(R.id.home_bottom_bar);
        bar.performItemClick(bar.getChildAt(2), 2, 0);
        AppHost.run(500);
        AppHost.clickText(main.findViewById(R.id.tabs), "Attention");
        HomeOblatixAttentionFragment attention = page(main, HomeOblatixAttentionFragment.class);
        // Waits for the followed account's title, then requires that the other account's title is
        // absent.
        AppHost.runUntil(() -> AppHost.texts(attention.getView()).contains("Ridge"), 10000);
        assertFalse(AppHost.texts(attention.getView()).contains("Canyon"));
    }
}
