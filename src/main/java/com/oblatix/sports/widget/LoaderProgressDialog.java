/*
 * Keeps a single loading dialog with a frame animation in a static field. showLoader dismisses any
 * dialog currently showing and creates a new one owned by the given activity. dismissLoader and
 * isShowingFor act only when the given activity is that owner. All three static methods do nothing
 * for an activity that is finishing, returning null or false where a result is expected.
 */
package com.oblatix.sports.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblatix.sports.R;
import com.oblatix.sports.common.Logger;

/**
 * 进度帧动画Dialog
 */
public class LoaderProgressDialog extends Dialog {
	private static final String TAG = Logger.tagFor(LoaderProgressDialog.class);

	/**
	 * Replaced on each showLoader call and cleared by onDetachedFromWindow.
	 */
	private static LoaderProgressDialog instance;

	public LoaderProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static LoaderProgressDialog showLoader(Activity activity,
			CharSequence message, boolean cancelable, boolean cancelOutside,
			DialogInterface.OnKeyListener onKeyListener) {
		if (activity.isFinishing()) {
			return null;
		}
		if (instance != null && instance.isShowing()) {
			if (instance.getWindow() != null) {
				Logger.info(
						TAG,
						"mLoaderProgressDialog.getWindow() != null  ==="
								+ String.valueOf(instance.getWindow() != null));
				instance.dismiss();
			}
		}
		instance = new LoaderProgressDialog(activity, R.style.LoaderProgress);
		instance.setOwnerActivity(activity);
		instance.setTitle("");
		instance.setContentView(R.layout.layout_loaderprogress);
		// A null or empty message hides the text view rather than showing a blank line.
		if (message == null || message.length() == 0) {
			instance.findViewById(R.id.message).setVisibility(View.GONE);
		} else {
			((TextView) instance.findViewById(R.id.message)).setText(message);
		}
		instance.setCancelable(cancelable);
		instance.setCanceledOnTouchOutside(cancelOutside);
		WindowManager.LayoutParams wparams = instance.getWindow()
				.getAttributes();
		wparams.gravity = Gravity.CENTER;
		wparams.dimAmount = .2f;
		instance.getWindow().setAttributes(wparams);
		instance.setOnKeyListener(onKeyListener);
		instance.show();
		return instance;
	}

	public static void dismissLoader(Activity activity) {
		if (activity.isFinishing()) {
			return;
		}
		if (instance != null && instance.isShowing()) {
			if (instance.getWindow() != null) {
				Logger.info(
						TAG,
						"mLoaderProgressDialog.getWindow() != null  ==="
								+ String.valueOf(instance.getWindow() != null));
				// A call from any activity other than the owner leaves the dialog showing.
				if (!instance.getOwnerActivity().isFinishing()
						&& instance.getOwnerActivity() == activity) {
					instance.dismiss();
				}
			}
		}
	}

	public static boolean isShowingFor(Activity activity) {
		if (activity.isFinishing()) {
			return false;
		}
		// True only when the tracked dialog is showing and belongs to this activity; the ternary
		// reads isShowing a second time for its value.
		return instance != null
				&& instance.isShowing()
				&& instance.getOwnerActivity() == activity ? instance
				.isShowing() : false;
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Clears the reference only if it still points at this dialog, so a replaced dialog
		// detaching later does not drop the newer one.
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		ImageView view = (ImageView) findViewById(R.id.imageView);
		// Expects the image's background to be an AnimationDrawable and restarts it on every focus
		// change, whether focus is gained or lost.
		AnimationDrawable ad = (AnimationDrawable) view.getBackground();
		ad.start();
	}
}
