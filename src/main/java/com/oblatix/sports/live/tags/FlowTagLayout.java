/*
 * Lays out the views an adapter supplies as tags that flow left to right and wrap onto new rows,
 * and tracks which tags are checked. setAdapter registers an observer, and each change the adapter
 * reports makes refreshTags rebuild every child and restore checked state from the adapter when it
 * implements TagChecker. onMeasure sums rows to size the group, and onLayout places children with
 * the same wrapping rule. Clicks are routed by checkMode: mode 0 reports to the click listener,
 * while modes 1 and 2 toggle selection and report to the select listener.
 */
package com.oblatix.sports.live.tags;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.oblatix.sports.R;
import com.oblatix.sports.widget.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;

public class FlowTagLayout extends ViewGroup {

    private static final String TAG = FlowTagLayout.class.getSimpleName();

    /**
     * Source of tag views and strings; refreshTags casts each getItem result to String, so every
     * item must be a String.
     */
    ListAdapter adapter;

    /**
     * Kept so that setAdapter can unregister it from the previous adapter before switching.
     */
    AdapterDataObserver adapterObserver;

    OnTagClickListener onTagClickListener;

    OnTagSelectListener onTagSelectListener;

    // 0: no check, 1: single check, 2: multi check
    private int checkMode = 0;

    /**
     * Checked flag per child position; refreshTags resets every current position to false before
     * applying the adapter's state.
     */
    private SparseBooleanArray checkedStates = new SparseBooleanArray();

    /**
     * In mode 2, the strings of checked tags in the order they were checked; this same list object
     * is handed to the select listener. Mode 1 never adds to it.
     */
    private ArrayList<String> selectedTags = new ArrayList<String>();
    /**
     * Used only for the selection-limit toast.
     */
    private Context context;

    public FlowTagLayout(Context context) {
        super(context);
        this.context = context;
    }

    public FlowTagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public FlowTagLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Rebuilds every child from the adapter, so views and selections made by clicks are discarded
     * and replaced by what TagChecker reports. It runs only from AdapterDataObserver.onChanged, so
     * checkMode must be set before the adapter's data changes to affect restored selection.
     */
    private void refreshTags() {
        removeAllViews();  //移除所有的view,为重新添加view做准备
        selectedTags.clear();

        // In mode 1 only the first position the adapter reports as checked gets selected, and this
        // flag blocks the rest; with positions 1 and 3 checked, only 1 is selected.
        boolean isSelect = false;

        for (int i = 0; i < adapter.getCount(); i++) {
            final String item = (String) adapter.getItem(i);

            checkedStates.put(i, false);

            // convertView is null, so the adapter builds a fresh view for each position.
            final View itemView = adapter.getView(i, null, FlowTagLayout.this);
            // MarginLayoutParams are needed because onMeasure and onLayout cast each child's
            // params to that type.
            ViewGroup.MarginLayoutParams lp = new MarginLayoutParams(new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            addView(itemView, lp);

            if (adapter instanceof TagChecker) {
                boolean isChecked = ((TagChecker) adapter).isChecked(i);
                if (checkMode == 1) {
                    if (isChecked && !isSelect) {
                        checkedStates.put(i, true);
                        itemView.setSelected(true);
                        isSelect = true;
                    }
                } else if (checkMode == 2) {
                    if (isChecked) {
                        checkedStates.put(i, true);
                        selectedTags.add((String) adapter.getItem(i));
                        itemView.setSelected(true);
                    }
                }
            }

            // Copied to a final local so the click listener captures this position.
            final int position = i;
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkMode == 0) {
                        if (null != onTagClickListener) {
                            onTagClickListener.onTagClick(FlowTagLayout.this, itemView, position);
                        }
                    } else if (checkMode == 1) {
                        // Tapping the already selected tag clears it and reports an empty list.
                        if (checkedStates.get(position)) {
                            checkedStates.put(position, false);
                            itemView.setSelected(false);

                            if (null != onTagSelectListener) {
                                onTagSelectListener.onTagSelected(FlowTagLayout.this, new ArrayList<String>());
                            }
                        } else {

                            // Clears every tag before selecting this one, so at most one stays
                            // selected; child i matches adapter position i because refreshTags
                            // adds one child per position in order.
                            for (int i = 0; i < adapter.getCount(); i++) {
                                checkedStates.put(i, false);
                                getChildAt(i).setSelected(false);
                            }

                            checkedStates.put(position, true);
                            itemView.setSelected(true);

                            if (null != onTagSelectListener) {
                                onTagSelectListener.onTagSelected(FlowTagLayout.this, Arrays.asList(item));
                            }
                        }
                    } else if (checkMode == 2) {
                        // Mode 2 toggles this tag and keeps selectedTags in step with
                        // checkedStates.
                        if (checkedStates.get(position)) {
                            checkedStates.put(position, false);
                            itemView.setSelected(false);
                            selectedTags.remove(adapter.getItem(position));
                        } else {
                            // at most 3 tags may be selected
                            if (selectedTags.size() >= 3) {
                                ToastUtil.show(context, R.string.tags_selected_limit);
                                return;
                            }
                            checkedStates.put(position, true);
                            itemView.setSelected(true);
                            selectedTags.add((String) adapter.getItem(position));
                        }
                        // Passes the live selectedTags list, not a copy, so a listener that keeps
                        // it sees later clicks and its own changes reach the layout.
                        if (null != onTagSelectListener) {
                            onTagSelectListener.onTagSelected(FlowTagLayout.this, selectedTags);
                        }
                    }
                }
            });
        }
    }

    /**
     * Makes children inflated from XML carry MarginLayoutParams, matching the casts in onMeasure
     * and onLayout.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public int getTagCheckMode() {
        return checkMode;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Rows wrap at the group's own width; GONE children are skipped and take no space.
        int width = getWidth();

        int cCount = getChildCount(); //获取子view的数量
        int cTop = 0;
        int cLeft = 0;
        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);

            if (child.getVisibility() == View.GONE) {
                continue;
            }

            int cWidth = child.getMeasuredWidth();
            int cHeight = child.getMeasuredHeight();

            // Example: width 300 and children 100 wide with 10-pixel side margins take 120 each;
            // the third would end at 360, so it starts a new row at left 0.
            MarginLayoutParams cParams = (MarginLayoutParams) child.getLayoutParams();

            // 当左边++子view的宽度 大于容器的宽度时
            if (cLeft + cWidth + cParams.leftMargin + cParams.rightMargin > width) {
                cLeft = 0; // 回到容器左边
                cTop += cParams.topMargin + cHeight + cParams.bottomMargin; // top 等于顶部位置++自己的高度
            }

            // 设置view的位置
            child.layout(
                    cLeft + cParams.leftMargin,
                    cTop + cParams.topMargin,
                    cLeft + cParams.leftMargin + cWidth,
                    cTop + cParams.topMargin + cHeight
            );

            cLeft += cParams.leftMargin + cWidth + cParams.rightMargin; // 在往左偏移++自己的  左右间距
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure sets a default size first; it stands when there are no children, since
        // setMeasuredDimension is only called inside the loop.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // wrap_content
        int width = 0;
        int height = 0;

        // system's size
        int sWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sHeight = MeasureSpec.getSize(heightMeasureSpec);

        // system's mode
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);

        // 记录每一行的宽度与高度
        int lWidth = 0;
        int lHeight = 0;

        // measure children view
        int childCount = getChildCount();
        // Each row's width and tallest child are tracked; when a child would overflow sWidth, the
        // finished row's width feeds the widest value and the child opens a new row. Example:
        // sWidth 300 and three children each taking 120 by 40 with margins: the third wraps, width
        // ends at 240 and height at 80.
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);

            // measureChild does not subtract the child's margins, so they are added separately
            // below.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);

            int cMWidth = child.getMeasuredWidth();

            int cMHeight = child.getMeasuredHeight();

            ViewGroup.MarginLayoutParams cParams = (ViewGroup.MarginLayoutParams) child.getLayoutParams();

            // child view 实际占用的宽度 width occupied
            int cWidth = cMWidth + cParams.leftMargin + cParams.rightMargin;
            int cHeight = cMHeight + cParams.topMargin + cParams.bottomMargin;

            // 当行的宽度 比 系统宽度还大的时候
            if (lWidth + cWidth > sWidth) {
                width = Math.max(width, Math.max(lWidth, cWidth)); // 记录最宽的值

                lWidth = cWidth; // 从下一行开始

                height += cHeight;
                lHeight = cHeight;
            } else {
                lWidth += cWidth;
                lHeight = Math.max(lHeight, cHeight);
            }

            // After the last child the open row is folded into the totals; the size set on this
            // last pass is the one kept, and an EXACTLY spec overrides the computed value.
            if (i == childCount - 1) {
                width = Math.max(lWidth, width);
                height += lHeight;
            }
            //确定最终宽度
            setMeasuredDimension(
                    (wMode == MeasureSpec.EXACTLY) ? sWidth : width,
                    (hMode == MeasureSpec.EXACTLY) ? sHeight : height
            );
        }
    }

    /**
     * Detaches from the old adapter and clears children but builds no tags itself; children appear
     * only when the new adapter calls notifyDataSetChanged, as TagAdapter.addTags does. A null
     * adapter leaves the layout empty.
     */
    public void setAdapter(ListAdapter adapter) {
        if (null != this.adapter && null != adapterObserver) {
            this.adapter.unregisterDataSetObserver(adapterObserver);
        }
        removeAllViews();

        this.adapter = adapter;

        if (null != this.adapter) {
            this.adapterObserver = new AdapterDataObserver();
            this.adapter.registerDataSetObserver(adapterObserver);
        }
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    public void setOnTagSelectListener(OnTagSelectListener listener) {
        this.onTagSelectListener = listener;
    }

    /**
     * Click handlers read checkMode when clicked, so a change applies to clicks at once but to
     * restored selection only at the next rebuild.
     */
    public void setTagCheckedMode(int mode) {
        checkMode = mode;
    }

    class AdapterDataObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            super.onChanged();

            // Every data change rebuilds all tags from scratch.
            refreshTags();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();

        }
    }

}
