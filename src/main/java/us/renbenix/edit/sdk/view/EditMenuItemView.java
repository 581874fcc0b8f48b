/*
 * Builds a menu cell in code. A vertical column holds the icon, the name, the value text and a
 * 4-pixel underline, and it takes all the width left over beside a 1-pixel divider. The
 * IMenuItemView calls only change these children's content or visibility. The underline is hidden
 * with INVISIBLE so that showing it never changes the cell's height. The value and the divider
 * start as GONE and take no space until they are used.
 */
package us.renbenix.edit.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import us.renbenix.edit.sdk.base.view.IMenuItemView;
import us.renbenix.edit.sdk.widget.ImageLoaderView;

/**
 * A menu item: icon, name, a value under it, a line under it when chosen, and a divider on its
 * right.
 */
public class EditMenuItemView extends LinearLayout implements IMenuItemView {
    private final ImageLoaderView icon;
    private final TextView name;
    private final TextView value;
    private final View downLine;
    private final View divider;

    public EditMenuItemView(Context context) {
        super(context);
        // Horizontal, so the divider sits to the right of the column and not under it.
        setOrientation(HORIZONTAL);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        icon = new ImageLoaderView(context);
        column.addView(icon);
        name = new TextView(context);
        name.setTextColor(Color.WHITE);
        name.setGravity(Gravity.CENTER);
        column.addView(name);
        value = new TextView(context);
        value.setTextColor(Color.WHITE);
        value.setGravity(Gravity.CENTER);
        value.setVisibility(View.GONE);
        column.addView(value);
        downLine = new View(context);
        downLine.setBackgroundColor(Color.WHITE);
        downLine.setVisibility(View.INVISIBLE);
        // The underline is 4 raw pixels high, not dp, and as wide as the column.
        column.addView(downLine, new LayoutParams(LayoutParams.MATCH_PARENT, 4));
        // Width 0 with weight 1 gives the column all the width that the 1-pixel divider leaves.
        addView(column, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        divider = new View(context);
        divider.setBackgroundColor(Color.GRAY);
        divider.setVisibility(View.GONE);
        addView(divider, new LayoutParams(1, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setIcon(int resId) {
        icon.setImageResource(resId);
    }

    @Override
    public void setIconForImageUrl(String url) {
        icon.setImageUrl(url);
    }

    @Override
    public void setNameText(String text) {
        name.setText(text);
        // Setting a name makes it visible again after hideNameText.
        name.setVisibility(View.VISIBLE);
    }

    public void hideNameText() {
        name.setVisibility(View.GONE);
    }

    @Override
    public void enableDivider(boolean enable) {
        divider.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setValue(String text) {
        value.setText(text);
        // Only null hides the value row; an empty string still shows an empty row.
        value.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showDownLine() {
        downLine.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideDownLine() {
        downLine.setVisibility(View.INVISIBLE);
    }

    @Override
    public void hideScrollView() {
        // This returns the cell to its unchosen look. The value text stays set, so calling
        // setValue again is what brings the row back.
        hideDownLine();
        value.setVisibility(View.GONE);
    }

    public void setItemBg(int color) {
        setBackgroundColor(color);
    }
}
