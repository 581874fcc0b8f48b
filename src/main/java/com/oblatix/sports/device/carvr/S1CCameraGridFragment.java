/*
 * Shows the camera album's files as a grid inside an S1CCameraAlbum activity, and drives that
 * activity's header, buttons and titles from this grid's selection state. A tap opens
 * S1CPhotoViewFragment at the tapped position, or toggles the item while in selection mode. A long
 * press on an ungrouped item starts selection mode. The base class's callback hooks are reused as
 * album actions: loadData downloads the selection, onLoadFinished deletes it, startLoading cancels
 * selection or closes the activity, and notifyChanged toggles selection mode. onFragmentLoaded
 * reloads the items from the host on the UI thread and shows the empty placeholder when nothing is
 * left.
 */
package com.oblatix.sports.device.carvr;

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

public class S1CCameraGridFragment extends BaseGridFragment implements BaseFragment.LoadCallback {
	private int filterType;
	/**
	 * Set in onAttach, so every method that calls album needs the fragment to be attached first.
	 */
	private S1CCameraAlbum album;
	/**
	 * Lets the first onResume hand the placeholder decision to onFragmentLoaded; it is cleared at
	 * the end of every onResume.
	 */
	private boolean firstResume = true;

	// lifecycle
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host activity that is not an S1CCameraAlbum makes this cast throw ClassCastException.
		album = (S1CCameraAlbum) activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		if (rootView != null) {
			placeholderView = rootView.findViewById(R.id.empty_album1);
		}
		
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public Bitmap loadBitmap(StickyGridAdapter.GridItem item) {
		// The second argument is true only for items that belong to a group (groupId above zero).
		return host.loadThumbnail(item, item.groupId > 0);
	}

	@Override
	public boolean canSelect() {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		StickyGridAdapter.GridItem item = getItemAt(position);
		if (item == null)
			return;

		// In selection mode only ungrouped items (groupId 0) toggle; tapping a grouped item does
		// nothing.
		if (isSelectAll()) {
			if (item.groupId != 0)
				return;

			item.selected = !item.selected;

			if (item.selected)
				selectItem(item);
			else
				deselectItem(item);

			onItemsChanged();
			onSelectionUpdated();
		} else {
			album.setLeftButtonEnabled(true);
			album.setRightButtonEnabled(true);

			// The viewer gets the whole item list and the tapped index, with list mode and filter
			// both 0. It is added to the back stack, so going back returns to this grid.
			S1CPhotoViewFragment fragment = new S1CPhotoViewFragment();
			fragment.setExecutors(loadExecutor, createExecutor);
			fragment.setItems(items);
			fragment.setPosition(position, 0, 0);
			getFragmentManager().beginTransaction()
				.replace(R.id.empty_frame, fragment)
				.addToBackStack(null)
				.commitAllowingStateLoss();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Returning true consumes the long press, so no click follows it, even when it is ignored
		// during a sync or on a missing item.
		if (album.isSyncing()) {
			return true;
		}

		StickyGridAdapter.GridItem item = getItemAt(position);

		if (item == null)
			return true;

		if (!isSelectAll()) {
			if (item.groupId == 0) {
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
		
		host.setLoading(isSelectAll());
		album.setLeftButtonVisibility(0);
		
		if (isSelectAll()) {
			album.setSelectText(getString(R.string.cancel));
			album.setHeaderVisibility(View.INVISIBLE);
		} else {
			album.setSelectText(getString(R.string.select));
			album.setHeaderVisibility(View.VISIBLE);
		}
		
		onSelectionUpdated();
		album.refreshLoadingState();
		
		// On the first resume the placeholder is left to onFragmentLoaded, which also runs now: a
		// sync that stored the camera's files before this grid was attached had no grid to tell.
		if (!firstResume) {
			// Null counts as empty; the placeholder shows only when no sync is running.
			boolean empty = items == null || items.size() < 1;
			if (!album.isSyncing() && empty) {
				setPlaceholderVisible(true);
			} else {
				setPlaceholderVisible(false);
			}
		} else {
			onFragmentLoaded(null, false);
		}
		
		firstResume = false;
	}

	@Override
	public void onStop() {
		super.onStop();
		album.hideLoading();
	}

	@Override
	public void loadData() {
		// With nothing selected the call is a no-op.
		if (selectedItems.size() < 1)
			return;

		album.confirmAndDownload(selectedItems, false);
	}

	public void setFilterType(int filterType) {
		this.filterType = filterType;
	}

	@Override
	public void onFragmentLoaded(BaseFragment fragment, final boolean reset) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (reset && isSelectAll()) {
					// On a reset during selection mode, the selection is rebuilt from the old list
					// before items is replaced below.
					replaceSelection(items);
				}

				// filterType 0 passes -1 as the second argument; any other value passes -2.
				items = host.getItemsInRange(0, filterType == 0 ? -1 : -2);
				setItemsWithReset(items, reset);
				onItemsChanged();
				if (items == null || items.size() < 1) {
					setPlaceholderVisible(true);
					if (reset)
						host.setEmptyState(false);
				} else {
					setPlaceholderVisible(false);
					if (reset) {
						host.setEmptyState(true);
					}
				}
			}
		});
	}

	@Override
	public void onLoadFinished() {
		int count = getSelectedCount();

		if (count < 1)
			return;

		String msg;

		msg = activity.getString(R.string.delete_the_file);

		// With 3 items selected, the message is delete_the_multi_file formatted with "3"; a single
		// item uses delete_the_file as it is.
		if (count > 1)
			msg = String.format(activity.getString(R.string.delete_the_multi_file),
				String.valueOf(count));

		album.deleteFiles(selectedItems, msg);
	}

	@Override
	public void startLoading() {
		if (isSelectAll()) {
			clearSelection();
		} else {
			album.finish();
		}
	}

	@Override
	public void clearSelection() {
		super.clearSelection();

		// The album's header and button texts change only when the host reports that this fragment
		// can be shown; the selection itself is cleared either way.
		if (host.canShowFragment(this)) {
			album.setSelectText(getString(R.string.select));
			album.setHeaderVisibility(View.VISIBLE);
			ColorStateList csl = getResources().getColorStateList(R.color.buton_text_color);
			album.setSelectTextColorList(csl);
			album.exitSelectionMode(this);

			onSelectionUpdated();
		}
	}

	@Override
	public void selectAllMode() {
		super.selectAllMode();

		// Redraws the cells so they switch to their selectable look at once.
		adapter.notifyDataSetChanged();

		if (host.canShowFragment(this)) {
			album.setSelectText(getString(R.string.cancel));
			album.setHeaderVisibility(View.INVISIBLE);
			album.setSelectTextColor(getResources().getColor(
					R.color.text_color_select1));

			onSelectionUpdated();
			album.enterSelectionMode(this);
		}
	}

	@Override
	public void refreshUi() {
	}
	
	@Override
	public void notifyChanged() {
		if (isSelectAll()) {
			clearSelection();
		} else {
			selectAllMode();
		}
	}

	@Override
	public void onSelectionUpdated() {
		// In selection mode the title is derived from the count: with 2 selected it is
		// selcet_count formatted with 2, and with none it is click_to_choose and both buttons are
		// disabled. The album title is set only in selection mode, while the host title is set in
		// both modes.
		String title = null;
		album.setRefreshing(false);
		
		if (isSelectAll()) {
			int count = getSelectedCount();
			if (count > 0) {
				album.setLeftButtonEnabled(true);
				album.setRightButtonEnabled(true);
				title = String.format(getString(R.string.selcet_count), count);
			} else {
				album.setLeftButtonEnabled(false);
				album.setRightButtonEnabled(false);
				title = getString(R.string.click_to_choose);
			}

			album.setFragmentTitle(this, title);
		} else {
			title = getString(R.string.camera_album);
		}
		
		host.setFragmentTitle(this, title);
	}
}
