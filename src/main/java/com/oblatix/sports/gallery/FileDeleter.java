/*
 * Deletes a set of gallery items after the user confirms, one at a time on a background executor,
 * while a progress dialog shows the count and lets the user stop. confirmDelete must be called
 * first. Its button reported as id 1 starts an AsyncTask whose background loop hands each item to
 * DeleteCallback.deleteItem and then reports totals through onDeleteFinished. Progress and
 * completion are drawn on the UI thread. The counters and the cancel flag are shared between the
 * dialog's click handler and the worker thread, which is why they are volatile.
 */
package com.oblatix.sports.gallery;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v4.util.LongSparseArray;
import android.view.View;

import com.oblatix.sports.R;
import com.oblatix.sports.widget.ConfirmDialog;
import com.oblatix.sports.widget.DownloadProgressDialog;
import com.oblatix.sports.widget.ToastUtil;

import java.util.concurrent.ThreadPoolExecutor;

public class FileDeleter {
    private Activity activity = null;
    private ThreadPoolExecutor executor = null;
    private DeleteCallback callback = null;
    private LongSparseArray<StickyGridAdapter.GridItem> items = null;
    /**
     * Raised once per item before deleteItem is called, so it also counts an item whose deletion
     * returned false and stopped the loop.
     */
    private volatile int deletedCount = 0;
    /**
     * Fixed at construction from the map size; both the loop bound and the progress text use it.
     */
    private volatile int totalCount = 0;
    /**
     * Set by the progress dialog's cancel button on the UI thread and read by the worker between
     * items, so the item being deleted finishes before the loop stops.
     */
    private volatile boolean cancelled = false;
    private DownloadProgressDialog progressDialog = null;

    public interface DeleteCallback {
        /**
         * Called on the background thread; returning false ends the loop after that item.
         */
        boolean deleteItem(StickyGridAdapter.GridItem item);
        void onDeleteFinished(int totalCount, int deletedCount);
    }

    public FileDeleter(Activity activity, ThreadPoolExecutor executor,
                       DeleteCallback callback, LongSparseArray<StickyGridAdapter.GridItem> items) {
        this.activity = activity;
        this.executor = executor;
        this.callback = callback;
        this.items = items;
        // A null map throws NullPointerException here.
        this.totalCount = items.size();
        this.deletedCount = 0;
    }

    private void deleteFiles() {
        new AsyncTask<Void, Integer, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                return deleteInBackground(voids);
            }

            protected Integer deleteInBackground(Void... voids) {
                // Reset at the start of each run so a cancel from an earlier run does not end this
                // one.
                cancelled= false;
                for (int i = 0; i < totalCount && !cancelled; i++) {
                    // valueAt walks the map by index and ignores the keys.
                    final StickyGridAdapter.GridItem item = items.valueAt(i);
                    deletedCount++;
                    if (!callback.deleteItem(item))
                        break;
                    // Publishes the zero-based index, which updateProgress turns into a one-based
                    // count.
                    publishProgress(i);
                }
                // Also reached after a cancel or a false from deleteItem, and it runs on the
                // worker thread, not the UI thread.
                callback.onDeleteFinished(totalCount, deletedCount);
                return deletedCount;
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
                updateProgress(progress);
            }

            protected void updateProgress(Integer... progress) {
                super.onProgressUpdate(progress);
                if (activity.isFinishing())
                    return;
                if (progressDialog == null)
                    return;
                // For example, index 2 of 5 items sets progress 3 and the text 3/5.
                progressDialog.updateProgress(progress[0] + 1,
                        String.valueOf(progress[0] + 1) + "/" + String.valueOf(totalCount), true);
            }

            @Override
            protected void onPostExecute(Integer count) {
                showFinished(count);
            }

            protected void showFinished(Integer count) {
                if (activity.isFinishing())
                    return;
                if (progressDialog == null)
                    return;
                // The toast shows deletedCount, which is the same number passed in as count.
                progressDialog.dismiss();
                ToastUtil.show(activity,
                        String.format(activity.getString(R.string.delete_file_count_success),
                                deletedCount));
            }

            @Override
            protected void onPreExecute() {
                // When the activity is closing no dialog is made, so progressDialog keeps its
                // earlier value, which is null on a first run.
                if (activity.isFinishing())
                    return;
                progressDialog = new DownloadProgressDialog(activity,
                        activity.getResources().getString(R.string.deleting_file),
                        activity.getResources().getString(R.string.deleting_file_progress),
                        activity.getResources().getString(R.string.cancel), 
                        totalCount, false, false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        progressDialog.dismiss();
                        cancelled = true;
                    }
                });
                progressDialog.show();
            }

        }.executeOnExecutor(executor);
    }

    public void confirmDelete(String text) {
        // Nothing is shown when there is no map, no items or no callback to report to.
        if (items == null)
            return;
        if (totalCount < 1)
            return;
        if (callback == null)
            return;
        ConfirmDialog.showConfirmWithDefaults(activity, text,
                activity.getString(R.string.ok), activity.getString(R.string.cancel),
                true, true, null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // the dialog reports its buttons as view ids 0 and 1
                        switch (view.getId()) {
                            case 0:
                                ConfirmDialog.dismissIfOwner(activity);
                                // Reports without deleting anything: totalCount plus the current
                                // deletedCount, which is 0 unless an earlier run counted items.
                                callback.onDeleteFinished(totalCount, deletedCount);
                                break;
                            case 1:
                                ConfirmDialog.dismissIfOwner(activity);
                                deleteFiles();
                                break;
                            default:
                                break;
                        }
                    }
                });
    }
}
