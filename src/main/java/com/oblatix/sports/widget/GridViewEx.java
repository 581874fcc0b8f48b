/*
 * Wraps the caller's adapter in RowAdapter, which lays out header cells, then item cells padded to
 * a full row, then footer cells, all in one flat position range. Header and footer views are
 * wrapped in RowLayout, which stretches to the grid's inner width so the single cell spans the
 * row, and the other cells of that row are invisible BlankCells. Any change to the headers, the
 * footers or the column count notifies the grid so the counts are worked out again.
 */
package com.oblatix.sports.widget;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

/**
 * A GridView with header and footer views, each spanning a whole row. The grid's positions count
 * a header or footer as numColumns cells (the first holds the view, the rest are blank), and the
 * last row of items is padded with blank cells before the footers.
 */
public class GridViewEx extends GridView {
    private final ArrayList<View> headers = new ArrayList<View>();
    private final ArrayList<View> footers = new ArrayList<View>();
    private RowAdapter rowAdapter;
    /**
     * The column count seen at the last measure; -1 makes the first measure always notify.
     */
    private int lastColumns = -1;

    public GridViewEx(Context context) {
        super(context);
    }

    public GridViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeaderView(View v) {
        headers.add(wrap(v));
        changed();
    }

    public void addFooterView(View v) {
        footers.add(wrap(v));
        changed();
    }

    public boolean removeFooterView(View v) {
        for (int i = 0; i < footers.size(); i++) {
            // Footers are stored wrapped, so the match is on the RowLayout's child.
            if (((ViewGroup) footers.get(i)).getChildAt(0) == v) {
                footers.remove(i);
                changed();
                return true;
            }
        }
        return false;
    }

    public int getHeaderViewCount() {
        return headers.size();
    }

    public int getFooterViewCount() {
        return footers.size();
    }

    private View wrap(View v) {
        // A view can have only one parent, so it is detached from any earlier one before going
        // into the RowLayout.
        ViewParent parent = v.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(v);
        }
        RowLayout row = new RowLayout(getContext());
        row.addView(v);
        return row;
    }

    private void changed() {
        if (rowAdapter != null) {
            rowAdapter.notifyChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregisters from the old inner adapter so its changes stop reaching this grid.
        if (rowAdapter != null) {
            rowAdapter.detach();
            rowAdapter = null;
        }
        if (adapter != null) {
            rowAdapter = new RowAdapter(adapter);
        }
        super.setAdapter(rowAdapter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int columns = getNumColumns();
        // Column counts can change with the width, and every position mapping depends on them, so
        // the grid must recount.
        if (columns != lastColumns) {
            lastColumns = columns;
            changed();
        }
    }

    private int columns() {
        int c = getNumColumns();
        return c > 0 ? c : 1;
    }

    /** Holds a header or footer and takes the grid's whole inner width. */
    private class RowLayout extends FrameLayout {
        RowLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Forces the width to the grid's inner width whenever the grid has been measured, so
            // the view fills the row instead of one column.
            int width = GridViewEx.this.getMeasuredWidth() - GridViewEx.this.getPaddingLeft()
                    - GridViewEx.this.getPaddingRight();
            if (width > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * A blank cell as tall as the first cell of its row (the grid starts each row below the
     * row's last cell, so the blanks must match it).
     */
    private class BlankCell extends View {
        private final int rowStart;

        BlankCell(Context context, int rowStart) {
            super(context);
            this.rowStart = rowStart;
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Looks up the row's first cell among the on-screen children; if it is not shown or is
            // this cell, the height is 0.
            View first = getChildAt(rowStart - getFirstVisiblePosition());
            int height = first != null && first != this ? first.getMeasuredHeight() : 0;
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }
    }

    private class RowAdapter implements WrapperListAdapter {
        private final ListAdapter inner;
        private final DataSetObservable observable = new DataSetObservable();
        private final DataSetObserver innerObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                observable.notifyChanged();
            }

            @Override
            public void onInvalidated() {
                observable.notifyInvalidated();
            }
        };

        RowAdapter(ListAdapter inner) {
            this.inner = inner;
            inner.registerDataSetObserver(innerObserver);
        }

        void detach() {
            inner.unregisterDataSetObserver(innerObserver);
        }

        void notifyChanged() {
            observable.notifyChanged();
        }

        private int headerCells() {
            return headers.size() * columns();
        }

        /** Item cells including the blanks that complete the last row. */
        private int itemCells() {
            int n = inner.getCount();
            int cols = columns();
            // Rounds up to a whole row: 4 items in 3 columns give 4 + 3 - 1 = 6 cells.
            return n % cols == 0 ? n : n + cols - n % cols;
        }

        /** The row view that a header or footer cell belongs to, or null for an item cell. */
        private View rowViewAt(int position) {
            int cols = columns();
            if (position < headerCells()) {
                return headers.get(position / cols);
            }
            // Positions past the item cells belong to footers; anything between gives a negative p
            // and so null.
            int p = position - headerCells() - itemCells();
            return p >= 0 ? footers.get(p / cols) : null;
        }

        private int itemIndex(int position) {
            int p = position - headerCells();
            // Padding blanks after the last item fall outside inner's count and so get -1, like
            // header and footer cells.
            return p >= 0 && p < inner.getCount() ? p : -1;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return inner;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int index = itemIndex(position);
            return index >= 0 && inner.isEnabled(index);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            observable.registerObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            observable.unregisterObserver(observer);
        }

        @Override
        public int getCount() {
            return headerCells() + itemCells() + footers.size() * columns();
        }

        @Override
        public Object getItem(int position) {
            int index = itemIndex(position);
            return index >= 0 ? inner.getItem(index) : null;
        }

        @Override
        public long getItemId(int position) {
            int index = itemIndex(position);
            return index >= 0 ? inner.getItemId(index) : -1;
        }

        @Override
        public boolean hasStableIds() {
            return inner.hasStableIds();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int index = itemIndex(position);
            if (index >= 0) {
                return inner.getView(index, convertView, parent);
            }
            // Finds the first position of the row: the offset within the current section modulo
            // columns is taken off. With 1 header, 3 columns and 4 items, position 7 gives 7 - (7
            // - 3) % 3 = 6.
            int rowStart = position - (position - (position < headerCells() ? 0
                    : position < headerCells() + itemCells() ? headerCells()
                    : headerCells() + itemCells())) % columns();
            View rowView = rowViewAt(position);
            // The row view is returned only for the first cell of its row; other cells in that row
            // get blanks sized to match it.
            if (rowView != null && rowStart == position) {
                return rowView;
            }
            // a blank cell beside a header or footer, or after the last item
            return new BlankCell(parent.getContext(), rowStart);
        }

        @Override
        public int getItemViewType(int position) {
            int index = itemIndex(position);
            // Headers, footers and blanks share the header-or-footer type, which the grid does not
            // recycle, so a blank is never passed back as convertView for an item.
            return index >= 0 ? inner.getItemViewType(index) : AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
        }

        @Override
        public int getViewTypeCount() {
            return inner.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            // A grid that has only headers or footers is not empty, so its empty view is not
            // shown.
            return inner.isEmpty() && headers.isEmpty() && footers.isEmpty();
        }
    }
}
