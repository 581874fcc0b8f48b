/*
 * Shows or hides a banner layout whose text view holds a fixed message; active and paused are
 * flags kept for callers.
 */
package com.oblatix.sports.device.utils;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblatix.sports.R;

public class ShutDownBanner {

	private RelativeLayout layout;
	private TextView shutDownText;
	private Activity activity;
	public volatile boolean active = true;
	private boolean paused = false;

	public ShutDownBanner(Activity activity, RelativeLayout relativeLayout) {
		this.activity = activity;
		this.layout = relativeLayout;
		// The layout must contain a view with id text_shut_down, or show fails on a null view.
		shutDownText = (TextView) this.layout.findViewById(R.id.text_shut_down);
	}

	public void show() {
		layout.setVisibility(View.VISIBLE);
		shutDownText.setText(R.string.camera_usb_pc);
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public void hide() {
		// Changes nothing unless the layout is visible, so repeated hide calls are harmless.
		if (layout.getVisibility() == View.VISIBLE) {
			layout.setVisibility(View.GONE);
		}
	}

}
