/*
 * Reuses the base menu row, then paints its background with the color string from the matching
 * PGEditHSLMenuBean.
 */
package us.renbenix.edit.sdk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import us.renbenix.edit.sdk.base.bean.PGEditHSLMenuBean;
import us.renbenix.edit.sdk.base.widget.LinearHoriScrollView;
import us.renbenix.edit.sdk.view.EditMenuItemView;

public class PGEditHSLHoriScrollItemAdapter extends PGEditBaseHoriScrollItemAdapter {


    @Override
    public View initView(LinearHoriScrollView parent, Context context, int position) {
        EditMenuItemView itemView = (EditMenuItemView)super.initView(parent, context, position);
        PGEditHSLMenuBean hslMenuBean = (PGEditHSLMenuBean)mList.get(position);
        // Color.parseColor accepts strings such as #RRGGBB or #AARRGGBB and throws
        // IllegalArgumentException on anything it cannot parse, so every bean needs a valid color
        // string.
        itemView.setItemBg(Color.parseColor(hslMenuBean.getBackgroundColor()));
        return itemView;
    }
}
