/*
 * A banner that inflates its own layout and shows one text tip at a time. showTip sets the text
 * and the tap action and makes the banner visible, and hideTip makes it gone.
 * showDownloadFinishTip uses it to show a download-finished message that hides the banner and
 * opens the local album.
 */
package com.oblatix.sports.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.oblatix.sports.R;
import com.oblatix.sports.gallery.LocalAlbumActivity;

public class TopTipsView extends FrameLayout {
	private TextView titleText;
	private Context context;

	public TopTipsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.initView(context);
	}

	public TopTipsView(Context context) {
		super(context);
		this.context = context;
		this.initView(context);
	}

	private void initView(Context context) {
		// The layout is attached to this view, so the title is found inside the banner itself.
		View view = LayoutInflater.from(context).inflate(
				R.layout.layout_toptipsview, this, true);

		titleText = (TextView) view.findViewById(R.id.top_tip_title);
		view.setClickable(true);
	}

	public void showDownloadFinishTip() {
		showTipRes(R.string.download_finish, new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideTip();
				Intent intent = new Intent(TopTipsView.this.context,
						LocalAlbumActivity.class);
				// CLEAR_TOP brings an existing album screen to the front and drops the activities
				// above it instead of stacking a new copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				TopTipsView.this.context.startActivity(intent);
			}
		});
	}

	public void showTipRes(int resId, OnClickListener listener) {
		showTip(context.getResources().getString(resId), listener);
	}

	/**
	 * Empty or null text does nothing and leaves any current tip in place. Each call replaces the
	 * previous tap action.
	 */
	public void showTip(String text, OnClickListener listener) {
		if (TextUtils.isEmpty(text)) {
			return;
		}
		titleText.setText(text);
		this.setOnClickListener(listener);
		if (this.getVisibility() == View.GONE) {
			this.setVisibility(View.VISIBLE);
		}
	}

	public void hideTip() {
		if (this.getVisibility() == View.VISIBLE) {
			this.setVisibility(View.GONE);
		}
	}
}
