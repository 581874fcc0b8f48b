/*
 * Keeps the last Toast in a static field. Each show cancels it, builds a new one from the
 * application context and shows it, so at most one message from this class is on screen. The
 * resource overloads resolve the string first, and the forms without a duration use LENGTH_SHORT.
 */
package com.oblatix.sports.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short messages through one shared Toast, so a new message replaces the one on screen
 * instead of queueing behind it.
 */
public class ToastUtil {
    private static Toast toast;

    public static void show(Context context, CharSequence text, int duration) {
        // With a null context or text nothing is shown, and the previous message stays.
        if (context == null || text == null) {
            return;
        }
        if (toast != null) {
            toast.cancel();
        }
        // The application context keeps the static field from holding on to an Activity.
        toast = Toast.makeText(context.getApplicationContext(), text, duration);
        toast.show();
    }

    public static void show(Context context, int resId, int duration) {
        // Checked here because getString on a null context would throw before the text overload
        // could check it.
        if (context != null) {
            show(context, context.getString(resId), duration);
        }
    }

    public static void show(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showText(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showRes(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    /** Hides the message on screen, if any. */
    public static void cancel() {
        if (toast != null) {
            toast.cancel();
            // Cleared so that a later cancel or show does not cancel a toast that is already gone.
            toast = null;
        }
    }
}
