/*
 * Keeps the selection state and thumbnail scheduling shared by gallery fragments, and reaches the
 * hosting activity through GalleryHost. Selection lives in three places that selectItem and
 * deselectItem keep in step before calling onSelectionUpdated: selectedItems keyed by item id,
 * each item's own selected flag, and a running count of type 1 items in videoCount. onAttach casts
 * the activity to GalleryHost and registers callback, which passes load results to the abstract
 * onFragmentLoaded; onDetach unregisters it. setExecutors must run before submitThumbnailTasks,
 * which queues one ThumbnailTask per item on taskExecutor; each task asks the host to queue a
 * thumbnail and redraws on the UI thread if the host reports a change.
 */
package com.oblatix.sports.gallery;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.LongSparseArray;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;

public abstract class BaseFragment extends Fragment {


    /**
     * Runs ThumbnailTask jobs; its waiting queue is what cancelPendingLoads empties.
     */
    protected ThreadPoolExecutor taskExecutor;
    /**
     * Only stored in this class; BaseGridFragment hands it to its StickyGridAdapter when the view
     * is created.
     */
    protected ThreadPoolExecutor loadExecutor;
    /**
     * Null until a subclass sets it; getItemCount reports 0 and submitThumbnailTasks does nothing
     * while it is null.
     */
    protected List<StickyGridAdapter.GridItem> items;
    protected Activity activity;
    /**
     * Taken from the activity on the first attach and kept after detach; onDetach only removes the
     * callback registration.
     */
    protected GalleryHost host;

    //record current status
    private boolean selectAll = false;
    /**
     * Keyed by GridItem.id, so two items sharing an id count as one selection; the stored value is
     * the instance passed to selectItem.
     */
    protected LongSparseArray<StickyGridAdapter.GridItem> selectedItems = new LongSparseArray<>();
    /**
     * Counts selected items of type 1; clearSelection and selectAllMode reset it to 0 rather than
     * recounting.
     */
    protected int videoCount = 0;

    public abstract void loadData();

    public abstract void onFragmentLoaded(BaseFragment fragment, boolean succ);

    /**
     * Mind the order: the first executor becomes loadExecutor and the second taskExecutor.
     */
    public void setExecutors(ThreadPoolExecutor loadExecutor, ThreadPoolExecutor taskExecutor) {
        this.loadExecutor = loadExecutor;
        this.taskExecutor = taskExecutor;
    }

    public abstract void onLoadFinished();

    /**
     * An id that is already selected is ignored, so repeated calls neither count a video twice nor
     * fire onSelectionUpdated again.
     */
    public void selectItem(StickyGridAdapter.GridItem item) {
        if (selectedItems.get(item.id) == null) {
            selectedItems.put(item.id, item);
            item.selected = true;
            if (item.type == 1) {
                videoCount++;
            }

            onSelectionUpdated();
        }
    }

    /**
     * An entry in lastSelections survives only if the current selection holds its id with the same
     * createTime and filePath. Example: current selection {5}, lastSelections holds ids 5 and 7
     * with matching data for 5, so only 5 is selected again in select-all mode. With nothing
     * selected now, the result is an empty selection in select-all mode. The survivors are the
     * lastSelections instances, so their selected flags are set, not those of the old entries.
     */
    public void replaceSelection(List<StickyGridAdapter.GridItem> lastSelections) {
        int count = getSelectedCount();
        //keep the selections whose items still match
        List<StickyGridAdapter.GridItem> selections = new ArrayList<>();
        if (count > 0) {
            for (StickyGridAdapter.GridItem element : lastSelections) {
                StickyGridAdapter.GridItem mark = selectedItems.get(element.id);
                if (mark != null) {
                    if (mark.createTime == element.createTime
                            && mark.filePath.equals(element.filePath)) {
                        selections.add(element);
                    }
                }
            }
        }
        // Clearing comes after the matching loop because the loop reads the old selectedItems.
        clearSelection();
        selectAllMode();
        for (StickyGridAdapter.GridItem element : selections) {
            selectItem(element);
        }

        onSelectionUpdated();
    }

    public void deselectItem(StickyGridAdapter.GridItem item) {
        if (selectedItems.get(item.id) != null) {
            selectedItems.remove(item.id);
            item.selected = false;
            if (item.type == 1) {
                videoCount--;
            }
            if (videoCount < 0) {
                videoCount = 0;
            }
            onSelectionUpdated();
        }
    }

    /**
     * Resets the flag, counter and map only; item selected flags are untouched here, and
     * BaseGridFragment's override resets them.
     */
    public void clearSelection() {
        selectAll = false;
        videoCount = 0;
        selectedItems.clear();
    }

    /**
     * Sets the selectAll flag and starts from an empty selection; items are added afterwards
     * through selectItem, as replaceSelection and the long-press handler do.
     */
    public void selectAllMode() {
        selectAll = true;
        videoCount = 0;
        selectedItems.clear();
    }

    public abstract void startLoading();

    public abstract void refreshUi();

    public void onItemsChanged() {
    }

    /**
     * trigger when one item's states has changed or some items' states has changed.
     */
    public abstract void onSelectionUpdated();

    public abstract void notifyChanged();

    /**
     * Gates the host notification in onResume; a subclass returning false is never reported as
     * resumed.
     */
    public boolean canSelect() {
        return true;
    }

    public boolean isSelectAll() {
        return selectAll;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    public int getItemCount() {
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    /**
     * Drops thumbnail tasks still waiting in taskExecutor's queue; tasks already running finish.
     */
    protected void cancelPendingLoads() {
        if (taskExecutor != null) {
            BlockingQueue<Runnable> pending = taskExecutor.getQueue();
            pending.clear();
        }
    }

    protected void submitThumbnailTasks() {
        if (items == null || taskExecutor == null)
            return;

        // execute on a shut-down executor would be rejected, so no tasks are queued then.
        if (taskExecutor.isShutdown())
            return;

        for (StickyGridAdapter.GridItem item : items) {
            ThumbnailTask task = new ThumbnailTask(item);
            taskExecutor.execute(task);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (host != null && canSelect())
            host.onFragmentResumed(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        if (host == null) {
            host = (GalleryHost) this.activity;
        }
        host.addCallback(callback);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (host != null)
            host.removeCallback(callback);
        this.activity = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }


    /**
     * Runs on a taskExecutor thread, so it touches views only through runOnUiThread.
     */
    private class ThumbnailTask implements Runnable {
        private StickyGridAdapter.GridItem item = null;

        ThumbnailTask(StickyGridAdapter.GridItem item) {
            this.item = item;
        }

        @Override
        public void run() {
            if (host == null)
                return;

            // The true argument asks the host to create the thumbnail when none exists; a true
            // result means the item changed and the grid needs a redraw.
            boolean changed = host.queueThumbnail(item, true);
            // Reading activity into a local means a detach between the null check and the call
            // cannot leave a null reference.
            Activity current = activity;
            if (changed && current != null) {
                current.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onItemsChanged();
                    }
                });
            }
        }
    }


    /**
     * Registered with the host in onAttach and removed in onDetach; it passes each load result to
     * this fragment's onFragmentLoaded.
     */
    public LoadCallback callback = new LoadCallback() {
        @Override
        public void onFragmentLoaded(BaseFragment fragment, boolean succ) {
            BaseFragment.this.onFragmentLoaded(fragment, succ);
        }
    };

    public interface LoadCallback {
        void onFragmentLoaded(BaseFragment fragment, boolean succ);
    }

    /**
     * Marks a fragment that shows the host's data and reloads it through the LoadCallback; no
     * member is called through this type.
     */
    public interface DataListener {
    }

    /**
     * Implemented by the activity that holds the fragments; the fragment obtains it through the
     * cast in onAttach.
     */
    public interface GalleryHost {

        void setSelectable(boolean enable);

        void removeCallback(LoadCallback callback);

        /**
         * 决定当前fragment是否可以显示
         */
        boolean canShowFragment(BaseFragment fragment);

        void onFragmentResumed(BaseFragment fragment);

        void setRefreshing(boolean refreshing);

        void setEmptyState(boolean hasItems);

        void setFragmentTitle(BaseFragment fragment, String title);

        List<StickyGridAdapter.GridItem> getItemsInRange(int type, int position);

        void addCallback(LoadCallback callback);

        /**
         * @return 是否有改变
         */
        boolean queueThumbnail(StickyGridAdapter.GridItem item, boolean createIfNotExists);

        Bitmap loadThumbnail(StickyGridAdapter.GridItem item, boolean asyncIfNotExists);

        void clearPendingLoads();

        void setLoading(boolean loading);
    }
}
