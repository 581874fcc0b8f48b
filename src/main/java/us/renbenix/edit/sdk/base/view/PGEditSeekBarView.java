/*
 * Builds a row in initView from cancel, a seek bar, an optional random button and confirm. The row
 * stays hidden until showValueSeekLayout maps a value range onto the bar's integer steps. User
 * moves of the bar are turned back into values for the plain listener. The tilt-shift listener
 * gets them as raw step indexes under the key "strong". Cancel and confirm tell each listener that
 * is set and then hide the row. initView must run before any show call, because it creates seekBar
 * and attaches the row to the activity's layout.
 */
package us.renbenix.edit.sdk.base.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * The strength bar under the picture: cancel, the bar, and confirm (and a random button for the
 * lighting menu). It reports to whichever listener its menu gives it; the tilt-shift bar steps
 * through five strengths.
 */
public class PGEditSeekBarView extends LinearLayout implements IPGEditSeekBarView, IPGEditRandomSeekBarView,
        IPGEditTiltShiftSeekBarView, SeekBar.OnSeekBarChangeListener {
    /**
     * This key goes to the tilt-shift listener with every change and with the final value when
     * touching stops.
     */
    public static final String TILT_SHIFT_STRONG = "strong";
    /**
     * Five steps make the bar's maximum 4, so tilt-shift progress runs from 0 to 4.
     */
    private static final int TILT_SHIFT_STEPS = 5;

    private final int containerId;
    private final boolean random;
    private final boolean tiltShift;
    private SeekBar seekBar;
    private ImageView preview;
    private int min;
    /**
     * With min, this gives each bar position its value: min + progress * step.
     */
    private float step = 1f;
    /**
     * The plain and random listeners share this field. The random button only reaches a listener
     * that is an IPGEditRandomSeekBarViewListener.
     */
    private IPGEditSeekBarViewListener listener;
    private IPGEditTiltShiftSeekBarViewListener tiltShiftListener;

    /** containerId: the layout of the edit screen the bar is put into. */
    public PGEditSeekBarView(Context context, int containerId, boolean random, boolean tiltShift) {
        super(context);
        this.containerId = containerId;
        this.random = random;
        this.tiltShift = tiltShift;
    }

    @Override
    public void initView(Activity activity) {
        setOrientation(HORIZONTAL);
        // The row starts hidden; showValueSeekLayout makes it visible.
        setVisibility(View.GONE);
        Button cancel = new Button(activity);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        addView(cancel);
        seekBar = new SeekBar(activity);
        seekBar.setOnSeekBarChangeListener(this);
        // A zero width with weight 1 lets the bar take all the room the buttons leave.
        addView(seekBar, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        if (random) {
            Button randomButton = new Button(activity);
            randomButton.setText("?");
            randomButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener instanceof IPGEditRandomSeekBarViewListener) {
                        ((IPGEditRandomSeekBarViewListener) listener).onRandomBtnClick();
                    }
                }
            });
            addView(randomButton);
        }
        Button ok = new Button(activity);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        addView(ok);
        // containerId must name a ViewGroup in the activity's current layout for the cast and
        // addView to succeed.
        ViewGroup container = (ViewGroup) activity.findViewById(containerId);
        container.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (tiltShift) {
            // A later showValueSeekLayout call sets the maximum again from its own range.
            seekBar.setMax(TILT_SHIFT_STEPS - 1);
        }
    }

    @Override
    public void setListener(IPGEditSeekBarViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void setListener(IPGEditRandomSeekBarViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void setListener(IPGEditTiltShiftSeekBarViewListener listener) {
        this.tiltShiftListener = listener;
    }

    @Override
    public void showValueSeekLayout(ImageView preview, int min, int max, int def, float step, float value) {
        this.preview = preview;
        showValueSeekLayout(min, max, def, step, value);
    }

    @Override
    public void showValueSeekLayout(int min, int max, int def, float step, float value) {
        this.min = min;
        // A step of zero or less is treated as 1, so the divisions below never divide by zero.
        // Example: min -100, max 100, step 0.5 and value 25 give max 400 and progress 250.
        // onProgressChanged then maps 250 back to -100 + 250 * 0.5 = 25.
        this.step = step <= 0 ? 1f : step;
        seekBar.setMax(Math.round((max - min) / this.step));
        seekBar.setProgress(Math.round((value - min) / this.step));
        setVisibility(View.VISIBLE);
    }

    @Override
    public void setAlphaForImageView(ImageView preview, float alpha) {
        if (preview != null) {
            preview.setAlpha(alpha);
        }
    }

    @Override
    public boolean isSeekBarVisible() {
        return getVisibility() == View.VISIBLE;
    }

    @Override
    public void hideWithAnimation() {
        setVisibility(View.GONE);
    }

    @Override
    public void cancel() {
        // Both listeners may be set at once, and each is told.
        if (listener != null) {
            listener.onCancelBtnClick();
        }
        if (tiltShiftListener != null) {
            tiltShiftListener.onCancelBtnClick();
        }
        hideWithAnimation();
    }

    @Override
    public void confirm() {
        if (listener != null) {
            listener.onConfirmBtnClick();
        }
        if (tiltShiftListener != null) {
            tiltShiftListener.onConfirmBtnClick();
        }
        hideWithAnimation();
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // setProgress calls from code, as in showValueSeekLayout, also arrive here with fromUser
        // false; skipping them keeps listeners from hearing the initial value.
        if (!fromUser) {
            return;
        }
        if (listener != null) {
            listener.onSeekValueChanged(min + progress * step, step);
        }
        if (tiltShiftListener != null) {
            // The tilt-shift listener gets the raw step index, not the min/step value.
            tiltShiftListener.onSeekValueChanged(TILT_SHIFT_STRONG, progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        if (tiltShiftListener != null) {
            // Only the tilt-shift listener hears when touching stops, with the bar's final step.
            tiltShiftListener.onSeekStopped(TILT_SHIFT_STRONG, bar.getProgress());
        }
    }
}
