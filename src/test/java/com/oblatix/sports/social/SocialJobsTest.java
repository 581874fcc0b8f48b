package com.oblatix.sports.social;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.oblatix.sports.AppHost;
import com.oblatix.sports.R;
import com.oblatix.sports.online.OnlineInfoAndCommentLayout;
import com.oblatix.sports.online.video.OnlineVideoPlayerActivity;
import com.videogo.login.LoginManager;
import com.videogo.register.onestep.OneStepRegisterHttpCtrl;
import com.videogo.restful.VideoGoNetSDK;
import com.videogo.restful.bean.resp.MessageCount;
import com.videogo.restful.model.vod.GetVodCommentList;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.api.ApiServer;

/**
 * The social screens from the app's start, against the cloud API stand-in with two accounts and
 * a published video: a person's page follows its owner, the online video takes a comment, and the
 * owner's messages list it (and a like and a follow) and clear their unread counts.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {

    private final VideoGoNetSDK sdk = VideoGoNetSDK.getInstance();
    private String owner;
    private String fan;
    /** The stand-in keeps its accounts between tests, so each test has its own numbers and video. */
    private final String run = String.format("%04d", (System.nanoTime() / 1000) % 10000);
    private final String videoId = "sv" + run;

    private static String account(String phone) {
        OneStepRegisterHttpCtrl ctrl = OneStepRegisterHttpCtrl.getInstance();
        ctrl.sendVerifyCode(phone);
        ctrl.verifyCode(phone, ApiServer.smsCode(phone));
        ctrl.register(phone, "pw-" + phone, null, 0, "n" + phone);
        return LoginManager.getInstance().login(phone, "pw-" + phone, null);
    }

    @Before
    public void accountsAndVideo() throws Exception {
        AppHost.startApi();
        // the loader dialog is a static of the app; one left by an earlier test belongs to a gone window
        java.lang.reflect.Field loader = com.oblatix.sports.widget.LoaderProgressDialog.class.getDeclaredField("instance");
        loader.setAccessible(true);
        loader.set(null, null);
        owner = account("1395551" + run);
        byte[] video = new byte[1000];
        HashMap<String, String> server = sdk.getUploadDomainPorts(1);
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(video)) {
            md5.append(String.format("%02x", b));
        }
        sdk.uploadVideo(video, 0, videoId, md5.toString(), 1000, 1000, null, server);
        sdk.addVideo(videoId, "Downhill", "", "", 0, "", "", 1, 0);
        fan = account("1395552" + run);
        AppHost.startApp();
    }

    /** Leaves the stand-in running for the tests after, with the app logged out. */
    @After
    public void logOut() {
        VideoGoNetSDK.getInstance().setSessionId("");
    }

    @Test
    public void personPageFollowsItsOwner() throws Exception {
        Activity person = AppHost.open(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PersonActivity.class)
                .putExtra("userid", owner));
        AppHost.runUntil(() -> person.findViewById(R.id.btn_follow) != null
                && person.getString(R.string.follow).contentEquals(((TextView) person.findViewById(R.id.btn_follow)).getText()), 5000);
        // a new user has set no birthday: the page shows no age
        assertEquals(person.getString(R.string.secrecy), ((TextView) person.findViewById(R.id.text_value_age)).getText().toString());
        person.findViewById(R.id.btn_follow).performClick();
        AppHost.runUntil(() -> sdk.getRelationship(owner) == 1, 5000);
        assertEquals(1, sdk.getUserInformation(owner).countFollowMe);
    }

    @Test
    public void onlineVideoTakesACommentButNotAnEmptyOne() throws Exception {
        Activity player = AppHost.open(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), OnlineVideoPlayerActivity.class)
                .putExtra("video_id", videoId).putExtra("is_auto_play", false));
        OnlineInfoAndCommentLayout info = (OnlineInfoAndCommentLayout) player.findViewById(R.id.layout_info_comment);
        // the screen takes comments once it has loaded the video's info
        java.lang.reflect.Field loaded = OnlineInfoAndCommentLayout.class.getDeclaredField("videoInfo");
        loaded.setAccessible(true);
        AppHost.runUntil(() -> loaded.get(info) != null, 5000);
        info.onCommentSubmitted("");
        info.onCommentSubmitted("nice run");
        GetVodCommentList.GetVodCommentListParams comments = new GetVodCommentList.GetVodCommentListParams();
        comments.videoId = videoId;
        comments.pageSize = 10;
        AppHost.runUntil(() -> !sdk.getVodCommentList(comments).isEmpty(), 5000);
        assertEquals(1, sdk.getVodCommentList(comments).size());
        assertEquals("nice run", sdk.getVodCommentList(comments).get(0).content);
    }

    @Test
    public void messagesListTheCommentAndClearItsUnreadCount() throws Exception {
        // the second account comments on the video, likes it and follows its owner
        sdk.addVodComment(videoId, "great line", null, null, null);
        sdk.favourVod(videoId);
        sdk.follow(owner, true);
        LoginManager.getInstance().login("1395551" + run, "pw-1395551" + run, null);
        MessageCount counts = sdk.getMessageCount(MessageCount.TYPES);
        assertArrayEquals(new int[] {1, 1, 1}, new int[] {counts.getFavourCount(), counts.getCommentCount(), counts.getNoticeCount()});
        Activity main = AppHost.startApp();
        com.oblatix.sports.social.messages.MessagesActivity.start(main, new int[] {0, 1, 0});
        Activity messages = AppHost.next(main, 5000);
        AppHost.runUntil(() -> AppHost.texts(messages.getWindow().getDecorView()).contains("great line"), 5000);

        // the likes tab shows the like and the notices tab the follow, whose tap opens the fan's page
        String[] actions = messages.getResources().getStringArray(R.array.messages_type_action);
        ViewPager tabs = messages.findViewById(R.id.view_pager);
        tabs.setCurrentItem(0);
        AppHost.runUntil(() -> AppHost.texts(messages.getWindow().getDecorView()).contains(actions[6]), 5000);
        tabs.setCurrentItem(2);
        AppHost.runUntil(() -> AppHost.texts(messages.getWindow().getDecorView()).contains(actions[7]), 5000);
        AppHost.clickText(messages.getWindow().getDecorView(), actions[7]);
        Intent person = AppHost.nextIntent(messages, 5000);
        assertEquals(PersonActivity.class.getName(), person.getComponent().getClassName());
        assertEquals(fan, person.getStringExtra("userid"));
        assertEquals(0, sdk.getMessageCount(MessageCount.TYPES).getTotalCount());
    }
}
