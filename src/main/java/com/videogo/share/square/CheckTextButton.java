package com.videogo.share.square;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The same checkable text button as com.oblatix.sports.widget.CheckTextButton, under the name that
 * the comment layout imports.
 */
public class CheckTextButton extends com.oblatix.sports.widget.CheckTextButton {

    public CheckTextButton(Context context) {
        super(context);
    }

    public CheckTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
