/*
 * Shows confirmation dialogs that warn about Wi-Fi before publishing a video or sharing an image.
 * Both methods build a ConfirmDialog with the same right button text and differ only in the title
 * and left button text. The negative callback opens the system Wi-Fi settings screen, while the
 * positive one only runs the base listener handling.
 */
package com.oblatix.sports.common;

import android.app.Activity;
import android.content.Intent;

import com.oblatix.sports.R;
import com.oblatix.sports.widget.ConfirmDialog;
import com.oblatix.sports.widget.DialogClickEventListener;

public class ConfirmInfoDialogUtil {
    public static void showPublishWifiConfirm(final Activity activity) {
        ConfirmDialog mDialog = new ConfirmDialog(activity);
        mDialog.setTitle(R.string.publish_video_check_wifi);
        mDialog.setLeftButtonText(R.string.not_publish);
        mDialog.setRightButtonText(R.string.connect_device4);
        mDialog.setClickListener(new DialogClickEventListener() {
            @Override
            public void onPositiveClick() {
                super.onPositiveClick();
            }

            @Override
            public void onNegativeClick() {
                super.onNegativeClick();
                // Opens the Wi-Fi settings screen through its action string, so the activity
                // passed in must still be able to start activities when the button is clicked.
                activity.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
            }
        });
        mDialog.show();
    }

    public static void showShareWifiConfirm(final Activity activity) {
        ConfirmDialog mDialog = new ConfirmDialog(activity);
        mDialog.setTitle(R.string.edit_image_check_wifi);
        mDialog.setLeftButtonText(R.string.not_share);
        mDialog.setRightButtonText(R.string.connect_device4);
        mDialog.setClickListener(new DialogClickEventListener() {
            @Override
            public void onPositiveClick() {
                super.onPositiveClick();
            }

            @Override
            public void onNegativeClick() {
                super.onNegativeClick();
                activity.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
            }
        });
        mDialog.show();
    }
}
