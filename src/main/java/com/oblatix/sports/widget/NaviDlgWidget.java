package com.oblatix.sports.widget;

import android.content.Context;

/**
 * The confirm dialog (ConfirmDialog, with its static show and dismiss calls) under the name the
 * clip screen uses.
 */
public class NaviDlgWidget extends ConfirmDialog {

    public NaviDlgWidget(Context context) {
        super(context);
    }
}
