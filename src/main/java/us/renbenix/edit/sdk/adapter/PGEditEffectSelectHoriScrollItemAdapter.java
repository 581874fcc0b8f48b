/*
 * Extends the effect list with an optional leading empty item and tracks the selection by view
 * rather than by position. While the empty item is shown, the count is one more than the base list
 * and positions are shifted down by one before they reach the data. For example, 3 effects give a
 * count of 4: position 0 is the empty layout and position 2 maps to effect index 1. Taps go to
 * mItemClickListener, which either forwards a repeat tap on the selected row or moves the
 * selection and notifies mOnSelectListener.
 */
package us.renbenix.edit.sdk.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import us.renbenix.edit.sdk.R;
import us.renbenix.edit.sdk.base.PGEditTools;
import us.renbenix.edit.sdk.base.widget.LinearHoriScrollView;
import us.renbenix.edit.sdk.core.model.PGEftDispInfo;
import us.renbenix.edit.sdk.core.utils.SystemUtils;
import us.renbenix.edit.sdk.widget.ImageLoaderView;

/**
 * 效果列表选中状态的adapter
 */
public class PGEditEffectSelectHoriScrollItemAdapter extends PGEditEffectBaseHoriScrollItemAdapter {

    private Context mContext;
    private View.OnClickListener mOnSelectListener;
    private View mSelectedView;
    private String mDrawableName;
    private View.OnClickListener mSelectedClickListener;
    /**
     * Starts true; hideEmptyItem turns it off, and nothing here sets it back.
     */
    private boolean mShowEmptyItem = true;

    /**
     * The visibility of effect_state_parent serves as the selection flag. If it is already
     * visible, only mSelectedClickListener runs. Otherwise the tapped row is marked before the
     * select listener fires, and the previous row is unmarked afterwards.
     */
    private View.OnClickListener mItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            View selectView = v.findViewById(R.id.effect_state_parent);
            if (selectView.getVisibility() == View.VISIBLE) {
                if (mSelectedClickListener != null) {
                    mSelectedClickListener.onClick(v);
                }
                return;
            }
            selectView.setVisibility(View.VISIBLE);
            if (mOnSelectListener != null) {
                mOnSelectListener.onClick(v);
            }
            if (mSelectedView != null) {
                View selectedView = mSelectedView
                        .findViewById(R.id.effect_state_parent);
                selectedView.setVisibility(View.INVISIBLE);
            }
            mSelectedView = v;
        }
    };

    public PGEditEffectSelectHoriScrollItemAdapter(LinearHoriScrollView listView, int selectedIndex){
        super(listView, selectedIndex);
    }

    public PGEftDispInfo getEffectInfo(int position) {
        // Calls super.getItem so the shift is applied once, because this class's getItem routes
        // back here.
        return (PGEftDispInfo) super.getItem(mShowEmptyItem ? position - 1 : position);
    }

    public void hideEmptyItem() {
        mShowEmptyItem = false;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    public void setOnSelectListener(View.OnClickListener onSelectListener) {
        this.mOnSelectListener = onSelectListener;
    }

    public void setSelectedView(View selectedView) {
        this.mSelectedView = selectedView;
    }

    public void setDrawableName(String drawableName) {
        this.mDrawableName = drawableName;
    }

    public void setSelectedClickListener(View.OnClickListener selectedClickListener) {
        mSelectedClickListener = selectedClickListener;
    }

    @Override
    public int getCount() {
        if (mShowEmptyItem) {
            return super.getCount() + 1;
        }
        return super.getCount();
    }

    @Override
    public Object getItem(int position) {
        return getEffectInfo(position);
    }

    @Override
    public View initView(LinearHoriScrollView parent, Context context, int position) {
        // Builds its own rows instead of calling the base initView, so the base
        // PositionClickListener is not attached to them.
        if (mShowEmptyItem && position == 0) {
            return View.inflate(context, R.layout.layout_effect_select_empty, null);
        } else {
            PGEftDispInfo effectInfo = getEffectInfo(position);
            View parentView = View.inflate(context, R.layout.layout_effect_select_item, null);
            ImageLoaderView imageView = (ImageLoaderView) parentView.findViewById(R.id.effect_image);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageUrl(effectInfo.getIconFileUrl(context));

            TextView textView = (TextView) parentView.findViewById(R.id.effect_text);
            ImageView maskView = (ImageView) parentView.findViewById(R.id.effect_mask);
            View stateView = parentView.findViewById(R.id.effect_state_parent);
            View selectedView = parentView.findViewById(R.id.effect_selected);
            selectedView.setVisibility(View.GONE);
            stateView.setVisibility(View.GONE);
            // The mask image is a drawable looked up by mDrawableName through mContext, so both
            // must be set before rows are built.
            int drawableId = PGEditTools.getDrawableByName(mContext, mDrawableName);
            maskView.setImageResource(drawableId);
            int backgoundColor = effectInfo.getColor();
            maskView.setBackgroundColor(backgoundColor & 0xb3ffffff);
            textView.setBackgroundColor(backgoundColor);
            String name = effectInfo.getName(SystemUtils.getLocaleName().replace("-", "_"));
            textView.setText(name);
            parentView.setTag(effectInfo);
            parentView.setOnClickListener(mItemClickListener);
            // When a rebuilt row has the same eft_key, it replaces the stale mSelectedView, so the
            // selection survives a rebuild. The tag of mSelectedView must be a PGEftDispInfo for
            // this cast to succeed.
            if (mSelectedView != null) {
                if (((PGEftDispInfo) mSelectedView.getTag()).eft_key
                        .equals(effectInfo.eft_key)) {
                    parentView.findViewById(R.id.effect_state_parent)
                            .setVisibility(View.VISIBLE);
                    mSelectedView = parentView;
                }
            }
            return parentView;
        }
    }
}
