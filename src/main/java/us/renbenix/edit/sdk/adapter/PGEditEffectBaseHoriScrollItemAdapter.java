/*
 * Builds effect rows for a horizontal scroll list and keeps one row visibly selected by toggling
 * two child views in each row. Each row shows an icon, a localized name on the effect's color and
 * a translucent mask. The selected position is the base class's select position. Tapping a row's
 * image container runs PositionClickListener, which moves the selection with updateSelectPosition
 * and then scrolls that row to the center. findItemChildView reaches rows that are already built
 * through the list view's linear container, so a selection change updates the rows on screen
 * without rebuilding them.
 */
package us.renbenix.edit.sdk.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import us.renbenix.edit.sdk.R;
import us.renbenix.edit.sdk.base.widget.BaseHoriScrollItemAdapter;
import us.renbenix.edit.sdk.base.widget.LinearHoriScrollView;
import us.renbenix.edit.sdk.core.model.PGEftDispInfo;
import us.renbenix.edit.sdk.core.utils.SystemUtils;
import us.renbenix.edit.sdk.widget.ImageLoaderView;

public class PGEditEffectBaseHoriScrollItemAdapter extends BaseHoriScrollItemAdapter {
    /**
     * The list whose container rows are looked up by position; child index is taken as adapter
     * position, so this must be the view these rows are added to.
     */
    private LinearHoriScrollView mListView;

    public PGEditEffectBaseHoriScrollItemAdapter(LinearHoriScrollView listView, int selectedIndex) {
        mListView = listView;
        setSelectPosition(selectedIndex);
    }

    /**
     * Returns the child with the given id inside the row at that position. It returns null when
     * the position is outside 0..childCount-1 or the row has no such child, and callers treat null
     * as nothing to update.
     */
    protected View findItemChildView(int position, int id) {
        int childCount = mListView.getLinearContainer().getChildCount();
        for (int i = 0; i < childCount; i++) {
        }

        if (position >= 0 && position < mListView.getLinearContainer().getChildCount()) {
            View view = mListView.getLinearContainer().getChildAt(position);
            if (view != null) {
                View childView = view.findViewById(id);
                if (childView != null) {
                    return childView;
                }
            }
        }

        return null;
    }
    
    protected class PositionClickListener implements View.OnClickListener{

        private int mPosition;
        
        public PositionClickListener(int position) {
            mPosition = position;
        }
        @Override
        public void onClick(View v) {
            updateSelectPosition(mPosition);
            mListView.smoothScrollItemToCenter(mPosition);
        }
    }

    /**
     * Clears the highlight on the old selection before storing the new one: the old row's state
     * view is hidden and its click overlay shown, then the reverse is done for the new position.
     * Passing the current selection leaves that row selected, because the second pass shows its
     * state view again.
     */
    public void updateSelectPosition(int position) {
        int selectedIndex = getSelectPosition();
        View stateView = findItemChildView(selectedIndex,
                R.id.effect_state_parent);
        View clickView = findItemChildView(selectedIndex,
                R.id.id_effect_click_state);
        if(stateView != null){
            stateView.setVisibility(View.INVISIBLE);
        }
        if(clickView != null){
            clickView.setVisibility(View.VISIBLE);
        }
        setSelectPosition(position);
        stateView = findItemChildView(position, R.id.effect_state_parent);
        clickView = findItemChildView(position, R.id.id_effect_click_state);
        if(stateView != null){
            stateView.setVisibility(View.VISIBLE);
        }
        if(clickView != null){
            clickView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public View initView(LinearHoriScrollView parent, Context context, int position) {
        PGEftDispInfo effectInfo = (PGEftDispInfo) getItem(position);
        View parentView = View.inflate(context, R.layout.layout_effect_select_item, null);
        ImageLoaderView imageView = (ImageLoaderView) parentView.findViewById(R.id.effect_image);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageUrl(effectInfo.getIconFileUrl(context));

        TextView textView = (TextView) parentView.findViewById(R.id.effect_text);
        int backgoundColor = effectInfo.getColor();
        textView.setBackgroundColor(backgoundColor);
        String name = effectInfo.getName(SystemUtils.getLocaleName().replace("-", "_"));
        textView.setText(name);

        ImageView maskView = (ImageView) parentView.findViewById(R.id.effect_mask);
        // ANDing with 0xb3ffffff keeps the RGB bits and caps alpha at 0xb3, so an opaque
        // 0xFF3366CC becomes 0xB33366CC.
        maskView.setBackgroundColor(backgoundColor & 0xb3ffffff);

        View stateView = parentView.findViewById(R.id.effect_state_parent);
        View clickView = parentView.findViewById(R.id.id_effect_click_state);

        clickView.setBackgroundDrawable(createStateListDrawable(0, effectInfo.getColor() & 0xb3ffffff));
        // The initial state matches what updateSelectPosition sets, so freshly built rows agree
        // with rows toggled later.
        if (position == getSelectPosition()) {
            stateView.setVisibility(View.VISIBLE);
            clickView.setVisibility(View.INVISIBLE);
        } else {
            stateView.setVisibility(View.INVISIBLE);
            clickView.setVisibility(View.VISIBLE);
        }
        
        parentView.findViewById(R.id.effect_image_container).setOnClickListener(new PositionClickListener(position));
        
        return parentView;
    }
}
