/*
 * Mirrors the camera's DCIM listing into the local MediaCache and shows the cached files in a
 * sticky grid fragment, with download and delete actions on a selection. At start the grid is
 * built from the cache alone. When DeviceUtils.isStatusOff() is true, a background sync thread
 * takes the root listing and keeps only the matching folders. syncFolders then reconciles them
 * with the cache and calls loadFolder for each one, which reconciles that folder's files. The sync
 * thread and onDeviceEvent share listing, syncing, listingLoaded and replyWaiter, while finish
 * sets stopRequested to make the loops quit. The fragment calls back through GalleryHost for grid
 * items, thumbnails and topbar or bottom-bar state.
 */
package com.oblatix.sports.device;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.view.View;

import com.oblatix.gallery.app.GalleryApp;
import com.oblatix.gallery.common.BitmapUtils;
import com.oblatix.gallery.data.FolderAlbum;
import com.oblatix.gallery.data.ImageCacheService;
import com.oblatix.sports.R;
import com.oblatix.sports.app.DomorApplication;
import com.oblatix.sports.common.DeviceUtils;
import com.oblatix.sports.common.Logger;
import com.oblatix.sports.common.NamedThreadFactory;
import com.oblatix.sports.common.Util;
import com.oblatix.sports.common.WaitObject;
import com.oblatix.sports.data.DownloadManager;
import com.oblatix.sports.data.FileItem;
import com.oblatix.sports.data.FolderItem;
import com.oblatix.sports.data.MediaCache;
import com.oblatix.sports.gallery.BaseFragment;
import com.oblatix.sports.gallery.BaseGridFragment;
import com.oblatix.sports.gallery.FileDeleter;
import com.oblatix.sports.gallery.StickyGridAdapter;
import com.oblatix.sports.gallery.StickyGridAdapter.GridItem;
import com.oblatix.sports.social.eventbus.base.CameraFileDeleteEvent;
import com.oblatix.sports.widget.ConfirmDialog;
import com.oblatix.sports.widget.DownloadProgressDialog;
import com.oblatix.sports.widget.ToastUtil;
import com.oblatix.sports.widget.TopTipsView;
import com.oblatix.sports.widget.Topbar;
import com.oblatix.sports.workshop.DownloadActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraAlbum extends BaseActivity implements View.OnClickListener, DownloadManager.DownloadListener, BaseFragment.GalleryHost, Topbar.TopbarListener {
	private static final String logTag = Logger.tagFor(CameraAlbum.class);

	private View leftButton;
	private View rightButton;
	private View bottomBar;
	private View middleButton;
	private Topbar topbar;
	/**
	 * Set by finish and read by the loops on the sync thread, so a running sync stops at its next
	 * check. It is volatile because it is written on the UI thread and read on another thread.
	 */
	private volatile boolean stopRequested = false;
	private ImageCacheService imageCache;
	/**
	 * Both pools are built in onCreate and handed to the grid fragment. The decoder pool is also
	 * given to FileDeleter. onDestroy empties their queues and shuts them down.
	 */
	private ThreadPoolExecutor decoderExecutor = null;
	private ThreadPoolExecutor thumbnailExecutor;
	private SQLiteDatabase database = null;
	private DownloadManager downloader = null;
	/**
	 * Assigned only by onFragmentResumed. Most click and back handlers dereference it, so they
	 * depend on a fragment having resumed first.
	 */
	BaseFragment currentFragment;
	private BaseGridFragment gridFragment ;
	/**
	 * Holds each callback at most once, compared by identity in addCallback, and is walked last to
	 * first by notifyFragmentChanged.
	 */
	private ArrayList<BaseFragment.LoadCallback> fragmentCallbacks = new ArrayList<BaseFragment.LoadCallback>();
	private DownloadProgressDialog downloadDialog;
	private TopTipsView tipsView;

	/**
	 * True while a device sync runs. While it is set, deleteFiles refuses to delete and
	 * updateTopbarState shows the loading topbar.
	 */
	private volatile boolean syncing = false;
	/**
	 * A single slot for the most recent listing reply. It holds the root DCIM listing at first and
	 * later each folder listing, written by onDeviceEvent, the sync thread or loadFolder.
	 */
	private volatile JSONArray listing = null;
	/**
	 * Stays false until the first successful 1282 reply. That first reply starts the sync thread,
	 * and each later one wakes replyWaiter for loadFolder.
	 */
	private volatile boolean listingLoaded = false;

	/**
	 * When true, a folder whose listing comes back empty keeps its cached files. onCreate resets
	 * it to false.
	 */
	public static boolean suppressRemoval;
	/**
	 * startSyncThread creates a new thread only when this is null or no longer alive, so at most
	 * one sync it started runs at a time.
	 */
	private volatile Thread syncThread = null;
	/**
	 * Signaled by onDeviceEvent for 1281 and 1282 replies and released with false in onDestroy.
	 * Both loadFolder and sendAndWait block on it.
	 */
	private WaitObject replyWaiter = new WaitObject();

	/**
	 * Orders newest first by fileTime and breaks ties by descending name. For example, with times
	 * 2000 and 1000 the difference is -1000, so the 2000 item sorts first; with equal times, "B"
	 * sorts before "A".
	 */
	private Comparator<FileItem> fileComparator = new Comparator() {
		public int compareFiles(FileItem object1, FileItem object2) {
			if (object2 == object1)
				return 0;

			if (object2.fileTime - object1.fileTime == 0L) {
				return object2.fileName.compareTo(object1.fileName);
			}
			// The long difference is reduced to its sign rather than cast to int, because a cast
			// of a large millisecond gap could flip its sign.
			long v = object2.fileTime - object1.fileTime;
			if (v == 0)
				return 0;
			else if (v > 0)
				return 1;
			return -1;
		}
		@Override
		public int compare(Object object1, Object object2) {
			return compareFiles((FileItem)object1, (FileItem)object2);
		}
	};
	/**
	 * Static and only ever incremented, so section numbers keep growing across rebuilds and
	 * activity instances. For example, a first build uses 1 and 2 and the next one starts at 3.
	 */
	private static volatile int dateGroupSeq = 1;
	/**
	 * Sorts folders by descending name, so "101OBLATIX" is synced before "100OBLATIX".
	 */
	private Comparator<FolderItem> folderComparator = new Comparator() {
		public int compareFolders(FolderItem object1, FolderItem object2) {
			return object2.folderName.compareTo(object1.folderName);
		}
		@Override
		public int compare(Object object1, Object object2) {
			return compareFolders((FolderItem)object1, (FolderItem)object2);
		}
	};

	/**
	 * The key is formatted from the row id. loadCachedThumbnail and queueThumbnail both use it
	 * with kind 2, fileTime and fileSize, so they address the same cache entry.
	 */
	private String getItemKey(GridItem item)
	{
		return FolderAlbum.pathFormat.format(item.id).toString();
	}
	/**
	 * Runs on the sync thread, called once per folder from syncFolders, and blocks until that
	 * folder's listing arrives. It builds FileItems from the listing, drops the unsized ones and
	 * reconciles the rest with the cache.
	 */
	private void loadFolder(FolderItem folder)
	{
		try {
			// With a connected session, the listing is fetched synchronously. Otherwise the
			// request is sent as a message, and the reply is stored into listing by onDeviceEvent,
			// which then wakes replyWaiter. If await returns false or no listing arrives, the
			// folder is left untouched in the cache.
			if(app2.deviceSession.isConnected())
			{
				listing = requestListing("/tmp/fuse_d/DCIM/" + folder.folderName);
				if (listing == null)
				{
					return;
				}
			}else
			{
				requestListingAsync("/tmp/fuse_d/DCIM/" + folder.folderName);
				// The async reply comes back through onDeviceEvent, which either stores a listing
				// and signals, or on an error clears listing and signals. A release from onDestroy
				// also ends the wait.
				if(!replyWaiter.waitFor(-1L) || listing == null)
				{
					return;
				}
			}
			// Keyed by the base name, so a clip's .MP4, _THM.MP4 and .THM entries merge into a
			// single FileItem.
			HashMap<String, FileItem> fileItems = new HashMap<String, FileItem>();
			FileItem fileItem = null;
			String tmp = "";
			String dateString;
			long fileSize = 0;
			String[] fields;
			String fileName = null;
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			if(listing != null)
			{
				int n = listing.length();
				for (int k = 0; k < n; k++) {
					if (stopRequested)
						return;
					JSONObject object = listing.getJSONObject(k);
					Iterator<String> keys = object.keys();
					if (!keys.hasNext())
						continue;
					fileName = keys.next().toString();

					tmp = object.getString(fileName);
					// Each entry is a one-key object whose value has the form "date;size". Field 0
					// is parsed as the time and field 1 as the size.
					fields = tmp.split(";");

					dateString = fields[0];
					// Every character except digits and minus is stripped before parsing. For
					// example, "12,345" becomes 12345, and a wrapped value of -1 becomes
					// 4294967295 on the next lines.
					fileSize = Long.parseLong(Pattern.compile("[^-0-9]").matcher(fields[1]).replaceAll("").trim());
					// sizes reported as negative 32-bit values are wrapped back
					if (fileSize < 0)
						fileSize += 4294967296L;

					// The base name is the text before the first underscore or dot. ".THM" is
					// tested first, and "_THM.MP4" is tested before ".MP4", because every
					// thumbnail-video name also ends with ".MP4" and would otherwise overwrite the
					// clip's size and time.
					if (fileName.endsWith(".THM")) {
						tmp = fileName.split("[_.]")[0];
						fileItem = fileItems.get(tmp);
						if (fileItem == null) {
							fileItem = new FileItem();
							fileItem.fileName = tmp;
							fileItem.fileType = 1;// video
							fileItems.put(fileItem.fileName, fileItem);
						}
						// A thumbnail image only sets its flag; it brings no size or time.
						fileItem.hasThmImage = true;
					} else if (fileName.endsWith("_THM.MP4")) {
						tmp = fileName.split("[_.]")[0];
						fileItem = fileItems.get(tmp);
						if (fileItem == null) {
							fileItem = new FileItem();
							fileItem.fileName = tmp;
							fileItem.fileType = 1;// video
							fileItems.put(fileItem.fileName, fileItem);
						}
						// The thumbnail video's size goes to thumSize, not fileSize. An item that
						// has only thumbnail entries keeps fileSize 0 and is removed later by
						// removeUnsizedFiles.
						fileItem.thumSize = fileSize;
						fileItem.hasThmVideo = true;
					} else if (fileName.endsWith(".JPG")) {
						tmp = fileName.split("[_.]")[0];
						if (TextUtils.isEmpty(tmp)) {
							continue;
						}
						// Photos are accepted only when the base name has exactly 8 characters.
						if (tmp.length() != 8)
							continue;

						fileItem = fileItems.get(tmp);
						if (fileItem == null) {
							fileItem = new FileItem();
							fileItem.fileName = tmp;
							fileItem.fileType = 2;// image
							// A base name starting with "EZVZ" is group 0. Any other name starting
							// with "E" has every "E" removed, must then be all digits, and takes
							// its first three digits as the group; for example, "E0120005" becomes
							// "0120005" and group 12. A continue in this branch skips the item
							// before it is stored.
							if (tmp.startsWith("EZVZ")) {
								fileItem.groupId = 0;
							} else if (tmp.startsWith("E")) {
								tmp = tmp.replace("E", "");
								if (TextUtils.isEmpty(tmp) || !tmp.matches("\\d+")) {
									continue;
								}
								fileItem.groupId = Integer.parseInt(tmp.substring(0, 3));
								if (fileItem.groupId <= 0)
									continue;
							}

							fileItems.put(fileItem.fileName, fileItem);
						}
						// The parse uses the default locale and time zone. Only JPG and MP4
						// entries set fileTime, and syncFolderFiles compares on that value.
						try {
							Date date = format.parse(dateString);
							fileItem.fileTime = date.getTime();
						} catch (Exception ex) {
							// an unparsable time leaves the file time unchanged
						}
						fileItem.fileSize = fileSize;
					} else if (fileName.endsWith(".MP4")) {
						tmp = fileName.split("[_.]")[0];
						fileItem = fileItems.get(tmp);
						if (fileItem == null) {
							fileItem = new FileItem();
							fileItem.fileName = tmp;
							fileItem.fileType = 1;
							fileItems.put(fileItem.fileName, fileItem);
						}
						try {
							Date date = format.parse(dateString);
							fileItem.fileTime = date.getTime();
						} catch (Exception ex) {
							// an unparsable time leaves the file time unchanged
						}
						fileItem.fileSize = fileSize;
					}
				}
			}
		// Removes any item whose fileSize is 0 or less, such as a clip seen only through its
		// thumbnails.
		removeUnsizedFiles(fileItems);

		syncFolderFiles(fileItems, folder);
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
	}
	/**
	 * Keys are collected first and removed afterwards, because removing entries while iterating
	 * entrySet would throw ConcurrentModificationException.
	 */
	private void removeUnsizedFiles(HashMap<String, FileItem> fileItems)
	{
		if (fileItems != null) {
			if (fileItems.size() == 0)
				return;
			ArrayList<String> unsizedKeys = new ArrayList<String>();
			for (Map.Entry<String, FileItem> entry : fileItems.entrySet())
			{
				String k = entry.getKey();
				FileItem item = entry.getValue();
				if (item != null && item.fileSize <= 0) {
					unsizedKeys.add(k);
				}
			}

			for (String k : unsizedKeys) {
				fileItems.remove(k);
			}
		}
	}
	/**
	 * A cached file survives only if the listing has the same name with an equal fileTime and
	 * equal hasThmVideo and hasThmImage flags. Anything else is deleted from the cache and its
	 * bitmap recycled, so a changed file is re-inserted as a new row. Matched names are removed
	 * from listedFiles, which leaves only new files to insert.
	 */
	private void syncFolderFiles(HashMap<String, FileItem> listedFiles, FolderItem folderItem) {
		MediaCache mediaCache = MediaCache.getInstance();
		if (mediaCache == null)
			return;

		FileItem fileItem = null;
		ArrayList<FileItem> cachedFiles = mediaCache.queryFileItems(false, false, folderItem.folderId);
		if ((listedFiles != null) && (listedFiles.size() > 0)) {
			Logger.info(logTag, "file count = " + listedFiles.size());
			if ((cachedFiles != null) && (cachedFiles.size() > 0)) {
				int max = cachedFiles.size() - 1;
				// The loop runs backwards so that remove(m) never shifts entries that have not
				// been visited yet.
				for (int m = max; m >= 0; m--) {
					FileItem cachedFile = cachedFiles.get(m);
					fileItem = listedFiles.get(cachedFile.fileName);
					if ((fileItem == null) || (fileItem.fileTime != cachedFile.fileTime) || (fileItem.hasThmVideo != cachedFile.hasThmVideo) || (fileItem.hasThmImage != cachedFile.hasThmImage)) {
						mediaCache.deleteFile(cachedFile.id);
						cachedFiles.remove(m);
						cachedFile.recycleBitmap();
						continue;
					}
					listedFiles.remove(cachedFile.fileName);
				}

				if (listedFiles.size() > 0) {
					for (String k : listedFiles.keySet()) {
						FileItem newFile = listedFiles.get(k);
						newFile.folderId = folderItem.folderId;
						newFile.id = mediaCache.insertFile(newFile.fileName, newFile.fileType, folderItem.folderId, newFile.fileTime, null, newFile.fileSize, newFile.hasThmVideo,
								newFile.thumSize, newFile.hasThmImage);
						cachedFiles.add(newFile);
					}
				}
			} else {
				for (String k : listedFiles.keySet()) {
					FileItem newFile = listedFiles.get(k);
					newFile.folderId = folderItem.folderId;
					newFile.id = mediaCache.insertFile(newFile.fileName, newFile.fileType, folderItem.folderId, newFile.fileTime, null, newFile.fileSize, newFile.hasThmVideo,
							newFile.thumSize, newFile.hasThmImage);
					// When the cache was empty, only rows with an id above 0 join cachedFiles. In
					// the other branch every inserted file is added.
					if (newFile.id > 0L)
						cachedFiles.add(newFile);
				}
			}
		} else if ((cachedFiles != null) && (cachedFiles.size() > 0)) {
			// An empty listing for a folder that has cached files deletes all of them, unless
			// suppressRemoval is set.
			if (suppressRemoval)
				return;
			for (int n = cachedFiles.size() - 1; n >= 0; n--) {
				FileItem cachedFile = cachedFiles.get(n);
				mediaCache.deleteFile(cachedFile.id);
				cachedFiles.remove(n);
				cachedFile.recycleBitmap();
			}
		} else
			return;

		Collections.sort(cachedFiles, this.fileComparator);
		// listedFiles is the caller's map, so it is left empty. The lasting effect of this method
		// is the MediaCache writes.
		listedFiles.clear();
		cachedFiles.clear();
	}

	/**
	 * Returns the rows of one group in one folder, ordered by file name. Each item gets groupId 0,
	 * so the members show as separate cells. Only ints are concatenated into the SQL.
	 */
	private List<GridItem> queryFilesInFolder(int startGroupId, int folderId) {
		SQLiteDatabase database = MediaCache.getInstance().getDatabase();
		List<GridItem> items = new ArrayList<GridItem>();
		Cursor cursor = null;
		if (database == null)
			return items;
		String sql = "select _id,folder_id,file_type,file_size,file_time,file_name,group_id,has_thm_video,has_thm_image,image_type,thum_size,duration,width,height,rate from files where group_id="+startGroupId
				+ " and folder_id="+folderId+" order by file_name ";
		try {
			cursor = database.rawQuery(sql, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					GridItem item = new GridItem();
					item.id = cursor.getLong(0);
					item.folderId = cursor.getInt(1);
					item.fileType = cursor.getInt(2);
					item.fileSize = cursor.getLong(3);
					item.fileTime = cursor.getLong(4);
					item.fileName = cursor.getString(5);
					item.groupId = 0;
					int thmVideo = cursor.getInt(7);
					item.hasThmVideo = thmVideo != 0;
					int thmImage = cursor.getInt(8);
					item.hasThmImage = thmImage != 0;
					item.imageType = cursor.getInt(9);
					item.thumSize = cursor.getLong(10);
					item.duration = cursor.getInt(11);
					item.width = cursor.getInt(12);
					item.height = cursor.getInt(13);
					item.rate = cursor.getInt(14);
					MediaCache.positionFields(item);
					items.add(item);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return items;
	}

	/**
	 * Sums the large and small sizes of the selection. When addToSelection is true, each item
	 * is also appended to selectedFiles, so callers clear that list first. hasNoThumbVideo is set
	 * when a selected video has no thumbnail video. exceedsLimit is set for a height above 1080 or
	 * a rate above 60, for example 1440 lines or 120.
	 */
	private MediaFileSize computeSelectionSize(LongSparseArray<GridItem> selectedItems, boolean addToSelection) {
		DomorApplication app = (DomorApplication) getApplication();
		MediaFileSize size = new MediaFileSize();
		FileItem fileItem = null;
		for (int k = 0, max = selectedItems.size(); k < max; k++) {
			fileItem = selectedItems.valueAt(k);
			// getItemSize gives the large size when passed true and the small size when passed
			// false. Both are summed for every item.
			size.largeSize += MediaCache.getItemSize(fileItem, true);
			size.smallSize += MediaCache.getItemSize(fileItem, false);
			if(addToSelection)
				app.globalDef.selectedFiles.add(fileItem);
			if(fileItem.fileType == 1 && !fileItem.hasThmVideo){
				size.hasNoThumbVideo = true;
			}
			if(fileItem.height > 1080 || fileItem.rate > 60){
				size.exceedsLimit = true;
			}
		}
		return size;
	}

	public void setTopbarRightTextColor(ColorStateList color)
	{
		topbar.setRightTextColor(color);
	}
	public void setTopbarEnabled(boolean enabled)
	{
		topbar.setEnabled(enabled);
	}
	/**
	 * A state of 0 shows the right text, and any other value hides it.
	 */
	public void setTopbarEditMode(int state)
	{
		if(state == 0)
		{
			topbar.showRightText();
		}else
			topbar.hideRightText();
	}
	public void setTopbarRightText(String text)
	{
		topbar.setRightText(text);
	}
	/**
	 * A state of 0 shows the left image, and any other value hides it.
	 */
	public void setTopbarActionState(int state)
	{
		if(state == 0)
			topbar.showLeftImage();
		else
			topbar.hideLeftImage();
	}
	/**
	 * Also called from the sync thread by syncFolders, so callbacks can run off the UI thread.
	 * Walking from the last index down means a callback that removes itself does not make the loop
	 * skip another one.
	 */
	public void notifyFragmentChanged(BaseFragment fragment, boolean loaded)
	{
		int size = fragmentCallbacks.size();
		if(size < 1)
			return;
		for(int i = size - 1;i >= 0;i--)
		{
			BaseFragment.LoadCallback callback = fragmentCallbacks.get(i);
			callback.onFragmentLoaded(fragment, loaded);
		}
	}

	/**
	 * Back presses and the topbar's left click both restart loading on the current fragment
	 * instead of finishing the activity.
	 */
	public void handleBack()
	{
		BaseFragment fragment = currentFragment;
		fragment.startLoading();
	}

	@Override
	public void setSelectable(boolean value)
	{
		topbar.setVisibility(value ? View.VISIBLE : View.GONE);
	}
	public void resetTopbar()
	{
		topbar.startLoading();
		topbar.hideRightText();
	}
	@Override
	public void setRefreshing(boolean value)
	{
		middleButton.setVisibility(value ? View.VISIBLE : View.GONE);
	}
	@Override
	public void setLoading(boolean value)
	{
		bottomBar.setVisibility(value ? View.VISIBLE : View.GONE);
	}
	public void setBottomLeftVisibility(int visible)
	{
		leftButton.setVisibility(visible);
	}
	public void setBottomLeftEnabled(boolean enabled)
	{
		leftButton.setEnabled(enabled);
	}
	public void setBottomRightEnabled(boolean enabled)
	{
		rightButton.setEnabled(enabled);
	}
	public boolean isBottomBarVisible()
	{
		return bottomBar.getVisibility() == View.VISIBLE ? true : false;
	}
	public void setTopbarRightTextColor(int color)
	{
		topbar.setRightTextColor(color);
	}
	@Override
	public void setEmptyState(boolean visible)
	{
		if(visible)
		{
			topbar.showRightText();
			return;
		}
		topbar.hideRightText();
	}
	/**
	 * Besides setting the right text, this stops the topbar's loading indicator. The sync thread
	 * reaches it through postTopbarState.
	 */
	public void applyTopbarState(boolean state)
	{
		if(state)
			topbar.showRightText();
		else
			topbar.hideRightText();
		topbar.stopLoading();
	}
	/**
	 * Only the fragment that most recently resumed may show itself.
	 */
	@Override
	public boolean canShowFragment(BaseFragment fragment)
	{
		return currentFragment == fragment ? true : false;
	}

	@Override
	public void onAllStopped()
	{

	}

	@Override
	public void clearPendingLoads()
	{
		tipsView.hideTip();
	}

	@Override
	public void onLeftClick()
	{
		currentFragment.startLoading();
	}

	/**
	 * Ignored when the current fragment has no items.
	 */
	@Override
	public void onRightClick()
	{
		if(currentFragment.getItemCount() <= 0)
			return;
		currentFragment.notifyChanged();
	}

	@Override
	public void onBackPressed()
	{
		handleBack();
	}

	/**
	 * The bottom left button loads data, the right one finishes loading and the middle one
	 * refreshes the UI, each on the current fragment.
	 */
	@Override
	public void onClick(View view)
	{
		if(leftButton == view)
		{
			currentFragment.loadData();
			return;
		}
		if(rightButton == view)
		{
			currentFragment.onLoadFinished();
			return;
		}
		if(middleButton == view)
		{
			currentFragment.refreshUi();
		}
	}

	@Override
	public void finish()
	{
		// The flag is set before super.finish so the sync loops exit at their next check.
		stopRequested = true;
		super.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The static flag is cleared for each new activity, so a value left by an earlier instance
		// does not carry over.
		CameraAlbum.suppressRemoval = false;
		stopRequested = false;
		setContentView(R.layout.camera_album);
		tipsView = (TopTipsView) findViewById(R.id.toptips_layout);
		downloader = new DownloadManager(DomorApplication.getInstance(), this);
		GalleryApp app = ((GalleryApp) getApplication());
		imageCache = app.getImageCache();
		database = MediaCache.getInstance().getDatabase();

		// Two decoder threads and one thumbnail thread, each with an unbounded queue and a
		// 10-second keep-alive.
		decoderExecutor = new ThreadPoolExecutor(2, 2, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory("decoder_thread-pool-", 10));
		thumbnailExecutor = new ThreadPoolExecutor(1, 1, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory("create_thumbnails_thread-pool-", 10));

		gridFragment = new CameraGridFragment();
		gridFragment.setExecutors(decoderExecutor, thumbnailExecutor);
		// The grid is filled from the cache before any device sync. buildGridItems returns null
		// when the cache is empty.
		List<GridItem> items = buildGridItems();
		gridFragment.setItems(items);
		getSupportFragmentManager().beginTransaction().replace(R.id.empty_frame, gridFragment).commitAllowingStateLoss();

		leftButton = findViewById(R.id.btn_bottom_left);
		rightButton = findViewById(R.id.btn_bottom_right);
		middleButton = findViewById(R.id.btn_bottom_middle_img);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		middleButton.setOnClickListener(this);
		bottomBar = findViewById(R.id.bottombar);
		topbar = (Topbar) findViewById(R.id.topbar);
		topbar.setOnTopbarClickListener(this);
		// A device sync starts only when DeviceUtils.isStatusOff() is true. Otherwise the activity
		// shows the cached files only.
		if (DeviceUtils.isStatusOff())
		{
			syncing = true;
			// The listener is registered before the request, so the reply cannot come before it.
			registerCallback();
			// Without a connected session, the root listing is requested by message 1282;
			// onDeviceEvent then stores the reply, starts the sync thread and sets listingLoaded.
			// With a session, the sync thread fetches the listing itself.
			if(!app2.deviceSession.isConnected())
				sendCommand(1282, "/tmp/fuse_d/DCIM/", null);
			else
			{
				startSyncThread();
			}
		}
	}

	@Override
	public void onDestroy()
	{
		// Releasing first unblocks any loadFolder or sendAndWait still waiting. Clearing the
		// queues before shutdown means only tasks already running are completed.
		replyWaiter.release(false);
		refreshTopbar();
		super.onDestroy();
		if(decoderExecutor != null)
		{
			decoderExecutor.getQueue().clear();
			decoderExecutor.shutdown();
		}
		if(thumbnailExecutor != null)
		{
			thumbnailExecutor.getQueue().clear();
			thumbnailExecutor.shutdown();
		}
	}

	/**
	 * A deletion event notifies every callback with no fragment and loaded set to true.
	 */
	public void onEvent(CameraFileDeleteEvent event) {
		notifyFragmentChanged(null, true);
	}

	/**
	 * Reads every cached file row. The tags blob holds 4 bytes per tag, so a 12-byte blob gives a
	 * tagCount of 3 and a null blob gives 0.
	 */
	private List<GridItem> queryAllFiles() {
		SQLiteDatabase database = MediaCache.getInstance().getDatabase();
		Cursor cursor = null;
		List<GridItem> items = new ArrayList<GridItem>();
		if (database == null)
			return items;

		String sql = "select _id,folder_id,file_type,file_size,file_time,file_name,group_id,has_thm_video,has_thm_image,image_type,thum_size,duration,width,height,rate,tags from files ";
		try {
			cursor = database.rawQuery(sql, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					GridItem item = new GridItem();
					item.id = cursor.getLong(0);
					item.folderId = cursor.getInt(1);
					item.fileType = cursor.getInt(2);
					item.fileSize = cursor.getLong(3);
					item.fileTime = cursor.getLong(4);
					item.fileName = cursor.getString(5);
					item.groupId = cursor.getInt(6);
					item.hasThmVideo = cursor.getInt(7) != 0 ? true : false;
					item.hasThmImage = cursor.getInt(8) != 0 ? true : false;
					item.imageType = cursor.getInt(9);
					item.thumSize = cursor.getLong(10);
					item.duration = cursor.getInt(11);
					item.width = cursor.getInt(12);
					item.height = cursor.getInt(13);
					item.rate = cursor.getInt(14);
					byte[] tags = cursor.getBlob(15);
					item.tagCount = tags != null ? tags.length / 4 : 0;
					MediaCache.positionFields(item);
					items.add(item);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return items;
	}

	/**
	 * Sorts newest first and gives each item a groupKey date string and a section number per
	 * distinct date. Items with groupId 0 each become a cell. For groupId above 0, the first item
	 * seen for its folder and group becomes the cell and gains one checkedState per member, itself
	 * included. For example, three items in folder 3 and group 12 give one cell whose checkedState
	 * rose by 3.
	 */
	private List<GridItem> buildGridItems(){
		List<GridItem> items = queryAllFiles();
		if(items == null || items.size() == 0)
			return null;
		Collections.sort(items, fileComparator);
		List<GridItem> gridItems = new ArrayList<GridItem>();
		Map<String, Integer> sepMap = new HashMap<String, Integer>();
		Map<String, GridItem> seperatorMap = new HashMap<String, GridItem>();
		String  dateString;
		for(GridItem fileItem: items) {
			Date fileDate = new Date(fileItem.fileTime);
			dateString = fileItem.groupKey = StickyGridAdapter.dateFormat.format(fileDate);
			// The folder is part of the key, so the same group number in two folders stays
			// separate, for example "3_12" and "4_12".
			String key = fileItem.folderId+"" +"_"+ fileItem.groupId;
			GridItem item = seperatorMap.get(key);
			if (item != null && fileItem.groupId > 0) {
				item.checkedState++;
			} else {
				if(!sepMap.containsKey(dateString)){
					fileItem.section = dateGroupSeq;
					sepMap.put(dateString, dateGroupSeq);
					dateGroupSeq ++;
				}else
					fileItem.section = sepMap.get(dateString);
				gridItems.add(fileItem);
				if(fileItem.groupId > 0){
					seperatorMap.put(key, fileItem);
					fileItem.checkedState ++;
				}
			}
		}
		seperatorMap.clear();
		sepMap.clear();
		return gridItems;
	}

	/**
	 * A positive group expands that group's members in the folder. Otherwise the full collapsed
	 * grid is rebuilt.
	 */
	@Override
	public List<GridItem> getItemsInRange(int groupId, int folderId) {
		if (groupId > 0)
			return queryFilesInFolder(groupId, folderId);
		return buildGridItems();
	}

	/**
	 * Cache lookup only: it returns null on a miss and never generates a thumbnail. The data is
	 * decoded from entry.offset to the end of the array.
	 */
	private Bitmap loadCachedThumbnail(GridItem item) {
		Bitmap bitmap = null;
		String  key = getItemKey(item);
		ImageCacheService.Entry entry = imageCache.get(key, 2, item.fileTime, item.fileSize);
		if(entry != null){
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			bitmap = BitmapFactory.decodeByteArray(entry.data, entry.offset, entry.data.length - entry.offset, options);
		}
		return bitmap;
	}

	/**
	 * highQuality is not passed on; the image cache alone decides the result.
	 */
	@Override
	public Bitmap loadThumbnail(GridItem item, boolean highQuality) {
		return loadCachedThumbnail(item);
	}

	/**
	 * Reads the thumbnail blob stored in the files row. The bounds pass fills outWidth and
	 * outHeight, and the sample size is the shorter side divided by 320, for example 720 / 320 = 2
	 * for a 1280x720 image.
	 */
	private Bitmap queryThumbnail(GridItem item) {
		String sql = "select thumbnails from files where _id=" + item.id;
		Bitmap bitmap = null;
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(sql, null);
			if (cursor != null && cursor.moveToFirst()) {
				byte[] blob = cursor.getBlob(0);
				if (blob != null) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeByteArray(blob, 0, blob.length, options);
					options.inJustDecodeBounds = false;
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					options.inSampleSize = (options.outWidth > options.outHeight ? options.outHeight : options.outWidth) / 320;
					bitmap = BitmapFactory.decodeByteArray(blob, 0, blob.length);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return bitmap;
	}

	/**
	 * Asks MediaCache to build thumbnail bytes for the item and decodes them. It returns null when
	 * no bytes come back.
	 */
	public Bitmap loadDeviceThumbnail(GridItem item, boolean highQuality) {
		byte[] bytes = MediaCache.getInstance().generateThumbnail(item, highQuality);
		if (bytes != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			options.inJustDecodeBounds = false;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inSampleSize = (options.outWidth > options.outHeight ? options.outHeight : options.outWidth) / 320;
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		}
		return null;
	}

	// builds a thumbnail from the database or the device and stores it in the image cache
	@Override
	public boolean queueThumbnail(GridItem item, boolean highQuality) {
		// Returns true only when a new bitmap was built and stored. An existing cache entry, or no
		// source from either the database blob or the device, returns false.
		String key = getItemKey(item);
		ImageCacheService.Entry entry = imageCache.get(key, 2, item.fileTime, item.fileSize);
		Bitmap bitmap = null;
		if (entry == null) {
			Bitmap source = queryThumbnail(item);
			if (source == null) {
				byte[] bytes = MediaCache.getInstance().generateThumbnail(item, highQuality);
				if (bytes != null) {
					item.tagCount = item.priority; // the video's marks, as generateThumbnail read them
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
					options.inJustDecodeBounds = false;
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					options.inSampleSize = (options.outWidth > options.outHeight ? options.outHeight : options.outWidth) / 320;
					source = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				}
			}
			if (source != null) {
				// The source is cropped to a 320-pixel square before being compressed into the
				// image cache under the same key used by loadCachedThumbnail.
				bitmap = Util.cropToSquare(source, 320, true);
			} else {
				Logger.info("haha", "file = " + item.fileName);
			}
			if (bitmap != null) {
				byte[] bytes = BitmapUtils.compressToBytes(bitmap);
				imageCache.put(key, 2, bytes, item.fileTime, item.fileSize);
			}
		} else {
			bitmap = null;
		}
		return bitmap != null;
	}

	/**
	 * onDeviceEvent stores result before it signals, so the value read after the wait belongs to
	 * this reply. When waitFor reports no signal within timeOut, -1 is returned instead.
	 */
	public int sendAndWait(int msgId, String param, String detail, int timeOut){
		sendCommand(msgId, param, detail);
		boolean signaled = replyWaiter.waitFor(timeOut);
		int res = this.result;
		if(!signaled)
			res =  -1;
		return res;
	}

	public void deleteFiles(LongSparseArray<GridItem> selectedItems,
			String msg) {
		// Deletion is refused while a sync runs.
		if(isSyncing() ) {
			ToastUtil.show(this, getString(R.string.file_sync_not_delete));
			return;
		}
		FileDeleter deleter = new FileDeleter(this, decoderExecutor, new FileDeleter.DeleteCallback() {
			@Override
			public boolean deleteItem(GridItem item) {
				// The cache row is removed before the device is asked, whatever the device
				// replies. Only an rval of 0 counts as a success, and each device request allows
				// 2000 ms.
				MediaCache.getInstance().deleteFile(item.id);
				String path = MediaCache.getFuseFilePath(item.folderId, item.fileName, item.fileType, true);
				int res = -1;
				if(app2.deviceSession.isConnected())
				{
					JSONObject result = app2.deviceSession.requestSync(1281, path, null, null, 2000L);
					if(result != null)
						res = result.optInt("rval");
				}else
				{
					res = sendAndWait(1281, path, null, 2000);
				}
				return res == 0;
			}
			@Override
			public void onDeleteFinished(int successCount, int totalCount) {
				// The completion work touches views, so it is posted to the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						currentFragment.clearSelection();
						notifyFragmentChanged(currentFragment, true);
						tipsView.hideTip();
					}
				});
			}
		}, selectedItems);
		deleter.confirmDelete(msg);
	}
	/**
	 * Picks the local path for the full file or its thumbnail. If that file already exists, a
	 * toast is shown and nothing is downloaded.
	 */
	public void downloadFile(final FileItem fileItem, boolean large) {
		String path = null;
		if(large)
		{
			path = MediaCache.getLocalFilePath(fileItem.id, fileItem.fileName, fileItem.fileType, fileItem.folderId);
		}else
		{
			path = MediaCache.getLocalThumbPath(fileItem.id, fileItem.fileName, fileItem.fileType, fileItem.folderId);
		}
		File file = new File(path);
		if(file.exists() && file.isFile())
		{
			ToastUtil.showRes(this, R.string.file_exist);
			return;
		}
		long destSize = MediaCache.getItemSize(fileItem, large);
		if(!Util.checkStorage(this, destSize))
			return;

		final DownloadActivity.DownloadJob job = new DownloadActivity.DownloadJob();
		// The dialog's maximum is in KiB, for example 5242880 bytes >> 10 = 5120. The job is
		// created before the dialog so the cancel button can reach it.
		downloadDialog = new DownloadProgressDialog(this,
				getResources().getString(R.string.download_to_local),
				getResources().getString(R.string.cancel),
				(int) (destSize >> 10), false, false,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						downloadDialog.dismiss();
						if (job == null) {
							return;
						}
						job.cancel();
					}
				});
		downloadDialog.updateProgressPercent(0, true);
		downloadDialog.show();

		job.fileItem = fileItem;
		job.largeFile = large;
		// The job is enqueued only after the dialog is shown, so progress callbacks find it
		// showing.
		downloader.enqueue(job);
	}

	@Override
	public void onJobProgress(final DownloadActivity.DownloadJob job) {
		// Progress is drawn only while the dialog shows. Completion is detected when the
		// downloaded bytes equal a positive total; the item is then marked as downloaded and
		// localFilesChanged is flagged.
		if (downloadDialog != null && downloadDialog.isShowing()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					downloadDialog.updateProgressPercent((int) (job.downloadedBytes >> 10), true);
					if (job.totalBytes == job.downloadedBytes && job.totalBytes > 0L) {
						job.fileItem.downloadState = 1;
						job.status = DownloadActivity.JobStatus.FINISHEED;
						DomorApplication.getInstance().localFilesChanged = true;
						downloadDialog.dismiss();
						tipsView.showDownloadFinishTip();
					}
				}
			});
		}
	}

	@Override
	public void onJobFailed(DownloadActivity.DownloadJob job) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A failure only closes the dialog.
				if (downloadDialog != null && downloadDialog.isShowing()) {
					downloadDialog.dismiss();
				}
			}
		});
	}

	@Override
	public void onJobFinished(DownloadActivity.DownloadJob job) {
	}

	@Override
	protected boolean onDeviceMessage(JSONObject msg) {
		return false;
	}

	@Override
	protected boolean onDeviceEvent(JSONObject msg, int msgId, int result) {
		// The code is stored before anything else so that sendAndWait can read it. A nonzero
		// result wakes only a waiting folder listing request, with no listing.
		this.result = result;
		if (result != 0)
		{
			if (msgId == 1282 && listingLoaded)
			{
				this.listing = null;
				replyWaiter.signal();
			}
			return false;
		}
		try {
			// A 1281 delete reply wakes sendAndWait. The first 1282 reply is the root listing and
			// starts the sync thread; later ones are folder listings that wake loadFolder. Only a
			// successful listing returns true.
			switch (msgId) {
			case 1281:
				replyWaiter.signal();
				return false;
			case 1282:
				this.listing = msg.getJSONArray("listing");
				if(!listingLoaded){
					this.startSyncThread();
					listingLoaded = true;
				}else
					replyWaiter.signal();
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Sends a fire-and-forget listing request; the reply reaches onDeviceEvent.
	 */
	private void requestListingAsync(String path) {
		try {
			JSONObject object = new JSONObject();
			object.put("msg_id", 1282);
			object.put("param", path);
			object.put("detail", "");
			sendJson(object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Blocks on the session for the listing. It returns null when no response comes or the JSON
	 * cannot be read.
	 */
	private JSONArray requestListing(String path) {
		try {
			JSONObject object = new JSONObject();
			object.put("msg_id", 1282);
			object.put("param", path);
			object.put("detail", "");
			JSONObject response = app2.deviceSession.requestJsonSync(object, -1L);
			if (response != null) {
				return response.getJSONArray("listing");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	private void startSyncThread(){
		if(syncThread == null || !syncThread.isAlive()){
			// With a session, the thread requests the root listing itself and ends the sync if
			// nothing comes back. Otherwise it uses the listing that onDeviceEvent stored before
			// starting it.
			syncThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						if (app2.deviceSession.isConnected()) {
								JSONObject job = app2.deviceSession.requestSync(1282, "/tmp/fuse_d/DCIM/", null, null, -1L);
								if (job == null) {
									syncing = false;
									return;
								}
								else
									syncing = true;
								listing = job.optJSONArray("listing");
						}
						// A TreeMap keyed by name collapses duplicate names and keeps them in
						// ascending order.
						TreeMap<String, FolderItem> folderItems = new TreeMap<String, FolderItem>();
						if(listing != null)
						{
							int count1 = listing.length();
							for (int k = 0; k < count1; k++) {
								if (stopRequested) {
									syncing = false;
									return;
								}
								JSONObject object = listing.getJSONObject(k);
								Iterator<String> iterator1 = object.keys();
								if (!iterator1.hasNext())
									continue;
								String name = iterator1.next().toString();
								// A folder is kept only if its name ends with "OBLATIX", starts with
								// three digits and is exactly 10 characters long, for example
								// "100OBLATIX". Because of the suffix, the name has at least 7
								// characters, so substring(0, 3) cannot fail.
								if (!name.endsWith("OBLATIX"))
									continue;

								if (!name.substring(0, 3).matches("\\d+"))
									continue;
								if (name.length() != 10)
									continue;
								FolderItem item = null;
								item = new FolderItem();
								item.folderName = name;
								// folderId stays unset here. syncFolders keeps the cached
								// FolderItem for a known folder and assigns ids only to new ones.
								folderItems.put(item.folderName, item);
							}
						}
						syncFolders(folderItems);
					} catch (JSONException e) {
						// A malformed listing ends the sync and resets the topbar on the UI
						// thread.
						syncing = false;
						postTopbarState(false);
					}
				}
				}, "syncFileThread");
			syncThread.start();
		}
	}
	/**
	 * A cached folder missing from the listing has its files cleared and is dropped. A listed
	 * folder that is already cached is removed from folderItems, so the folders left over are
	 * inserted as new. The stored list is then synced folder by folder in descending name order.
	 */
	private void syncFolders(TreeMap<String, FolderItem> folderItems) {
		MediaCache mediaCache = MediaCache.getInstance();
		if (mediaCache == null) {
			syncing = false;
			postTopbarState(false);
			notifyFragmentChanged(null, true);
			return;
		}
		FolderItem listedFolder = null;
		ArrayList<FolderItem> cachedFolders = mediaCache.getFolders();
		if ((folderItems != null) && (folderItems.size() > 0)) {
			if ((cachedFolders != null) && (cachedFolders.size() > 0)) {
				int k = cachedFolders.size() - 1;
				for (; k >= 0; k--) {
					FolderItem cachedFolder = cachedFolders.get(k);
					listedFolder = folderItems.get(cachedFolder.folderName);
					if (listedFolder == null) {
						mediaCache.clearFolderFiles(cachedFolder.folderId);
						cachedFolders.remove(k);
						continue;
					}
					folderItems.remove(listedFolder.folderName);
				}

				if (folderItems.size() > 0) {
					for (String folderName : folderItems.keySet()) {
						FolderItem newFolder = folderItems.get(folderName);
						newFolder.folderId = mediaCache.insertFolder(newFolder.folderName);
						cachedFolders.add(newFolder);
					}
				}
			} else {
				for (String folderName : folderItems.keySet()) {
					FolderItem folderItem = folderItems.get(folderName);
					folderItem.folderId = mediaCache.insertFolder(folderItem.folderName);
					cachedFolders.add(folderItem);
				}
			}
		} else {
			// An empty listing with an empty cache ends the sync at once and notifies callbacks
			// with loaded set to true.
			if ((cachedFolders == null) || (cachedFolders.size() <= 0)) {
				syncing = false;
				postTopbarState(false);
				notifyFragmentChanged(null, true);
				return;
			}
			for (int m = cachedFolders.size() - 1; m >= 0; m--) {
				FolderItem cachedFolder = cachedFolders.get(m);
				mediaCache.clearFolderFiles(cachedFolder.folderId);
				cachedFolders.remove(m);
			}
		}

		// The reconciled list, with both known and newly inserted folders, is handed back to the
		// cache before any folder is loaded.
		mediaCache.setFolders(cachedFolders);
		if (cachedFolders.size() > 0) {
			Collections.sort(cachedFolders, folderComparator);
			for (FolderItem localFolderItem : cachedFolders) {
				if (stopRequested) {
					syncing = false;
					postRefreshTopbar();
					return;
				}
				loadFolder(localFolderItem);

				// Callbacks are told after each folder, with loaded set to false, so the grid can
				// refresh while the sync continues.
				notifyFragmentChanged(null, false);
			}
			syncing = false;
			postRefreshTopbar();
			return;
		}
		notifyFragmentChanged(null, true);
		syncing = false;
		postTopbarState(false);
	}

	/**
	 * refreshTopbar touches views, so the sync thread posts it to the UI thread.
	 */
	private void postRefreshTopbar()
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshTopbar();
			}
		});
	}
	public void refreshTopbar()
	{
			topbar.stopLoading();
			topbar.showRightText();
	}
	/**
	 * Shows the loading topbar while a sync runs, and the finished state otherwise.
	 */
	public void updateTopbarState()
	{
		if(syncing)
		{
			resetTopbar();
			return;
		}
		refreshTopbar();
	}
	private void postTopbarState(final boolean state)
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				applyTopbarState(state);
			}
		});
	}

	/**
	 * Totals for a selection, filled by computeSelectionSize and read by downloadSelected and
	 * confirmDownload.
	 */
	public static class MediaFileSize{
		public long smallSize = 0;
		public long largeSize = 0;
		public boolean exceedsLimit = false;
		public boolean hasNoThumbVideo = false;
	}

	public boolean isSyncing()
	{
		return syncing;
	}
	/**
	 * Fills the shared selection list, clears the fragment's selection and always takes the
	 * large-file path. It returns true whatever confirmDownload decides.
	 */
	public boolean prepareDownload(LongSparseArray<GridItem> selectedItems) {
		DomorApplication domorApp = (DomorApplication) getApplication();
		if(domorApp.globalDef.selectedFiles == null)
		{
			domorApp.globalDef.selectedFiles = new ArrayList<FileItem>();
		}
		domorApp.globalDef.selectedFiles.clear();
		MediaFileSize mediaFiles = computeSelectionSize(selectedItems, true);
		this.currentFragment.clearSelection();
		confirmDownload(true, mediaFiles);
		return true;
	}
	public boolean downloadSelected(LongSparseArray<GridItem> selectedItems, final boolean fromList) {
		final DomorApplication domorApp = (DomorApplication) getApplication();
		if(domorApp.globalDef.selectedFiles == null)
		{
			domorApp.globalDef.selectedFiles = new ArrayList<FileItem>();
		}
		domorApp.globalDef.selectedFiles.clear();
		final MediaFileSize mediaFiles = computeSelectionSize(selectedItems, true);
		this.currentFragment.clearSelection();
		// When both totals match, there is no size choice to offer. A request from the list
		// downloads the first selected file directly; otherwise DownloadActivity is used.
		if(mediaFiles.largeSize == mediaFiles.smallSize)
		{
			// only download large file
			if(fromList)
			{
				downloadFile(domorApp.globalDef.selectedFiles.get(0), true);
				return true;
			}
			confirmDownload(true, mediaFiles);
			return true;
		} else
		{
			// The dialog title shows the phone's free space and, when exceedsLimit is set, a
			// second line warning that some video cannot be processed.
			String freeSpace = String.format(getString(R.string.phone_free_space), MediaCache.getInstance().formatSize(this, MediaCache.getAvailableStorage()));
			CharSequence titleText;
			if (mediaFiles.exceedsLimit)
				titleText = Util.buildTitleWithTwoSubtitles(this, R.string.download_File_type,getString(R.string.can_not_process_video), freeSpace);
			else
				titleText = Util.buildTitleWithSubtitle(this, R.string.download_File_type, freeSpace);
			CharSequence largeText = Util.buildTitleWithSubtitle(this, R.string.download_largeFile, MediaCache.getInstance().formatSize(this, mediaFiles.largeSize));
			CharSequence smallText = null;
			// The small option is left out when the small total is 0.
			if (mediaFiles.smallSize != 0)
				smallText = Util.buildTitleWithSubtitle(this, R.string.download_smallFile, MediaCache.getInstance().formatSize(this, mediaFiles.smallSize));
			final boolean singleFile = fromList;
			View.OnClickListener clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Button id 0 picks the large files and id 1 the small files. Any other id is
					// ignored.
					switch(view.getId()) {

					case 0: //large
						ConfirmDialog.dismissIfOwner(CameraAlbum.this);
						if (singleFile)
							downloadFile(domorApp.globalDef.selectedFiles.get(0), true);
						else
							confirmDownload(true, mediaFiles);
						break;
					case 1://small
						ConfirmDialog.dismissIfOwner(CameraAlbum.this);
						if (singleFile)
							downloadFile(domorApp.globalDef.selectedFiles.get(0), false);
						else
							confirmDownload(false, mediaFiles);
						break;
					default:
						break;
					}
				}
			};
			ConfirmDialog.showConfirmWithDefaults(this, titleText, smallText, largeText, true, true, null, clickListener);
			return true;
		}
	}
	/**
	 * Returns false when the chosen total is 0 or less, or when the storage check fails. A small
	 * download that includes videos with no thumbnail video first asks whether to skip them.
	 */
	private boolean confirmDownload(final boolean large, MediaFileSize mediaFiles)
	{
		long destSize = 0;
		if(large)
			destSize = mediaFiles.largeSize;
		else
			destSize = mediaFiles.smallSize;
		if(destSize <= 0)
			return false;
		if(!Util.checkStorage(this, destSize))
			return false;

		if (mediaFiles.hasNoThumbVideo && !large)
		{
			CharSequence titleText = getString(R.string.has_no_thum_video);
			CharSequence centerText = getString(R.string.cancel);
			CharSequence rightText = getString(R.string.skip);
			View.OnClickListener clickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (v.getId())
					{

					case 0://skip videos without a thumbnail video
						ConfirmDialog.dismissIfOwner(CameraAlbum.this);
						// Walking backwards keeps the indexes valid while matching videos are
						// removed. DownloadActivity starts only if some files remain.
						int fileCount = app2.globalDef.selectedFiles.size();
						if(fileCount > 0) {
							for(int i = fileCount - 1; i >= 0; i--)
							{
								FileItem item = app2.globalDef.selectedFiles.get(i);
								if(!item.hasThmVideo && item.fileType == 1)
									app2.globalDef.selectedFiles.remove(i);
							}
						}
						if (app2.globalDef.selectedFiles.size() > 0)
						{
							Intent intent = new Intent(CameraAlbum.this, DownloadActivity.class);
							intent.putExtra("IS_DOWNLOAD_LARGEFILE", large);
							startActivity(intent);
						}
						break;

					case 1://cancel
						ConfirmDialog.dismissIfOwner(CameraAlbum.this);
						break;

					default:
						break;
					}
				}
			};
			ConfirmDialog.showConfirmWithDefaults(this, titleText, centerText, rightText, true, true, null, clickListener);
		}
		else
		{
			Intent intent = new Intent(CameraAlbum.this, DownloadActivity.class);
			intent.putExtra("IS_DOWNLOAD_LARGEFILE", large);
			startActivity(intent);
		}
		return true;
	}

	@Override
	public void addCallback(BaseFragment.LoadCallback param){
		// Null is ignored, and a callback already present by identity is not added again.
		if(param != null){
			for(BaseFragment.LoadCallback v: fragmentCallbacks)
			{
				if(v == param)
					return;
			}
			fragmentCallbacks.add(param);
		}
	}

	@Override
	public void removeCallback(BaseFragment.LoadCallback param){
		if(param != null){
			fragmentCallbacks.remove(param);
		}
	}

	@Override
	public void onFragmentResumed(BaseFragment fragment) {
		currentFragment = fragment;
	}

	@Override
	public void setFragmentTitle(BaseFragment fragment, String title) {
		// Only the current fragment may set the title.
		if(currentFragment == fragment)
		{
			topbar.setTitle(title);
		}
	}
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}

}
