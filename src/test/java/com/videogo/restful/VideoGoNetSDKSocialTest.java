/*
 * Runs a video's whole social path against the local API server, through the `VideoGoNetSDK`
 * singleton. Whichever user logged in last is the one each call acts as. The order of logins
 * therefore matters: the owner uploads and publishes, then the fan likes, comments and follows,
 * then the owner logs in again to read counts. The same `"v1"` id links every step.
 */
package com.videogo.restful;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.oblatix.sports.app.DomorApplication;
import com.videogo.login.LoginManager;
import com.videogo.register.onestep.OneStepRegisterHttpCtrl;
import com.videogo.restful.bean.req.GetVodListParams;
import com.videogo.restful.bean.resp.MessageCount;
import com.videogo.restful.bean.resp.VodInfo;
import com.videogo.restful.model.vod.GetVideoLikeList;
import com.videogo.restful.model.vod.GetVodCommentList;

import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.api.ApiServer;

/**
 * A video's way through the SDK: uploaded in slices to the upload server, published, then liked,
 * commented on and its owner followed by another user, who is counted in the owner's messages.
 */
@RunWith(RobolectricTestRunner.class)
// the SDK reads its context and session through the app (DomorApplication and its MemoryProvider)
@Config(application = com.oblatix.sports.KeptApplication.class)
public class VideoGoNetSDKSocialTest {

    private final VideoGoNetSDK sdk = VideoGoNetSDK.getInstance();

    @Before
    public void startServer() throws Exception {
        // A fresh API server for each test means the counts asserted below start from nothing.
        com.oblatix.sports.AppHost.startApi();
    }

    @After
    public void stopServer() {
        ApiServer.stop();
        // Clearing `oblatix.api.url` keeps later tests in the same JVM from aiming at the stopped
        // server.
        System.clearProperty("oblatix.api.url");
    }

    /**
     * Sends the verify code and reads it back from `ApiServer.smsCode`, then registers with
     * password "pw-" plus the phone number. The login's return value is used by the test as that
     * user's id in `follow` and `getRelationship`.
     */
    private String registerAndLogin(String phone) {
        OneStepRegisterHttpCtrl ctrl = OneStepRegisterHttpCtrl.getInstance();
        ctrl.sendVerifyCode(phone);
        ctrl.verifyCode(phone, ApiServer.smsCode(phone));
        ctrl.register(phone, "pw-" + phone, null, 0, "n" + phone);
        return LoginManager.getInstance().login(phone, "pw-" + phone, null);
    }

    @Test
    public void uploadedVideoIsLikedCommentedAndItsOwnerFollowed() {
        String owner = registerAndLogin("13900000001");
        // The cast keeps only the low byte, so the values run 0..255 and repeat, making the two
        // slices differ.
        byte[] video = new byte[3000];
        for (int i = 0; i < video.length; i++) {
            video[i] = (byte) i;
        }
        HashMap<String, String> uploadServer = sdk.getUploadDomainPorts(1);
        // The MD5 covers the whole 3000 bytes, not a single slice, and is passed with both slices.
        String md5 = toHexMd5(video);
        // First slice: bytes 0–1999 at offset 0, 3000 bytes in all, 2000 sent so far. The empty
        // answer means the file is not yet complete.
        assertEquals("", sdk.uploadVideo(java.util.Arrays.copyOfRange(video, 0, 2000), 0, "v1", md5, 3000, 2000, null, uploadServer));
        assertEquals("2000", sdk.getUploadedSize("v1", uploadServer));
        // The second slice, at offset 2000, brings the sent count to 3000. Only now does the
        // answer carry the video id.
        assertEquals("v1", sdk.uploadVideo(java.util.Arrays.copyOfRange(video, 2000, 3000), 2000, "v1", md5, 3000, 3000, null, uploadServer));
        assertTrue(sdk.addVideo("v1", "Downhill", "", "", 0, "", "", 1, 0));

        // Logging in as the fan makes every call below act as that user until the owner logs in
        // again.
        String fan = registerAndLogin("13900000002");
        assertTrue(sdk.favourVod("v1"));
        assertTrue(sdk.isVideoLiked("v1"));
        sdk.addVodComment("v1", "nice run", null, null, null);
        assertTrue(sdk.follow(owner, true));
        // From the fan's side, having followed the owner gives relationship 1.
        assertEquals(1, sdk.getRelationship(owner));
        assertTrue(sdk.setPushOn(false));
        // Passing null asks for the current user, the fan, whose push flag is now 0.
        assertEquals(0, sdk.getUserInformation(null).isPush);

        GetVideoLikeList.GetVideoLikeListParams likes = new GetVideoLikeList.GetVideoLikeListParams();
        likes.videoId = "v1";
        likes.pageSize = 10;
        assertEquals(fan, sdk.getVideoLikeList(likes).get(0).userId);
        GetVodCommentList.GetVodCommentListParams comments = new GetVodCommentList.GetVodCommentListParams();
        comments.videoId = "v1";
        comments.pageSize = 10;
        assertEquals("nice run", sdk.getVodCommentList(comments).get(0).content);
        GetVodListParams square = new GetVodListParams();
        square.pageSize = 20;
        List<VodInfo> list = sdk.getVodList(square);
        // `statFavour` is 1 from the fan's single like, assuming the test's one video is first in
        // the square list.
        assertEquals(1, list.get(0).statFavour);

        LoginManager.getInstance().login("13900000001", "pw-13900000001", null);
        MessageCount count = sdk.getMessageCount(MessageCount.createParams());
        // The comment, the like and the follow each count once, 1 + 1 + 1 = 3 in total.
        assertEquals(1, count.getCommentCount());
        assertEquals(1, count.getFavourCount());
        assertEquals(1, count.getNoticeCount());
        assertEquals(3, count.getTotalCount());
        // Seen from the owner, the same follow gives relationship 2.
        assertEquals(2, sdk.getRelationship(fan));
        assertEquals(1, sdk.getUserInformation(owner).countFollowMe);
    }

    /**
     * Formats the MD5 digest as lowercase hex, two digits per byte, giving 32 characters. The
     * checked exception from `getInstance` is rethrown unchecked.
     */
    private static String toHexMd5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
