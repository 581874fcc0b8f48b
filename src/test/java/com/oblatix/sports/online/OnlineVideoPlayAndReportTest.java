/*
 * Exercises the online video player under Robolectric against the local cloud API. Before each
 * test, an owner account with one video is added, with names built from a per-instance suffix.
 * Each test then opens the player, either from the home tab's selected page or directly by intent.
 * The tests check the play count the API keeps, the playback controls, and the reports sent
 * through the share dialog and through a comment's long-press menu, read back from
 * ApiServer.reports(). The SDK session is cleared after each test.
 */
package com.oblatix.sports.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblatix.sports.AppHost;
import com.oblatix.sports.R;
import com.oblatix.sports.TestMedia;
import com.oblatix.sports.app.ShareActivity;
import com.oblatix.sports.online.video.OnlineVideoPlayerActivity;
import com.oblatix.sports.social.HomeOblatixSelectedFragment;
import com.videogo.login.LoginManager;
import com.videogo.restful.VideoGoNetSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.api.ApiServer;

/**
 * An online video from the app's start against the cloud API stand-in: opened from the selected
 * page it counts a play there and shows it; a viewer reports it through its share options.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineVideoPlayAndReportTest {

    /** The stand-in keeps its accounts between tests, so each test has its own. */
    private final String run = String.format("%04d", (System.nanoTime() / 1000) % 10000);
    /**
     * run is the last four digits of the microsecond clock, zero-padded. For example, nanoTime
     * 123456789000 gives 123456789 µs, mod 10000 gives 6789, and the owner becomes 13944416789.
     */
    private final String owner = "1394441" + run;
    private final String title = "Ridge " + run;
    /**
     * The video id is the owner and the title joined by a hyphen, for example 13944416789-Ridge
     * 6789.
     */
    private final String video = owner + "-" + title;

    @Before
    public void aVideo() throws Exception {
        AppHost.startApi();
        AppHost.addUser(owner, "Annika", title);
    }

    @After
    public void logOut() {
        VideoGoNetSDK.getInstance().setSessionId("");
    }

    private int plays() throws Exception {
        // Reads statPlay from the videoRecord that the API returns for this video.
        return new org.json.JSONObject(AppHost.api("/vod/api/square/get", "videoId", video))
                .getJSONObject("videoRecord").getInt("statPlay");
    }

    @Test
    public void aVideoOpenedFromTheSelectedPageCountsItsPlay() throws Exception {
        FragmentActivity main = (FragmentActivity) AppHost.startApp();
        GridView bar = (GridView) main.findViewById(R.id.home_bottom_bar);
        bar.performItemClick(bar.getChildAt(2), 2, 0);
        AppHost.run(500);
        View page = null;
        // Searches the child fragments of each top-level fragment; the last match wins. If no
        // selected page is found, page stays null and the next line throws.
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                page = f instanceof HomeOblatixSelectedFragment ? f.getView() : page;
            }
        }
        View grid = page.findViewById(R.id.gridview);
        AppHost.runUntil(() -> AppHost.withText(grid, title) != null, 10000);
        View cell = AppHost.withText(grid, title);
        // The title text can sit deep in a cell, so the walk goes up to the direct child of the
        // AdapterView, which is the view that performItemClick and getPositionForView expect.
        while (!(cell.getParent() instanceof AdapterView)) {
            cell = (View) cell.getParent();
        }
        AdapterView<?> cells = (AdapterView<?>) cell.getParent();
        cells.performItemClick(cell, cells.getPositionForView(cell), 0);
        Activity player = AppHost.next(main, 5000);
        assertTrue(player instanceof OnlineVideoPlayerActivity);
        // Opening the player records exactly one play on the server.
        AppHost.runUntil(() -> plays() == 1, 5000);
        // the page the video was opened from counts it (each screen's receiver of the app's
        // broadcasts posts the view once, so the count rises by more than one with two screens open)
        View shown = cell;
        AppHost.runUntil(() -> !AppHost.texts(shown).contains(main.getString(R.string.view_count, "0")), 5000);
        // play: the stand-in serves no movie at the play address, so the spinner goes and play shows again
        View play = player.findViewById(R.id.play_video_img);
        play.performClick();
        AppHost.run(500);
        // After the play press, the loading view is GONE and the play button is VISIBLE again.
        assertEquals(View.GONE, player.findViewById(R.id.load_video).getVisibility());
        assertEquals(View.VISIBLE, play.getVisibility());
        // back (portrait) closes the player only: the selected page is shown again
        player.onBackPressed();
        assertTrue(player.isFinishing() && !main.isFinishing());
    }

    @Test
    public void aVideoWithoutItsLengthPlaysOn() throws Exception {
        Activity main = AppHost.startApp();
        Activity player = AppHost.open(new Intent(main, OnlineVideoPlayerActivity.class).putExtra("video_id", video));
        AppHost.runUntil(() -> "Annika".contentEquals(((TextView) player.findViewById(R.id.text_owner)).getText()), 5000);
        // Registers the file address the player plays, made from the API URL, "//files/video/" and
        // the id, with the value 10.
        TestMedia.known(System.getProperty("oblatix.api.url") + "//files/video/" + video, 10); // the stand-in sends no length
        player.findViewById(R.id.play_video_img).performClick();
        AppHost.run(2000);
        // After 2000 ms neither the finished layout nor the play button shows, so playback carried
        // on.
        assertEquals(View.GONE, player.findViewById(R.id.play_finish_layout).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.play_video_img).getVisibility());
    }

    @Test
    public void aViewerReportsTheVideoFromItsShareOptions() throws Exception {
        // The viewer's number has a different prefix with the same run suffix, which keeps it
        // apart from the owner.
        AppHost.addUser("1394442" + run, "Bobby");
        LoginManager.getInstance().login("1394442" + run, "123456", null);
        Activity main = AppHost.startApp();
        Activity player = AppHost.open(new Intent(main, OnlineVideoPlayerActivity.class).putExtra("video_id", video)
                .putExtra("is_auto_play", false));
        AppHost.runUntil(() -> "Annika".contentEquals(((TextView) player.findViewById(R.id.text_owner)).getText()), 5000);
        player.findViewById(R.id.image_share).performClick();
        Activity share = AppHost.next(player, 5000);
        assertTrue(share instanceof ShareActivity);
        // btn_other in the share dialog leads to the report reasons; the first reason is clicked
        // with id 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_other).performClick();
        ListView reasons = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_reason);
        reasons.performItemClick(reasons.getChildAt(0), 0, 1);
        AppHost.runUntil(() -> ApiServer.reports().stream().anyMatch(r -> r.contains(video)), 5000);
        // A video report is recorded as 100, the video id and 1, separated by spaces.
        assertTrue(ApiServer.reports().contains("100 " + video + " 1"));
    }

    @Test
    public void aViewerReportsACommentFromItsLongPressMenu() throws Exception {
        AppHost.addUser("1394443" + run, "Bobby");
        LoginManager.getInstance().login("1394443" + run, "123456", null);
        // The comment is added through the SDK under the viewer's session before the app starts,
        // so the player lists it once loaded.
        VideoGoNetSDK.getInstance().addVodComment(video, "rude words", null, null, null);
        Activity main = AppHost.startApp();
        Activity player = AppHost.open(new Intent(main, OnlineVideoPlayerActivity.class).putExtra("video_id", video)
                .putExtra("is_auto_play", false));
        AppHost.runUntil(() -> AppHost.withText(player.findViewById(R.id.layout_info_comment), "rude words") != null, 5000);
        ListView comments = ((OnlineInfoAndCommentLayout) player.findViewById(R.id.layout_info_comment)).getListView();
        View row = AppHost.withText(comments, "rude words");
        // Walks up to the row that is a direct child of the list, the only view whose position the
        // list can report.
        while (row.getParent() != comments) {
            row = (View) row.getParent();
        }
        int position = comments.getPositionForView(row);
        // The long-click listener is called directly, with the position passed also as the id.
        comments.getOnItemLongClickListener().onItemLongClick(comments, row, position, position);
        ListView menu = AppHost.first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        AppHost.run(100);
        menu.performItemClick(menu.getChildAt(0), 0, 0); // Report
        ListView reasons = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_reason);
        AppHost.run(100);
        reasons.performItemClick(reasons.getChildAt(0), 0, 1);
        // Comment reports start with 400. The comment id is then read from the API, because the
        // test has no other way to learn it.
        AppHost.runUntil(() -> ApiServer.reports().stream().anyMatch(r -> r.startsWith("400 ")), 5000);
        com.videogo.restful.model.vod.GetVodCommentList.GetVodCommentListParams list =
                new com.videogo.restful.model.vod.GetVodCommentList.GetVodCommentListParams();
        list.videoId = video;
        list.pageSize = 10;
        String commentId = VideoGoNetSDK.getInstance().getVodCommentList(list).get(0).commentId;
        assertTrue(ApiServer.reports().contains("400 " + commentId + " 1"));
    }
}
