/*
 * Full-screen waiting dialog that shows a title taken from a string resource and runs the rotate
 * animation on an image. The animation starts when the window attaches and is cleared when it
 * detaches, so it runs only while the dialog is in a window.
 */
package com.oblatix.sports.device.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblatix.sports.R;

public class LoadingDialog extends Dialog {
    private ImageView loadingView;
    private TextView titleView;
    private int titleRes;

    /**
     * Only the resource id is stored here; the text is set once onCreate has inflated the title
     * view.
     */
    public LoadingDialog(Context context, int titleResId) {
        super(context, R.style.Dialog_Fullscreen);
        titleRes = titleResId;
    }

    /**
     * Relies on onCreate having set loadingView. Dialog.show creates the content before it
     * attaches the window.
     */
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
        loadingView.startAnimation(animation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_waiting_dlg);
        loadingView = (ImageView) findViewById(R.id.image_oblatix_doll_loading);
        titleView = (TextView) findViewById(R.id.text_waiting_title);
        titleView.setText(titleRes);
    }

    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        loadingView.clearAnimation();
    }
}
