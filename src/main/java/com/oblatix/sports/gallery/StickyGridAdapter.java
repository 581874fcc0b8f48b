/*
 * Feeds a sticky-header grid of gallery items, where each header groups items that share a section
 * number and, in select mode, offers select-all or clear for that section. Item cells are inflated
 * once and reused through GridDrawer view holders. Each bind paints a cached thumbnail or a
 * placeholder, then runs an AsyncTask on the shared executor that asks GridItemCallback for the
 * bitmap. Selection is not stored here: header clicks forward to the callback, and header state is
 * read back from each item's selected flag. The section logic expects the list sorted by ascending
 * section.
 */
package com.oblatix.sports.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblatix.sports.R;
import com.oblatix.sports.common.Logger;
import com.oblatix.sports.common.Util;
import com.oblatix.sports.data.FileItem;
import com.oblatix.sports.gallery.widget.stickygridheaders.StickyHeaderAdapter;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;

public class StickyGridAdapter extends BaseAdapter implements StickyHeaderAdapter {
    private static final String logTag = Logger.tagFor(StickyGridAdapter.class);
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy\u5e74MM\u6708dd\u65e5", Locale.getDefault());

    private ThreadPoolExecutor executor = null;
    private List<GridItem> items = null;
    private GridItemCallback listener = null;
    /**
     * Nothing in this class sets it false, so a thumbnail load starts on every cache miss when a
     * listener exists.
     */
    private volatile boolean loadImages = true;
    /**
     * Keyed by fileSize. LruCache counts each entry as one unless sizeOf is overridden, so at most
     * 80 bitmaps are kept.
     */
    private LruCache<Long,Bitmap> bitmapCache = new LruCache<Long, Bitmap>(80);
    private ColorDrawable emptyThumbnail;
    private LayoutInflater inflater;
    private Context context;

    public static class GridItem extends FileItem {
        public boolean selected;
        /** Length of a video in seconds. */
        public int duration;
        public int tagCount;
        /** Number of photos in a burst group; 0 for a single file. */
        public int count;
        public boolean available;
        /** Kind of photo group: 9 continuous shooting, 10 time-lapse, 14 pt. */
        public int subType;
        public int section;
        public int checkedState = 0;
        public String groupKey;
    }

    public interface GridItemCallback {
        public void onItemSelected(GridItem item);
        public void onItemDeselected(GridItem item);
        public Bitmap loadBitmap(GridItem item);
    }

    public StickyGridAdapter(Context context,
                             ThreadPoolExecutor executor,
                             GridItemCallback listener) {
        this.context = context;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
        this.executor = executor;
        emptyThumbnail = new ColorDrawable(context.getResources().getColor(R.color.empty_thumbnail));
    }



    /**
     * Attached to each header's select text, whose tag is an item from that header's section.
     */
    private View.OnClickListener selectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView textView = (TextView)v;
            final GridItem headerItem = (GridItem)v.getTag();
            final int selectState = getSectionSelectState(headerItem.section);
            // State 1 means the section has no files, so there is nothing to toggle.
            if (selectState == 1)
                return;
            // Not all files are selected, so every file of the section is selected and the label
            // offers cancel; state 2 goes to the else branch and clears them.
            if (selectState == 3) {
                textView.setText(R.string.cancel);
                for (GridItem gi : items) {
                    if (gi.section == headerItem.section && gi.type == 0)
                        listener.onItemSelected(gi);
                }
            } else {
                textView.setText(R.string.select);
                for (GridItem gi : items) {
                    if (gi.section == headerItem.section && gi.type == 0)
                        listener.onItemDeselected(gi);
                }
            }
            // Redraws so headers and cells rebind and recompute their state from the items'
            // selected flags.
            notifyDataSetChanged();
        }
    };

    private boolean selectMode = false;

    public static class HeaderViewHolder {
        public TextView titleView;
        public TextView selectView;
    }


    private void loadThumbnail(final GridDrawer.GridViewHolder holder, final GridItem item) {
        final Bitmap bitmap = bitmapCache.get(item.fileSize);
        // The tag is set before any early return so a later async result can tell whether this
        // view still shows the same item.
        holder.thumbnail.setTag(item);
        if (bitmap != null) {
            item.downloading = true;
            holder.thumbnail.setImageBitmap(bitmap);
            return;
        }
        // The placeholder colour stays when loading is off or there is no listener.
        holder.thumbnail.setImageDrawable(emptyThumbnail);
        if (!loadImages)
            return;
        if (listener == null)
            return;

        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return loadBitmap(params);
            }
            protected Bitmap loadBitmap(Void... params) {
                return listener.loadBitmap(item);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                onBitmapLoaded(bitmap);
            }

            protected void onBitmapLoaded(Bitmap bitmap) {
                // Views are recycled while the task runs; if the holder now shows another item,
                // the bitmap is dropped and not cached.
                if ((GridItem)holder.thumbnail.getTag() != item)
                    return;
                if (bitmap == null)
                    return;
                holder.thumbnail.setImageBitmap(bitmap);
                bitmapCache.put(item.fileSize, bitmap);
                item.downloading = true;
                // Rebinds because the cell was first bound before the bitmap existed.
                GridDrawer.bindItem(holder, item, selectMode);
            }
        }.executeOnExecutor(executor);
    }

    // returns:
    //   1 on no items or an empty section;
    //   2 on all files of the section selected;
    //   3 otherwise;
    private int getSectionSelectState(final int section) {
        int result = 1;
        if (items == null)
            return result;
        if (items.size() < 1)
            return result;
        int totalCount = 0;
        int selectedCount = 0;
        // Only type 0 items count. For example, a section with 3 files gives 2 if all 3 are
        // selected and 3 if only 1 is.
        for (GridItem gi : items) {
            if (gi.section == section && gi.type == 0) {
                totalCount++;
                // The header state follows the items' selected flags.
                if (gi.selected)
                    selectedCount++;
            }
            // Stops at the first item of a later section, which works only if items are ordered by
            // ascending section.
            if (gi.section > section)
                break;
        }
        if (totalCount <= 0)
            return result;
        if (totalCount == selectedCount)
            return 2;
        else
            return 3;
    }

    @Override
    public int getHeaderId(int i) {
        // Header ids are section numbers, so consecutive items with the same section share one
        // header.
        return items.get(i).section;
    }

    @Override
    public View getHeaderView(int i, View view, ViewGroup viewGroup) {
        final GridItem item = items.get(i);
        HeaderViewHolder holder;
        View layoutView;
        if (view == null) {
            holder = new HeaderViewHolder();
            layoutView = inflater.inflate(R.layout.gallery_grid_header, viewGroup, false);
            holder.titleView = (TextView)layoutView.findViewById(R.id.text_header_title);
            holder.selectView = (TextView)layoutView.findViewById(R.id.text_select);
            layoutView.setTag(holder);
        } else {
            layoutView = view;
            holder = (HeaderViewHolder)view.getTag();
        }
        holder.titleView.setText(Util.formatTimeAgo(context, item.createTime));
        if (selectMode) {
            final int selectState = getSectionSelectState(item.section);
            // If all files are selected the label offers cancel select, if only some are it offers
            // select, and an empty section hides the control.
            if (selectState == 2) {
                holder.selectView.setVisibility(View.VISIBLE);
                holder.selectView.setText(R.string.cancel_select);
            } else if (selectState == 3) {
                holder.selectView.setVisibility(View.VISIBLE);
                holder.selectView.setText(R.string.select);
            } else
                holder.selectView.setVisibility(View.GONE);

        } else
            holder.selectView.setVisibility(View.GONE);
        // Tag and listener are set on every bind because header views are reused for other
        // sections.
        holder.selectView.setTag(item);
        holder.selectView.setOnClickListener(selectClickListener);
        return layoutView;
    }

    public void enterSelectMode() {
        selectMode = true;
    }

    @Override
    public int getCount() {
        if (items == null)
            return 0;
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View layoutView;
        if (view == null) {
            GridDrawer.GridViewHolder holder = new GridDrawer.GridViewHolder();
            layoutView = inflater.inflate(R.layout.gallery_grid_item, viewGroup, false);
            GridDrawer.bindViews(holder, layoutView);
            layoutView.setTag(holder);
        } else {
            layoutView = view;
        }
        bindView(layoutView, i);
        return layoutView;
    }

    public void bindView(View view, int position) {
        if (view == null)
            return;
        final GridItem item = items.get(position);
        GridDrawer.GridViewHolder holder = (GridDrawer.GridViewHolder)view.getTag();
        if (holder == null)
            return;
        loadThumbnail(holder, item);
        GridDrawer.bindItem(holder, item, selectMode);
    }

    public void onItemChanged(GridItem item) {
    }

    public void setItems(List<GridItem> items) {
        this.items = items;
        // Drops thumbnail tasks still waiting in the executor queue, since they belong to the old
        // list; tasks already running finish and are filtered by the tag check.
        executor.getQueue().clear();
    }

    public void exitSelectMode() {
        selectMode = false;
    }
}
