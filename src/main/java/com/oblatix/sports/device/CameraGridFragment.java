/*
 * A grid fragment for a CameraAlbum activity that switches between a browse mode and a
 * multi-select mode. In browse mode a tap opens a PhotoViewFragment over the grid, and a long
 * press on a type 0 item enters select mode with that item selected. Every selection change goes
 * through onSelectionUpdated, which sets the host's top bar, bottom buttons and title. New data
 * arrives through onFragmentLoaded, which refetches the items on the UI thread and shows or hides
 * the placeholder. The activity is cast to CameraAlbum in onAttach, so the other methods that use
 * albumActivity rely on that attach having happened.
 */
package com.oblatix.sports.device;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.oblatix.sports.R;
import com.oblatix.sports.gallery.BaseFragment;
import com.oblatix.sports.gallery.BaseGridFragment;
import com.oblatix.sports.gallery.StickyGridAdapter;

/**
 * The grid fragment used on albums thumbs page.
 */

public class CameraGridFragment extends BaseGridFragment implements BaseFragment.LoadCallback {
	/**
	 * Set in onAttach; the cast fails if the host activity is not a CameraAlbum.
	 */
	private CameraAlbum albumActivity;
    /**
     * Makes the first onResume skip the placeholder check; every later resume sets the placeholder
     * from the items and the sync state.
     */
    private boolean initialLoad = true;

    @Override
    public Bitmap loadBitmap(StickyGridAdapter.GridItem item) {
    	// The second argument is true for any item type above zero.
    	return host.loadThumbnail(item, item.type > 0);
    } 
    
    @Override
    public void loadData() {
    	// With nothing selected, no download is requested.
    	int num = selectedItems.size();
    	if (num < 1) {
    		return;
     	}
    	albumActivity.downloadSelected(selectedItems, false);
    }
     
	@Override
	public void onFragmentLoaded(BaseFragment fragment, final boolean fromPause) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
                // Runs before items is reassigned, so replaceSelection receives the list held
                // before this reload.
                if (fromPause && isSelectAll()) {
                    replaceSelection(items);
                }
				items = host.getItemsInRange(0, 0);
				setItemsWithReset(items, fromPause);
                onItemsChanged();
                // Null and empty lists are handled alike and show the placeholder; after a pause
                // the host's empty state is set to false for no items and true otherwise.
                if (items == null || items.size() == 0) {
                	setPlaceholderVisible(true);
                    if (fromPause) {
                        host.setEmptyState(false);
                    }
                } else {
                    setPlaceholderVisible(false);
                    if (fromPause) {
                        host.setEmptyState(true);
                    }
                }
			}
		});
	}

	@Override
	public void onLoadFinished() {
        int num = getSelectedCount();
        if (num < 1) {
            return;
        }

        // One file uses the singular message; two or more format the count into the plural string,
        // so 3 selected passes "3" to delete_the_multi_file.
        String description = activity.getString(R.string.delete_the_file);
        if (num > 1)
            description = String.format(
                activity.getString(R.string.delete_the_multi_file), String.valueOf(num));
        albumActivity.deleteFiles(selectedItems, description);
	}

	@Override
	public void startLoading() {
		// In select mode this only leaves select mode; in browse mode it closes the activity.
		if (isSelectAll()) {
			clearSelection();
		} else {
			albumActivity.finish();
		}
	}

	@Override
	public void clearSelection() {
		super.clearSelection();
		// The top bar is changed only when the host reports that this fragment can be shown.
		if (host.canShowFragment(this)) {
			albumActivity.setTopbarRightText(getString(R.string.select));
			// State 0 goes with the "select" text and state 4 with "cancel", the same pairs
			// onResume sets.
			albumActivity.setTopbarActionState(0);
			ColorStateList colorStateList = getResources().getColorStateList(R.color.buton_text_color);
			albumActivity.setTopbarRightTextColor(colorStateList);
			onSelectionUpdated();
		}
	}

	@Override
	public void selectAllMode() {
		super.selectAllMode();
		// Redraws the grid so the cells reflect select mode.
		adapter.notifyDataSetChanged();
		if (host.canShowFragment(this)) {
			albumActivity.setTopbarRightText(getString(R.string.cancel));
			albumActivity.setTopbarActionState(4);
			albumActivity.setTopbarRightTextColor(getResources().getColor(R.color.text_color_select1));
			onSelectionUpdated();
		}
	}

	@Override
	public void notifyChanged() {
        // Toggles between select mode and browse mode.
        if (isSelectAll()) {
        	clearSelection();
        } else {
        	selectAllMode();
        }
	}

	@Override
	public void refreshUi() {
	}
	
	@Override
	public void onSelectionUpdated() {
		albumActivity.setTopbarEnabled(false);
		String title;
		// In select mode the bottom buttons are enabled only when at least one item is selected,
		// and the title shows the count or, at zero, a prompt to choose.
		if (isSelectAll()) {
			int num = getSelectedCount();
			if (num > 0) {
				albumActivity.setBottomLeftEnabled(true);
				albumActivity.setBottomRightEnabled(true);
				title = String.format(getString(R.string.selcet_count), num);
			} else {
				albumActivity.setBottomLeftEnabled(false);
				albumActivity.setBottomRightEnabled(false);
				title = getString(R.string.click_to_choose);
			}			
			albumActivity.setFragmentTitle(this, title);
		} else {
			// Outside select mode only the host title is set, to the album name.
			title = getString(R.string.camera_album);
		}
		
		host.setFragmentTitle(this, title);
	}
	
	// ------------------------------------------------------------------------
	// LIFE CYCLE
	// ------------------------------------------------------------------------	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		albumActivity = (CameraAlbum) activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		 final View v = super.onCreateView(inflater, container, savedInstanceState);
         if (v != null) {
        	 // The placeholder is looked up only when the base class produced a view.
        	 placeholderView = v.findViewById(R.id.empty_album1);
         }
	     return v;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		StickyGridAdapter.GridItem item = getItemAt(position);
		if (item == null) {
			return;
		}

		// In select mode a tap toggles the item; otherwise it opens the viewer at that position.
		if (isSelectAll()) {
			// Only type 0 items can be selected.
			if (item.type != 0) {
				return;
			}
			 
			// The flag is flipped first so it decides whether selectItem or deselectItem runs.
			item.selected = !item.selected;
			if (item.selected) {
				selectItem(item);
			} else {
				deselectItem(item);
			}
			onItemsChanged();
			onSelectionUpdated();
		} else {
			albumActivity.setBottomLeftEnabled(true);
			albumActivity.setBottomRightEnabled(true);
			// The viewer shares this fragment's executors and full item list; replacing
			// empty_frame with a back stack entry lets Back return to the grid.
			PhotoViewFragment pvf = new PhotoViewFragment();
			pvf.setExecutors(loadExecutor, createExecutor);
			pvf.setGridItems(items);
			pvf.setPosition(position, 0, 0);
			getFragmentManager().beginTransaction()
				.replace(R.id.empty_frame, pvf)
				.addToBackStack(null).commitAllowingStateLoss();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// While syncing the long press is consumed and ignored; returning true in every case keeps
		// a click from following the long press.
		if (albumActivity.isSyncing()) {
			return true;
		}

		StickyGridAdapter.GridItem item = getItemAt(position);
		if (item == null) {
			return true;
		}

        if (!isSelectAll()) {
			// Only a type 0 item can start select mode, matching the rule in onItemClick.
			if (item.type == 0) {
				selectAllMode();
				item.selected = true;
				selectItem(item);
				onSelectionUpdated();
				onItemsChanged();
			}
	    }
        return true;
	}
	
	@Override
    public void onResume() {
        super.onResume();
		cancelPendingLoads();
		submitThumbnailTasks();
		// The loading flag follows select mode.
		host.setLoading(isSelectAll());
		albumActivity.setBottomLeftVisibility(View.VISIBLE);
		if (isSelectAll()) {
			// show 'cancel'
			albumActivity.setTopbarRightText(getString(R.string.cancel));
			albumActivity.setTopbarActionState(4);
		} else {
			// show 'select'
			albumActivity.setTopbarRightText(getString(R.string.select));
			albumActivity.setTopbarActionState(0);
		}

		onSelectionUpdated();
        albumActivity.updateTopbarState();

        if (initialLoad) {
            initialLoad = false;
        } else {
            // After the first resume the placeholder is hidden while syncing or when items exist,
            // and shown only when not syncing and the list is null or empty.
            boolean empty = items == null || items.size() == 0;
            if (albumActivity.isSyncing() || !empty) {
                setPlaceholderVisible(false);
            } else {
                setPlaceholderVisible(true);
            }
        }
	}

	@Override
	public void onStop() {
        super.onStop();
        albumActivity.refreshTopbar();
	}
}
