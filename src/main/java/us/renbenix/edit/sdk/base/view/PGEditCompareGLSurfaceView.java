package us.renbenix.edit.sdk.base.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import us.renbenix.androidsdk.PGGLSurfaceView;

/**
 * The picture area: the GL view that shows the rendered preview, and over it an image view with
 * the picture before the change. Touch can compare: while a finger is down the image view (the
 * original) or the GL view (the result) is shown, as the controller sets it.
 */
public class PGEditCompareGLSurfaceView extends FrameLayout {
    private PGGLSurfaceView glSurfaceView;
    private ImageView imageView;
    private boolean touchOpen = true;
    /** While a finger is down: true shows the original (hides the GL view), false shows the result. */
    private Boolean downHidesGl;

    public PGEditCompareGLSurfaceView(Context context) {
        super(context);
        init(context);
    }

    public PGEditCompareGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        glSurfaceView = new PGGLSurfaceView(context);
        addView(glSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public PGGLSurfaceView getGLSurfaceView() {
        return glSurfaceView;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageViewPhoto(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    public void setImageViewLayoutParam(int width, int height) {
        imageView.setLayoutParams(new LayoutParams(width, height, Gravity.CENTER));
    }

    public void setGLSurfaceViewLayoutParam(int width, int height) {
        glSurfaceView.setLayoutParams(new LayoutParams(width, height, Gravity.CENTER));
    }

    public void showPGGLSurfaceView() {
        glSurfaceView.setVisibility(View.VISIBLE);
    }

    public void hidePGGLSurfaceView() {
        glSurfaceView.setVisibility(View.INVISIBLE);
    }

    /** The original picture over the result. */
    public void showCompareView() {
        imageView.setVisibility(View.VISIBLE);
    }

    public void hideCompareView() {
        imageView.setVisibility(View.INVISIBLE);
    }

    public void setGlSurfaceViewDownHideTouchListener() {
        downHidesGl = Boolean.TRUE;
    }

    public void setGlSurfaceViewDownShowTouchListener() {
        downHidesGl = Boolean.FALSE;
    }

    public void setStopTouchListener() {
        downHidesGl = null;
    }

    public void openTouch() {
        touchOpen = true;
    }

    public void closeTouch() {
        touchOpen = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return touchOpen && downHidesGl != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchOpen || downHidesGl == null) {
            return false;
        }
        boolean down = event.getActionMasked() == MotionEvent.ACTION_DOWN;
        boolean up = event.getActionMasked() == MotionEvent.ACTION_UP
                || event.getActionMasked() == MotionEvent.ACTION_CANCEL;
        if (down) {
            glSurfaceView.setVisibility(downHidesGl ? View.INVISIBLE : View.VISIBLE);
        } else if (up) {
            glSurfaceView.setVisibility(downHidesGl ? View.VISIBLE : View.INVISIBLE);
        }
        return true;
    }
}
