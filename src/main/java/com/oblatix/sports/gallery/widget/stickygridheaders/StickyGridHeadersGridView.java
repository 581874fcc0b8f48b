/*
 * Flattens a StickyHeaderAdapter into grid cells through HeaderGridAdapter, which rebuilds its
 * cell table when the inner data or the column count changes. Click listeners are wrapped so that
 * a cell index is turned into an inner position. After the rows are drawn, dispatchDraw draws the
 * header for the inner position nearest the first visible cell across the top, unless that
 * section's own header row is still fully in view.
 */
package com.oblatix.sports.gallery.widget.stickygridheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A grid that starts each section of a StickyHeaderAdapter on a new row under a full-width
 * header. The header of the section at the top stays pinned while its rows scroll under it.
 * Item listeners get positions in the wrapped adapter; headers and row fillers are not clickable.
 */
public class StickyGridHeadersGridView extends GridView {
    /**
     * The column count used to pad rows; it has to match the count GridView lays out with, or
     * headers stop starting at column 0.
     */
    private static final int DEFAULT_COLUMNS = 4;
    private static final int KIND_ITEM = 0;
    private static final int KIND_HEADER = 1;
    private static final int KIND_FILLER = 2;

    private HeaderGridAdapter wrapper;
    private int columns = DEFAULT_COLUMNS;
    private boolean headerTranslucent;
    private View pinnedHeader;
    private int pinnedPosition = -1;

    public StickyGridHeadersGridView(Context context) {
        super(context);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With no attributes, or with a missing or non-positive numColumns, columns keeps the
        // default of 4.
        int count = attrs == null ? -1
                : attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android",
                "numColumns", -1);
        if (count > 0) {
            columns = count;
        }
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        // Only a positive count is copied, and the cells are then rebuilt so that every row is
        // padded to the new width.
        if (numColumns > 0) {
            columns = numColumns;
            if (wrapper != null) {
                wrapper.rebuild();
            }
        }
    }

    /** Whether rows show through the pinned header (true) or it hides them (false). */
    public void setStickyHeaderIsTranscluent(boolean translucent) {
        headerTranslucent = translucent;
        invalidate();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old wrapper's observer is removed so that the previous inner adapter no longer
        // rebuilds a wrapper this grid has dropped.
        if (wrapper != null) {
            wrapper.inner.unregisterDataSetObserver(wrapper.observer);
        }
        if (adapter instanceof StickyHeaderAdapter) {
            wrapper = new HeaderGridAdapter((StickyHeaderAdapter) adapter);
            super.setAdapter(wrapper);
        } else {
            // Any other adapter is shown as a plain grid: positions reach listeners unchanged and
            // no header is pinned.
            wrapper = null;
            super.setAdapter(adapter);
        }
    }

    private int toItemPosition(int position) {
        return wrapper == null ? position : wrapper.itemPositionAt(position);
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A negative result marks a header or filler, and the click is dropped; the id
                // passed on is the cell index.
                int item = toItemPosition(position);
                if (item >= 0) {
                    listener.onItemClick(parent, view, item, id);
                }
            }
        });
    }

    @Override
    public void setOnItemLongClickListener(final OnItemLongClickListener listener) {
        super.setOnItemLongClickListener(listener == null ? null : new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int item = toItemPosition(position);
                // For headers and fillers this returns false without calling the listener, leaving
                // the long press unconsumed.
                return item >= 0 && listener.onItemLongClick(parent, view, item, id);
            }
        });
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (wrapper == null || getChildCount() == 0) {
            return;
        }
        int first = getFirstVisiblePosition();
        // Example with 4 columns: the cells are H0 F F F I0 I1 and cell 2 is first in view, so the
        // search steps back to the header cell and returns inner position 0.
        int item = wrapper.nearestItemPosition(first);
        if (item < 0) {
            return;
        }
        // The section's own header row is still in view: nothing to pin.
        View firstChild = getChildAt(0);
        if (wrapper.kindAt(first) == KIND_HEADER && firstChild.getTop() >= 0) {
            return;
        }
        // The header is fetched again only when that position changes, or after rebuild resets
        // pinnedPosition; the old view is passed back as convertView.
        if (pinnedPosition != item || pinnedHeader == null) {
            pinnedHeader = wrapper.inner.getHeaderView(item, pinnedHeader, this);
            pinnedPosition = item;
        }
        // The header is measured at the content width with free height, laid out at the origin,
        // then moved by the padding so it sits at the top of the content area.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        pinnedHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        pinnedHeader.layout(0, 0, width, pinnedHeader.getMeasuredHeight());
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        if (headerTranslucent) {
            // The header is drawn into a layer at alpha 0xCC, which is 204 of 255. The inner
            // restore composites that layer before the outer restore undoes the translation.
            canvas.saveLayerAlpha(0, 0, width, pinnedHeader.getMeasuredHeight(), 0xCC);
        }
        pinnedHeader.draw(canvas);
        if (headerTranslucent) {
            canvas.restore();
        }
        canvas.restore();
    }

    /**
     * A cell as wide as the grid: the grid lays a cell out at its measured width, so the header in
     * column 0 covers its row's fillers.
     */
    private class HeaderCell extends FrameLayout {
        HeaderCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Takes the grid's content width instead of the one-column width in the spec; before
            // the grid has a width, the cell measures as a plain FrameLayout.
            int width = StickyGridHeadersGridView.this.getWidth()
                    - StickyGridHeadersGridView.this.getPaddingLeft()
                    - StickyGridHeadersGridView.this.getPaddingRight();
            View child = getChildAt(0);
            if (child != null && width > 0) {
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                setMeasuredDimension(width, child.getMeasuredHeight());
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            View child = getChildAt(0);
            if (child != null) {
                child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
            }
        }
    }

    /**
     * Lays the inner adapter out in grid cells: per section a header cell and fillers up to the
     * row's end, then the section's items and fillers up to the row's end.
     */
    private class HeaderGridAdapter extends BaseAdapter {
        final StickyHeaderAdapter inner;
        final DataSetObserver observer;
        /** Per cell: the inner position, or -1 for a filler; kinds says which cell is which. */
        private final ArrayList<Integer> positions = new ArrayList<>();
        /**
         * kinds and positions are parallel lists: index i of each describes grid cell i.
         */
        private final ArrayList<Integer> kinds = new ArrayList<>();

        HeaderGridAdapter(StickyHeaderAdapter inner) {
            this.inner = inner;
            observer = new DataSetObserver() {
                @Override
                public void onChanged() {
                    rebuild();
                }

                @Override
                public void onInvalidated() {
                    // After rebuild has sent its change notice, the invalidation is passed on to
                    // the grid as well.
                    rebuild();
                    notifyDataSetInvalidated();
                }
            };
            inner.registerDataSetObserver(observer);
            // The cells are built here so that getCount is ready when super.setAdapter first asks
            // for it.
            build();
        }

        private void add(int kind, int position) {
            kinds.add(kind);
            positions.add(position);
        }

        private void fillRow() {
            // Adds fillers until the cell count is a multiple of columns; at the start of a row it
            // adds nothing.
            while (kinds.size() % columns != 0) {
                add(KIND_FILLER, -1);
            }
        }

        private void build() {
            kinds.clear();
            positions.clear();
            int count = inner.getCount();
            for (int i = 0; i < count; i++) {
                // A section opens wherever the header id differs from the previous item's, so
                // equal ids that are not adjacent make separate sections; an empty inner adapter
                // gives no cells.
                if (i == 0 || inner.getHeaderId(i) != inner.getHeaderId(i - 1)) {
                    fillRow();
                    add(KIND_HEADER, i);
                    fillRow();
                }
                add(KIND_ITEM, i);
            }
            // Example with 4 columns and 5 items in one section: a header and 3 fillers, then 4
            // items, then 1 item and 3 fillers, 12 cells in all.
            fillRow();
        }

        void rebuild() {
            build();
            // Resetting pinnedPosition makes the next draw fetch the pinned header again.
            pinnedPosition = -1;
            notifyDataSetChanged();
        }

        int kindAt(int position) {
            return position >= 0 && position < kinds.size() ? kinds.get(position) : KIND_FILLER;
        }

        int itemPositionAt(int position) {
            return kindAt(position) == KIND_ITEM ? positions.get(position) : -1;
        }

        /** The inner position of the cell, or of the last item before a filler. */
        int nearestItemPosition(int position) {
            // Header cells count too, since they store their section's first item. The search
            // starts at the last cell when position is past the end, and an empty table returns
            // -1.
            for (int i = Math.min(position, kinds.size() - 1); i >= 0; i--) {
                if (positions.get(i) >= 0) {
                    return positions.get(i);
                }
            }
            return -1;
        }

        @Override
        public int getCount() {
            return kinds.size();
        }

        @Override
        public Object getItem(int position) {
            int item = positions.get(position);
            return item >= 0 ? inner.getItem(item) : null;
        }

        @Override
        public long getItemId(int position) {
            // The id is the cell index, not the inner adapter's id.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // There is one view type per kind, so the grid recycles a view only into a cell of the
            // same kind.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            return kinds.get(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Returning false makes the grid ask isEnabled for each cell, which leaves headers and
            // fillers unclickable.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return kindAt(position) == KIND_ITEM;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int kind = kinds.get(position);
            if (kind == KIND_ITEM) {
                return inner.getView(positions.get(position), convertView, parent);
            }
            if (kind == KIND_HEADER) {
                HeaderCell cell = convertView instanceof HeaderCell ? (HeaderCell) convertView
                        : new HeaderCell(parent.getContext());
                View old = cell.getChildCount() > 0 ? cell.getChildAt(0) : null;
                // The inner adapter gets the cell's current header as convertView, and the cell's
                // child is replaced only when a different view comes back.
                View header = inner.getHeaderView(positions.get(position), old, cell);
                if (header != old) {
                    cell.removeAllViews();
                    cell.addView(header);
                }
                return cell;
            }
            // A filler takes the height of the row's first cell so the row stays even.
            View filler = convertView != null ? convertView : new View(parent.getContext());
            filler.setVisibility(View.INVISIBLE);
            return filler;
        }
    }
}
