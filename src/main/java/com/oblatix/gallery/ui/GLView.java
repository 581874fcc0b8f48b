/*
 * Forms a tree of components that a RenderLock lays out, draws and feeds touch events to.
 * attachToRoot and detachFromRoot pass the root down the whole subtree, so requestRender from any
 * component reaches the view. Bounds are in the parent's coordinates, so render and
 * dispatchTouchEvent shift by each child's top-left before recursing.
 */
package com.oblatix.gallery.ui;

import android.graphics.Rect;
import android.view.MotionEvent;

import java.util.ArrayList;

/**
 * A component of the gallery's render tree. The tree hangs off a RenderLock view, which lays it
 * out, draws it and hands it touch events, all under its render lock.
 */
public class GLView {
    /**
     * Children in add order: later ones draw over earlier ones and get touches first.
     */
    private final ArrayList<GLView> components = new ArrayList<>();
    private final Rect bounds = new Rect();
    private RenderLock root;

    public void addComponent(GLView component) {
        components.add(component);
        // A component added to an attached tree is attached at once; otherwise it picks up the
        // root when its ancestor is attached.
        if (root != null) {
            component.attachToRoot(root);
        }
    }

    void attachToRoot(RenderLock root) {
        this.root = root;
        for (GLView component : components) {
            component.attachToRoot(root);
        }
    }

    void detachFromRoot() {
        for (GLView component : components) {
            component.detachFromRoot();
        }
        root = null;
    }

    public void layout(int left, int top, int right, int bottom) {
        // Compared before the set so onLayout learns whether the rectangle moved or resized;
        // laying out again at the same rectangle passes false.
        boolean changed = bounds.left != left || bounds.top != top || bounds.right != right
                || bounds.bottom != bottom;
        bounds.set(left, top, right, bottom);
        onLayout(changed, left, top, right, bottom);
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    protected Rect getBounds() {
        return bounds;
    }

    public int getViewWidth() {
        return bounds.width();
    }

    public int getViewHeight() {
        return bounds.height();
    }

    public void requestRender() {
        if (root != null) {
            root.requestRender();
        }
    }

    void render(GLCanvas canvas) {
        onRender(canvas);
        for (GLView component : components) {
            canvas.save();
            canvas.translate(component.bounds.left, component.bounds.top);
            component.render(canvas);
            canvas.restore();
        }
    }

    protected void onRender(GLCanvas canvas) {
    }

    /** Offers the event to the components on top first; coordinates are this view's own. */
    boolean dispatchTouchEvent(MotionEvent event) {
        for (int i = components.size() - 1; i >= 0; i--) {
            GLView component = components.get(i);
            if (component.bounds.contains((int) event.getX(), (int) event.getY())) {
                // The child sees coordinates relative to its own top-left, e.g. a touch at (120,
                // 80) in a child at (100, 50) arrives as (20, 30).
                event.offsetLocation(-component.bounds.left, -component.bounds.top);
                boolean handled = component.dispatchTouchEvent(event);
                // Undone before any other sibling or this view's onTouch sees the event.
                event.offsetLocation(component.bounds.left, component.bounds.top);
                if (handled) {
                    return true;
                }
            }
        }
        return onTouch(event);
    }

    protected boolean onTouch(MotionEvent event) {
        return false;
    }
}
