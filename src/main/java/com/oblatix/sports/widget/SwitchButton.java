/*
 * A two-state toggle drawn from three bitmaps: a wide bottom strip and a pressed overlay, both cut
 * to the mask's shape. The switch state picks which end of the strip shows through, and offset
 * slides that window while the user drags. A tap goes through onClick, while a drag past half the
 * travel toggles in onTouchEvent; both notify changeListener.
 */
package com.oblatix.sports.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.oblatix.sports.R;

public class SwitchButton extends View implements View.OnClickListener {

	private Bitmap switchBottom;
	private Bitmap switchPressed;
	private Bitmap switchMask;

	private float currentX = 0;
	private float downX = 0;
	private boolean switchOn = false;
	/**
	 * Horizontal travel of the knob, equal to the strip width minus the mask width: a 100 px strip
	 * and a 60 px mask give 40.
	 */
	private int maxOffset;
	private Rect dstRect = null;
	private Rect srcRect = null;
	private int offset = 0;
	private Paint paint = null;
	private SwitchChangeListener changeListener = null;
	private boolean moved = false;

	public SwitchButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init();
	}

	public void init() {
		switchBottom = BitmapFactory.decodeResource(getResources(),
				R.drawable.switch_bottom);
		switchPressed = BitmapFactory.decodeResource(getResources(),
				R.drawable.switch_btn_pressed);
		switchMask = BitmapFactory.decodeResource(getResources(),
				R.drawable.switch_mask);
		setOnClickListener(this);
		// The listener returns false so every touch still reaches onTouchEvent.
		setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent e) {
				return false;
			}
		});
		maxOffset = switchBottom.getWidth() - switchMask.getWidth();
		dstRect = new Rect(0, 0, switchMask.getWidth(), switchMask.getHeight());
		srcRect = new Rect();
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setAlpha(0xFF);
		// DST_IN keeps the strip pixels only where the mask is opaque, which cuts the strip to the
		// mask's shape.
		Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
		paint.setXfermode(xfermode);
	}

	public void onClick(View v) {
		// invalidate only schedules a draw, and offset is back to 0 by the time onDraw runs, so
		// the switch is drawn at rest in its new state.
		offset = switchOn ? -maxOffset : maxOffset;
		switchOn = !switchOn;
		if (changeListener != null) {
			changeListener.onSwitchChanged(SwitchButton.this, switchOn);
		}
		invalidate();
		offset = 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		RectF rectf1 = null;

		// The source window moves across the strip. With a 100 px strip and a 60 px mask, off at
		// rest shows 40..100 and on at rest shows 0..60, and a drag of offset shifts the window by
		// that much.
		if (offset > 0 || (offset == 0 && !switchOn)) {
			if (srcRect != null) {
				srcRect.set(maxOffset - offset, 0, switchBottom.getWidth()
						- offset, switchMask.getHeight());
			}
		} else if (offset < 0 || (offset == 0 && switchOn)) {
			if (srcRect != null) {
				srcRect.set(-offset, 0, switchMask.getWidth() - offset,
						switchMask.getHeight());
			}
		}

		rectf1 = new RectF(dstRect);

		// The drawing happens in an offscreen layer so the DST_IN mask affects only these bitmaps
		// and not what is already on the canvas.
		int save = canvas.saveLayer(rectf1, null,
				Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
						| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
						| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
						| Canvas.CLIP_TO_LAYER_SAVE_FLAG);

		canvas.drawBitmap(switchBottom, srcRect, dstRect, null);
		canvas.drawBitmap(switchPressed, srcRect, dstRect, null);
		canvas.drawBitmap(switchMask, 0, 0, paint);
		canvas.restoreToCount(save);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size is always the mask size, whatever the parent asks for.
		setMeasuredDimension(switchMask.getWidth(), switchMask.getHeight());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			moved = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			offset = 0;
			moved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			currentX = event.getX();
			offset = (int) (currentX - downX);
			// A drag toward the side the switch already shows is pinned at 0 and marked as moved,
			// so the lift that follows is not treated as a tap.
			if (!switchOn && offset < 0) {
				moved = true;
				offset = 0;
			} else if (switchOn && offset > 0) {
				moved = true;
				offset = 0;
			}

			if (Math.abs(offset) > maxOffset) {
				offset = offset > 0 ? maxOffset : -maxOffset;
			}
			invalidate();

			return true;

		case MotionEvent.ACTION_UP:
			// On lift, a drag under half the travel snaps back without toggling, one over half
			// toggles and notifies, and a blocked drag is consumed. Anything else goes to the
			// superclass, which can fire onClick as a tap.
			if (Math.abs(offset) > 0 && Math.abs(offset) < maxOffset / 2) {
				invalidate();
				offset = 0;
				return true;
			} else if (Math.abs(offset) > maxOffset / 2
					&& Math.abs(offset) <= maxOffset) {
				offset = offset > 0 ? maxOffset : -maxOffset;
				switchOn = !switchOn;
				if (changeListener != null) {
					changeListener.onSwitchChanged(this, switchOn);
				}
				invalidate();
				offset = 0;
				return true;
			} else if (offset == 0 && moved) {
				offset = 0;
				moved = false;
				return true;
			}
			return super.onTouchEvent(event);
		}
		invalidate();
		return super.onTouchEvent(event);
	}

	public void setOnChangeListener(SwitchButton.SwitchChangeListener listener) {
		this.changeListener = listener;
	}

	public interface SwitchChangeListener {
		void onSwitchChanged(SwitchButton v, boolean ON);
	}

	/**
	 * The listener is notified only when the value actually changes.
	 */
	public void setSwitchON(boolean b) {
		if (this.switchOn != b) {
			this.switchOn = b;
			if (changeListener != null) {
				changeListener.onSwitchChanged(this, switchOn);
			}
			invalidate();
		}
	}

}
