/*
 * A horizontal video scrubber that shows a row of frame thumbnails, tag markers and a draggable
 * start thumb, and reports positions in the same units as duration. onMeasure sizes the view and
 * the track and fixes itemWidth, and onLayout then starts a background task that fills thumbnails
 * one frame at a time. Touches go through a GestureDetector whose listener moves thumbRect.
 * seekToTouch, scrollThumb and setProgress convert between pixels and time using the track width
 * and duration. Call setVideoFile and setDuration before the first layout; release stops loading
 * and recycles the frames.
 */
package com.oblatix.sports.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.oblatix.sports.R;
import com.oblatix.sports.common.LibVideoEditor;
import com.oblatix.sports.common.Util;

import java.util.ArrayList;

public class SeekbarWithTag extends View {
	private GestureDetector gestureDetector = null;
	/**
	 * Number of thumbnail slots across the track; it also sets how many frames are decoded and the
	 * width of each slot.
	 */
	private int maxItemCount = 6;
	private Rect thumbRect = new Rect();
	private Bitmap tagBitmap = null;
	private Bitmap startBitmap = null;
	private int paddingLeft = 0;
	private int duration;
	private Rect trackRect = new Rect();
	private Paint paint = new Paint();
	private SeekbarChangeListener changeListener = null;
	private Context context;
	private String videoFile;
	private int[] tags = null;
	private boolean dragging = false;
	ArrayList<Bitmap> thumbnails = null;
	int itemWidth = 0;
	int itemHeight = 0;
	/**
	 * Volatile because the background loader reads it on its own thread while release sets it on
	 * the UI thread.
	 */
	volatile boolean cancelled = false;

	public SeekbarWithTag(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		gestureDetector = new GestureDetector(context,
				new SeekbarGestureListener());
		startBitmap = BitmapFactory.decodeResource(this.context.getResources(),
				R.drawable.start);
		tagBitmap = BitmapFactory.decodeResource(this.context.getResources(),
				R.drawable.preview_tag_1);
	}

	/**
	 * Moves the thumb so its left edge lands on the touch x, clamps it inside the track and
	 * reports the time with fromTouch true. Touches left of paddingLeft or past the track width
	 * are ignored.
	 */
	private void seekToTouch(MotionEvent event) {
		int x = (int) event.getX();
		if (x < paddingLeft) {
			return;
		}
		if (x > trackRect.width()) {
			return;
		}
		// The move is relative to the current left edge, so the thumb keeps its position relative
		// to the finger instead of being rebuilt from scratch.
		int offset = x - thumbRect.left;
		int thumbWidth = startBitmap.getWidth();

		thumbRect.left += offset;
		thumbRect.right += offset;
		if (thumbRect.left < paddingLeft) {
			thumbRect.left = paddingLeft;
			thumbRect.right = thumbRect.left + thumbWidth;
		}
		if (thumbRect.right > trackRect.width()) {
			thumbRect.right = trackRect.width();
			thumbRect.left = thumbRect.right - thumbWidth;
		}
		if (changeListener != null) {
			// The math is done in long so pixel times duration cannot overflow int: with a 600 px
			// track, a duration of 60000 and left 150, the result is 150*60000/600 = 15000.
			int timeMs = (int) (((long) (thumbRect.left - trackRect.left) * duration)
					/ trackRect.width());
			changeListener.onTagProgressChanged(this, timeMs, true);
		}

		invalidate();
	}

	/**
	 * Shifts the thumb by a drag delta from onScroll and applies the same clamping and reporting
	 * as seekToTouch.
	 */
	private void scrollThumb(int dx) {
		int thumbWidth = startBitmap.getWidth();

		thumbRect.left += dx;
		thumbRect.right += dx;
		if (thumbRect.left < paddingLeft) {
			thumbRect.left = paddingLeft;
			thumbRect.right = thumbRect.left + thumbWidth;
		}
		if (thumbRect.right > trackRect.width()) {
			thumbRect.right = trackRect.width();
			thumbRect.left = thumbRect.right - thumbWidth;
		}
		if (changeListener != null) {
			int timeMs = (int) (((long) (thumbRect.left - trackRect.left) * duration)
					/ trackRect.width());
			changeListener.onTagProgressChanged(this, timeMs, true);
		}

		invalidate();
	}

	/**
	 * The hit area is the thumb widened by 24dp on each side and bounded vertically by the track,
	 * which makes a narrow thumb easy to grab.
	 */
	private boolean hitThumb(int x, int y) {
		int gap = Util.dipToPx(context, 24);
		int l = thumbRect.left - gap;
		int r = thumbRect.right + gap;
		int t = trackRect.top;
		int b = trackRect.bottom;

		if (x > l && x < r && y > t && y < b) {
			return true;
		}

		return false;
	}

	/**
	 * The paint set here stays in use: it fills the track background and is also passed to every
	 * bitmap draw.
	 */
	private void initTrack(int width, int height) {
		int trackColor = 0xff696969;

		paint.setColor(trackColor);
		paint.setStyle(Paint.Style.FILL);
		trackRect.left = paddingLeft;
		trackRect.top = 0;
		trackRect.right = trackRect.left + width;
		trackRect.bottom = trackRect.top + height;
	}

	/**
	 * Sets cancelled first so the loader stops decoding and drops frames still in flight, then
	 * recycles the frames already added.
	 */
	public void release() {
		cancelled = true;
		if (thumbnails != null && thumbnails.size() > 0) {
			for (Bitmap b : thumbnails) {
				if (b != null) {
					b.recycle();
				}
			}
		}
	}

	/**
	 * The draw order sets the stacking: the track and thumbnails at the bottom, tag markers above
	 * them, and the start thumb on top.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		int width = this.getWidth();
		int height = this.getHeight();

		drawThumbnails(canvas, width, height);
		drawTags(canvas, width, height);
		drawStartThumb(canvas, width, height);
	}

	private void drawThumbnails(Canvas canvas, int width, int height) {
		canvas.drawRect(trackRect, paint);

		Rect dstRect = new Rect(trackRect.left, trackRect.top, trackRect.left
				+ itemWidth, trackRect.top + itemHeight);
		int count = thumbnails == null ? 0 : thumbnails.size();

		Rect srcRect = new Rect(0, 0, itemWidth, itemHeight);
		for (int i = 0; i < count; i++) {
			srcRect.set(0, 0, itemWidth, itemHeight);

			// Slot i starts at i*itemWidth from the track's left edge. With itemWidth 100, slot 2
			// spans 200..300.
			dstRect.left = trackRect.left + i * itemWidth;
			dstRect.right = dstRect.left + itemWidth;

			// crop the last thumbnail so it does not overflow the track
			if (dstRect.right > trackRect.right) {
				int dx = dstRect.right - trackRect.right;

				dstRect.right = trackRect.right;
				srcRect.right -= dx;
			}
			canvas.drawBitmap(thumbnails.get(i), srcRect, dstRect, paint);
		}
	}

	private void drawStartThumb(Canvas canvas, int width, int height) {
		canvas.drawBitmap(startBitmap, thumbRect.left, thumbRect.top, paint);
	}

	/**
	 * Values of zero or less and values above duration are skipped. This also returns early when
	 * duration is 0, so the division below never sees a zero divisor.
	 */
	private void drawTag(Canvas canvas, int timeMs) {
		if (timeMs <= 0) {
			return;
		}
		if (timeMs > duration) {
			return;
		}

		int tagWidth = tagBitmap.getWidth();
		// Converts the time to pixels in proportion to the track: with duration 60000 and width
		// 600, 30000 maps to x = 300.
		int x = (int) (1.0f * timeMs * trackRect.width() / duration);

		int l = x;
		int r = x + tagWidth;

		if (l < paddingLeft) {
			l = paddingLeft;
			r = l + tagWidth;
		}

		if (r > trackRect.width()) {
			r = trackRect.width();
			l = r - tagWidth;
		}
		// Centres the tag vertically within the track.
		int top = trackRect.top + (trackRect.height() - tagBitmap.getHeight())
				/ 2;

		canvas.drawBitmap(tagBitmap, l, top, paint);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Layout can run many times, so the load starts only while no list exists; loadThumbnails
		// returns without a list if the track or video is not ready, and a later layout tries
		// again.
		if (thumbnails == null) {
			loadThumbnails();
			return;
		}
	}

	/**
	 * It needs a measured track height and a video file. The list is created on the UI thread
	 * before the task starts, so a second call returns at once and only one loader runs.
	 */
	private void loadThumbnails() {
		if (trackRect.height() == 0) {
			return;
		}
		if (thumbnails != null) {
			return;
		}
		if (videoFile == null) {
			return;
		}
		thumbnails = new ArrayList<Bitmap>();
		new AsyncTask<Void, Bitmap, Void>() {
			@Override
			protected void onProgressUpdate(Bitmap... values) {
				super.onProgressUpdate(values);
				if (values == null || values[0] == null) {
					return;
				}
				if (cancelled) {
					return;
				}
				thumbnails.add(values[0]);
				invalidate();
			}

			@Override
			protected void onPostExecute(Void result) {
			}

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Void doInBackground(Void... params) {
				int handle = LibVideoEditor
						.openInputFile(videoFile, 0);
				// A zero handle means the file could not be opened, so nothing is loaded.
				if (handle == 0) {
					return null;
				}
				int sourceDuration = LibVideoEditor.getVideoDuration(handle);
				itemHeight = trackRect.height();
				// Frames are spaced evenly from the start: with a source duration of 12 and 6
				// slots, span is 12000/6 = 2000, giving positions 0, 2000 up to 10000.
				int span = (sourceDuration * 1000) / maxItemCount;
				Bitmap temp = null;
				for (int i = 0; i < maxItemCount; i++) {
					if (cancelled) {
						break;
					}
					// Each frame gets its own slot-sized RGB_565 bitmap, because the published
					// bitmap is kept in the list.
					temp = Bitmap.createBitmap(itemWidth, itemHeight,
							Bitmap.Config.RGB_565);
					LibVideoEditor.getBitmapAt(handle, i * span, temp);
					publishProgress(temp);
				}
				// The input file is closed even when the loop broke early because of cancellation.
				LibVideoEditor.closeInputFile(handle);
				return null;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void drawTags(Canvas canvas, int width, int height) {
		if (tags == null) {
			return;
		}
		for (int tag : tags) {
			// Each tag is scaled by 1000 into the units that drawTag compares against duration.
			drawTag(canvas, tag * 1000);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int modeH = MeasureSpec.getMode(heightMeasureSpec);
		int h = Util.dipToPx(context, 44);
		int w = MeasureSpec.getSize(widthMeasureSpec);
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, modeH);

		itemWidth = (w - paddingLeft - paddingLeft) / maxItemCount;
		w = itemWidth * maxItemCount + paddingLeft + paddingLeft;
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(w,
				MeasureSpec.getMode(widthMeasureSpec));
		// The track must be set before super so loadThumbnails sees a nonzero height at layout
		// time.
		initTrack(w, h);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event goes to the gesture detector first; only the end of a drag is handled here,
		// which sends onTagReleased once.
		gestureDetector.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:

			if (dragging) {
				dragging = false;
				if (changeListener != null) {
					changeListener.onTagReleased(this);
				}
			}
			break;
		default:
			break;
		}
		// Returns true for every event so this view keeps receiving the rest of the gesture.
		return true;
	}

	/**
	 * It does not redraw; the new value takes effect on the next conversion or draw.
	 */
	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setMaxItemCount(int maxItemCount) {
		this.maxItemCount = maxItemCount;
		// requestLayout re-runs onMeasure so itemWidth and the track match the new count.
		requestLayout();
	}

	public void setOnSeekBarWithTagChangeListener(SeekbarChangeListener l) {
		this.changeListener = l;
	}

	public void setProgress(int progress) {
		// External updates are ignored while the user drags, so playback progress does not pull
		// the thumb out from under the finger.
		if (dragging) {
			return;
		}
		if (progress > duration) {
			return;
		}
		if (progress < 0) {
			return;
		}
		int thumbWidth = startBitmap.getWidth();
		// Maps the time linearly to the track width, clamps like the touch paths, and reports with
		// fromTouch false.
		thumbRect.left = (int) (1.0f * progress * trackRect.width() / duration);
		thumbRect.right = thumbRect.left + thumbWidth;
		if (thumbRect.left < paddingLeft) {
			thumbRect.left = paddingLeft;
			thumbRect.right = thumbRect.left + thumbWidth;
		}
		if (thumbRect.right > trackRect.width()) {
			thumbRect.right = trackRect.width();
			thumbRect.left = thumbRect.right - thumbWidth;
		}
		if (changeListener != null) {
			changeListener.onTagProgressChanged(this, progress, false);
		}
		invalidate();
	}

	public void setTags(int[] tags) {
		this.tags = tags;
	}

	public void setVideoFile(String file) {
		this.videoFile = file;
	}

	/**
	 * Progress values are in the same units as duration; fromTouch tells user seeks apart from
	 * setProgress.
	 */
	public interface SeekbarChangeListener {
		public void onTagProgressChanged(SeekbarWithTag seekbar,
				int progress, boolean fromTouch);

		public void onTagPressed(SeekbarWithTag seekbar);

		public void onTagReleased(SeekbarWithTag seekbar);
	}

	private class SeekbarGestureListener implements GestureDetector.OnGestureListener {

		/**
		 * The seek runs before the hit test, so the thumb has already moved under the finger and a
		 * press anywhere inside the track usually starts a drag.
		 */
		@Override
		public boolean onDown(MotionEvent e) {
			int x = (int) e.getX();
			int y = (int) e.getY();
			seekToTouch(e);
			if (hitThumb(x, y)) {
				dragging = true;
				if (changeListener != null) {
					changeListener.onTagPressed(SeekbarWithTag.this);
				}
			}
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// distanceX is the previous x minus the current x, so it is negated to get the thumb's
			// movement in screen direction.
			int dx = (int) -distanceX;
			if (dragging) {
				scrollThumb(dx);
				invalidate();
			}
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return true;
		}

	}
}
