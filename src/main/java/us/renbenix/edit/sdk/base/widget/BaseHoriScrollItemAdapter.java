/*
 * Holds the item list and the chosen position that a LinearHoriScrollView reads through getCount
 * and initView. Subclasses implement initView to build one position's view. The chosen position is
 * only stored here. createStateListDrawable gives subclasses a pressed-state background.
 */
package us.renbenix.edit.sdk.base.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives a LinearHoriScrollView its items: the list, a chosen position, and a view per item.
 */
public abstract class BaseHoriScrollItemAdapter {
    protected List mList = new ArrayList();
    /**
     * -1 means no item is chosen.
     */
    private int mSelectPosition = -1;

    public void setList(List list) {
        // A null list becomes an empty one, so getCount returns 0 instead of throwing. A non-null
        // list is kept as given, not copied.
        mList = list == null ? new ArrayList() : list;
    }

    public int getCount() {
        return mList.size();
    }

    public Object getItem(int position) {
        return mList.get(position);
    }

    public int getSelectPosition() {
        return mSelectPosition;
    }

    public void setSelectPosition(int position) {
        mSelectPosition = position;
    }

    /** A background of normalColor that turns pressedColor while pressed. */
    protected Drawable createStateListDrawable(int normalColor, int pressedColor) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        // The empty state set matches every state, and StateListDrawable uses the first match, so
        // it must come after the pressed entry.
        drawable.addState(new int[0], new ColorDrawable(normalColor));
        return drawable;
    }

    public abstract View initView(LinearHoriScrollView parent, Context context, int position);
}
