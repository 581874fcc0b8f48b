/* Stand-in for Umeng analytics' com.umeng.analytics.MobclickAgent (analytics service, not served): keeps the
 * events, page resumes and pauses it is handed in memory for the process; sends nothing. */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MobclickAgent {

    /** One recorded call: the event id (or "resume"/"pause"/"kill"), its attributes and value. */
    public static class Event {
        public final String id;
        public final HashMap<String, String> attributes;
        public final int value;

        Event(String id, HashMap<String, String> attributes, int value) {
            this.id = id;
            this.attributes = attributes;
            this.value = value;
        }
    }

    private static final List<Event> events = new ArrayList<Event>();
    private static boolean debugMode;
    private static boolean catchExceptions = true;

    private static synchronized void record(String id, HashMap<String, String> attributes, int value) {
        events.add(new Event(id, attributes, value));
    }

    public static synchronized List<Event> getEvents() {
        return new ArrayList<Event>(events);
    }

    public static void onEvent(Context context, String eventId) {
        record(eventId, null, 1);
    }

    /** same as onEvent */
    public static void a(Context context, String eventId) {
        onEvent(context, eventId);
    }

    public static void onEventValue(Context context, String eventId, HashMap<String, String> map, int value) {
        record(eventId, map, value);
    }

    /** onPause of a page */
    public static void a(Context context) {
        record("pause", null, 0);
    }

    /** onResume of a page */
    public static void b(Context context) {
        record("resume", null, 0);
    }

    /** the app starts its session (the online config would be fetched here) */
    public static void c(Context context) {
        record("start", null, 0);
    }

    /** the process is about to be killed */
    public static void d(Context context) {
        record("kill", null, 0);
    }

    /** debug mode */
    public static void a(boolean enabled) {
        debugMode = enabled;
    }

    /** catch uncaught exceptions */
    public static void b(boolean enabled) {
        catchExceptions = enabled;
    }
}
