package com.oblatix.sports.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * A text button with a checked state that flips on each click; its background drawable can show
 * the state through a state list (state_checked).
 */
public class CheckTextButton extends CompoundButton {

    public CheckTextButton(Context context) {
        super(context);
        setClickable(true);
    }

    public CheckTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }
}
