/*
 * Drives the live-broadcast screens end to end under Robolectric against a local live server: the
 * entry screen, the Wi-Fi screen that turns an SSID and password into a QR code, and the tag
 * picker. Each test signs in to Weibo by writing ShareSDK's platform database directly, walks the
 * screens through liveEntry and wifiScreen, and then checks dialogs, toasts, the server's room
 * count and the decoded QR payload. The live URL and camera host reach the app through system
 * properties set before any screen starts. The Weibo account is removed before and after every
 * test, so one test's sign-in does not carry into the next.
 */
package com.oblatix.sports.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.oblatix.sports.AppHost;
import com.oblatix.sports.R;
import com.oblatix.sports.common.SharedPreferencesUtils;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.live.LiveServer;

/**
 * Going live from the workshop's live entry, with the Weibo live API stand-in:
 * the Weibo sign-in the entry asks for, the camera's live Wi-Fi as a QR code, the tags, and the
 * live room the app creates and opens.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveBroadcastTest {

    @Before
    public void setUp() throws Exception {
        // The cloud API is started first and the live server second; the port that
        // LiveServer.start(0) returns becomes part of the live URL, so no fixed port is assumed.
        AppHost.startApi();
        System.setProperty("oblatix.live.url", "http://127.0.0.1:" + LiveServer.start(0));
        // The live screens open no camera session (the camera itself scans the QR code), so the
        // camera stand-in is not started; its address is still this machine.
        System.setProperty("oblatix.camera.host", "127.0.0.1");
        // Every test starts signed out, which is why the first test sees the not-authorized text
        // until it calls signIn.
        ShareSDK.getPlatform(SinaWeibo.NAME).removeAccount();
    }

    @After
    public void tearDown() {
        ShareSDK.getPlatform(SinaWeibo.NAME).removeAccount();
    }

    /** The test's own Weibo sign-in, as ShareSDK would keep it. */
    private static void signIn(String token, String uid) {
        // Writes the fields of a Sina Weibo sign-in into ShareSDK's store. expiresTime is now plus
        // one day in milliseconds (86400 s × 1000 = 86400000), matching expiresIn, so the token is
        // still valid for the whole test.
        PlatformDb db = ShareSDK.getPlatform(SinaWeibo.NAME).getDb();
        db.put("token", token);
        db.put("userID", uid);
        // The entry screen shows this nickname, so uid 2001 is displayed as rider2001.
        db.put("nickname", "rider" + uid);
        db.put("expiresIn", "86400");
        db.put("expiresTime", String.valueOf(System.currentTimeMillis() + 86400000L));
    }

    /** The workshop tab's live entry, from the app's start. */
    private static Activity liveEntry(Activity main) {
        // This is called again after signing in, so that a freshly created entry screen reads the
        // new account.
        main.findViewById(R.id.image_live).performClick();
        Activity entry = AppHost.next(main, 5000);
        assertTrue(entry instanceof LiveCameraActivity);
        return entry;
    }

    /** Describes the live and goes on to the camera's Wi-Fi screen. */
    private static Activity wifiScreen(Activity entry, String description) {
        ((EditText) entry.findViewById(R.id.publish_live_des)).setText(description);
        // Next leads on only when there is a description and a sign-in; callers sign in before
        // using this helper.
        entry.findViewById(R.id.live_next).performClick();
        Activity wifi = AppHost.next(entry, 5000);
        assertTrue(wifi instanceof LiveCameraWifiConfigActivity);
        return wifi;
    }

    private static void pressQr(Activity wifi, String ssid, String password) {
        ((EditText) wifi.findViewById(R.id.text_wifi_ssid)).setText(ssid);
        ((EditText) wifi.findViewById(R.id.text_wifi_password)).setText(password);
        // The same button starts a room and, once the code is shown, opens the live page instead,
        // so what a press does depends on codeShown.
        wifi.findViewById(R.id.live_qr_code).performClick();
    }

    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns an empty string when there is no dialog or the latest one is dismissed, so a
        // contains-check on a closed dialog fails instead of throwing.
        return d != null && d.isShowing() ? AppHost.texts(d.getWindow().getDecorView()) : "";
    }

    private static String text(int id) {
        // Expected texts come from the app's own resources, so the assertions compare against the
        // strings the screens use, not copied literals.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static boolean codeShown(Activity wifi) {
        // Only VISIBLE counts as shown; INVISIBLE and GONE both count as hidden.
        return wifi.findViewById(R.id.layout_code).getVisibility() == View.VISIBLE;
    }

    @Test
    public void liveEntryAsksForWeiboSignInAndTheLiveApiChecksTheAccount() throws Exception {
        Activity main = AppHost.startApp();
        Activity entry = liveEntry(main);
        // When signed out, the account line shows the not-authorized text.
        assertEquals(text(R.string.live_no_authorized), ((TextView) entry.findViewById(R.id.text_value)).getText().toString());
        // Next is pressed twice: first with no description, which raises the describe-your-live
        // dialog, then with one, which raises the not-authorized dialog. This shows that the
        // description is checked before the sign-in.
        entry.findViewById(R.id.live_next).performClick();
        assertTrue(dialogText().contains(text(R.string.live_des)));
        ((EditText) entry.findViewById(R.id.publish_live_des)).setText("morning ride");
        entry.findViewById(R.id.live_next).performClick();
        assertTrue(dialogText().contains(text(R.string.live_no_authorized)));
        // A null nextIntent shows that the entry started no screen after either refusal.
        assertNull(AppHost.nextIntent(entry, 300));

        // signed in to an account that the live API does not let go live
        LiveServer.addAccount("token-2001", "2001");
        // The account exists on the live server but may not go live, so any failure comes from the
        // live API and not from the sign-in.
        LiveServer.refuseLive("2001");
        signIn("token-2001", "2001");
        // Reopened so the entry reads the sign-in written just above; it now shows the nickname
        // that signIn built.
        entry = liveEntry(main);
        assertEquals("rider2001", ((TextView) entry.findViewById(R.id.text_value)).getText().toString());
        Activity wifi = wifiScreen(entry, "morning ride");
        // The count taken before the press lets the test prove that the refusal created no room.
        int rooms = LiveServer.roomCount();
        pressQr(wifi, "CafeNet", "secret12");
        // The refusal arrives after a server round trip, so the test waits for an AlertDialog
        // before it reads the refusal text.
        AppHost.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 10000);
        assertTrue(dialogText().contains("请更换账号"));
        assertEquals(rooms, LiveServer.roomCount());
        assertTrue(!codeShown(wifi));
    }

    @Test
    public void cameraWifiBecomesTheQrCodeOfTheNewRoom() throws Exception {
        LiveServer.addAccount("token-2002", "2002");
        signIn("token-2002", "2002");
        Activity wifi = wifiScreen(liveEntry(AppHost.startApp()), "morning ride");
        int rooms = LiveServer.roomCount();
        // An empty SSID is refused with the configure-camera-Wi-Fi dialog.
        pressQr(wifi, "", "secret12");
        assertTrue(dialogText().contains(text(R.string.live_config_camera_wifi)));
        // A password containing non-ASCII characters is refused by a toast.
        pressQr(wifi, "CafeNet", "密码12345");
        assertEquals(text(R.string.string_wifi_password_tip), ShadowToast.getTextOfLatestToast());
        AppHost.run(300);
        // The room count is unchanged after a further run, so neither refusal reached the live
        // server.
        assertEquals(rooms, LiveServer.roomCount());

        // The SSID and password hold quotes, a backslash, a plus and a percent sequence,
        // characters that JSON or URL encoding could alter, and the scanned values must equal them
        // exactly.
        pressQr(wifi, "Café \"Net\"", "se+c\\ret%40\"");
        AppHost.runUntil(() -> codeShown(wifi), 10000);
        // Exactly one room is created for the accepted press.
        assertEquals(rooms + 1, LiveServer.roomCount());
        // The shown bitmap is read back pixel by pixel and decoded with ZXing's QRCodeReader. This
        // checks the payload the camera would scan, not just that an image appeared.
        Bitmap qr = ((BitmapDrawable) ((ImageView) wifi.findViewById(R.id.qr_code_img)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        JSONObject scanned = new JSONObject(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());
        assertEquals("Café \"Net\"", scanned.getString("ssid"));
        assertEquals("se+c\\ret%40\"", scanned.getString("pwd"));
        // The url is an RTMP address on this machine whose port and room id vary, hence the \d+
        // parts.
        assertTrue(scanned.getString("url").matches("rtmp://127\\.0\\.0\\.1:\\d+/live/\\d+"));
    }

    @Test
    public void chosenTagsGoWithTheRoomWhosePageOpens() throws Exception {
        // Four stored tags give four chips. Three can be chosen, so the fourth click is refused
        // with the limit toast and the fourth chip stays unselected.
        SharedPreferencesUtils.setLiveTags(RuntimeEnvironment.getApplication(), Arrays.asList("ride", "sea", "dawn", "trail"));
        LiveServer.addAccount("token-2003", "2003");
        // The live server knows uid 2003 only with token-2003, so the first start with this token
        // fails until signIn is called again.
        signIn("token-revoked", "2003");
        Activity entry = liveEntry(AppHost.startApp());
        entry.findViewById(R.id.layout_tags).performClick();
        // The pick intent is kept so the tags screen's result can be handed back to the entry with
        // receiveResult.
        Intent pick = AppHost.nextIntent(entry, 5000);
        Activity tags = AppHost.open(pick);
        assertTrue(tags instanceof com.oblatix.sports.live.tags.LiveTagsSelectActivity);
        ViewGroup flow = (ViewGroup) tags.findViewById(R.id.layout_tags);
        assertEquals(4, flow.getChildCount());
        for (int i = 0; i < 4; i++) {
            flow.getChildAt(i).performClick();
        }
        assertEquals(text(R.string.tags_selected_limit), ShadowToast.getTextOfLatestToast());
        assertTrue(!flow.getChildAt(3).isSelected());
        tags.findViewById(R.id.text_select).performClick(); // the top bar's "complete"
        assertTrue(tags.isFinishing());
        shadowOf(entry).receiveResult(pick, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
        // The entry shows the three chosen tags in the order they were clicked, each wrapped in
        // #…# and separated by spaces.
        assertEquals("#ride# #sea# #dawn#", ((TextView) entry.findViewById(R.id.selected_live_tags)).getText().toString());

        Activity wifi = wifiScreen(entry, "morning ride");
        // a token the live API does not know (revoked): the start fails; signed in again, it goes on
        pressQr(wifi, "CafeNet", "secret12");
        AppHost.runUntil(() -> dialogText().contains(text(R.string.start_live_fail)), 10000);
        // The screens are not reopened: the second press succeeds with the new token, so the
        // sign-in is read when the button is pressed.
        signIn("token-2003", "2003");
        pressQr(wifi, "CafeNet", "secret12");
        AppHost.runUntil(() -> codeShown(wifi), 10000);
        // With the code shown, the same button now sends an ACTION_VIEW intent for the live page.
        wifi.findViewById(R.id.live_qr_code).performClick(); // now "view the live"
        Intent view = AppHost.nextIntent(wifi, 10000);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        String page;
        // The page is fetched from the intent's URL and read whole, because the \A delimiter
        // matches only at the start of the input, so next() returns everything. It is then
        // URL-decoded before the checks.
        try (java.util.Scanner in = new java.util.Scanner(new java.net.URL(view.getDataString()).openStream(), "UTF-8")) {
            page = java.net.URLDecoder.decode(in.useDelimiter("\\A").next(), "UTF-8");
        }
        assertTrue(page, page.contains("<h1>" + text(R.string.share_title) + "</h1>"));
        // On the page, the description and the tags are joined with no spaces, unlike the spaced
        // display on the entry screen.
        assertTrue(page, page.contains("morning ride#ride##sea##dawn#"));
    }

    @Test
    public void weiboLineSignsOutOrReportsThatSignInFailed() {
        signIn("token-2004", "2004");
        // The entry is opened directly rather than from the main screen, since only its Weibo line
        // is exercised.
        Activity entry = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), LiveCameraActivity.class));
        TextView account = (TextView) entry.findViewById(R.id.text_value);
        assertEquals("rider2004", account.getText().toString());
        entry.findViewById(R.id.layout_weibo).performClick();
        // left_btn of the dialog signs out: the line returns to not-authorized and ShareSDK's
        // stored token becomes empty.
        ShadowDialog.getLatestDialog().findViewById(R.id.left_btn).performClick();
        assertEquals(text(R.string.live_no_authorized), account.getText().toString());
        assertEquals("", ShareSDK.getPlatform(SinaWeibo.NAME).getDb().getToken());

        // no Weibo sign-in service behind this build: the attempt reports failure
        entry.findViewById(R.id.layout_weibo).performClick();
        AppHost.run(100);
        // The account line stays at not-authorized after the failed attempt.
        assertEquals(text(R.string.live_authorized_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(text(R.string.live_no_authorized), account.getText().toString());
    }

    @Test
    public void typedTagsAreKeptWithinTheLimits() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // Ten stored tags, t0 to t9; the extra carries tag texts, and here it preselects t0.
        SharedPreferencesUtils.setLiveTags(app, Arrays.asList("t0", "t1", "t2", "t3", "t4", "t5", "t6", "t7", "t8", "t9"));
        Intent intent = new Intent(app, com.oblatix.sports.live.tags.LiveTagsSelectActivity.class)
                .putStringArrayListExtra("live_selected_tags_position", new java.util.ArrayList<>(Arrays.asList("t0")));
        Activity tags = AppHost.open(intent);
        ViewGroup flow = (ViewGroup) tags.findViewById(R.id.layout_tags);
        assertTrue(flow.getChildAt(0).isSelected() && !flow.getChildAt(1).isSelected());
        // Choosing t1 makes two chosen, which leaves room for one typed tag.
        flow.getChildAt(1).performClick();
        // a typed new tag joins the selection and the stored tags, the first unchosen one making room
        ((EditText) tags.findViewById(R.id.edittext_live_tags)).setText(" night ");
        // The typed " night " is trimmed to night and added after t0 and t1. In storage, t2, the
        // first of the unchosen t2 to t9, is dropped, so the list stays at ten with night last.
        tags.findViewById(R.id.text_select).performClick();
        assertEquals(Arrays.asList("t0", "t1", "night"),
                shadowOf(tags).getResultIntent().getStringArrayListExtra("live_selected_tags_position"));
        assertEquals(Arrays.asList("t0", "t1", "t3", "t4", "t5", "t6", "t7", "t8", "t9", "night"),
                SharedPreferencesUtils.getLiveTags(app));

        // with three chosen, a fourth typed tag is refused and the page stays
        intent.putStringArrayListExtra("live_selected_tags_position", new java.util.ArrayList<>(Arrays.asList("t0", "t1", "night")));
        // The same intent is reused, now with three preselected, which is already the limit.
        tags = AppHost.open(intent);
        ((EditText) tags.findViewById(R.id.edittext_live_tags)).setText("dusk");
        tags.findViewById(R.id.text_select).performClick();
        assertEquals(text(R.string.tags_selected_limit), ShadowToast.getTextOfLatestToast());
        assertTrue(!tags.isFinishing());
        // A refused typed tag is not stored either.
        assertTrue(!SharedPreferencesUtils.getLiveTags(app).contains("dusk"));
    }
}
