/*
 * Base for the share dialogs: touches outside the dialog pass through to the windows behind but
 * are still reported here, and each one becomes a dismissal notice on the listener field that
 * subclasses assign.
 */
package com.oblatix.sports.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.oblatix.sports.app.ShareActivity;

public class BaseShareDialog extends BaseDialog {
    
    /**
     * Assigned by subclasses in their constructors; while null, outside touches are consumed
     * silently.
     */
    protected ShareActivity.ShareListener listener = null;

    public BaseShareDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Watching outside touches makes onTouchEvent receive ACTION_OUTSIDE, and not-touch-modal
        // lets those touches reach the windows behind.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, 
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The dialog is not dismissed here; the event is consumed and only the listener is told.
        if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
            if (listener != null) {
                listener.onDismissed();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
