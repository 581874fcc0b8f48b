package com.oblatix.sports.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.oblatix.sports.AppHost;
import com.oblatix.sports.R;
import com.oblatix.sports.TestMedia;
import com.oblatix.sports.data.MediaCache;
import com.oblatix.sports.gallery.MediaFiles;


/**
 * The share jobs from the app's start: a square video from its player (through ShareActivity and
 * its dialogs), and a photo of the local album goes through the image editor
 * (another area's screen; its "not changed" answer is handed back as the editor gives it) to the
 * share screen, and the chosen platform answers through the ShareSDK stand-in that it is not
 * available here.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareJobTest {

    @Test
    public void albumPhotoIsSharedAndThePlatformIsNotAvailable() throws Exception {
        AppHost.startApi();
        TestMedia.mediaProvider();
        Activity main = AppHost.startApp();
        File photo = TestMedia.photo(new File(MediaCache.downloadedDir, "summit.jpg"));

        main.findViewById(R.id.image_ablum).performClick();
        Activity album = AppHost.next(main, 5000);
        album.findViewById(R.id.text_select).performClick();
        GridView grid = (GridView) album.findViewById(R.id.grid_album);
        AppHost.runUntil(() -> grid.findViewById(R.id.image_item) != null, 5000);
        MediaFiles.clickItem(grid, 0);
        album.findViewById(R.id.btn_bottom_left).performClick();
        Intent toEditor = AppHost.nextIntent(album, 5000);
        assertEquals("us.renbenix.edit.sdk.PGEditActivity", toEditor.getComponent().getClassName());
        shadowOf(album).receiveResult(toEditor, 2, null); // the editor: not changed

        Activity share = AppHost.next(album, 5000);
        assertTrue(share instanceof ShareImageActivity);
        assertEquals(photo.getPath(), share.getIntent().getStringExtra("image_path"));
        GridView platforms = (GridView) share.findViewById(R.id.grid_share);
        assertEquals("WeChat friends\nWeChat Moments\nWeibo\n", AppHost.texts(platforms));
        platforms.performItemClick(platforms.getChildAt(0), 0, 1);
        AppHost.run(200);
        assertEquals(share.getString(R.string.share_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(!share.isFinishing()); // another platform can be tried
    }

    @Test
    public void squareVideoIsSharedToWeiboFromItsPlayerAndThePlatformIsNotAvailable() throws Exception {
        AppHost.startApi();
        AppHost.addUser("13800000041", "Rider", "Downhill");
        Activity main = AppHost.startApp();
        GridView tabs = (GridView) main.findViewById(R.id.home_bottom_bar);
        tabs.performItemClick(tabs.getChildAt(2), 2, 0); // the Oblatix tab's selected videos
        AppHost.runUntil(() -> AppHost.withText(main.getWindow().getDecorView(), "Downhill") != null, 10000);
        View item = AppHost.withText(main.getWindow().getDecorView(), "Downhill");
        while (!(item.getParent() instanceof AdapterView)) {
            item = (View) item.getParent();
        }
        AdapterView<?> videos = (AdapterView<?>) item.getParent();
        videos.performItemClick(item, videos.getPositionForView(item), 0);
        Activity player = AppHost.next(main, 5000);
        AppHost.runUntil(() -> ReflectionHelpers.getField(player, "videoUrl") != null, 5000); // its info loaded

        player.findViewById(R.id.image_share).performClick();
        Activity share = AppHost.next(player, 5000);
        assertTrue(share instanceof ShareActivity);
        GridView platforms = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.grid_share);
        assertEquals("WeChat friends\nWeChat Moments\nWeibo\nCopy link\n", AppHost.texts(platforms));
        platforms.performItemClick(platforms.getChildAt(2), 2, 3);
        Dialog comment = ShadowDialog.getLatestDialog(); // Weibo asks for a comment first (the description)
        comment.findViewById(R.id.btn_send).performClick();
        assertTrue(share.isFinishing());
        AppHost.run(200);
        assertEquals(share.getString(R.string.share_failed), ShadowToast.getTextOfLatestToast());
    }
}
