/*
 * Shows the camera's recordings in two tabbed grids and keeps a local MediaCache in step with the
 * camera's file listing. The first tab takes folders whose names end in DVREC and the second those
 * ending in EMREC. A background sync thread gets the DCIM root listing, reconciles folders and
 * then each folder's files with the cache, and signals the registered fragment callbacks as it
 * goes. When the session is not connected, listings arrive through onDeviceEvent, which stores
 * them in the shared listing field and wakes the thread through waitObject. The volatile syncing
 * and finishing flags coordinate that thread with the UI thread and teardown, while selections
 * flow into FileDeleter, DownloadActivity or the in-place DownloadManager.
 */
package com.oblatix.sports.device.carvr;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.util.LongSparseArray;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblatix.gallery.app.GalleryApp;
import com.oblatix.gallery.common.BitmapUtils;
import com.oblatix.gallery.data.FolderAlbum;
import com.oblatix.gallery.data.ImageCacheService;
import com.oblatix.gallery.data.MediaConstants;
import com.oblatix.sports.R;
import com.oblatix.sports.app.DomorApplication;
import com.oblatix.sports.common.DeviceUtils;
import com.oblatix.sports.common.Logger;
import com.oblatix.sports.common.NamedThreadFactory;
import com.oblatix.sports.common.Util;
import com.oblatix.sports.common.WaitObject;
import com.oblatix.sports.data.FileItem;
import com.oblatix.sports.data.FolderItem;
import com.oblatix.sports.data.DownloadManager;
import com.oblatix.sports.data.MediaCache;
import com.oblatix.sports.device.BaseActivity;
import com.oblatix.sports.gallery.BaseFragment;
import com.oblatix.sports.gallery.FileDeleter;
import com.oblatix.sports.gallery.StickyGridAdapter;
import com.oblatix.sports.gallery.StickyGridAdapter.GridItem;
import com.oblatix.sports.social.eventbus.base.CameraFileDeleteEvent;
import com.oblatix.sports.widget.ConfirmDialog;
import com.oblatix.sports.widget.DownloadProgressDialog;
import com.oblatix.sports.widget.LockViewPager;
import com.oblatix.sports.widget.PagerSlidingTabStrip;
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

/**
 * Serves as the GalleryHost the grid fragments call back into, as the DownloadListener for
 * single-file downloads started by downloadFile, and as the click listener for the bottom bar,
 * back button and select text.
 */
public class S1CCameraAlbum extends BaseActivity implements DownloadManager.DownloadListener, BaseFragment.GalleryHost, View.OnClickListener {
    private static final String TAG = Logger.tagFor(S1CCameraAlbum.class);
    private LockViewPager viewPager;
    private CameraPagerAdapter pagerAdapter;
    private TopTipsView topTips;
    private Topbar topbar;
    /**
     * Two-thread pool handed to both grid fragments and to FileDeleter; created in onCreate, and
     * its queue is cleared before shutdown in onDestroy.
     */
    private ThreadPoolExecutor decoderExecutor = null;
    /**
     * Single-thread pool handed to the grid fragments alongside decoderExecutor; torn down the
     * same way in onDestroy.
     */
    private ThreadPoolExecutor thumbnailExecutor;
    /**
     * MediaCache's database handle captured in onCreate; queryThumbnail reads thumbnail blobs
     * through it.
     */
    private SQLiteDatabase database = null;
    /**
     * Set by finish() and polled by the sync loops between listing entries and between folders, so
     * a closing activity stops syncing early.
     */
    private volatile boolean finishing = false;
    private DownloadManager downloadManager = null;
    /**
     * True while the camera sync runs, written from the sync thread and read on the UI thread;
     * deleteFiles refuses to run, setEmptyState leaves the select text alone and
     * refreshLoadingState shows the spinner while it is set.
     */
    private volatile boolean syncing = false;
    private FragmentManager fragmentManager;
    private PagerSlidingTabStrip tabStrip;
    /**
     * Indexed by tab position: 0 shows the DVREC folders and 1 the EMREC folders, and the pager
     * adapter hands out these same instances.
     */
    private S1CCameraGridFragment[] gridFragments = new S1CCameraGridFragment[2];
    /**
     * Its length sets the pager's page count, so it must stay the same size as gridFragments.
     */
    private String[] tabTitles = new String[2];
    private View leftButton;
    private View rightButton;
    private ImageView loadingView;
    private View bottomMiddleButton;
    private View bottomBar;
    private AnimationDrawable loadingAnimation = null;
    /**
     * Target of every bottom-bar, back and select click; replaced by onFragmentResumed and by page
     * changes.
     */
    BaseFragment currentFragment;
    private ImageCacheService imageCache;
    private TextView selectText;
    private TextView selectCountText;
    private DownloadProgressDialog progressDialog;
    private View backButton;

    /**
     * Encodes the item's fileSize, which holds the cache row id (the _id column or insertFile's
     * return value), into the image-cache key; loadCachedBitmap and queueThumbnail both build it
     * here so their entries match.
     */
    private String getItemKey(GridItem item) {
        return FolderAlbum.keyFormatter.encode(item.fileSize).toString();
    }

    /**
     * Lists one camera folder, folds its entries into a map of base name to FileItem, drops
     * entries that never got a size, then reconciles the rest with the cache; a JSONException
     * abandons this folder without touching the cache.
     */
    private void syncFolder(FolderItem folderItem) {
        try {
            if (app2.deviceSession.isConnected()) {
                // Connected path: a blocking request whose result is written to the shared listing
                // field, replacing the root listing.
                listing = fetchListing("/tmp/fuse_d/DCIM/" + folderItem.folderName);
                if (listing == null) {
                    return;
                }
            } else {
                // Disconnected path: the reply reaches onDeviceEvent, which stores listing and
                // releases waitObject; a failed reply releases it with listing null, and onDestroy
                // also releases it, both of which end this folder here.
                requestListing("/tmp/fuse_d/DCIM/" + folderItem.folderName);
                if (!waitObject.waitFor(-1) || listing == null) {
                    return;
                }
            }
            // Keyed by the text before the first dot, so a .JPG or .MP4 and a .THM with the same
            // stem merge into one item.
            HashMap<String, FileItem> fileMap = new HashMap<>();
            // Parse failures in the loop below are swallowed, leaving createTime at whatever the
            // item already held.
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            if (listing != null) {
                int length = listing.length();
                for (int i = 0; i < length; i++) {
                    // Checked per entry so a large folder listing stops promptly once the activity
                    // finishes.
                    if (finishing) {
                        return;
                    }
                    // Each element is an object whose first key is a file name and whose value
                    // holds a date and a size separated by ';'; any further keys are ignored and
                    // an empty object is skipped.
                    JSONObject fileObject = listing.getJSONObject(i);
                    Iterator keys = fileObject.keys();
                    if (keys.hasNext()) {
                        String objectKey = keys.next().toString();
                        String[] split = fileObject.getString(objectKey).split(";");
                        String dateStr = split[0];
                        // Strips every character except digits and minus from the size part, e.g.
                        // "x-12y" becomes "-12".
                        String sizeStr = Pattern.compile("[^-0-9]").matcher(split[1]).replaceAll("").trim();
                        long size = Long.parseLong(sizeStr);
                        // Wrap negative sizes reported by the camera into the unsigned range
                        if (size < 0) {
                            // For example a reported -2 becomes 4294967294.
                            size += 4294967296L;
                        }
                        // Branch order matters: a name ending in "_THM.MP4" also ends in ".MP4",
                        // so moving the .MP4 branch above it would treat those entries as full
                        // videos.
                        if (objectKey.endsWith(".THM")) {
                            // A .THM entry only sets the downloaded flag and no size, so a .THM
                            // with no sized sibling is dropped by removeUnsizedFiles.
                            String baseName = objectKey.split("[.]")[0];
                            FileItem item = fileMap.get(baseName);
                            if (null == item) {
                                item = new FileItem();
                                item.filePath = baseName;
                                item.version = 1;
                                fileMap.put(item.filePath, item);
                            }
                            item.downloaded = true;
                        } else if (objectKey.endsWith("_THM.MP4")) {
                            // The key is the text before the first dot, so it keeps the _THM part
                            // of the name.
                            String baseName = objectKey.split("[.]")[0];
                            FileItem item = fileMap.get(baseName);
                            if (null == item) {
                                item = new FileItem();
                                item.filePath = baseName;
                                item.version = 1;
                                fileMap.put(item.filePath, item);
                            }
                            try {
                                item.createTime = dateFormatter.parse(dateStr).getTime();
                            } catch (Exception ignored) {
                            }
                            // Size goes into endOffset and the cancelled flag is set; both are
                            // passed to insertFile as its later arguments.
                            item.endOffset = size;
                            item.cancelled = true;
                        } else if (objectKey.endsWith(".JPG")) {
                            String baseName = objectKey.split("[.]")[0];
                            if (!TextUtils.isEmpty(baseName)) {
                                // Only eight-character base names are taken; other .JPG entries
                                // are ignored.
                                if (baseName.length() == 8) {
                                    FileItem item = fileMap.get(baseName);
                                    if (null == item) {
                                        item = new FileItem();
                                        item.filePath = baseName;
                                        item.version = 2;
                                        // Names with this prefix get type 0, which the grid
                                        // builders treat as a standalone item.
                                        if (baseName.startsWith("EZVZ")) {
                                            item.type = 0;
                                        } else if (baseName.startsWith("E")) {
                                            // Every 'E' is removed, e.g. "E1234567" leaves
                                            // "1234567", which passes the digits check and yields
                                            // type 123 below.
                                            String typeString = baseName.replace("E", "");
                                            if (TextUtils.isEmpty(typeString) || !typeString.matches("\\d+")) {
                                                // Skips the entry entirely; the new item is never
                                                // stored in fileMap.
                                                continue;
                                            }
                                            item.type = Integer.parseInt(typeString.substring(0, 3));
                                            // A zero type, e.g. from "E0001234" giving "000",
                                            // skips the entry as well.
                                            if (item.type <= 0) {
                                                continue;
                                            }
                                        }
                                        // Names that start with neither prefix keep FileItem's
                                        // default type.
                                        fileMap.put(item.filePath, item);
                                    }
                                    try {
                                        item.createTime = dateFormatter.parse(dateStr).getTime();
                                    } catch (Exception ignored) {
                                    }
                                    // The photo's size in startOffset is what keeps this item past
                                    // removeUnsizedFiles.
                                    item.startOffset = size;
                                }
                            }
                        } else if (objectKey.endsWith(".MP4")) {
                            // Plain video: version 1, and its size in startOffset keeps it past
                            // removeUnsizedFiles.
                            String baseName = objectKey.split("[.]")[0];
                            FileItem item = fileMap.get(baseName);
                            if (null == item) {
                                item = new FileItem();
                                item.filePath = baseName;
                                item.version = 1;
                                fileMap.put(item.filePath, item);
                            }
                            try {
                                item.createTime = dateFormatter.parse(dateStr).getTime();
                            } catch (Exception ignored) {
                            }
                            item.startOffset = size;
                        }
                    }
                }
            }
            // Pruning must come first, since syncFolderFiles inserts whatever remains in the map.
            removeUnsizedFiles(fileMap);
            syncFolderFiles(fileMap, folderItem);
        } catch (JSONException e) {
        }
    }

    /**
     * Removes items whose startOffset is not positive, i.e. those seen only as .THM or _THM.MP4
     * entries, or with a zero size.
     */
    private void removeUnsizedFiles(HashMap<String, FileItem> fileMap) {
        if (null != fileMap && fileMap.size() != 0) {
            // Keys are collected first and removed afterwards, because removing from the map while
            // iterating its entrySet would throw ConcurrentModificationException.
            ArrayList<String> unusedKey = new ArrayList<>();
            for (Map.Entry<String, FileItem> file : fileMap.entrySet()) {
                String key = file.getKey();
                FileItem item = file.getValue();
                if (null != item) {
                    if (item.startOffset <= 0 ) {
                        unusedKey.add(key);
                    }
                }
            }
            for (String key: unusedKey) {
                fileMap.remove(key);
            }
        }
    }

    /**
     * Reconciles one folder's cached rows with the camera's listing: changed or vanished rows are
     * deleted, unchanged ones are left alone, and new ones are inserted.
     */
    private void syncFolderFiles(HashMap<String, FileItem> fileMap, FolderItem item) {
        MediaCache cache = MediaCache.getInstance();
        if (cache == null) {
            return;
        }
        // Cached rows for this folder; each item's fileSize holds its row id.
        ArrayList<FileItem> files = cache.queryFileItems(false, false, item.folderId);
        if (null != fileMap && fileMap.size() > 0) {
            Logger.info(TAG, "file count = " + fileMap.size());
            if (null != files && files.size() > 0) {
                // Walks backwards so remove(i) never shifts an element that has not been visited
                // yet.
                for (int i = files.size() - 1; i >= 0; i--) {
                    FileItem fileItem = files.get(i);
                    FileItem listedFile = fileMap.get(fileItem.filePath);
                    // Only createTime and the two flags are compared; a row whose listed
                    // counterpart differs in any of them is deleted and re-inserted below, since
                    // there is no update path.
                    if (null == listedFile || listedFile.createTime != fileItem.createTime || listedFile.cancelled != fileItem.cancelled || listedFile.downloaded != fileItem.downloaded) {
                        // Deletes by row id, then releases the item's bitmap.
                        cache.deleteFile(fileItem.fileSize);
                        files.remove(i);
                        fileItem.recycleBitmap();
                    } else {
                        // An unchanged file is removed from the map, so the insert loop below sees
                        // only new or changed files.
                        fileMap.remove(fileItem.filePath);
                    }
                }
                if (fileMap.size() > 0) {
                    for (String key: fileMap.keySet()) {
                        FileItem fileItem = fileMap.get(key);
                        fileItem.index = item.folderId;
                        // The row id returned by insertFile becomes the item's fileSize, and index
                        // takes the folder id.
                        fileItem.fileSize = cache.insertFile(fileItem.filePath, fileItem.version, item.folderId, fileItem.createTime, null, fileItem.startOffset, fileItem.cancelled, fileItem.endOffset, fileItem.downloaded);
                        files.add(fileItem);
                    }
                }
            } else {
                for (String key: fileMap.keySet()) {
                    FileItem fileItem = fileMap.get(key);
                    fileItem.index = item.folderId;
                    fileItem.fileSize = cache.insertFile(fileItem.filePath, fileItem.version, item.folderId, fileItem.createTime, null, fileItem.startOffset, fileItem.cancelled, fileItem.endOffset, fileItem.downloaded);
                    // In this branch only items with a positive returned row id are kept in the
                    // list.
                    if (fileItem.fileSize > 0) {
                        files.add(fileItem);
                    }
                }
            }
        } else if (null != files && files.size() > 0) {
            // The camera lists nothing usable for this folder, so all of its cached rows are
            // deleted.
            for (int i = files.size() - 1; i >= 0; i--) {
                FileItem fileItem = files.get(i);
                cache.deleteFile(fileItem.fileSize);
                files.remove(i);
                fileItem.recycleBitmap();
            }
        } else {
            // Nothing on either side: returns before the sort.
            return;
        }
        // Both lists are emptied right after the sort; the rows already written to the cache are
        // what carry the result.
        Collections.sort(files, fileComparator);
        fileMap.clear();
        files.clear();
    }

    /**
     * Reconciles the cached folder list with the folders found in the DCIM root, then syncs each
     * surviving folder's files and ends the sync state on every exit path.
     */
    private void syncFolders(TreeMap<String, FolderItem> tree) {
        MediaCache cache = MediaCache.getInstance();
        // No cache: ends the sync and notifies with afterAllPagesLoaded true so the pages stop
        // waiting.
        if (cache == null) {
            syncing = false;
            postUpdateLoading(false);
            notifyListeners(null, true);
            return;
        }
        ArrayList<FolderItem> folderList = cache.getFolders();
        if (null != tree && tree.size() > 0) {
            if (null != folderList && folderList.size() > 0) {
                for (int i = folderList.size() - 1; i >= 0; i--) {
                    FolderItem item = folderList.get(i);
                    // Matches by folder name only.
                    FolderItem folderItem = tree.get(item.folderName);
                    if (null == folderItem) {
                        // The folder is gone from the camera, so its files are cleared from the
                        // cache and the folder leaves the list.
                        cache.clearFolderFiles(item.folderId);
                        folderList.remove(i);
                    } else {
                        // Known folder: removed from the tree so that only new folders remain for
                        // insertion.
                        tree.remove(folderItem.folderName);
                    }
                }
                if (tree.size() > 0) {
                    for (String key: tree.keySet()) {
                        FolderItem folderItem = tree.get(key);
                        // New folder: its id comes from the cache insert.
                        folderItem.folderId = cache.insertFolder(folderItem.folderName);
                        folderList.add(folderItem);
                    }
                }
            } else {
                for (String key: tree.keySet()) {
                    FolderItem folderItem = tree.get(key);
                    folderItem.folderId = cache.insertFolder(folderItem.folderName);
                    folderList.add(folderItem);
                }
            }
        } else if (null != folderList && folderList.size() > 0) {
            // The camera has no matching folders, so every cached folder's files are cleared.
            for (int i = folderList.size() - 1; i >= 0; i--) {
                FolderItem folderItem = folderList.get(i);
                cache.clearFolderFiles(folderItem.folderId);
                folderList.remove(i);
            }
        } else {
            // Nothing cached and nothing listed: ends the sync with a final notification.
            syncing = false;
            postUpdateLoading(false);
            notifyListeners(null, true);
            return;
        }
        // The reconciled list is stored before the per-folder sync, so queries run during the sync
        // see the current folder ids.
        cache.setFolders(folderList);
        if (folderList.size() > 0) {
            // Descending by name, so e.g. "101DVREC" is synced before "100DVREC".
            Collections.sort(folderList, folderComparator);
            for (FolderItem folderItem : folderList) {
                // Stops between folders once the activity finishes; folders not yet reached keep
                // their old cached rows.
                if (finishing) {
                    syncing = false;
                    postHideLoading();
                    return;
                }
                syncFolder(folderItem);
                // Notifies after each folder with afterAllPagesLoaded false, so the pages can
                // refresh while later folders are still syncing.
                notifyListeners(null, false);
            }
            syncing = false;
            postHideLoading();
            return;
        }
        // Reached only when the list was emptied in the branch that clears every folder.
        notifyListeners(null, true);
        syncing = false;
        postUpdateLoading(false);
        return;
    }

    /**
     * Returns false when the chosen size is zero or storage is short; otherwise starts
     * DownloadActivity, or first asks about selected videos without a thumbnail video when the
     * small variant is chosen.
     */
    private boolean checkAndDownload(final boolean downloadLarge, final MediaFileSize size) {
        long spaceCheck = downloadLarge ? size.largeSize : size.smallSize;
        if (spaceCheck <= 0) {
            return false;
        }
        if (!Util.checkStorage(this, spaceCheck)) {
            return false;
        }
        // Only small downloads ask; a large download goes straight to DownloadActivity.
        if (size.hasNoThumbVideo && !downloadLarge) {
            ConfirmDialog.showConfirmWithDefaults(this, getString(R.string.has_no_thum_video), getString(R.string.cancel), getString(R.string.skip), true, true, null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        // View id 0: drops version-1 items whose cancelled flag is false from the
                        // global selection, then starts the download only if something is left.
                        case 0:
                            ConfirmDialog.dismissIfOwner(S1CCameraAlbum.this);
                            int count = S1CCameraAlbum.this.app2.globalDef.selectedFiles.size();
                            if (count > 0) {
                                // Removes by index from the end so the remaining indexes stay
                                // valid.
                                for (int i = count - 1; i >= 0; i--) {
                                    if (!S1CCameraAlbum.this.app2.globalDef.selectedFiles.get(i).cancelled && S1CCameraAlbum.this.app2.globalDef.selectedFiles.get(i).version == 1) {
                                        S1CCameraAlbum.this.app2.globalDef.selectedFiles.remove(i);
                                    }
                                }
                            }
                            if (S1CCameraAlbum.this.app2.globalDef.selectedFiles.size() > 0) {
                                Intent downloadIntent = new Intent(S1CCameraAlbum.this, DownloadActivity.class);
                                downloadIntent.putExtra("IS_DOWNLOAD_LARGEFILE", downloadLarge);
                                S1CCameraAlbum.this.startActivity(downloadIntent);
                                return;
                            }
                            return;
                        // View id 1 only dismisses, leaving the selection as computed.
                        case 1:
                            ConfirmDialog.dismissIfOwner(S1CCameraAlbum.this);
                            return;
                        default:
                            return;
                    }
                }
            });
        } else {
            Intent downloadIntent = new Intent(this, DownloadActivity.class);
            downloadIntent.putExtra("IS_DOWNLOAD_LARGEFILE", downloadLarge);
            startActivity(downloadIntent);
        }
        // True once the dialog is shown or the activity is started, whatever the user later picks.
        return true;
    }

    /**
     * Reads with the same key, type 2, createTime and startOffset that queueThumbnail writes with,
     * so an item whose time or size changed misses the cache; RGB_565 uses two bytes per pixel
     * instead of four.
     */
    private Bitmap loadCachedBitmap(GridItem item) {
        String tableName = getItemKey(item);
        ImageCacheService.CacheEntry cacheEntry = imageCache.getImageData(tableName, 2, item.createTime, item.startOffset);
        if (cacheEntry != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            return BitmapFactory.decodeByteArray(cacheEntry.data, cacheEntry.offset,
                    cacheEntry.data.length - cacheEntry.offset, options);
        }
        return null;
    }

    /**
     * Sums the large and small download sizes over the selection and raises the two warning flags;
     * with addToSelection it also appends each item to the global selectedFiles, which callers
     * clear first.
     */
    private MediaFileSize computeSelectionSize(LongSparseArray<GridItem> selected, boolean addToSelection) {
        GridItem gridItem;
        DomorApplication app = (DomorApplication) getApplication();
        MediaFileSize result = new MediaFileSize();
        int count = selected.size();
        for (int i = 0; i < count; i++) {
            gridItem = selected.valueAt(i);
            FileItem fileItem = gridItem;
            result.largeSize += MediaCache.getItemSize(fileItem, true);
            result.smallSize += MediaCache.getItemSize(fileItem, false);
            if (addToSelection) {
                app.globalDef.selectedFiles.add(fileItem);
            }
            // A version-1 item whose cancelled flag is false sets hasNoThumbVideo, which makes
            // checkAndDownload ask before a small download.
            if (fileItem.version == 1 && !fileItem.cancelled) {
                result.hasNoThumbVideo = true;
            }
            // errorCode is filled from the height column and state from the rate column, so e.g.
            // an errorCode of 2160 sets needsTranscode.
            if (fileItem.errorCode > 1080 || fileItem.state > 60) {
                result.needsTranscode = true;
            }
        }
        return result;
    }

    /**
     * Reads one group within one folder, ordered by file name; returns an empty list when the
     * database is null.
     */
    private List<GridItem> queryGroupFiles(int groupId, int folderId) {
        MediaCache mc = MediaCache.getInstance();
        SQLiteDatabase db = mc.getDatabase();
        List<GridItem> result = new ArrayList<>();
        if (db != null) {
            Cursor cursor = null;
            try {
                // The cursor indexes below follow this select list, e.g. fileSize takes _id and
                // errorCode takes height.
                String query = "select _id,folder_id,file_type,file_size,file_time,file_name,group_id,has_thm_video,has_thm_image,image_type,thum_size,duration,width,height,rate " + "from files where group_id=" + groupId + " and folder_id=" + folderId + " order by file_name ";
                cursor = db.rawQuery(query, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        GridItem item = new GridItem();
                        item.fileSize = cursor.getLong(0);
                        item.index = cursor.getInt(1);
                        item.version = cursor.getInt(2);
                        item.startOffset = cursor.getLong(3);
                        item.createTime = cursor.getLong(4);
                        item.filePath = cursor.getString(5);
                        // group_id, column 6, is not read here; type is fixed at 0.
                        item.type = 0;
                        item.cancelled = cursor.getInt(7) != 0;
                        item.downloaded = cursor.getInt(8) != 0;
                        item.width = cursor.getInt(9);
                        item.endOffset = cursor.getLong(10);
                        item.progress = cursor.getInt(11);
                        item.retryCount = cursor.getInt(12);
                        item.errorCode = cursor.getInt(13);
                        item.state = cursor.getInt(14);
                        MediaCache.nameFields(item);
                        result.add(item);
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    /**
     * Loads the thumbnail blob from the files row whose _id equals the item's fileSize, through
     * the handle captured in onCreate; returns null when there is no row or the blob is null.
     */
    private Bitmap queryThumbnail(GridItem item) {
        String sql = "select thumbnails from files where _id=" + item.fileSize;
        Bitmap result = null;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                byte[] blob = cursor.getBlob(0);
                if (blob != null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The first decode reads only the dimensions into options, without allocating
                    // pixels.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(blob, 0, blob.length, options);
                    options.inJustDecodeBounds = false;
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    // Takes the shorter side, e.g. 1280x720 gives 720, and 720 / 320 = 2 is stored
                    // as inSampleSize.
                    int srcSize = options.outWidth > options.outHeight ? options.outHeight : options.outWidth;
                    options.inSampleSize = srcSize / 320;
                    result = BitmapFactory.decodeByteArray(blob, 0, blob.length);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Sends the listing request without waiting; the reply is handled by onDeviceEvent.
     */
    private void requestListing(String param) {
        try {
            JSONObject request = new JSONObject();
            request.put("msg_id", 1282);
            request.put("param", param);
            request.put("detail", "");
            sendJson(request);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Blocking variant used when the session is connected; returns null on no response or when the
     * response has no "listing" array, since getJSONArray then throws and the catch falls through.
     */
    private JSONArray fetchListing(String param) {
        try {
            JSONObject request = new JSONObject();
            request.put("msg_id", 1282);
            request.put("param", param);
            request.put("detail", "");
            JSONObject response = app2.deviceSession.requestJsonSync(request, -1);
            if (response != null) {
                return response.getJSONArray("listing");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Lets the sync thread change the loading UI on the main thread.
     */
    private void postUpdateLoading(final boolean isLoading) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                S1CCameraAlbum.this.updateLoadingState(isLoading);
            }
        });
    }

    /**
     * Reads every cached file; unlike the other queries it takes type from group_id, which
     * buildAllGridItems uses to merge items.
     */
    private List<GridItem> queryAllFiles() {
        List<GridItem> result = null;
        MediaCache mc = MediaCache.getInstance();
        SQLiteDatabase db = mc.getDatabase();
        result = new ArrayList<>();
        if (db != null) {
            Cursor cursor = null;
            try {
                String query = "select _id,folder_id,file_type,file_size,file_time,file_name,group_id,has_thm_video,has_thm_image,image_type,thum_size,duration,width,height,rate,tags " + "from files ";
                cursor = db.rawQuery(query, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        GridItem item = new GridItem();
                        item.fileSize = cursor.getLong(0);
                        item.index = cursor.getInt(1);
                        item.version = cursor.getInt(2);
                        item.startOffset = cursor.getLong(3);
                        item.createTime = cursor.getLong(4);
                        item.filePath = cursor.getString(5);
                        item.type = cursor.getInt(6);
                        item.cancelled = cursor.getInt(7) != 0;
                        item.downloaded = cursor.getInt(8) != 0;
                        item.width = cursor.getInt(9);
                        item.endOffset = cursor.getLong(10);
                        item.progress = cursor.getInt(11);
                        item.retryCount = cursor.getInt(12);
                        item.errorCode = cursor.getInt(13);
                        item.state = cursor.getInt(14);
                        MediaCache.nameFields(item);
                        byte[] tags = cursor.getBlob(15);
                        // One entry per four bytes of the tags blob, e.g. 12 bytes give priority
                        // 3; a null blob gives 0.
                        item.priority = tags != null ? tags.length / 4 : 0;
                        result.add(item);
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    /**
     * Returns null when no cached folder name ends in DVREC, and an empty list when there are
     * folders but the database is null.
     */
    private List<GridItem> queryDriveRecordFiles() {
        List<FolderItem> folders;
        List<GridItem> result = null;
        MediaCache mc = MediaCache.getInstance();
        if (mc != null) {
            folders = mc.getFolders();
            // Filters in place; i-- after a removal keeps the next element from being skipped.
            for (int i = 0; i < folders.size(); i++) {
                if (!folders.get(i).folderName.endsWith("DVREC")) {
                    folders.remove(i);
                    i--;
                }
            }
        } else {
            folders = null;
        }
        if (folders != null && folders.size() > 0) {
            SQLiteDatabase db = MediaCache.getInstance().getDatabase();
            result = new ArrayList<>();
            if (db != null) {
                Cursor cursor = null;
                try {
                    StringBuilder querySb = new StringBuilder();
                    querySb.append("select _id,folder_id,file_type,file_size,file_time,file_name,group_id,has_thm_video,has_thm_image,image_type,thum_size,duration,width,height,rate ");
                    querySb.append("from files ");
                    // For folder ids 3 and 5 this builds "where folder_id=3 or folder_id=5".
                    for (int i = 0; i < folders.size(); i++) {
                        if (i == 0) {
                            querySb.append("where ");
                        } else {
                            querySb.append(" or ");
                        }
                        querySb.append("folder_id=");
                        querySb.append(folders.get(i).folderId);
                    }
                    querySb.append(" order by file_name ");
                    cursor = db.rawQuery(querySb.toString(), null);
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            GridItem item = new GridItem();
                            item.fileSize = cursor.getLong(0);
                            item.index = cursor.getInt(1);
                            item.version = cursor.getInt(2);
                            item.startOffset = cursor.getLong(3);
                            item.createTime = cursor.getLong(4);
                            item.filePath = cursor.getString(5);
                            // Type is fixed at 0, so buildDriveRecordItems never merges these
                            // items.
                            item.type = 0;
                            item.cancelled = cursor.getInt(7) != 0;
                            item.downloaded = cursor.getInt(8) != 0;
                            item.width = cursor.getInt(9);
                            item.endOffset = cursor.getLong(10);
                            item.progress = cursor.getInt(11);
                            item.retryCount = cursor.getInt(12);
                            item.errorCode = cursor.getInt(13);
                            item.state = cursor.getInt(14);
                            MediaCache.nameFields(item);
                            result.add(item);
                        } while (cursor.moveToNext());
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return result;
            }
        }
        return result;
    }

    /**
     * Same as queryDriveRecordFiles, but keeps only folders whose names end in EMREC.
     */
    private List<GridItem> queryEmergencyRecordFiles() {
        List<FolderItem> folders;

        List<GridItem> result = null;
        MediaCache mc = MediaCache.getInstance();
        if (mc != null) {
            folders = mc.getFolders();
            for (int i = 0; i < folders.size(); i++) {
                // Same in-place filter with i-- after each removal.
                if (!folders.get(i).folderName.endsWith("EMREC")) {
                    folders.remove(i);
                    i--;
                }
            }
        } else {
            folders = null;
        }
        if (folders != null && folders.size() > 0) {
            SQLiteDatabase db = MediaCache.getInstance().getDatabase();
            result = new ArrayList<GridItem>();
            if (db != null) {
                Cursor cursor = null;
                try {
                    StringBuilder querySb = new StringBuilder();
                    querySb.append("select _id,folder_id,file_type,file_size,file_time,file_name,group_id,has_thm_video,has_thm_image,image_type,thum_size,duration,width,height,rate ");
                    querySb.append("from files ");
                    for (int i = 0; i < folders.size(); i++) {
                        if (i == 0) {
                            querySb.append("where ");
                        } else {
                            querySb.append(" or ");
                        }
                        querySb.append("folder_id=");
                        querySb.append(folders.get(i).folderId);
                    }
                    querySb.append(" order by file_name ");
                    cursor = db.rawQuery(querySb.toString(), null);
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            GridItem item = new GridItem();
                            item.fileSize = cursor.getLong(0);
                            item.index = cursor.getInt(1);
                            item.version = cursor.getInt(2);
                            item.startOffset = cursor.getLong(3);
                            item.createTime = cursor.getLong(4);
                            item.filePath = cursor.getString(5);
                            item.type = 0;
                            item.cancelled = cursor.getInt(7) != 0;
                            item.downloaded = cursor.getInt(8) != 0;
                            item.width = cursor.getInt(9);
                            item.endOffset = cursor.getLong(10);
                            item.progress = cursor.getInt(11);
                            item.retryCount = cursor.getInt(12);
                            item.errorCode = cursor.getInt(13);
                            item.state = cursor.getInt(14);
                            MediaCache.nameFields(item);
                            result.add(item);
                        } while (cursor.moveToNext());
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return result;
            }
        }
        return result;
    }

    /**
     * Sorts newest first, e.g. times 200 and 100 put the 200 item first; equal times fall back to
     * file path in descending order.
     */
    private Comparator<FileItem> fileComparator = new Comparator<FileItem>() {

        int compareItems(FileItem item1, FileItem item2) {
            if (item2 == item1) {
                return 0;
            }
            if (item2.createTime - item1.createTime == 0) {
                return item2.filePath.compareTo(item1.filePath);
            }
            // Uses the sign of the long difference instead of casting it to int, since a
            // difference of 4294967296 ms would cast to 0.
            long diff = item2.createTime - item1.createTime;
            if (diff == 0) {
                return 0;
            }
            if (diff > 0) {
                return 1;
            }
            return -1;
        }

        @Override
        public int compare(FileItem item1, FileItem item2) {
            return compareItems(item1, item2);
        }
    };

    /**
     * Turns all cached files into grid items: sorts them, gives each a date groupKey and a section
     * number, and folds items sharing a folder and a positive type into the first of them.
     */
    private List<GridItem> buildAllGridItems() {
        List<GridItem> files = queryAllFiles();
        if (null == files || files.size() == 0) {
            return null;
        }
        Collections.sort(files, fileComparator);
        List<GridItem> gridItems = new ArrayList<>();
        Map<String, Integer> dateMap = new HashMap<>();
        Map<String, GridItem> thumbnailMap = new HashMap<String, GridItem>();
        GridItem shared;
        for (GridItem file : files) {
            Date date = new Date(file.createTime);
            // The day string from StickyGridAdapter's formatter decides which section the item
            // joins.
            file.groupKey = StickyGridAdapter.dateFormat.format(date);
            // Folder id and type form the merge key, e.g. "4_12".
            String key = file.index + "_" + file.type;
            shared = thumbnailMap.get(key);
            // A later item with the same positive-type key is not added; it only raises the first
            // item's checkedState, so three such files yield one grid item whose checkedState was
            // raised three times.
            if (shared != null && file.type > 0) {
                shared.checkedState++;
            } else {
                if (!dateMap.containsKey(file.groupKey)) {
                    // Section numbers come from the static nextGroupId, so they keep rising across
                    // builds rather than restarting at 1.
                    file.section = nextGroupId;
                    dateMap.put(file.groupKey, nextGroupId);
                    ++nextGroupId;
                } else {
                    file.section = dateMap.get(file.groupKey);
                }
                gridItems.add(file);
                // Type-0 items are added but never recorded here, so they are never merged.
                if (file.type > 0) {
                    thumbnailMap.put(key, file);
                    ++file.checkedState;
                }
            }
        }
        thumbnailMap.clear();
        dateMap.clear();
        return gridItems;
    }

    /**
     * Same build as buildAllGridItems over the DVREC files; since their query sets type 0, every
     * file becomes its own grid item.
     */
    private List<GridItem> buildDriveRecordItems() {
        List<GridItem> files = queryDriveRecordFiles();
        if (null == files || files.size() == 0) {
            return null;
        }
        Collections.sort(files, fileComparator);
        List<GridItem> gridItems = new ArrayList<GridItem>();
        Map<String, Integer> dateMap = new HashMap<String, Integer>();
        Map<String, GridItem> thumbnailMap = new HashMap<String, GridItem>();
        GridItem shared;
        for (GridItem file : files) {
            Date date = new Date(file.createTime);
            file.groupKey = StickyGridAdapter.dateFormat.format(date);
            String key = file.index + "_" + file.type;
            shared = thumbnailMap.get(key);
            if (shared != null && file.type > 0) {
                shared.checkedState++;
            } else {
                if (!dateMap.containsKey(file.groupKey)) {
                    file.section = nextGroupId;
                    dateMap.put(file.groupKey, nextGroupId);
                    ++nextGroupId;
                } else {
                    file.section = dateMap.get(file.groupKey);
                }
                gridItems.add(file);
                if (file.type > 0) {
                    thumbnailMap.put(key, file);
                    ++file.checkedState;
                }
            }
        }
        thumbnailMap.clear();
        dateMap.clear();
        return gridItems;
    }

    /**
     * Same build over the EMREC files; here too type is 0, so nothing merges.
     */
    private List<GridItem> buildEmergencyItems() {
        List<GridItem> files = queryEmergencyRecordFiles();
        if (null == files || files.size() == 0) {
            return null;
        }
        Collections.sort(files, fileComparator);
        List<GridItem> gridItems = new ArrayList<GridItem>();
        Map<String, Integer> dateMap = new HashMap<String, Integer>();
        Map<String, GridItem> thumbnailMap = new HashMap<String, GridItem>();
        GridItem shared;
        for (GridItem file : files) {
            Date date = new Date(file.createTime);
            file.groupKey = StickyGridAdapter.dateFormat.format(date);
            String key = file.index + "_" + file.type;
            shared = thumbnailMap.get(key);
            if (shared != null && file.type > 0) {
                shared.checkedState++;
            } else {
                if (!dateMap.containsKey(file.groupKey)) {
                    file.section = nextGroupId;
                    dateMap.put(file.groupKey, nextGroupId);
                    ++nextGroupId;
                } else {
                    file.section = dateMap.get(file.groupKey);
                }
                gridItems.add(file);
                if (file.type > 0) {
                    thumbnailMap.put(key, file);
                    ++file.checkedState;
                }
            }
        }
        thumbnailMap.clear();
        dateMap.clear();
        return gridItems;
    }

    /**
     * Holds the current sync thread; volatile because it is checked from callbacks on other
     * threads.
     */
    private volatile Thread syncThread = null;

    /**
     * Does nothing while a previous sync thread is still alive, so only one sync runs at a time.
     */
    private void startSyncThread() {
        if (syncThread != null && syncThread.isAlive()) {
            return;
        }
        syncThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Connected: fetches the DCIM root listing itself and marks syncing only after
                    // a reply; a null reply ends the thread with syncing false.
                    if (app2.deviceSession.isConnected()) {
                        JSONObject response = app2.deviceSession.requestSync(1282, "/tmp/fuse_d/DCIM/", null, null, -1);
                        if (response == null) {
                            syncing = false;
                            return;
                        }
                        syncing = true;
                        // optJSONArray yields null when the reply lacks "listing", which leaves
                        // the folder tree empty.
                        listing = response.optJSONArray("listing");
                    }
                    // When not connected, listing already holds the root listing stored by
                    // onDeviceEvent before it started this thread.
                    TreeMap folderTree = new TreeMap();
                    if (listing != null) {
                        int listCount = listing.length();
                        for (int i = 0; i < listCount; i++) {
                            if (finishing) {
                                syncing = false;
                                return;
                            }
                            JSONObject object = listing.getJSONObject(i);
                            Iterator keys = object.keys();
                            if (keys.hasNext()) {
                                String key = keys.next().toString();
                                // Accepts eight-character names that start with three digits and
                                // end in DVREC or EMREC, e.g. "100DVREC".
                                if ((key.endsWith("DVREC") || key.endsWith("EMREC")) && key.substring(0, 3).matches("\\d+") && key.length() == 8) {
                                    FolderItem folder = new FolderItem();
                                    folder.folderName = key;
                                    folderTree.put(folder.folderName, folder);
                                }
                            }
                        }
                    }
                    // Runs on this thread and may block on camera requests for each folder.
                    syncFolders(folderTree);
                } catch (JSONException e) {
                    syncing = false;
                    postUpdateLoading(false);
                }
            }
        }, "syncFileThread");
        syncThread.start();
    }

    private void postHideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
            }
        });
    }

    /**
     * Shared by sendCommandAndWait, syncFolder, onDeviceEvent and onDestroy.
     */
    private WaitObject waitObject = new WaitObject();

    /**
     * Sends the command, waits up to millis for onDeviceEvent to release waitObject, and returns
     * -1 on timeout; otherwise it returns the rval that onDeviceEvent stored in result.
     */
    public int sendCommandAndWait(int msgId, String param, String detail, int millis) {
        sendCommand(msgId, param, detail);
        boolean signaled = this.waitObject.waitFor((long) millis);
        int lastResult = this.result;
        if (!signaled) {
            return -1;
        }
        return lastResult;
    }

    @Override
    public Bitmap loadThumbnail(GridItem item, boolean manualLoad) {
        return loadCachedBitmap(item);
    }

    @Override
    public List<GridItem> getItemsInRange(int groupId, int folderId) {
        if (groupId > 0) {
            return queryGroupFiles(groupId, folderId);
        }
        if (folderId == -1) {
            return buildDriveRecordItems();
        }
        if (folderId == -2) {
            return buildEmergencyItems();
        }
        return buildAllGridItems();
    }

    public void setSelectTextColorList(ColorStateList list) {
        selectText.setTextColor(list);
    }

    /**
     * Refused during a sync; otherwise FileDeleter runs the deletions on decoderExecutor and
     * reports back through the callback.
     */
    public void deleteFiles(LongSparseArray<GridItem> selectedFiles, String message) {
        if (isSyncing()) {
            ToastUtil.show(this, getString(R.string.file_sync_not_delete));
            return;
        }
        FileDeleter deleter = new FileDeleter(this, decoderExecutor, new FileDeleter.DeleteCallback() {
            @Override
            public void onDeleteFinished(final int count, final int version) {
                // The finish callback may arrive off the main thread, so the UI work is posted.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        currentFragment.clearSelection();
                        notifyListeners(currentFragment, true);
                        topTips.hideTip();
                    }
                });
            }

            @Override
            public boolean deleteItem(GridItem item) {
                boolean deleted = false;
                // The cache row is deleted before the camera is asked, so it is gone even if the
                // camera deletion fails.
                MediaCache.getInstance().deleteFile(item.fileSize);
                String path = MediaCache.getFuseFilePath(item.index, item.filePath, item.version, true);
                int result = -1;
                if (app2.deviceSession.isConnected()) {
                    // Waits up to 2000 ms for the camera's reply; with no reply result stays -1.
                    JSONObject response = app2.deviceSession.requestSync(1281, path, null, null, 2000);
                    if (response != null) {
                        result = response.optInt("rval");
                    }
                } else {
                    // Disconnected path: the same request goes through the event channel, where a
                    // timeout returns -1.
                    result = sendCommandAndWait(1281, path, null, 2000);
                }
                // Only an rval of 0 counts as deleted.
                if (result == 0) {
                    deleted = true;
                }
                return deleted;
            }
        }, selectedFiles);
        deleter.confirmDelete(message);
    }

    /**
     * With recordOverviewSync true it downloads the full file to its local path, otherwise the
     * thumbnail version; an existing local file only shows a toast.
     */
    public void downloadFile(FileItem fileItem, boolean recordOverviewSync) {
        String filePath = recordOverviewSync ? MediaCache.getLocalFilePath(fileItem.fileSize, fileItem.filePath, fileItem.version, fileItem.index) : MediaCache.getLocalThumbPath(fileItem.fileSize, fileItem.filePath, fileItem.version, fileItem.index);
        File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            ToastUtil.show(this, R.string.file_exist);
            return;
        }
        // Storage is checked for the variant being downloaded; when it is short nothing is queued.
        long needSpace = MediaCache.getItemSize(fileItem, recordOverviewSync);
        if (Util.checkStorage(this, needSpace)) {
            final DownloadActivity.DownloadJob job = new DownloadActivity.DownloadJob();
            // The dialog's maximum is in KiB, e.g. 5242880 bytes becomes 5120.
            progressDialog = new DownloadProgressDialog(this, getResources().getString(R.string.download_to_local), getResources().getString(R.string.cancel), (int) (needSpace >> 10), false, false, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    progressDialog.dismiss();
                    if (job != null) {
                        job.cancel();
                    }
                }
            });
            progressDialog.updateProgressPercent(0, true);
            progressDialog.show();
            job.fileItem = fileItem;
            job.largeFile = recordOverviewSync;
            // Progress returns through onJobProgress and failure through onJobFailed.
            downloadManager.enqueue(job);
        }
    }

    @Override
    public void addCallback(BaseFragment.LoadCallback listener) {
        if (listener != null) {
            for (BaseFragment.LoadCallback callback : listeners) {
                if (callback == listener) {
                    return;
                }
            }
            listeners.add(listener);
        }
    }

    @Override
    public void onFragmentResumed(BaseFragment fragment) {
        currentFragment = fragment;
    }

    @Override
    public void setFragmentTitle(BaseFragment fragment, String title) {
        if (currentFragment == fragment) {
            topbar.setTitle(title);
            selectCountText.setText(title);
        }
    }

    @Override
    public void setLoading(boolean showing) {
        // When showing, the bar appears unless the current fragment is a grid fragment that is not
        // in select-all; hiding always hides it.
        if (showing) {
            if (!(currentFragment instanceof S1CCameraGridFragment)
                    || currentFragment.isSelectAll()) {
                bottomBar.setVisibility(View.VISIBLE);
            }
            return;
        } else {
            bottomBar.setVisibility(View.GONE);
        }
    }

    /**
     * Fragment load callbacks registered through addCallback and called by notifyListeners.
     */
    private ArrayList<BaseFragment.LoadCallback> listeners = new ArrayList<>();

    @Override
    public boolean canShowFragment(BaseFragment fragment) {
        return currentFragment == fragment;
    }

    /**
     * A null fragment, as used by the sync code, means the change is not tied to one fragment.
     */
    public void notifyListeners(BaseFragment fragment, boolean afterAllPagesLoaded) {
        int size = listeners.size();
        if (size < 1) {
            return;
        }
        // Walks backwards, so a listener that removes itself during its callback does not make the
        // loop skip another.
        for (int i = size - 1; i >= 0; i--) {
            listeners.get(i).onFragmentLoaded(fragment, afterAllPagesLoaded);
        }
    }

    public void setLeftButtonVisibility(int visibility) {
        leftButton.setVisibility(visibility);
    }

    /**
     * Locks the pager so swiping cannot change tabs mid-selection and swaps the tab strip for the
     * count text; exitSelectionMode reverses each change.
     */
    public void enterSelectionMode(BaseFragment fragment) {
        bottomBar.setVisibility(View.VISIBLE);
        viewPager.setLocked(true);
        selectCountText.setVisibility(View.VISIBLE);
        tabStrip.setVisibility(View.INVISIBLE);
        selectText.setText(R.string.cancel);
        backButton.setVisibility(View.INVISIBLE);
    }

    public void setSelectText(String title) {
        this.selectText.setText(title);
    }

    @Override
    public void setEmptyState(boolean noFiles) {
        // Left alone during a sync so the loading state keeps control of the select text.
        if (!isSyncing()) {
            selectText.setVisibility(noFiles ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean queueThumbnail(GridItem item, boolean refresh) {
        String tableName = getItemKey(item);
        ImageCacheService.CacheEntry cacheEntry = imageCache.getImageData(tableName, 2, item.createTime, item.startOffset);
        byte[] compressedPixels = null;
        Bitmap bitmap = null;
        if (cacheEntry == null) {
            bitmap = queryThumbnail(item);
            if (bitmap == null) {
                compressedPixels = MediaCache.getInstance().generateThumbnail(item, refresh);
                if (compressedPixels != null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(compressedPixels, 0, compressedPixels.length);
                    options.inJustDecodeBounds = false;
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    int dimension = options.outWidth > options.outHeight ? options.outHeight : options.outWidth;
                    options.inSampleSize = dimension / 320;
                    bitmap = BitmapFactory.decodeByteArray(compressedPixels, 0, compressedPixels.length);
                }
            }
            if (bitmap != null) {
                // Crops to a 320-pixel square before storing.
                bitmap = Util.cropToSquare(bitmap, 320, true);
            } else {
                Logger.info("haha", "file = " + item.filePath);
            }
            if (bitmap != null) {
                // Stored under the same key, type 2, createTime and startOffset that
                // loadCachedBitmap reads with.
                compressedPixels = BitmapUtils.toBytes(bitmap);
                imageCache.putImageData(tableName, 2, compressedPixels, item.createTime, item.startOffset);
            }
            return bitmap != null;
        }
        return bitmap != null;
    }

    public void setSelectVisibility(int visible) {
        selectText.setVisibility(visible == View.VISIBLE ? View.VISIBLE : View.GONE);
    }

    public void exitSelectionMode(BaseFragment fragment) {
        bottomBar.setVisibility(View.GONE);
        viewPager.setLocked(false);
        selectCountText.setVisibility(View.GONE);
        tabStrip.setVisibility(View.VISIBLE);
        selectText.setText(R.string.select);
        backButton.setVisibility(View.VISIBLE);
    }

    public void setLeftButtonEnabled(boolean enabled) {
        leftButton.setEnabled(enabled);
    }

    /**
     * From the photo view it returns to the current tab's grid fragment and resets the bars;
     * otherwise it calls startLoading on the current fragment.
     */
    public void onLeftClick() {
        if (currentFragment instanceof S1CPhotoViewFragment) {
            currentFragment.startLoading();
            onFragmentResumed(gridFragments[viewPager.getCurrentItem()]);
            setLoading(false);
            setEmptyState(true);
            setSelectable(false);
            return;
        }
        currentFragment.startLoading();
    }

    public void setHeaderVisibility(int visible) {
        backButton.setVisibility(visible == View.VISIBLE ? View.VISIBLE : View.GONE);
    }

    public void setRightButtonEnabled(boolean enabled) {
        rightButton.setEnabled(enabled);
    }

    public void setSelectTextColor(int textColor) {
        selectText.setTextColor(textColor);
    }

    /**
     * Sets the select text from the flag and stops the spinner if it is running.
     */
    public void updateLoadingState(boolean isLoading) {
        if (isLoading) {
            selectText.setVisibility(View.VISIBLE);
        } else {
            selectText.setVisibility(View.GONE);
        }
        if (loadingView.getVisibility() == View.VISIBLE) {
            loadingAnimation.stop();
            loadingView.setVisibility(View.GONE);
        }
    }

    public boolean isBottomBarShown() {
        return bottomBar.getVisibility() == View.VISIBLE;
    }

    @Override
    public void setSelectable(boolean visible) {
        if (visible) {
            if (currentFragment instanceof S1CPhotoViewFragment) {
                topbar.setVisibility(View.VISIBLE);
            }
        } else {
            topbar.setVisibility(View.GONE);
        }
    }

    @Override
    public void setRefreshing(boolean visible) {
        bottomMiddleButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Starts the animation only when the spinner is not already visible, so repeated calls do not
     * restart it.
     */
    public void showLoading() {
        if (loadingView.getVisibility() != View.VISIBLE) {
            loadingAnimation.start();
            loadingView.setVisibility(View.VISIBLE);
        }
        selectText.setVisibility(View.GONE);
    }

    public void hideLoading() {
        if (loadingView.getVisibility() == View.VISIBLE) {
            loadingAnimation.stop();
            loadingView.setVisibility(View.GONE);
        }
        selectText.setVisibility(View.VISIBLE);
    }

    @Override
    public void clearPendingLoads() {
        topTips.hideTip();
    }

    /**
     * Matches the spinner to the sync flag, e.g. after the activity returns to view.
     */
    public void refreshLoadingState() {
        if (isSyncing()) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    /**
     * Rebuilds the global selection from the given items, clears the fragment's selection, then
     * takes the large-download path without asking.
     */
    public boolean downloadSelected(LongSparseArray<GridItem> selectedFiles) {
        DomorApplication app = (DomorApplication) getApplication();
        if (app.globalDef.selectedFiles == null) {
            app.globalDef.selectedFiles = new ArrayList<>();
        }
        app.globalDef.selectedFiles.clear();
        MediaFileSize size = computeSelectionSize(selectedFiles, true);
        currentFragment.clearSelection();
        checkAndDownload(true, size);
        return true;
    }

    /**
     * When the large and small totals are equal there is no choice to offer, so it downloads
     * directly: one file in place, several through DownloadActivity.
     */
    public boolean confirmAndDownload(LongSparseArray<GridItem> selectedFiles, final boolean singleFile) {
        final DomorApplication app = (DomorApplication) getApplication();
        if (app.globalDef.selectedFiles == null) {
            app.globalDef.selectedFiles = new ArrayList<>();
        }
        app.globalDef.selectedFiles.clear();
        final MediaFileSize size = computeSelectionSize(selectedFiles, true);
        currentFragment.clearSelection();
        // Equal totals include both being 0, in which case checkAndDownload returns at its size
        // check without starting anything.
        if (size.largeSize == size.smallSize) {
            if (singleFile) {
                downloadFile(app.globalDef.selectedFiles.get(0), true);
            } else {
                checkAndDownload(true, size);
            }
            return true;
        }
        String storageMsg = String.format(getString(R.string.phone_free_space), MediaCache.getInstance().formatSize(this, MediaCache.getAvailableStorage()));
        CharSequence largeTitle;
        // Adds a second subtitle when any selected item raised needsTranscode.
        if (size.needsTranscode) {
            largeTitle = Util.buildTitleWithTwoSubtitles(this, R.string.download_File_type, getString(R.string.can_not_process_video), storageMsg);
        } else {
            largeTitle = Util.buildTitleWithSubtitle(this, R.string.download_File_type, storageMsg);
        }
        CharSequence smallTitle = Util.buildTitleWithSubtitle(this, R.string.download_largeFile, MediaCache.getInstance().formatSize(this, size.largeSize));
        CharSequence smallerTitleS;
        // The small-size option is left out (null) when smallSize is 0.
        if (size.smallSize == 0) {
            smallerTitleS = null;
        } else {
            smallerTitleS = Util.buildTitleWithSubtitle(this, R.string.download_smallFile, MediaCache.getInstance().formatSize(this, size.smallSize));
        }
        ConfirmDialog.showConfirmWithDefaults(this, largeTitle, smallerTitleS, smallTitle, true, true, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // View id 0 takes the large download and id 1 the small one, each either in
                    // place for one file or through DownloadActivity.
                    case 0:
                        ConfirmDialog.dismissIfOwner(S1CCameraAlbum.this);
                        if (singleFile) {
                            downloadFile(app.globalDef.selectedFiles.get(0), true);
                            return;
                        } else {
                            checkAndDownload(true, size);
                            return;
                        }
                    case 1:
                        ConfirmDialog.dismissIfOwner(S1CCameraAlbum.this);
                        if (singleFile) {
                            downloadFile(app.globalDef.selectedFiles.get(0), false);
                            return;
                        } else {
                            checkAndDownload(false, size);
                            return;
                        }
                    default:
                        return;
                }
            }
        });
        return true;
    }

    @Override
    public void removeCallback(BaseFragment.LoadCallback listener) {
        if (listener != null) {
           listeners.remove(listener);
        }
    }

    @Override
    protected boolean onDeviceMessage(JSONObject message) {
        return false;
    }

    @Override
    protected boolean onDeviceEvent(JSONObject message, int msgId, int rval) {
        // Stored before the rval check, so sendCommandAndWait can read the last rval even on
        // failure.
        this.result = rval;
        if (rval != 0) {
            // A waiting folder listing request is woken, with no listing.
            if (msgId == 1282 && listingRequested) {
                listing = null;
                waitObject.release();
            }
            return false;
        }
        try {
            switch (msgId) {
                // Wakes sendCommandAndWait; the rval it returns was already stored above.
                case 1281:
                    waitObject.release();
                    break;
                case 1282:
                    listing = message.getJSONArray("listing");
                    // The first successful listing is the root listing asked for in onCreate and
                    // starts the sync thread; later ones answer syncFolder's per-folder requests
                    // and wake it.
                    if (!listingRequested) {
                        startSyncThread();
                        listingRequested = true;
                    } else {
                        waitObject.release();
                    }
                    return true;
                default:
                    return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Decodes a thumbnail produced by MediaCache.generateThumbnail, bypassing the image cache;
     * returns null when no bytes are produced.
     */
    public Bitmap loadFileBitmap(GridItem gridItem, boolean avoidSync) {
        Bitmap thumbnail = null;
        MediaCache mc = MediaCache.getInstance();
        byte[] bitmapBytes = mc.generateThumbnail(gridItem, avoidSync);
        if (bitmapBytes != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            int size = options.outWidth > options.outHeight ? options.outHeight : options.outWidth;
            options.inSampleSize = size / 320;
            thumbnail = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
        }
        return thumbnail;
    }

    /**
     * Written by onDeviceEvent and by the sync thread, and read by the sync thread.
     */
    private volatile JSONArray listing = null;
    /**
     * False until the root listing has arrived; afterwards listing replies go to the waiting
     * syncFolder instead of starting a new sync.
     */
    private volatile boolean listingRequested = false;

    /**
     * Orders folders by name, descending.
     */
    private Comparator<FolderItem> folderComparator = new Comparator<FolderItem>() {
        int compareItems(FolderItem left, FolderItem right) {
            return right.folderName.compareTo(left.folderName);
        }

        @Override
        public int compare(FolderItem left, FolderItem right) {
            return compareItems(left, right);
        }
    };

    /**
     * Static, so it is shared by every instance and keeps counting across grid builds.
     */
    private static volatile int nextGroupId = 1;

    @Override
    public void onJobProgress(final DownloadActivity.DownloadJob job) {
        if ((progressDialog != null) && progressDialog.isShowing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.updateProgressPercent((int) (job.downloadedBytes >> 10), true);
                    // The job counts as finished only when the downloaded bytes equal a positive
                    // total, e.g. 4096 of 4096; any other state just updates the bar.
                    if (job.totalBytes != job.downloadedBytes || job.totalBytes <= 0) {
                        return;
                    }
                    // Job finished.
                    job.fileItem.flags = 1;
                    job.status = DownloadActivity.JobStatus.FINISHEED;
                    DomorApplication.getInstance().active = true;
                    progressDialog.dismiss();
                    topTips.showDownloadFinishTip();
                }
            });
        }
    }

    @Override
    public void onJobFailed(final DownloadActivity.DownloadJob job) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != progressDialog && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onJobFinished(DownloadActivity.DownloadJob job) {

    }

    @Override
    public void onAllStopped() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finishing = false;
        setContentView(R.layout.s1c_camera_album);
        topTips = (TopTipsView) findViewById(R.id.toptips_layout);
        topbar = (Topbar) findViewById(R.id.topbar_photoview);
        topbar.setOnTopbarClickListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick() {

            }
            @Override
            public void onLeftClick() {
                S1CCameraAlbum.this.onLeftClick();
            }
        });
        downloadManager = new DownloadManager(DomorApplication.getInstance(), this);
        imageCache = ((GalleryApp) getApplication()).getImageCache();
        database = MediaCache.getInstance().getDatabase();
        // Executors are created before the fragments because setExecutors hands them to each
        // fragment.
        decoderExecutor = new ThreadPoolExecutor(2, 2, 10, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory("decoder_thread-pool-", 10));

        thumbnailExecutor = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory("create_thumbnails_thread-pool-", 10));
        selectCountText = (TextView) findViewById(R.id.text_select_count);
        for (int i = 0; i < gridFragments.length; i++) {
            gridFragments[i] = new S1CCameraGridFragment();
            // The filter type is the tab index, so fragment 0 shows DVREC folders and fragment 1
            // EMREC folders.
            gridFragments[i].setFilterType(i);
            gridFragments[i].setExecutors(decoderExecutor, thumbnailExecutor);
        }
        fragmentManager = getSupportFragmentManager();
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        viewPager = (LockViewPager) findViewById(R.id.local_album_viewpager);
        viewPager.setPageMargin(Util.dipToPx(this, 4.0f));
        // A limit of 1 keeps the one neighbour page of this two-page pager alive.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setPageMarginDrawable(new ColorDrawable(getResources().getColor(R.color.light_backgroud)));
        if (pagerAdapter == null) {
            pagerAdapter = new CameraPagerAdapter(fragmentManager, this);
        }
        tabTitles[0] = getString(R.string.drive_record);
        tabTitles[1] = getString(R.string.emengency_record);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setBackgroundColor(Color.TRANSPARENT);
        viewPager.setCurrentItem(0);
        tabStrip.setOnPageChangeListener(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        tabStrip.setBackgroundResource(R.color.light_backgroud);
        tabStrip.setTextSize(18);
        tabStrip.setMessageCount(null);
        tabStrip.setDividerColorResource(R.color.light_backgroud);
        tabStrip.setTextColorResource(android.R.color.white);
        tabStrip.setIndicatorHeight(Util.dipToPx(this, 3.0f));
        tabStrip.setIndicatorPadding(Util.dipToPx(this, 5.0f));
        tabStrip.setIndicatorColorResource(R.color.online_video_tab_text_color);
        // Loads each tab from what is already cached, before any sync result arrives.
        gridFragments[0].setItems(queryDriveRecordFiles());
        gridFragments[1].setItems(queryEmergencyRecordFiles());
        onFragmentResumed(gridFragments[0]);
        leftButton = findViewById(R.id.btn_bottom_left);
        rightButton = findViewById(R.id.btn_bottom_right);
        bottomMiddleButton = findViewById(R.id.btn_bottom_middle_img);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        bottomMiddleButton.setOnClickListener(this);
        bottomBar = findViewById(R.id.bottombar);
        backButton = findViewById(R.id.image_back);
        selectText = (TextView) findViewById(R.id.text_select);
        backButton.setOnClickListener(this);
        selectText.setOnClickListener(this);
        loadingView = (ImageView) findViewById(R.id.loading);
        loadingAnimation = (AnimationDrawable) loadingView.getBackground();
        selectCountText = (TextView) findViewById(R.id.text_select_count);
        if (DeviceUtils.isStatusOff()) {
            // Set before the request so deletions are refused until the sync ends.
            syncing = true;
            if (!app2.deviceSession.isConnected()) {
                // onCreate asks before onResume, so the reply's listener is registered here first.
                registerCallback();
                // The reply reaches onDeviceEvent, which starts the sync thread.
                sendCommand(1282, "/tmp/fuse_d/DCIM/", null);
            } else {
                startSyncThread();
            }
        }
    }

    @Override
    public void onBackPressed() {
        onLeftClick();
    }

    @Override
    public void onDestroy() {
        waitObject.release(false);
        hideLoading();
        super.onDestroy();
        if (decoderExecutor != null) {
            decoderExecutor.getQueue().clear();
            decoderExecutor.shutdown();
        }
        if (thumbnailExecutor != null) {
            thumbnailExecutor.getQueue().clear();
            thumbnailExecutor.shutdown();
        }
    }

    @Override
    public void finish() {
        finishing = true;
        super.finish();
    }

    /**
     * Another screen deleted camera files, so every page reloads.
     */
    public void onEvent(CameraFileDeleteEvent event) {
        notifyListeners(null, true);
    }

    public boolean isSyncing() {
        return syncing;
    }

    @Override
    public void onClick(View v) {
        if (leftButton == v) {
            currentFragment.loadData();
        } else if (rightButton == v) {
            currentFragment.onLoadFinished();
        } else if (bottomMiddleButton == v) {
            currentFragment.refreshUi();
        } else if (backButton == v) {
            currentFragment.startLoading();
        } else if (selectText == v) {
            if (currentFragment.getItemCount() <= 0) {
                return;
            }
            currentFragment.notifyChanged();
        }
    }

    /**
     * Totals and flags for a selection, built by computeSelectionSize: byte sizes for the large
     * and small download variants, plus the two flags that change the prompts.
     */
    public static class MediaFileSize {
        public long smallSize = 0;
        public long largeSize = 0;
        public boolean needsTranscode = false;
        public boolean hasNoThumbVideo = false;
    }

    /**
     * Hands out the activity's preallocated grid fragments and moves currentFragment when the page
     * changes.
     */
    private class CameraPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {
        private FragmentManager fragmentManager;

        public CameraPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            fragmentManager = fm;
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            bundle.putInt("bucket_id", position == 0 ? MediaConstants.DRIVE_BUCKET_ID : MediaConstants.EMERGENCY_BUCKET_ID);
            gridFragments[position].setArguments(bundle);
            return gridFragments[position];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public void onPageScrolled(int state, float persentOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int index) {
            onFragmentResumed(gridFragments[index]);
            gridFragments[index].notifyHostHasItems();
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }
}
