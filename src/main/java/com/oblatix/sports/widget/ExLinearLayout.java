package com.oblatix.sports.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that reports height changes (e.g. the soft keyboard resizing the window) to an
 * OnSizeChangeListener, as the new height and the height before.
 */
public class ExLinearLayout extends LinearLayout {

    public interface OnSizeChangeListener {
        void onSizeChanged(int newHeight, int oldHeight);
    }

    private OnSizeChangeListener onSizeChangeListener;

    public ExLinearLayout(Context context) {
        super(context);
    }

    public ExLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSizeChangeListener(OnSizeChangeListener listener) {
        this.onSizeChangeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (onSizeChangeListener != null) {
            onSizeChangeListener.onSizeChanged(h, oldh);
        }
    }
}
