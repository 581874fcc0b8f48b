package com.oblatix.sports.online;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.oblatix.sports.AppHost;
import com.oblatix.sports.R;
import com.oblatix.sports.online.image.OnlineImageActivity;
import com.videogo.login.LoginManager;
import com.videogo.restful.VideoGoNetSDK;
import com.videogo.restful.model.vod.GetVodCommentList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * An online image against the cloud API stand-in. No screen of the app opens it, so it is opened
 * as its callers would (the intent with the post's id): it shows its owner, takes a like and a
 * comment typed in its comment box, and lists the comment.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineImageTest {

    private final VideoGoNetSDK sdk = VideoGoNetSDK.getInstance();

    @After
    public void logOut() {
        sdk.setSessionId("");
    }

    @Test
    public void anImageShowsItsInfoAndTakesALikeAndAComment() throws Exception {
        AppHost.startApi();
        AppHost.addUser("13933300001", "Annika", "Summit");
        AppHost.addUser("13933300002", "Bobby");
        LoginManager.getInstance().login("13933300002", "123456", null);
        String post = "13933300001-Summit";
        Activity main = AppHost.startApp();
        Activity image = AppHost.open(new Intent(main, OnlineImageActivity.class).putExtra("video_id", post));
        AppHost.runUntil(() -> "Annika".contentEquals(((TextView) image.findViewById(R.id.text_owner)).getText()), 5000);

        image.findViewById(R.id.imag_like).performClick();
        AppHost.runUntil(() -> sdk.isVideoLiked(post), 5000);

        image.findViewById(R.id.edit_comment).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.edit_comment)).setText("what a view");
        input.findViewById(R.id.text_send).performClick();
        GetVodCommentList.GetVodCommentListParams comments = new GetVodCommentList.GetVodCommentListParams();
        comments.videoId = post;
        comments.pageSize = 10;
        AppHost.runUntil(() -> !sdk.getVodCommentList(comments).isEmpty(), 5000);
        assertEquals("what a view", sdk.getVodCommentList(comments).get(0).content);
        AppHost.runUntil(() -> AppHost.texts(image.getWindow().getDecorView()).contains("what a view"), 5000);
    }
}
