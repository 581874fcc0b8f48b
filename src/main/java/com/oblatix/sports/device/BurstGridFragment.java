/*
 * Shows a grid of one group's files with selection off and taps ignored. setGroup stores the ids,
 * and each resume, or a notice that another fragment finished loading, asks the host for that
 * group's items again and hands them to the grid.
 */
package com.oblatix.sports.device;

import android.view.View;
import android.widget.AdapterView;

import com.oblatix.sports.gallery.BaseFragment;
import com.oblatix.sports.gallery.BaseGridFragment;
import com.oblatix.sports.gallery.StickyGridAdapter;

import android.graphics.Bitmap;

/**
 * Grid of the files of one burst or time-lapse group, opened from the camera photo pager. The
 * items come from the album host, which returns a group's files for a positive group id.
 */
public class BurstGridFragment extends BaseGridFragment {
    /**
     * The three ids stay 0 until setGroup is called, and loadData passes groupId and folderId to
     * the host as they are; subType is kept but not read in this class.
     */
    private int groupId;
    private int folderId;
    private int subType;

    public void setGroup(int groupId, int folderId, int subType) {
        this.groupId = groupId;
        this.folderId = folderId;
        this.subType = subType;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }

    @Override
    public void loadData() {
        if (host == null) {
            return;
        }
        setItems(host.getItemsInRange(groupId, folderId));
    }

    @Override
    public void onFragmentLoaded(BaseFragment fragment, boolean succ) {
        if (activity == null) {
            return;
        }
        // The reload always runs on the UI thread, whatever thread delivered the notice; when the
        // fragment has no activity, the notice is dropped.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        });
    }

    @Override
    public Bitmap loadBitmap(StickyGridAdapter.GridItem item) {
        return host.loadThumbnail(item, true);
    }

    @Override
    public boolean canSelect() {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning true consumes the long press without acting on it.
        return true;
    }

    @Override
    public void onLoadFinished() {
    }

    @Override
    public void startLoading() {
    }

    @Override
    public void refreshUi() {
    }

    @Override
    public void onSelectionUpdated() {
    }

    @Override
    public void notifyChanged() {
    }
}
