/*
 * Shows a list of GridItems, handed over by the camera grid, as a full-screen pager. Five page
 * views are reused, and each page's image is loaded in the background from the thumbnails column
 * of the MediaCache database, falling back to the album's loader. The last three bitmaps are kept
 * in an LRU cache. The caller sets items and position before the view is created, and currentIndex
 * tracks the page shown. The base-class hooks act on the current item: loadData downloads it,
 * onLoadFinished deletes it, refreshUi opens the clip editor, and startLoading pops back to the
 * grid. onFragmentLoaded reloads the list and keeps the same file on screen when it still exists.
 */
package com.oblatix.sports.device.carvr;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;

import com.oblatix.sports.R;
import com.oblatix.sports.app.PlayerActivity;
import com.oblatix.sports.common.DeviceUtils;
import com.oblatix.sports.common.Logger;
import com.oblatix.sports.common.Util;
import com.oblatix.sports.data.DownloadManager;
import com.oblatix.sports.data.FileItem;
import com.oblatix.sports.data.MediaCache;
import com.oblatix.sports.device.BurstGridFragment;
import com.oblatix.sports.device.ClipCameraVideo;
import com.oblatix.sports.device.PlayerActivityS5;
import com.oblatix.sports.gallery.BaseFragment;
import com.oblatix.sports.gallery.StickyGridAdapter;
import com.oblatix.sports.gallery.StickyGridAdapter.GridItem;
import com.oblatix.sports.gallery.widget.photoview.PhotoView;
import com.oblatix.sports.gallery.widget.photoview.PhotoViewAttacher.OnPhotoTapListener;
import com.oblatix.sports.widget.LockViewPager;
import com.oblatix.sports.workshop.DownloadActivity;

import java.util.List;

public class S1CPhotoViewFragment extends BaseFragment implements ViewPager.OnPageChangeListener,
		DownloadManager.DownloadListener, BaseFragment.LoadCallback {
	/**
	 * getItemPosition returns POSITION_NONE, so each notifyDataSetChanged makes the pager destroy
	 * and rebuild every page. Pages are tied to positions only through position % 5, so this
	 * rebuild is needed after the list changes.
	 */
	class PhotoPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			if (items != null) {
				return items.size();
			}

			return 0;
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return bindPage(container, position);
		}
		
		public View bindPage(ViewGroup container, int position) {
			// Positions five apart share a view: position 7 uses pageViews[2], the same view as
			// position 2. This holds only while the pager keeps fewer than five pages alive.
			int index = position % 5;
			View view = pageViews[index]; 
			GridItem item = items.get(position);
			PhotoViewHolder holder = (PhotoViewHolder)view.getTag();
			
			// show image
			bindImage(holder.photoView, item);

			// Video items (fileType 1) label the button with the clock time of createTime when the
			// folder name ends in DVREC or EMREC, and with the mm:ss duration otherwise.
			if (item.fileType == 1) {

				if (MediaCache.getInstance().getFolderName(item.folderId).endsWith("DVREC") ||
					MediaCache.getInstance().getFolderName(item.folderId).endsWith("EMREC"))
					holder.countButton.setText(Util.formatClockTime(item.createTime));
				else
					holder.countButton.setText(Util.formatMmSs(item.duration));
				holder.countButton.setBackgroundResource(R.drawable.play_big_normal);
			} else if (item.groupId > 0) {

				holder.countButton.setVisibility(View.VISIBLE);
				// Grouped items show checkedState as the button text; the background is picked by
				// subType.
				holder.countButton.setText(String.valueOf(item.checkedState));

				if (item.subType == 10) {
					holder.countButton.setBackgroundResource(R.drawable.time_lapse_details_mark);
				} else if (item.subType == 14) {
					holder.countButton.setBackgroundResource(R.drawable.image_pt);
				} else {
					holder.countButton.setBackgroundResource(R.drawable.continuous_shooting_details_mark);
				}
			} else {
				// Clears the label and background left over from the item this reused view showed
				// before.
				holder.countButton.setBackgroundColor(0);
				holder.countButton.setText("");
			}
			
			holder.countButton.setOnClickListener(itemClickListener);
			// The click listener reads the bound item back from this tag.
			holder.countButton.setTag(item);
			
			// A reused view may still be attached from an earlier position; addView throws
			// IllegalStateException for a view that already has a parent.
			ViewParent parent = view.getParent();
			if (parent != null) {
				((ViewGroup)parent).removeView(view);
			}
			
			container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			
			return view;
		}
	}

	private View[] pageViews = new View[5];
	private PhotoPagerAdapter pagerAdapter = null;
	/**
	 * sizeOf is not overridden, so the limit counts entries: at most three bitmaps, keyed by item
	 * id.
	 */
	private LruCache<Long, Bitmap> bitmapCache = new LruCache<Long, Bitmap>(3);
	private LockViewPager viewPager;
	private SQLiteDatabase database = null;
	private S1CCameraAlbum album;
	/**
	 * listMode and listFilter are passed to getItemsInRange when the list is reloaded; listMode 0
	 * also selects the relative-time title.
	 */
	private int listMode = 0;
	private int listFilter = 0;
	private int currentIndex = 0;
	/**
	 * Grouped items open a BurstGridFragment for their group on the back stack, and video items
	 * open the player. The button does nothing for any other item.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			GridItem item = (GridItem) view.getTag();
			
			if (item == null)
				return;

			if (item.groupId > 0) {
				BurstGridFragment fragment = new BurstGridFragment();
				fragment.setExecutors(loadExecutor, taskExecutor);
				fragment.setGroup(item.groupId, item.folderId, item.subType);
				getFragmentManager().beginTransaction()
					.replace(R.id.empty_frame, fragment)
					.addToBackStack(null)
					.commitAllowingStateLoss();
				return;
			}

			if (item.fileType == 1) {
				openPlayer(item);
			}
		}

	};
	private OnPhotoTapListener photoTapListener = new OnPhotoTapListener() {

		@Override
		public void onPhotoTap(View view, boolean isStatusBarHide) {
			toggleTheme();
		}
	};

	/**
	 * Runs on loadExecutor from bindImage's task, off the UI thread. The cursor is closed in
	 * finally even if the query throws. When there is no row, a null blob or a failed decode,
	 * album.loadFileBitmap supplies the bitmap.
	 */
	private Bitmap loadThumbnail(StickyGridAdapter.GridItem item) {
		Bitmap bitmap = null;
		Cursor c = null;
		String query = "select thumbnails from files where _id=" + item.id;

		try {
			c = database.rawQuery(query, null);

			if (c != null && c.moveToFirst()) {
				byte[] blob = c.getBlob(0);

				if (blob != null) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					bitmap = BitmapFactory.decodeByteArray(blob, 0, blob.length);
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}

		if (bitmap == null) {
			bitmap = album.loadFileBitmap(item, true);
		}

		return bitmap;
	}

	public void setItems(List<GridItem> items) {
		this.items = items;
	}

	public void setPosition(int position, int listMode, int listFilter) {
		this.currentIndex = position;
		this.listMode = listMode;
		this.listFilter = listFilter;
	}

	private void setAlbumMode(int mode) {
		album.setLeftButtonVisibility(mode);
	}

	private void bindImage(final ImageView imageView,
			final StickyGridAdapter.GridItem item) {
		// The view's tag holds the item it is bound to. If the view is rebound before the task
		// ends, the tags differ and the late result is neither shown nor cached. A null result is
		// not cached either, so the next bind tries again.
		final Bitmap cached = bitmapCache.get(item.id);

		imageView.setTag(item);

		if (cached != null) {
			imageView.setImageBitmap(cached);
		} else {
			imageView.setImageDrawable(null);

			new AsyncTask<Void, Void, Bitmap>() {

				@Override
				protected Bitmap doInBackground(Void... params) {
					return loadThumbnail(item);
				}

				@Override
				protected void onPostExecute(Bitmap result) {
					if (imageView.getTag() == item && result != null) {
						imageView.setImageBitmap(result);
						bitmapCache.put(item.id, result);
					}
				}

			}.executeOnExecutor(loadExecutor);
		}
	}

	private void updateTitle(StickyGridAdapter.GridItem item) {
		String title = null;

		// With listMode not 0, viewing index 4 of 10 items gives "5/10".
		if (listMode == 0)
			title = Util.formatTimeAgo(activity, item.createTime);
		else
			title = currentIndex + 1 + "/" + items.size();

		host.setFragmentTitle(this, title);
	}

	private void openPlayer(StickyGridAdapter.GridItem item) {
		// The player activity depends on DeviceUtils.isOnDeviceLan; both branches pass the same
		// three extras.
		if (DeviceUtils.isOnDeviceLan()) {
			Intent intent = new Intent(activity, PlayerActivityS5.class);
			intent.putExtra("file_id", item.id);
			intent.putExtra("album-online", true);
			intent.putExtra("album-edit", false);
			startActivity(intent);
		} else {
			Intent intent = new Intent(activity, PlayerActivity.class);
			intent.putExtra("file_id", item.id);
			intent.putExtra("album-online", true);
			intent.putExtra("album-edit", false);
			startActivity(intent);
		}
	}

	/**
	 * Sets the host's loading and selectable flags to false and paints the pager, its page margins
	 * and all five pages in the dark colour. applyLightTheme below reverses each step.
	 */
	private void applyDarkTheme() {
		host.setLoading(false);
		host.setSelectable(false);
		viewPager.setBackgroundResource(R.color.dark_backgroud);
		viewPager.setPageMarginDrawable(new ColorDrawable(getResources()
				.getColor(R.color.dark_backgroud)));

		for (int i = 0; i < 5; i++) {
			PhotoViewHolder holder = (PhotoViewHolder)pageViews[i].getTag();
			if (holder != null) {
				holder.photoView.setBackgroundResource(R.color.dark_backgroud);
			}
			pageViews[i].setBackgroundColor(getResources().getColor(
					R.color.dark_backgroud));
		}
	}

	private void applyLightTheme() {
		host.setLoading(true);
		host.setSelectable(true);
		viewPager.setBackgroundResource(R.color.light_backgroud);
		viewPager.setPageMarginDrawable(new ColorDrawable(getResources()
				.getColor(R.color.light_backgroud)));

		for (int i = 0; i < 5; i++) {
			PhotoViewHolder holder = (PhotoViewHolder)pageViews[i].getTag();
			if (holder != null) {
				holder.photoView.setBackgroundResource(R.color.light_backgroud);
			}
			pageViews[i].setBackgroundColor(getResources().getColor(
					R.color.light_backgroud));
		}
	}

	/**
	 * Uses the dark theme while the album's bottom bar is shown and the light theme otherwise,
	 * after cancelling the host's pending loads.
	 */
	private void toggleTheme() {
		host.clearPendingLoads();

		if (album.isBottomBarShown()) {
			applyDarkTheme();
		} else {
			applyLightTheme();
		}
	}

	// BaseFragment
	@Override
	public void loadData() {
		// An index past the end means the list shrank, so the fragment pops back instead of
		// reading the list.
		if (currentIndex >= items.size()) { 
			// files has been deleted
			startLoading();
			return;
		}

		GridItem item = items.get(currentIndex);
		if (item == null)
			return;

		if (item.groupId == 0) {
			selectedItems.put(item.id, item);
			
			boolean video = item.fileType == 1;
			
			if (video) {
				album.confirmAndDownload(selectedItems, true);
			} else {
				album.downloadFile((FileItem)item, false);
			}
		} else {
			// For a group, every member found by getItemsInRange(groupId, folderId) is selected,
			// and the whole selection is downloaded.
			List<GridItem> list = host.getItemsInRange(item.groupId, item.folderId);
			for (GridItem each : list) {
				selectItem(each);
			}

			album.downloadSelected(selectedItems);
		}
	}

	@Override
	public void onFragmentLoaded(BaseFragment fragment, boolean reset) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Needs currentIndex to be valid in the old list, since the current item's id is
				// read before the reload.
				GridItem current = items.get(currentIndex);
				long currentId = current.id;

				items = host.getItemsInRange(listMode, listFilter);

				if (items != null) {
					boolean matchFound = false;
					int itemSize = items.size();

					if (itemSize > 0) {
						for (int i = 0; i < itemSize; ++i) {
							if (items.get(i).id == currentId) {
								matchFound = true;
								currentIndex = i;
								break;
							}
						}

						// When the id is gone, the index is clamped to the new end. For example,
						// viewing index 5 of 6 items when that file is deleted leaves 5 items, so
						// the index becomes 4.
						if (!matchFound) {
							int lastIndex = items.size() - 1;

							if (currentIndex > lastIndex) {
								currentIndex = lastIndex;
							}
						}

						pagerAdapter.notifyDataSetChanged();

						viewPager.setCurrentItem(currentIndex);
						updateTitle(items.get(currentIndex));
						
						boolean loading = items.get(currentIndex).fileType == 1;
						
						if (loading) {
							host.setRefreshing(true);
						} else {
							host.setRefreshing(false);
						}
						
						return;
					}
				}

				// Reached when the reloaded list is null or empty; the viewer then closes.
				startLoading();
			}
		});
	}

	@Override
	public void onSelectionUpdated() {
	}

	@Override
	public void onLoadFinished() {
		GridItem item = items.get(currentIndex);
		if (item == null) return;
		
		String msg;
		
		// A single file uses delete_the_file; a group's message is formatted with its
		// checkedState, and all its members are selected for deletion.
		if (item.groupId == 0) {
			msg = activity.getString(R.string.delete_the_file);
			selectItem(item);

		} else {
			msg = String.format(activity.getString(R.string.delete_burst_group), 
					String.valueOf(item.checkedState));

			List<GridItem> list = host.getItemsInRange(item.groupId, item.folderId);
			for (GridItem each : list) {
				selectItem(each);
			}

		}
		album.deleteFiles(selectedItems, msg);
	}

	@Override
	public void startLoading() {
		// Cancels the host's pending loads and pops this fragment, which returns to the grid it
		// was pushed from.
		host.clearPendingLoads();
		getFragmentManager().popBackStack();
	}

	@Override
	public void refreshUi() {
		Intent intent = new Intent(activity, ClipCameraVideo.class);
		// Opens the clip activity for the current item, with the same extras the player gets.
		intent.putExtra("file_id", items.get(currentIndex).id);
		intent.putExtra("album-online", true);
		intent.putExtra("album-edit", false);
		startActivity(intent);
	}

	// DownloadListener
	@Override
	public void onJobProgress(DownloadActivity.DownloadJob job) {
	}

	@Override
	public void onJobFinished(DownloadActivity.DownloadJob job) {
	}

	@Override
	public void onAllStopped() {
	}

	@Override
	public void onJobFailed(DownloadActivity.DownloadJob job) {
	}

	@Override
	public void notifyChanged() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		album = (S1CCameraAlbum) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		database = MediaCache.getInstance().getDatabase();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.photoview, null);
		viewPager = (LockViewPager) rootView.findViewById(R.id.viewpager);

		viewPager.setPageMargin(getResources().getDimensionPixelSize(
				R.dimen.image_gaps));

		pagerAdapter = new PhotoPagerAdapter();
		viewPager.setOnPageChangeListener(this);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(currentIndex);
		viewPager.setPageMarginDrawable(new ColorDrawable(getResources()
				.getColor(R.color.light_backgroud)));

		// Each page's holder sits in its tag. bindPage, the theme methods and onPageSelected read
		// the holder back from there.
		for (int i = 0; i < 5; i++) {
			pageViews[i] = inflater.inflate(R.layout.photoview_item, null);
			PhotoViewHolder holder = new PhotoViewHolder();
			holder.photoView = (PhotoView) pageViews[i].findViewById(R.id.image_view);
			holder.photoView.setOnPhotoTapListener(photoTapListener);

			holder.countButton = (Button) pageViews[i].findViewById(R.id.text_count);
			pageViews[i].setTag(holder);
			pageViews[i].setBackgroundColor(getResources().getColor(R.color.light_backgroud));
		}

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// OnPageChangeListener
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// The page being left has its zoom reset to 1.0, because its view is reused for a position
		// five away.
		host.clearPendingLoads();
		
		if (position != currentIndex) {
			int currentViewIdx = currentIndex % 5;
			PhotoViewHolder holder = (PhotoViewHolder)pageViews[currentViewIdx].getTag();
			if (holder != null) {
				holder.photoView.setScale(1.0f);
			}
			currentIndex = position;
		}

		GridItem item = items.get(currentIndex);
		boolean group = false;
		boolean video = false;

		// Items with a non-zero groupId count as a group unless subType is 9; a group sets the
		// left button visibility to 4, and anything else sets it to 0.
		group = item.groupId != 0 && item.subType != 9;
		video = item.fileType == 1;

		if (group) {
			setAlbumMode(4);
		} else {
			setAlbumMode(0);
		}

		if (video) {
			host.setRefreshing(true);
		} else {
			host.setRefreshing(false);
		}

		updateTitle(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resuming always starts in the light theme. An empty or missing list closes the viewer at
		// once.
		applyLightTheme();
		
		if (items == null || items.size() < 1) {
			startLoading();
		} else {
			if (currentIndex < items.size()) {
				GridItem item = items.get(currentIndex);
				boolean group = false;
				boolean video = false;

				group = item.groupId != 0 && item.subType != 9;
				video = item.fileType == 1;

				if (group) {
					setAlbumMode(4);
				} else {
					setAlbumMode(0);
				}

				if (video) {
					host.setRefreshing(true);
				} else {
					host.setRefreshing(false);
				}
				updateTitle(item);
			}

			album.setSelectVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		Logger.info("S!CPhotoViewFragment", "onstop");
		// Restores the light theme, which also sets the host's loading and selectable flags back
		// to true before leaving.
		applyLightTheme();
	}

	// ViewHolder
    private class PhotoViewHolder 
    {
    	PhotoView photoView;
    	Button countButton;
    }
}
