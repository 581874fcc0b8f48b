package us.renbenix.androidsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the image SDK's native GL view (a GLSurfaceView driving the native engine, which
 * cannot be had). It runs each render pass on the main thread, as the GL thread would run it
 * apart from the caller, and draws the picture a pass puts on the screen with a plain Canvas.
 * When it is on a window and resumed it tells its listener the GL context came up, handing a GL10
 * that only names this stand-in (glGetString) and does nothing else.
 */
public class PGGLSurfaceView extends View {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String key;
    private PGGLListener listener;
    private boolean paused;
    private boolean created;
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
        notifyCreated();
    }

    public void onPause() {
        paused = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        notifyCreated();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (created && listener != null) {
            listener.glDestroyed();
        }
        created = false;
    }

    private void notifyCreated() {
        if (created || paused || !isAttachedToWindow()) {
            return;
        }
        created = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.glCreated(STAND_IN_GL);
                }
            }
        });
    }

    private static final GL10 STAND_IN_GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[]{GL10.class}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) {
                    if ("glGetString".equals(method.getName())) {
                        switch ((Integer) args[0]) {
                            case GL10.GL_VENDOR:
                                return "stand-in";
                            case GL10.GL_RENDERER:
                                return "PGGLSurfaceView stand-in";
                            case GL10.GL_VERSION:
                                return "OpenGL ES 2.0 stand-in";
                            default:
                                return "";
                        }
                    }
                    Class<?> r = method.getReturnType();
                    return r == boolean.class ? Boolean.FALSE : r == int.class ? Integer.valueOf(0) : null;
                }
            });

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
