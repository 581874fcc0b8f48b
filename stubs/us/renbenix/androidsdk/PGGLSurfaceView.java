package us.renbenix.androidsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the image SDK's native GL view (a GLSurfaceView driving the native engine, which
 * cannot be had). It runs each render pass on the main thread, as the GL thread would run it
 * apart from the caller, and draws the picture a pass puts on the screen with a plain Canvas.
 */
public class PGGLSurfaceView extends View {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String key;
    private PGGLListener listener;
    private boolean paused;
    private Bitmap shown;
    private Rect area;
    private boolean mirror;

    public PGGLSurfaceView(Context context) {
        super(context);
    }

    public PGGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setListener(PGGLListener listener) {
        this.listener = listener;
    }

    public void onResume() {
        paused = false;
    }

    public void onPause() {
        paused = true;
    }

    public void renderAction(final PGRendererMethod method) {
        if (method == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                method.attach(key, PGGLSurfaceView.this);
                method.rendererAction();
            }
        });
    }

    void show(Bitmap bitmap, Rect area, boolean mirror) {
        this.shown = bitmap;
        this.area = area;
        this.mirror = mirror;
        invalidate();
    }

    /** The picture last put on the screen, or null. */
    public Bitmap getShownBitmap() {
        return shown;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (shown != null && !paused) {
            canvas.save();
            if (mirror) {
                canvas.scale(-1, 1, area.exactCenterX(), area.exactCenterY());
            }
            canvas.drawBitmap(shown, null, area, null);
            canvas.restore();
        }
    }
}
