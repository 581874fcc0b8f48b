/*
 * Builds one EditMenuItemView for each PGEditMenuBean in the inherited mList, for a horizontal
 * scrolling menu. The caller sets the context and one shared click listener first. Each built view
 * is tagged with the result of its bean's clone(), so the listener can tell which menu entry was
 * tapped by reading the clicked view's tag.
 */
package us.renbenix.edit.sdk.adapter;

import android.content.Context;
import android.view.View;

import us.renbenix.edit.sdk.base.bean.PGEditMenuBean;
import us.renbenix.edit.sdk.base.widget.BaseHoriScrollItemAdapter;
import us.renbenix.edit.sdk.base.widget.LinearHoriScrollView;
import us.renbenix.edit.sdk.view.EditMenuItemView;

public class PGEditBaseHoriScrollItemAdapter extends BaseHoriScrollItemAdapter {

    private Context mContext;
    private View.OnClickListener mItemClickListener;

    public void setContext(Context context) {
        mContext = context;
    }

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    @Override
    public View initView(LinearHoriScrollView parent, final Context context, int position) {
        PGEditMenuBean editMenuBean = (PGEditMenuBean) mList.get(position);
        // Views are built with mContext, not the context argument, so setContext must have run
        // before any row is built.
        EditMenuItemView itemView = new EditMenuItemView(mContext);
        itemView.setIcon(editMenuBean.getIcon());
        // A null or empty name hides the label instead of showing a blank one.
        if (editMenuBean.getName() == null || editMenuBean.getName().equals("")) {
            itemView.hideNameText();
        } else {
            itemView.setNameText(editMenuBean.getName());
        }
        itemView.enableDivider(true);
        itemView.setTag(editMenuBean.clone());
        itemView.setOnClickListener(mItemClickListener);
        return itemView;
    }
}
