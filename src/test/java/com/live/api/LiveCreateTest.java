/*
 * Robolectric tests of LiveCreate and LiveInfo2 against a LiveServer started once for the class on
 * a free port. Each request reports through a listener that puts either its response string or a
 * WeiboException into a one-slot array. await polls that slot and idles the main looper between
 * polls, so callbacks queued there can run. The first test registers a token, creates a room and
 * reads it back by id. The second test uses a token that was never added and checks that an
 * exception comes back and that the room count is unchanged.
 */
package com.live.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.live.LiveServer;

/**
 * The live room the camera screen creates: LiveCreate checks the account (LiveAccess), creates the
 * room, and LiveInfo2 reads its state, all against the live API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // DomorApplication is not in the build yet
public class LiveCreateTest {

    /** Started once for the run: the live API classes read its address when they load. */
    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 asks for any free port, and the returned port is built into the URL.
        System.setProperty("oblatix.live.url", "http://127.0.0.1:" + LiveServer.start(0));
    }

    private static Oauth2AccessToken token(String value, String uid) {
        Oauth2AccessToken token = new Oauth2AccessToken();
        token.b(value);
        token.a(uid);
        return token;
    }

    /** Runs the main looper until the listener got its answer. */
    private static Object await(final Object[] box) throws InterruptedException {
        // At most 100 rounds of 50 ms, about five seconds of wall time. It returns null if nothing
        // arrived, which makes the first test's JSONObject construction fail and the second test's
        // assertNotNull fail.
        for (int i = 0; i < 100 && box[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return box[0];
    }

    private static com.sina.weibo.sdk.net.c into(final Object[] box) {
        // Both overloads fill the same slot, so a String means success and a WeiboException means
        // failure; callers check or cast the slot to match.
        return new com.sina.weibo.sdk.net.c() {
            @Override
            public void a(String response) {
                box[0] = response;
            }

            @Override
            public void a(WeiboException e) {
                box[0] = e;
            }
        };
    }

    @Test
    public void signedInAccountCreatesARoomAndReadsItsState() throws Exception {
        // Only this test adds its token to the server; the second test deliberately leaves its
        // token unadded.
        LiveServer.addAccount("token-live", "1001");
        Oauth2AccessToken accessToken = token("token-live", "1001");
        LiveCreate create = new LiveCreate(RuntimeEnvironment.getApplication(), "APP_KEY", accessToken);
        create.setTitle("Ride");
        create.setWidth("1280");
        create.setHeight("720");
        create.setSummary("morning ride");
        Object[] created = new Object[1];
        create.create(into(created));
        JSONObject room = new JSONObject((String) await(created));
        // The url must start with the local address, so the room's stream address is one the local
        // server produced.
        assertTrue(room.getString("url").startsWith("rtmp://127.0.0.1:"));

        LiveInfo2 info = new LiveInfo2(RuntimeEnvironment.getApplication(), "APP_KEY", accessToken);
        info.setId(room.getString("id"));
        Object[] shown = new Object[1];
        info.fetch(into(shown));
        JSONObject state = new JSONObject((String) await(shown));
        assertEquals(room.getString("id"), state.getString("id"));
        assertEquals("Ride", state.getString("title"));
        assertEquals(LiveServer.STATUS_CREATED, state.getInt("status"));
    }

    @Test
    public void unknownTokenIsRefusedAndNoRoomIsMade() throws Exception {
        // The count is read first because the server is shared by both tests in the class, and the
        // other test may already have added a room.
        int rooms = LiveServer.roomCount();
        LiveCreate create = new LiveCreate(RuntimeEnvironment.getApplication(), "APP_KEY",
                token("not-signed-in", "1002"));
        create.setTitle("Ride");
        create.setWidth("1280");
        create.setHeight("720");
        Object[] result = new Object[1];
        create.create(into(result));
        assertNotNull(await(result));
        assertTrue(result[0] instanceof WeiboException);
        assertEquals(rooms, LiveServer.roomCount());
    }
}
