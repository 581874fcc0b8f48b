package com.oblatix.sports.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.oblatix.sports.AppHost;
import com.oblatix.sports.R;
import com.oblatix.sports.TestMedia;
import com.oblatix.sports.data.MediaCache;

import server.api.ApiServer;

/**
 * The share job from the app's start: a photo of the local album goes through the image editor
 * (another area's screen; its "not changed" answer is handed back as the editor gives it) to the
 * share screen, and the chosen platform answers through the ShareSDK stand-in that it is not
 * available here.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareJobTest {

    @Test
    public void albumPhotoIsSharedAndThePlatformIsNotAvailable() throws Exception {
        ApiServer.start(0); // (again, when an earlier test stopped it)
        AppHost.startApi();
        TestMedia.mediaProvider();
        Activity main = AppHost.startApp();
        File photo = TestMedia.photo(new File(MediaCache.downloadedDir, "summit.jpg"));

        main.findViewById(R.id.image_ablum).performClick();
        Activity album = AppHost.next(main, 5000);
        album.findViewById(R.id.text_select).performClick();
        GridView grid = (GridView) album.findViewById(R.id.grid_album);
        AppHost.runUntil(() -> grid.findViewById(R.id.image_item) != null, 5000);
        View item = (View) grid.findViewById(R.id.image_item).getParent();
        grid.performItemClick(item, grid.getPositionForView(item), 0);
        album.findViewById(R.id.btn_bottom_left).performClick();
        Intent toEditor = AppHost.nextIntent(album, 5000);
        assertEquals("us.renbenix.edit.sdk.PGEditActivity", toEditor.getComponent().getClassName());
        shadowOf(album).receiveResult(toEditor, 2, null); // the editor: not changed

        Activity share = AppHost.next(album, 5000);
        assertTrue(share instanceof ShareImageActivity);
        assertEquals(photo.getPath(), share.getIntent().getStringExtra("image_path"));
        GridView platforms = (GridView) share.findViewById(R.id.grid_share);
        assertEquals("Weixin friend\nWeixin circle\nWeibo\n", AppHost.texts(platforms));
        platforms.performItemClick(platforms.getChildAt(0), 0, 1);
        AppHost.run(200);
        assertEquals(share.getString(R.string.share_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(!share.isFinishing()); // another platform can be tried
    }
}
