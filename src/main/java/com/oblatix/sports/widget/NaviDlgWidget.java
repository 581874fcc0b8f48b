package com.oblatix.sports.widget;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblatix.sports.R;

/**
 * One confirm dialog at a time, owned by the activity that opened it: a message and two
 * buttons. The click listener gets the cancel button as view id 0 and the confirm button as id 1,
 * and closes the dialog itself through dismissIfOwner.
 */
public class NaviDlgWidget {
    private static Dialog dialog;
    private static Activity owner;

    public static void showConfirmWithDefaults(Activity activity, String message, String okText,
            String cancelText, boolean cancelable, boolean canceledOnTouchOutside, String title,
            View.OnClickListener listener) {
        dismissIfOwner(owner);
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(activity);
            titleView.setText(title);
            titleView.setTextSize(18);
            root.addView(titleView);
        }
        TextView messageView = new TextView(activity);
        messageView.setText(message);
        messageView.setPadding(0, pad, 0, pad);
        root.addView(messageView);
        LinearLayout buttons = new LinearLayout(activity);
        buttons.setGravity(Gravity.END);
        buttons.addView(button(activity, cancelText, 0, listener, pad));
        buttons.addView(button(activity, okText, 1, listener, pad));
        root.addView(buttons);

        dialog = new Dialog(activity, R.style.CommonDialog);
        dialog.setContentView(root);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        owner = activity;
        dialog.show();
    }

    private static TextView button(Activity activity, String text, int id,
            View.OnClickListener listener, int pad) {
        TextView button = new TextView(activity);
        button.setId(id);
        button.setText(text);
        button.setPadding(pad, pad / 2, pad, pad / 2);
        button.setOnClickListener(listener);
        return button;
    }

    /** Closes the dialog if this activity opened it. */
    public static void dismissIfOwner(Activity activity) {
        if (dialog != null && activity != null && activity == owner) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
            owner = null;
        }
    }
}
