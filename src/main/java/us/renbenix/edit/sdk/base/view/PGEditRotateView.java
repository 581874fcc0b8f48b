/*
 * Shows the photo in the rotate menu through an image matrix and keeps a quarter-turn angle and
 * two mirror flags in a Ramib that callers read with getState. init must supply the photo and
 * container sizes before anything is drawn. Until then, or while no drawable is set, update does
 * nothing. Each rotate or mirror call changes the state and then rebuilds the matrix. A size
 * change of the view rebuilds it too, so the picture stays centred.
 */
package us.renbenix.edit.sdk.base.view;

import android.content.Context;
import android.graphics.Matrix;
import android.widget.ImageView;

/**
 * The rotate menu's picture: turned by quarter turns and mirrored as the items are tapped; its
 * state tells how the picture is to be made.
 */
public class PGEditRotateView extends ImageView {
    private final Ramib state = new Ramib();
    private int photoWidth, photoHeight, containerWidth, containerHeight;

    /** Turn (clockwise degrees, 0 to 270) and mirrors. */
    public static class Ramib {
        private int rotate;
        private boolean mirrorX;
        private boolean mirrorY;

        public int getRotate() {
            return rotate;
        }

        public boolean isMirrorX() {
            return mirrorX;
        }

        public boolean isMirrorY() {
            return mirrorY;
        }
    }

    public PGEditRotateView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * Photo height comes before photo width here, but container width comes before container
     * height, so callers must pass them in that order.
     */
    public void init(int photoHeight, int photoWidth, int containerWidth, int containerHeight) {
        this.photoHeight = photoHeight;
        this.photoWidth = photoWidth;
        this.containerWidth = containerWidth;
        this.containerHeight = containerHeight;
    }

    public Ramib getState() {
        return state;
    }

    public void rotateLeft() {
        // Adding 270 modulo 360 turns a quarter counter-clockwise without going negative: 0
        // becomes 270, and 90 becomes 0.
        state.rotate = (state.rotate + 270) % 360;
        update();
    }

    public void rotateRight() {
        state.rotate = (state.rotate + 90) % 360;
        update();
    }

    /** Mirrors left to right. */
    public void rotateX() {
        state.mirrorX = !state.mirrorX;
        update();
    }

    /** Mirrors top to bottom. */
    public void rotateY() {
        state.mirrorY = !state.mirrorY;
        update();
    }

    private void update() {
        if (getDrawable() == null || photoWidth <= 0 || photoHeight <= 0) {
            return;
        }
        float dw = getDrawable().getIntrinsicWidth(), dh = getDrawable().getIntrinsicHeight();
        // At 90 or 270 degrees the photo's width and height change places on screen, so the fit
        // uses the turned sizes. For example, a 4000x3000 photo in a 1080x1500 container at 90
        // degrees gives w=3000 and h=4000, so fit = min(0.36, 0.375, 1) = 0.36. The cap of 1 keeps
        // small photos from being enlarged.
        boolean swap = state.rotate % 180 != 0;
        float w = swap ? photoHeight : photoWidth, h = swap ? photoWidth : photoHeight;
        float fit = Math.min(Math.min(containerWidth / w, containerHeight / h), 1f);
        Matrix m = new Matrix();
        // The order matters: the drawable is centred on the origin, then scaled, then turned about
        // that centre, and only then moved to the view's centre. Because the mirror sign is
        // applied before the turn, mirrors act on the photo's own axes.
        m.postTranslate(-dw / 2, -dh / 2);
        // Dividing the photo size by the drawable's own size lets a smaller preview drawable stand
        // in for the full photo at the same on-screen size.
        m.postScale((state.mirrorX ? -1 : 1) * photoWidth / dw * fit, (state.mirrorY ? -1 : 1) * photoHeight / dh * fit);
        m.postRotate(state.rotate);
        m.postTranslate(getWidth() / 2f, getHeight() / 2f);
        setImageMatrix(m);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // getWidth and getHeight are only known after layout, so the matrix is rebuilt here to
        // centre it on the new size.
        super.onSizeChanged(w, h, oldw, oldh);
        update();
    }
}
