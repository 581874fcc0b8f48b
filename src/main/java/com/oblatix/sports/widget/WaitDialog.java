package com.oblatix.sports.widget;

import android.content.Context;

/**
 * The loading dialog without a message, under the name the device settings dialogs use.
 */
public class WaitDialog extends LoadingDialog {

    public WaitDialog(Context context, boolean cancelable, boolean canceledOnTouchOutside) {
        super(context, cancelable, canceledOnTouchOutside);
    }
}
