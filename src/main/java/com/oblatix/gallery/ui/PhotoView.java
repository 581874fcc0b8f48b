package com.oblatix.gallery.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.oblatix.gallery.app.PageHost;
import com.oblatix.gallery.data.MediaSet;
import com.oblatix.gallery.util.GalleryUtils;
import com.oblatix.sports.R;

/**
 * Shows the current photo, or a video's frame with a play mark, fitted to the view. A tap goes to
 * the listener; a sideways fling pages to the next or previous item.
 */
public class PhotoView extends GLView {

    public interface Listener {
        void onTap(int x, int y);
    }

    /** Feeds the view: the picture at an offset from the current item, and paging. */
    public interface DataListener {
        Bitmap getScreenNail(int offset);

        void switchTo(int offset);
    }

    private final GestureDetector gestures;
    private final Drawable playMark;
    private Listener listener;
    private DataListener dataSource;
    private boolean isVideo;
    private int videoType;
    private MediaSet item;
    private boolean paused;

    public PhotoView(PageHost host) {
        Context context = host.getContext();
        playMark = context.getResources().getDrawable(R.drawable.play_big_normal);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (listener != null) {
                    listener.onTap((int) e.getX(), (int) e.getY());
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (dataSource != null && Math.abs(velocityX) > Math.abs(velocityY)) {
                    dataSource.switchTo(velocityX < 0 ? 1 : -1);
                }
                return true;
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setDataSource(DataListener dataSource) {
        this.dataSource = dataSource;
    }

    /** The path of the item the page was opened on. */
    public void setItem(MediaSet item) {
        this.item = item;
    }

    public void setViewport(int x, int y, int width, int height) {
        layout(x, y, x + width, y + height);
    }

    public void setVideoState(boolean isVideo, int videoType) {
        this.isVideo = isVideo;
        this.videoType = videoType;
        requestRender();
    }

    /** Lays out again in place, after the background or bars changed. */
    public void refreshLayout() {
        layout(getBounds().left, getBounds().top, getBounds().right, getBounds().bottom);
        requestRender();
    }

    public void pauseView() {
        paused = true;
    }

    public void resumeView() {
        paused = false;
        requestRender();
    }

    @Override
    protected void onRender(GLCanvas canvas) {
        canvas.clear(GalleryUtils.backgroundColor);
        if (paused || dataSource == null) {
            return;
        }
        int width = getViewWidth();
        int height = getViewHeight();
        Bitmap bitmap = dataSource.getScreenNail(0);
        if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            float scale = Math.min((float) width / bitmap.getWidth(),
                    (float) height / bitmap.getHeight());
            int w = Math.round(bitmap.getWidth() * scale);
            int h = Math.round(bitmap.getHeight() * scale);
            canvas.drawBitmap(bitmap, (width - w) / 2, (height - h) / 2, w, h);
        }
        if (isVideo) {
            // The mark covers the centre area that PhotoPage.onTap treats as the play button.
            int w = width / 6;
            int h = height / 6;
            canvas.drawDrawable(playMark, (width - w) / 2, (height - h) / 2, w, h);
        }
    }

    @Override
    protected boolean onTouch(MotionEvent event) {
        return gestures.onTouchEvent(event);
    }
}
