/*
 * Centered loading dialog with a lightly dimmed backdrop, a frame animation and an optional
 * message line. Every constructor inflates the same layout. The option constructors also set the
 * cancel behavior and decide up front whether the message shows, while the one-argument
 * constructor leaves visibility as the layout defines it. setMessage can change or hide the text
 * later, and the animation starts whenever the window gains focus.
 */
package com.oblatix.sports.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblatix.sports.R;

public class LoadingDialog extends Dialog {

    private TextView messageView;

    /**
     * Kept to resolve string resources in setMessage(int); initView also inflates with it.
     */
    private Context context;

    public LoadingDialog(Context context) {
        super(context, R.style.LoaderProgress);
        this.context = context;
        initView();
    }

    public LoadingDialog(Context context, Object message, boolean cancelable,
            boolean canceledOnTouchOutside) {
        super(context, R.style.LoaderProgress);
        this.context = context;
        initViewWithOptions(context, message, cancelable, canceledOnTouchOutside);
    }

    public LoadingDialog(Context context, boolean cancelable,
            boolean canceledOnTouchOutside) {
        super(context, R.style.LoaderProgress);
        this.context = context;
        initViewWithOptions(context, null, cancelable, canceledOnTouchOutside);
    }

    /**
     * Used only by the one-argument constructor. It leaves the cancel settings untouched and does
     * not change the message's visibility.
     */
    private void initView() {
        View view = LayoutInflater.from(context).inflate(
                R.layout.layout_loaderprogress, null);
        messageView = (TextView) view.findViewById(R.id.message);

        setContentView(view);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.dimAmount = 0.2f;
        dialogWindow.setAttributes(lp);
    }

    private void initViewWithOptions(Context context, Object message,
            boolean cancelable, boolean canceledOnTouchOutside) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.layout_loaderprogress, null);
        messageView = (TextView) view.findViewById(R.id.message);
        // message may be a string resource id (Integer) or text. Null hides the line, and so does
        // empty text. For example, "" hides it while "Saving" shows it.
        if (message != null) {
            if (message instanceof Integer) {
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(((Integer) message).intValue());
            } else if (message instanceof String || message instanceof CharSequence) {
                String str = message.toString();
                if (!TextUtils.isEmpty(str)) {
                    messageView.setVisibility(View.VISIBLE);
                    messageView.setText(str);
                } else {
                    messageView.setVisibility(View.GONE);
                }
            }
        } else {
            messageView.setVisibility(View.GONE);
        }

        setCancelable(cancelable);
        setCanceledOnTouchOutside(canceledOnTouchOutside);

        setContentView(view);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.dimAmount = 0.2f;
        dialogWindow.setAttributes(lp);
    }

    /**
     * Resolves the id through the stored context and then takes the String path, so an empty
     * resource string hides the line.
     */
    public void setMessage(int messageResId) {
        setMessage(context.getResources().getString(messageResId));
    }

    public void setMessage(String message) {
        // Every constructor assigns messageView, so this guard matters only if the layout has no
        // view with that id.
        if (messageView != null) {
            if (!TextUtils.isEmpty(message)) {
                // Visibility is changed only when it differs from the current state. Null or empty
                // text hides the line rather than showing a blank one.
                if (messageView.getVisibility() != View.VISIBLE) {
                    messageView.setVisibility(View.VISIBLE);
                }
                messageView.setText(message);
            } else {
                if (messageView.getVisibility() != View.GONE) {
                    messageView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Waiting for window focus means the view is attached before the animation starts. The
        // cast assumes the image's background is an AnimationDrawable; any other background throws
        // ClassCastException.
        if (hasFocus) {
            ImageView imageView = (ImageView) findViewById(R.id.imageView);
            AnimationDrawable animationDrawable = (AnimationDrawable) imageView
                    .getBackground();

            animationDrawable.start();
        }
    }
}
