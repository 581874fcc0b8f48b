package com.oblatix.sports;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

import server.api.ApiServer;

/**
 * The host's part for tests and the start example: the stand-in cloud API on this machine, the
 * launcher run until it hands on, the screens each one opens, and the main thread run while the
 * app's own threads and wall-clock timers work.
 */
public final class AppHost {

    private AppHost() {
    }

    /** Starts the cloud API stand-in (unless it runs; again after a test stopped it) and points the app at it. */
    public static void startApi() throws Exception {
        ApiServer.start(0); // again after a test stopped it
        System.setProperty("oblatix.api.url", "http://127.0.0.1:" + ApiServer.port());
        // the push registration goes to the host the API names (itself): plain HTTP here
        System.setProperty("oblatix.push.scheme", "http");
    }

    /** Posts form fields ("k", "v", ...) to the cloud API stand-in, as a client would; returns its JSON. */
    public static String api(String path, String... fields) throws java.io.IOException {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i + 1 < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(java.net.URLEncoder.encode(fields[i], "UTF-8")).append('=')
                    .append(java.net.URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                "http://127.0.0.1:" + ApiServer.port() + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.toString().getBytes("UTF-8"));
        try (java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").hasNext() ? in.next() : "";
        }
    }

    /**
     * Seeds the cloud API stand-in through its own calls: registers a user by phone (password
     * "123456") and publishes the given public videos under it; returns the user's session id.
     */
    public static String addUser(String phone, String nickname, String... videoTitles) throws Exception {
        api("/api/other/smsCode/regist", "phoneNumber", phone);
        api("/api/user/sms/check", "account", phone, "smsCode", ApiServer.smsCode(phone));
        String reg = api("/api/user/regist", "userName", phone, "password",
                com.videogo.util.MD5Util.md5("123456"), "email", nickname);
        String session = new org.json.JSONObject(reg).optString("sessionId");
        for (String title : videoTitles) {
            api("/api/vod/addvideo", "sessionId", session, "videoId", phone + "-" + title, "title", title,
                    "isTransformed", "1");
        }
        return session;
    }

    /** Runs the launcher from the manifest and follows its screens until MainActivity shows. */
    public static Activity startApp() {
        Activity screen = Robolectric.buildActivity(com.oblatix.sports.app.LoadingPageActivity.class).setup().get();
        for (int i = 0; i < 4 && !(screen instanceof com.oblatix.sports.app.MainActivity); i++) {
            Activity next = next(screen, 10000);
            if (next == null) {
                break;
            }
            screen = next;
        }
        return screen;
    }

    /**
     * Runs the main thread (and waits for the app's threads) until {@code from} starts another
     * screen, then builds that screen from its intent; null when none starts within the time.
     */
    public static Activity next(Activity from, long realMillis) {
        Intent next = nextIntent(from, realMillis);
        return next == null || next.getComponent() == null ? null : open(next);
    }

    /** The next intent the screen started (an activity's), running the main thread meanwhile. */
    public static Intent nextIntent(Activity from, long realMillis) {
        long end = System.currentTimeMillis() + realMillis;
        Intent next = shadowOf(from).getNextStartedActivity();
        while (next == null && System.currentTimeMillis() < end) {
            run(100);
            next = shadowOf(from).getNextStartedActivity();
        }
        return next;
    }

    /** Builds the screen an intent names, through its whole start (create, start, resume). */
    public static Activity open(Intent intent) {
        try {
            Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity a = Robolectric.buildActivity(c, intent).setup().get();
            run(200);
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main thread's due tasks, moving its clock by the given time, and lets other threads work. */
    public static void run(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        SystemClock.sleep(20);
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main thread until the condition holds (or fails after realMillis of wall time). */
    public static void runUntil(Callable<Boolean> condition, long realMillis) throws Exception {
        long end = System.currentTimeMillis() + realMillis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            run(100);
        }
    }

    /** Taps the view that shows the text (or the nearest one around it that takes clicks), as a user would. */
    public static void clickText(View root, String text) {
        View v = withText(root, text);
        if (v == null) {
            throw new AssertionError("no view shows " + text);
        }
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** The first view under v that shows the text, or null. */
    public static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The device makes the screen's video surface (its player_surface) and the screen starts on it. */
    public static void surfaceMade(Activity screen) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) screen.findViewById(R.id.player_surface))
                .getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 320, 180);
        }
        run(500);
    }

    /** The first view under v (v itself included) of the kind, or null. */
    public static <T extends View> T first(View v, Class<T> kind) {
        if (kind.isInstance(v)) {
            return kind.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = first(((ViewGroup) v).getChildAt(i), kind);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Every visible text under a view, in order, joined by new lines. */
    public static String texts(View v) {
        StringBuilder b = new StringBuilder();
        texts(v, b);
        return b.toString();
    }

    private static void texts(View v, StringBuilder b) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            b.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), b);
            }
        }
    }

    /** Prints a screen: its visible views with an id or a text, indented by nesting. */
    public static void print(Activity a) {
        System.out.println("== " + a.getClass().getSimpleName());
        print(a.getWindow().getDecorView(), "  ");
    }

    /** Prints a part of a screen (a view and what it holds) under a title. */
    public static void print(String title, View v) {
        System.out.println("== " + title);
        print(v, "  ");
    }

    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = v.getId() > 0 && v.getId() >>> 24 == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : "";
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        boolean shown = !id.isEmpty() || !text.isEmpty();
        if (shown) {
            System.out.println(indent + v.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i), shown ? indent + "  " : indent);
            }
        }
    }
}
