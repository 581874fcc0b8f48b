/*
 * Displays details of a photo or video (time, duration, resolution, frame rate, pixel label and
 * size) in a fullscreen dialog that closes on a tap anywhere in its content. The static
 * showMediaInfo builds, fills and shows a new dialog in one call. The one-argument constructor
 * instead inflates the same layout into fields, and the setters fill those fields afterwards. A
 * mediaType of 1 selects the photo layout, with the pixel row shown and the duration and
 * frame-rate rows hidden; any other value shows the video rows.
 */
package com.oblatix.sports.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.oblatix.sports.R;
import com.oblatix.sports.app.DomorApplication;
import com.oblatix.sports.data.MediaCache;

public class MediaInfoDialog extends Dialog {
	/**
	 * The view fields are set only by initViews; with the two-argument constructor they stay null,
	 * so the setters need the one-argument constructor.
	 */
	private TextView optionTimeText;
	private TextView durationText;
	private TextView resolutionText;
	private TextView frameRateText;
	private TextView pixelText;
	private TextView mediaSizeContent;
	private TextView mediaSizeText;

	private View pixelLayout;
	private View durationLayout;
	private View frameRateLayout;

	/**
	 * Set only by the one-argument constructor; initViews and setMediaSize both use it.
	 */
	private Context context;
	private int mediaType;

	/**
	 * Does not inflate anything; showMediaInfo uses this constructor and supplies its own content
	 * view.
	 */
	public MediaInfoDialog(Context context, int theme) {
		super(context, theme);
	}

	public MediaInfoDialog(Context context) {
		super(context, R.style.MediaInfo_Dialog_Fullscreen);
		// Must be assigned before initViews, which builds its inflater from it.
		this.context = context;
		initViews();
	}

	@SuppressLint("NewApi")
	public static MediaInfoDialog showMediaInfo(Activity activity,
			int mediaType, String optionTime, String duration,
			String resolution, String frameRate, String pixel, long photoSize) {
		if (activity.isFinishing()) {
			return null;
		}
		final MediaInfoDialog dialog = new MediaInfoDialog(activity,
				R.style.MediaInfo_Dialog_Fullscreen);
		LayoutInflater inflater = LayoutInflater.from(activity);
		View view = inflater.inflate(R.layout.media_info_dialog_layout, null);
		TextView optionTimeText = (TextView) view
				.findViewById(R.id.option_time_text);
		TextView durationText = (TextView) view
				.findViewById(R.id.video_duration_text);
		TextView resolutionText = (TextView) view
				.findViewById(R.id.resolution_text);
		TextView frameRateText = (TextView) view
				.findViewById(R.id.frame_rate_text);
		TextView pixelText = (TextView) view.findViewById(R.id.pixel_text);
		TextView mediaSizeContent = (TextView) view
				.findViewById(R.id.media_size_content);
		TextView mediaSizeText = (TextView) view
				.findViewById(R.id.media_size_text);
		View pixelLayout = view.findViewById(R.id.pixel_layout);
		View durationLayout = view
				.findViewById(R.id.video_duration_layout);
		View frameRateLayout = view
				.findViewById(R.id.frame_rate_layout);

		// A tap anywhere on the root view dismisses the dialog.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		if (mediaType == 1) {
			durationLayout.setVisibility(View.GONE);
			frameRateLayout.setVisibility(View.GONE);
			pixelLayout.setVisibility(View.VISIBLE);
			mediaSizeContent.setText(R.string.photo_size);
			// The pixel label is looked up in DomorApplication.stringResources with the resolution
			// string as the key; the resolution itself is also shown as-is further down.
			pixelText.setText(DomorApplication.stringResources.get(resolution));
		} else {
			mediaSizeContent.setText(R.string.video_size);
			durationLayout.setVisibility(View.VISIBLE);
			frameRateLayout.setVisibility(View.VISIBLE);
			durationText.setText(duration);
			// Appends "P" to the frame rate, so "60" becomes "60P".
			frameRateText.setText(frameRate + "P");
			pixelLayout.setVisibility(View.GONE);
		}
		optionTimeText.setText(optionTime);
		resolutionText.setText(resolution);
		// The byte count is turned into text by MediaCache.formatSize.
		mediaSizeText.setText(MediaCache.getInstance().formatSize(activity,
				photoSize));

		dialog.setOwnerActivity(activity);
		dialog.setContentView(view);
		dialog.show();
		WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
		dialog.getWindow().setAttributes(attributes);
		return dialog;
	}

	/**
	 * Calling this again re-inflates the layout and replaces both the content view and every
	 * field.
	 */
	public void initViews() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.media_info_dialog_layout, null);
		optionTimeText = (TextView) view.findViewById(R.id.option_time_text);
		durationText = (TextView) view.findViewById(R.id.video_duration_text);
		resolutionText = (TextView) view.findViewById(R.id.resolution_text);
		frameRateText = (TextView) view.findViewById(R.id.frame_rate_text);
		pixelText = (TextView) view.findViewById(R.id.pixel_text);
		mediaSizeContent = (TextView) view.findViewById(R.id.media_size_content);
		mediaSizeText = (TextView) view.findViewById(R.id.media_size_text);
		pixelLayout = view.findViewById(R.id.pixel_layout);
		durationLayout = view.findViewById(R.id.video_duration_layout);
		frameRateLayout = view.findViewById(R.id.frame_rate_layout);

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		setContentView(view);
	}

	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
		// Same row switching as showMediaInfo, except that the pixel text is not filled here.
		if (mediaType == 1) {
			durationLayout.setVisibility(View.GONE);
			frameRateLayout.setVisibility(View.GONE);
			pixelLayout.setVisibility(View.VISIBLE);
			mediaSizeContent.setText(R.string.photo_size);
		} else {
			mediaSizeContent.setText(R.string.video_size);
			durationLayout.setVisibility(View.VISIBLE);
			frameRateLayout.setVisibility(View.VISIBLE);
			pixelLayout.setVisibility(View.GONE);
		}
	}

	public void setMediaSize(long size) {
		mediaSizeText
				.setText(MediaCache.getInstance().formatSize(context, size));
	}

	public void setOptionTime(String time) {
		optionTimeText.setText(time);
	}

	public void setResolution(String resolution) {
		resolutionText.setText(resolution);
	}

	public void setDuration(String duration) {
		durationText.setText(duration);
	}

	public void setFrameRate(String frameRate) {
		frameRateText.setText(frameRate + "P");
	}
}
