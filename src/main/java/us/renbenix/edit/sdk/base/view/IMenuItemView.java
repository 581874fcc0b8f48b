package us.renbenix.edit.sdk.base.view;

import android.view.View;

/**
 * One item of a menu strip: icon, name, a value shown under it and a line marking it chosen.
 * The tag holds the item's bean.
 */
public interface IMenuItemView {
    void setIcon(int resId);

    void setIconForImageUrl(String url);

    void setNameText(String name);

    void enableDivider(boolean enable);

    void setValue(String value);

    void showDownLine();

    void hideDownLine();

    /** Drops the marks of a chosen item when another is chosen. */
    void hideScrollView();

    void setTag(Object tag);

    Object getTag();

    void setOnClickListener(View.OnClickListener listener);
}
