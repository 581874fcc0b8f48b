package us.renbenix.edit.sdk.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A label over the picture that shows a text for a moment (the name or value being changed).
 */
public class AutoHideTextView extends TextView {
    private static final long SHOW_MS = 1000;
    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            setVisibility(View.GONE);
        }
    };

    public AutoHideTextView(Context context) {
        super(context);
    }

    public AutoHideTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextForShow(String text) {
        setText(text);
        setVisibility(View.VISIBLE);
        removeCallbacks(hide);
        postDelayed(hide, SHOW_MS);
    }
}
