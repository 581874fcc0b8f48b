package com.oblatix.sports.social;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.oblatix.sports.AppHost;
import com.oblatix.sports.R;
import com.videogo.restful.VideoGoNetSDK;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * People from the app's start against the cloud API stand-in: a person's page opens the lists of
 * its followers and of those it follows, and the talent search finds a person by nickname.
 */
@RunWith(RobolectricTestRunner.class)
public class RelationsAndSearchTest {

    private String ann;
    /** The stand-in keeps its accounts between tests, so each test has its own numbers. */
    private final String run = String.format("%04d", (System.nanoTime() / 1000) % 10000);

    private static String userId(String session) throws Exception {
        return new JSONObject(AppHost.api("/vod/api/user/info/me", "sessionId", session)).getJSONObject("user")
                .getString("userId");
    }

    @Before
    public void twoPeople() throws Exception {
        AppHost.startApi();
        VideoGoNetSDK.getInstance().setSessionId("");
        String annSession = AppHost.addUser("1396661" + run, "Annika", "Ridge", "Valley");
        // The return value of addUser serves below as a session id for the follow call.
        String bob = AppHost.addUser("1396662" + run, "Bobby", "Cliff");
        ann = userId(annSession);
        // Only Bobby follows Annika. She has one follower and follows nobody, which is what the
        // following list's check relies on.
        AppHost.api("/vod/api/followers", "sessionId", bob, "userId", ann, "action", "follow");
    }

    @After
    public void logOut() {
        VideoGoNetSDK.getInstance().setSessionId("");
    }

    @Test
    public void aPersonsPageListsFollowersAndFollowing() throws Exception {
        Activity main = AppHost.startApp();
        Activity person = AppHost.open(new Intent(main, PersonActivity.class).putExtra("userid", ann));
        // The page counts as loaded once it shows both the nickname and the video-count string
        // formatted with 2.
        AppHost.runUntil(() -> AppHost.texts(person.getWindow().getDecorView()).contains("Annika")
                && AppHost.texts(person.getWindow().getDecorView()).contains(person.getString(R.string.count_user_video, 2)), 5000);
        person.findViewById(R.id.text_count_followers).performClick();
        Activity followers = AppHost.next(person, 2000);
        assertTrue(followers instanceof RelationActivity);
        AppHost.runUntil(() -> AppHost.texts(followers.getWindow().getDecorView()).contains("Bobby"), 5000);
        person.findViewById(R.id.count_attention).performClick();
        Activity following = AppHost.next(person, 2000);
        // There is nothing to wait for here, so a fixed run lets the list load before Bobby's
        // absence is checked.
        AppHost.run(1000);
        assertFalse(AppHost.texts(following.getWindow().getDecorView()).contains("Bobby"));
    }

    @Test
    public void theSearchFindsAPersonByNicknameButNotByNothing() throws Exception {
        Activity main = AppHost.startApp();
        SearchPersonDialog search = new SearchPersonDialog(main);
        search.show();
        EditText input = (EditText) search.findViewById(R.id.text_edit_search);
        // The search field is still untouched here, so this search must not list Annika.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.run(1000);
        assertFalse(AppHost.texts(search.getWindow().getDecorView()).contains("Annika"));
        // "Anni" is a prefix of Annika and not of Bobby, so only the first may appear.
        input.setText("Anni");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.runUntil(() -> AppHost.texts(search.getWindow().getDecorView()).contains("Annika"), 5000);
        assertFalse(AppHost.texts(search.getWindow().getDecorView()).contains("Bobby"));
    }
}
