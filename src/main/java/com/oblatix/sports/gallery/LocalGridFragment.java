/*
 * Lists the images and videos of one media bucket, newest first, in a grid grouped into date
 * sections. onCreate reads the bucket id that the pager adapter sets, onCreateView queries the
 * media store and fills the grid, and onFragmentLoaded runs the query again when the host asks. In
 * select mode, taps toggle selection and report counts to LocalAlbumActivity, which the activity
 * is cast to; otherwise a tap opens the item in the gallery viewer. Thumbnail work is queued and
 * cancelled only while the fragment is visible to the user.
 */
package com.oblatix.sports.gallery;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.oblatix.gallery.app.Gallery;
import com.oblatix.gallery.data.ImageSource;
import com.oblatix.gallery.data.LocalMediaSource;
import com.oblatix.gallery.data.MediaConstants;
import com.oblatix.gallery.data.MediaSet;
import com.oblatix.sports.R;
import com.oblatix.sports.gallery.StickyGridAdapter.GridItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalGridFragment extends BaseGridFragment {

	private int bucketId = 0;
	/**
	 * Static and shared by every instance, so section numbers keep rising across both tabs and
	 * across reloads.
	 */
	private static volatile int sequenceCounter = 1;
    private LocalAlbumActivity albumActivity;

	/**
	 * Copies each row into GridItem: fileSize and id get _id, version is 1 for video and 2 for
	 * image, index gets the bucket id, endOffset the byte size, createTime the date taken,
	 * progress the duration in seconds, and filePath the path. Returns null rather than an empty
	 * list when the bucket has no rows.
	 */
	private List<GridItem> queryItems(int bucketId) {
		ArrayList<GridItem> bucketItems = new ArrayList<GridItem>();
		String[] projection = {
				"_id",
				"media_type",
				"_size",
				"datetaken",
				"duration",
				"_data"
		};
		// The three placeholders are filled in order with the video type, the image type and the
		// bucket id, so other media types are left out.
		String SELECTION = "(" + "media_type" + " = ? or " + "media_type" + "=?" + ")" + " and " + "bucket_id" + "=?";
		
		ContentResolver cr = activity.getContentResolver();
		Cursor cur = null;
		String args[] = new String[3];
		args[0] = String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
		args[1] = String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
		args[2] = String.valueOf(bucketId);
		
		// Ties on date taken fall back to _id, so rows taken at the same moment keep a fixed
		// order.
		String orderBy = "datetaken DESC, _id DESC";
		try {
			cur = cr.query(MediaConstants.FILES_URI, projection, SELECTION, args, orderBy);
			if (cur != null && cur.moveToFirst()) {
				do {
					GridItem item = new GridItem();
					item.fileSize = cur.getLong(0);
					item.id = item.fileSize;
					if (cur.getInt(1) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
						item.version = 1;
					} else {
						item.version = 2;
					}
					item.index = bucketId;
					item.endOffset = cur.getLong(2);
					item.createTime = cur.getLong(3);
					// Integer division, so 1999 ms becomes 1.
					item.progress = (int)(cur.getLong(4) / 1000);
					item.filePath = cur.getString(5);
					item.downloading = true;
					bucketItems.add(item);
				} while (cur.moveToNext());
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}

		if (bucketItems == null || bucketItems.size() < 1)
			return null;

		// Items taken on the same date share one section number
		List<GridItem> itemResult = new ArrayList<GridItem>();
		Map<String, Integer> sectionMap = new HashMap<String, Integer>();
		// For example, rows on days A, A and B with the counter at 5 get sections 5, 5 and 6, and
		// the counter ends at 7.
		for (GridItem gridItem : bucketItems) {
			Date date = new Date(gridItem.createTime);
			gridItem.groupKey = StickyGridAdapter.dateFormat.format(date);
			if (!sectionMap.containsKey(gridItem.groupKey)) {
				gridItem.section = sequenceCounter;
				sectionMap.put(gridItem.groupKey, sequenceCounter);
				sequenceCounter++;
			} else {
				gridItem.section = sectionMap.get(gridItem.groupKey);
			}

			itemResult.add(gridItem);
		}
		sectionMap.clear();

		return itemResult;
	}

	@Override
	public Bitmap loadBitmap(GridItem gridItem) {
		return host.loadThumbnail(gridItem, false);
	}

	@Override
	public void notifyChanged() {

	}

	@Override
	public void loadData() {

	}

	/**
	 * Acts only when passed itself. The query runs on the UI thread; while select mode is on, the
	 * selection is handed the fresh list through replaceSelection before the grid is updated.
	 */
	@Override
	public void onFragmentLoaded(BaseFragment fragment, boolean succeeded) {
        if (fragment != this) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<GridItem> items = queryItems(bucketId);
                setItems(items);

                if (isSelectAll()) {
                    replaceSelection(LocalGridFragment.this.items);
                }

                setItems(LocalGridFragment.this.items);
                onItemsChanged();
                setPlaceholderVisible(LocalGridFragment.this.items == null || LocalGridFragment.this.items.size() < 0);
            }
        });
    }


	@Override
	public void startLoading() {

	}

    @Override
    public void onItemSelected(GridItem gridItem) {
        super.onItemSelected(gridItem);
    }

    @Override
    public void clearSelection() {
        super.clearSelection();
        albumActivity.setSelectCountVisibility(View.GONE);
        final Resources resource = getResources();
        final ColorStateList textColors=resource.getColorStateList(R.color.buton_text_color);
        albumActivity.setSelectTextColor(textColors);
    }

    @Override
    public void onItemDeselected(GridItem gridItem) {
        super.onItemDeselected(gridItem);
    }

    @Override
    public void selectAllMode() {
        super.selectAllMode();
        adapter.notifyDataSetChanged();
        albumActivity.setSelectCountVisibility(View.VISIBLE);
        onSelectionUpdated();
        int color = getResources().getColor(R.color.text_color_select1);
        albumActivity.setSelectTextColor(color);
    }

    @Override
    public void onLoadFinished() {
    }

    @Override
    public void onSelectionUpdated() {
        albumActivity.updateSelectCount();
    }


    @Override
    public void refreshUi() {
    }

    /**
     * The cancel step and the submit step below are both skipped while the fragment is hidden, so
     * a tab that isn't on screen leaves the shared pools alone.
     */
    @Override
    protected void cancelPendingLoads() {
        if (userVisible == true) {
            super.cancelPendingLoads();
        }
    }

    @Override
    protected void submitThumbnailTasks() {
        if (userVisible == true) {
            super.submitThumbnailTasks();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be present here; the pager adapter's getItem sets them before the
        // fragment is added.
        bucketId =  getArguments().getInt("bucket_id");
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			 Bundle savedInstanceState) {
        // getInt returns 0 when the key is missing, and in that case no view is made.
        if (bucketId == 0)  {
            return null;
        }
        setItems(queryItems(bucketId));
        // The select-mode callbacks below reach the host through this cast.
        albumActivity = ((LocalAlbumActivity) activity);
		View v = super.onCreateView(inflater, container, savedInstanceState);
		if (v != null) {
			placeholderView = v.findViewById(R.id.empty_album);
		}
		setPlaceholderVisible(items == null || items.size() < 0);
		return v;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		GridItem selectedItem = getItemAt(position);
		if (selectedItem == null) {
			return;
		}

        // In select mode a tap toggles selection instead of opening the viewer. Only type 0 items
        // take part.
        if (isSelectAll()) {
            if (selectedItem.type == 0) {
                selectedItem.selected = !selectedItem.selected;
                if (selectedItem.selected) {
                    selectItem(selectedItem);
                } else {
                    deselectItem(selectedItem);
                }
                onSelectionUpdated();
                onItemsChanged();
            }
            return;
        }


		MediaSet mediaSet = null;
		// The set path ends in the bucket id, the item path is built from the _id held in
		// fileSize, and index-hint is the grid position of the tapped item.
		String mediaSetPath = "/oblatix/all_local/" + bucketId;
        String mediaItemPath = null;

		if (selectedItem.version == 2) {
			mediaSet = ImageSource.mediaSet;
			mediaItemPath = mediaSet.getItemPath(selectedItem.fileSize).toString();
		} else if (selectedItem.version == 1) {
			mediaSet = LocalMediaSource.mediaSet;
			mediaItemPath = mediaSet.getItemPath(selectedItem.fileSize).toString();
		}

		if (mediaItemPath != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setClass(activity, Gallery.class);
			intent.putExtra("index-hint", position);
			intent.putExtra("media-set-path", mediaSetPath);
			intent.putExtra("media-item-path", mediaItemPath);
			activity.startActivity(intent);
		}
	}
}
