/*
 * Hosts one GLView tree as an Android view and guards it with a lock: setContentPane swaps the
 * tree, and layout, drawing and touch each take the lock before reaching the tree, so none of them
 * runs while another thread holds it across a page change.
 */
package com.oblatix.gallery.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.locks.ReentrantLock;

/**
 * The view the gallery's pages show their GLView tree in. Its lock keeps page changes and
 * drawing apart: the activity holds it while it changes the page stack.
 */
public class RenderLock extends View {
    /**
     * Reentrant, so setContentPane and the View callbacks can lock again on a thread that already
     * holds it.
     */
    private final ReentrantLock renderLock = new ReentrantLock();
    private GLView contentPane;

    public RenderLock(Context context) {
        super(context);
    }

    public RenderLock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void lock() {
        renderLock.lock();
    }

    public void unlock() {
        renderLock.unlock();
    }

    public void setContentPane(GLView content) {
        lock();
        try {
            // Setting the same pane again does nothing, not even a redraw.
            if (contentPane == content) {
                return;
            }
            if (contentPane != null) {
                contentPane.detachFromRoot();
            }
            contentPane = content;
            if (content != null) {
                content.attachToRoot(this);
                layoutContent();
            }
        } finally {
            unlock();
        }
        // Runs after unlock; postInvalidate only schedules the redraw, which onDraw then does on
        // the UI thread under the lock.
        requestRender();
    }

    public void requestRender() {
        postInvalidate();
    }

    private void layoutContent() {
        // Before the view has a size the pane is left unlaid; onLayout lays it out once the size
        // is known.
        if (contentPane != null && getWidth() > 0 && getHeight() > 0) {
            contentPane.layout(0, 0, getWidth(), getHeight());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        lock();
        try {
            layoutContent();
        } finally {
            unlock();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        lock();
        try {
            if (contentPane != null) {
                contentPane.render(new GLCanvas(canvas));
            }
        } finally {
            unlock();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        lock();
        try {
            return contentPane != null && contentPane.dispatchTouchEvent(event);
        } finally {
            unlock();
        }
    }
}
