/*
 * Binds a list of gallery items to a sticky-header grid and turns grid gestures into selection
 * changes. setItems and setItemsWithReset swap the list, give it to the adapter once the view
 * exists, report to the host whether the list is empty, and resubmit thumbnail work after dropping
 * queued tasks. The selection overrides run the base bookkeeping first and then update the adapter
 * and the host's loading flag, so they need onCreateView to have built the adapter and onAttach to
 * have set host. setUserVisibleHint stores visibility in userVisible, which gates the empty-state
 * report, and restarts thumbnail work when the fragment becomes visible.
 */
package com.oblatix.sports.gallery;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.oblatix.sports.R;
import com.oblatix.sports.common.Logger;
import com.oblatix.sports.common.NamedThreadFactory;
import com.oblatix.sports.common.Util;
import com.oblatix.sports.gallery.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class BaseGridFragment extends BaseFragment
        implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        StickyGridAdapter.GridItemCallback {

    protected StickyGridHeadersGridView gridView;
    protected StickyGridAdapter adapter = null;
    protected ThreadPoolExecutor createExecutor;
    protected View placeholderView = null;
    protected boolean userVisible = true;

    /**
     * The second cancelPendingLoads runs right before submitThumbnailTasks, so the queue then
     * holds only tasks for the new list.
     */
    public void setItems(List<StickyGridAdapter.GridItem> items) {
        cancelPendingLoads();
        this.items = items;
        if (adapter != null) {
            adapter.setItems(this.items);
        }
        notifyHostHasItems();
        cancelPendingLoads();
        submitThumbnailTasks();
    }

    /**
     * @param items
     * @param reset 是否需要通知changed
     */
    public void setItemsWithReset(List<StickyGridAdapter.GridItem> items, boolean reset) {
        cancelPendingLoads();
        this.items = items;
        if (adapter != null) {
            adapter.setItems(this.items);
        }

        // Unlike setItems, the empty-state report goes to the host only when reset is true.
        if (reset) {
            notifyHostHasItems();
        }
        cancelPendingLoads();
        submitThumbnailTasks();
    }

    public void setPlaceholderVisible(boolean visible) {
        // placeholderView starts null and is not assigned in this class, so a subclass must set it
        // before this is called.
        placeholderView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected StickyGridAdapter.GridItem getItemAt(int position) {
        // Expects the adapter to return GridItem objects; onItemLongClick treats a null result as
        // nothing to do.
        return (StickyGridAdapter.GridItem) adapter.getItem(position);
    }

    @Override
    public void selectItem(StickyGridAdapter.GridItem item) {
        super.selectItem(item);
        // Redraws just this item's cell so its selected icon follows item.selected.
        adapter.onItemChanged(item);
    }

    @Override
    public void deselectItem(StickyGridAdapter.GridItem item) {
        super.deselectItem(item);
        adapter.onItemChanged(item);
    }

    @Override
    public void onItemSelected(StickyGridAdapter.GridItem item) {
        selectItem(item);
    }

    @Override
    public void clearSelection() {
        super.clearSelection();
        // The host's loading flag is cleared even for an empty list; selectAllMode is what sets
        // it.
        host.setLoading(false);
        if (items == null || items.size() < 1)
            return;

        // The base method leaves item flags alone, so they are reset here before the grid redraws
        // and leaves select mode.
        for (StickyGridAdapter.GridItem item : items) {
            item.selected = false;
        }

        adapter.notifyDataSetChanged();
        selectedItems.clear();
        adapter.exitSelectMode();
    }

    @Override
    public void onItemDeselected(StickyGridAdapter.GridItem item) {
        deselectItem(item);
    }

    @Override
    public void selectAllMode() {
        super.selectAllMode();
        // Runs after the base call has emptied the selection; adapter must already exist.
        host.setLoading(true);
        adapter.enterSelectMode();
    }

    @Override
    public void onItemsChanged() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Two threads at maximum priority; onDestroy empties its queue before shutdown, so waiting
        // work is dropped instead of run.
        createExecutor = new ThreadPoolExecutor(2, 2, 10, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new NamedThreadFactory("create_thumbnails_thread-pool-", Thread.MAX_PRIORITY));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gallery_grid, null);
        gridView = (StickyGridHeadersGridView) view.findViewById(R.id.grid_album);
        // Rounds the one-dp spacing in pixels up to a multiple of 4. Example: 3 px leaves
        // remainder 3 and becomes 4; 8 px stays 8. activity is set in onAttach, which runs before
        // this.
        int dp = Util.dipToPx(activity, 1.0F);
        //adjust the distance between each item, make it can be divided by 4
        int remainder = dp % 4;
        if (remainder != 0) {
            dp = dp + 4 - remainder;
        }
        gridView.setHorizontalSpacing(dp);
        gridView.setVerticalSpacing(dp);
        gridView.setStickyHeaderIsTranscluent(true);
        // The adapter receives loadExecutor's value now, so setExecutors must be called before the
        // view is created.
        adapter = new StickyGridAdapter(getActivity(), loadExecutor, this);
        // Items set before the view existed reach the new adapter here.
        if (items != null) {
            adapter.setItems(items);
        }
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (createExecutor != null) {
            createExecutor.getQueue().clear();
            createExecutor.shutdown();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        StickyGridAdapter.GridItem item = getItemAt(position);
        if (item == null)
            return true;

        // A long press starts select mode only outside it and only for an item whose count is 0;
        // that item becomes the first selection. Returning true consumes the press in every case,
        // so no click follows.
        if (!isSelectAll() && item.count == 0) {
            selectAllMode();
            item.selected = true;
            selectItem(item);
            onSelectionUpdated();
            onItemsChanged();
        }

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Waiting thumbnail tasks are dropped when the fragment stops; a new list or becoming
        // visible submits them again.
        cancelPendingLoads();
    }

    /**
     * Reports nothing while hidden or when the host says it cannot show this fragment; otherwise a
     * null list and an empty list both report no items.
     */
    public void notifyHostHasItems() {
        if (host != null && userVisible) {
            // skip if the host does not show this fragment now
            if (!host.canShowFragment(this))
                return;
            host.setEmptyState(items != null && items.size() > 0);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        notifyHostHasItems();

        // Becoming visible restarts thumbnail work for the whole list from an empty queue.
        if (isVisibleToUser) {
            cancelPendingLoads();
            submitThumbnailTasks();
        }

        Logger.logInfo("haha", "this = " + this + ",isVisibleToUser = " + isVisibleToUser);
    }
}
