/*
 * Keeps the activity's page stack and drives each page's lifecycle. A pushed page gets init and
 * onCreate, and it is started only while on top with the manager resumed. It is paused when
 * covered or when the activity pauses, and stopped when popped or destroyed. Buttons, menu
 * selections, back and activity results reach only the top page, while configuration changes reach
 * every page. saveState writes each page's class name and start bundle, and restoreFromState
 * rebuilds the stack from them by reflection, bottom first.
 */
package com.oblatix.gallery.app;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.Stack;

/**
 * The gallery activity's stack of pages. Only the top page is started, and only while the
 * activity is resumed. Callers hold the render lock.
 */
public class StateManager {
    private static final String KEY_STATES = "gallery-states";
    private static final String KEY_CLASS = "class";
    private static final String KEY_DATA = "data";

    private final AbstractGalleryActivity activity;
    private final Stack<Entry> stack = new Stack<>();
    private boolean resumed;
    private boolean launchedFromIntent;

    private static class Entry {
        final BasePage page;
        final Bundle data;

        Entry(BasePage page, Bundle data) {
            this.page = page;
            this.data = data;
        }
    }

    public StateManager(AbstractGalleryActivity activity) {
        this.activity = activity;
    }

    /** The first page then hands its result on as the activity's result. */
    public void setLaunchedFromIntent(boolean launchedFromIntent) {
        this.launchedFromIntent = launchedFromIntent;
    }

    private static BasePage newPage(Class<?> pageClass) {
        try {
            // A page needs an accessible no-argument constructor; any reflection failure becomes
            // an IllegalStateException.
            return (BasePage) pageClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create page " + pageClass.getName(), e);
        }
    }

    public void startState(Class<? extends BasePage> pageClass, Bundle data) {
        BasePage page = newPage(pageClass);
        // The old top is paused before the new page is set up, and only when resumed, the only
        // time it was started.
        if (!stack.isEmpty() && resumed) {
            stack.peek().page.onPause();
        }
        page.init(activity, data);
        // Only the bottom page of an intent launch gets a PendingResult, which finishState later
        // passes to setResult.
        if (stack.isEmpty() && launchedFromIntent) {
            page.result = new BasePage.PendingResult();
        }
        stack.push(new Entry(page, data));
        // The page is pushed before onCreate, so a finishState call from its onCreate finds it on
        // top.
        page.onCreate(data, null);
        if (resumed) {
            page.onStart();
        }
    }

    /**
     * Closes the page if it is on top. Closing the last page finishes the activity, which
     * destroys the page later.
     */
    public void finishState(BasePage page) {
        // Only the top page can close; a call from a covered page, or a repeated call, does
        // nothing.
        if (stack.isEmpty() || stack.peek().page != page) {
            return;
        }
        if (stack.size() == 1) {
            if (page.result != null) {
                activity.setResult(page.result.resultCode, page.result.data);
            }
            activity.finish();
            return;
        }
        // The closing page is popped, paused if started, and stopped, and then the new top is
        // started. That page was paused when covered, so onStart is all it needs.
        stack.pop();
        if (resumed) {
            page.onPause();
        }
        page.onStop();
        if (resumed) {
            stack.peek().page.onStart();
        }
    }

    public int getStateCount() {
        return stack.size();
    }

    public void onBackPressed() {
        if (!stack.isEmpty()) {
            stack.peek().page.attachToHost();
        }
    }

    /** The left button shares or edits the shown item. */
    public void onBottomLeftClick() {
        if (!stack.isEmpty()) {
            stack.peek().page.onEditClick();
        }
    }

    public void onBottomRightClick() {
        if (!stack.isEmpty()) {
            stack.peek().page.onDeleteClick();
        }
    }

    public void onBottomMiddleClick() {
        if (!stack.isEmpty()) {
            stack.peek().page.showBottomBar();
        }
    }

    /** Pages add no menu items, so no options menu is shown. */
    public boolean createOptionsMenu(Menu menu) {
        return false;
    }

    public boolean itemSelected(MenuItem item) {
        return !stack.isEmpty() && stack.peek().page.onOptionsItemSelected(item);
    }

    public void resume() {
        // Repeated resume or pause calls are ignored, so these methods never start or pause the
        // top page twice in a row.
        if (resumed) {
            return;
        }
        resumed = true;
        if (!stack.isEmpty()) {
            stack.peek().page.onStart();
        }
    }

    public void pause() {
        if (!resumed) {
            return;
        }
        resumed = false;
        if (!stack.isEmpty()) {
            stack.peek().page.onPause();
        }
    }

    public void notifyActivityResult(int requestCode, int resultCode, Intent data) {
        if (!stack.isEmpty()) {
            stack.peek().page.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onConfigurationChange(Configuration config) {
        for (Entry entry : stack) {
            entry.page.onConfigurationChanged(config);
        }
    }

    public void saveState(Bundle outState) {
        ArrayList<Bundle> states = new ArrayList<>();
        for (Entry entry : stack) {
            Bundle state = new Bundle();
            state.putString(KEY_CLASS, entry.page.getClass().getName());
            state.putBundle(KEY_DATA, entry.data);
            states.add(state);
        }
        // Only class names and start bundles are saved; restored pages get their saved entry as
        // onCreate's second argument.
        outState.putParcelableArrayList(KEY_STATES, states);
    }

    public void restoreFromState(Bundle inState) {
        ArrayList<Parcelable> states = inState.getParcelableArrayList(KEY_STATES);
        if (states == null) {
            return;
        }
        // Pages are pushed in saved order, so the saved top ends on top. None is started here;
        // that waits for resume().
        for (Parcelable parcelable : states) {
            Bundle state = (Bundle) parcelable;
            Bundle data = state.getBundle(KEY_DATA);
            BasePage page;
            try {
                page = newPage(Class.forName(state.getString(KEY_CLASS)));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            page.init(activity, data);
            stack.push(new Entry(page, data));
            page.onCreate(data, state);
        }
    }

    public void destroy() {
        while (!stack.isEmpty()) {
            // Pages only get onStop, from the top down; pausing the top page is pause()'s job.
            stack.pop().page.onStop();
        }
    }
}
