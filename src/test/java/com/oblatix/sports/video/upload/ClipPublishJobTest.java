package com.oblatix.sports.video.upload;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.oblatix.sports.AppHost;
import com.oblatix.sports.R;
import com.oblatix.sports.TestMedia;
import com.oblatix.sports.data.MediaCache;

@RunWith(RobolectricTestRunner.class)
public class ClipPublishJobTest {

    @Test
    public void clipPublish() throws Exception {
        AppHost.startApi();
        TestMedia.mediaProvider();
        Activity main = AppHost.startApp();
        TestMedia.video(new File(MediaCache.downloadedDir, "ride.mp4"), 6);
        main.findViewById(R.id.image_ablum).performClick();
        Activity album = AppHost.next(main, 5000);
        AppHost.run(500);
        album.findViewById(R.id.text_select).performClick();
        GridView grid = (GridView) album.findViewById(R.id.grid_album);
        android.view.View item = (android.view.View) grid.findViewById(R.id.image_item).getParent();
        grid.performItemClick(item, grid.getPositionForView(item), 0);
        album.findViewById(R.id.btn_bottom_left).performClick();
        System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        AppHost.print(album);
        Activity clip = AppHost.next(album, 5000);
        AppHost.run(1000);
        AppHost.print(clip);
        clip.findViewById(R.id.bottom_right_layout).performClick();
        AppHost.run(1000);
        AppHost.print(clip);
        clip.findViewById(R.id.bottom_right_layout).performClick();
        AppHost.run(3000);
        AppHost.print(clip);
        System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        Activity publish = AppHost.next(clip, 10000);
        AppHost.run(2000);
        AppHost.print(publish);
    }
}
