/*
 * Opens the publish screen on a three-second clip and drives its publish button twice. The first
 * press has no title and must stop at a toast. The second has a title but the API server is
 * stopped, so the cloud request fails and its own toast must show. No next screen may start.
 */
package com.oblatix.sports.video.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.oblatix.sports.AppHost;
import com.oblatix.sports.R;
import com.oblatix.sports.TestMedia;
import com.oblatix.sports.data.MediaCache;
import com.videogo.login.LoginManager;

import server.api.ApiServer;

/** The publish screen's errors: an empty title stops the upload; a cloud that can't be reached is told. */
@RunWith(RobolectricTestRunner.class)
public class PublishVideoErrorsTest {

    @Test
    public void emptyTitleAndUnreachableCloudShowTheScreensErrors() throws Exception {
        // The API server must be up here so the user can be added and logged in; it is stopped
        // only later, before the second press.
        AppHost.startApi();
        TestMedia.mediaProvider();
        AppHost.addUser("13900000021", "rider");
        LoginManager.getInstance().login("13900000021", "123456", null);
        File clip = TestMedia.video(new File(MediaCache.editedDir, "1_ride_0_3_0.0_0.0.mp4"), 3);
        Activity publish = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), PublishVideoActivity.class)
                .setData(Uri.fromFile(clip)));
        // Waiting for the cover thumbnail makes sure the screen has finished reading the clip
        // before the button is pressed.
        AppHost.runUntil(() -> ((android.widget.ImageView) publish.findViewById(R.id.publish_image_cover)).getDrawable() != null, 5000);

        publish.findViewById(R.id.publish_btn).performClick();
        // The toast is read at once, without running the looper, so the empty-title check happens
        // synchronously inside the click.
        assertEquals(publish.getString(R.string.title_cannot_empty), ShadowToast.getTextOfLatestToast());

        ApiServer.stop();
        ((EditText) publish.findViewById(R.id.publish_video_des)).setText("Downhill");
        publish.findViewById(R.id.publish_btn).performClick();
        AppHost.run(200);
        // Dialog button id 1 picks the upload without Wi-Fi; without this click the request to the
        // stopped server would never be made.
        ShadowDialog.getLatestDialog().findViewById(1).performClick(); // upload without Wi-Fi
        AppHost.runUntil(() -> publish.getString(R.string.get_publish_cloud_fail).equals(ShadowToast.getTextOfLatestToast()), 10000);
        // No activity may have been started, so the failed cloud request leaves the user on the
        // publish screen.
        assertNull(org.robolectric.Shadows.shadowOf(publish).getNextStartedActivity());
    }
}
