/*
 * Keeps a per-camera SQLite cache of media listings and thumbnails, and sets the filesystem paths
 * used for guide, music, firmware, logs and downloads. init must run first: it sets the static
 * path fields and the Context and creates the singleton. openDatabase then opens a database file
 * named after the current device SSID, creates the folders and files tables, and loads folder
 * names into the static folderNames map. The URL and path builders read that map to turn a folder
 * id into a folder name. Rows read into FileItem land in position fields by column order, and
 * nameFields copies them to named fields.
 */
package com.oblatix.sports.data;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.oblatix.gallery.app.GalleryApp;
import com.oblatix.gallery.common.BitmapUtils;
import com.oblatix.gallery.data.FolderAlbum;
import com.oblatix.gallery.data.GalleryDataStore;
import com.oblatix.gallery.data.MediaConstants;
import com.oblatix.gallery.data.MediaItem;
import com.oblatix.gallery.data.MediaSet;
import com.oblatix.gallery.util.CacheManager;
import com.oblatix.sports.R;
import com.oblatix.sports.common.DeviceConnection;
import com.oblatix.sports.common.DeviceUtils;
import com.oblatix.sports.common.LibVideoEditor;
import com.oblatix.sports.common.Logger;
import com.oblatix.sports.common.Util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Singleton whose instance exists only between init and release; the static helpers do not need
 * the instance, but they do need the paths that init sets.
 */
public class MediaCache {

	/**
	 * Set by init and cleared by release, so getInstance returns null before init and after
	 * release.
	 */
	private static MediaCache instance;
	private static Context appContext;
	/**
	 * Absolute cache directory set in init; the music, guide, firmware, log and image filter paths
	 * and the copyAsset target are all built on it.
	 */
	public static String cacheRootDir = "";
	/**
	 * Non-null only between openDatabase and closeDatabase; methods that check it return 0, null
	 * or an empty list while it is closed.
	 */
	private SQLiteDatabase database;
	public static String externalRootDir = "";
	public static String downloadedDir;
	public static String editedDir;
	public static String musicVersionPath = "";
	public static String guideVersionPath = "";
	public static String guideDir = "";
	public static String musicDir = "";
	public static String firmwareDir = "";
	public static String firmwareCacheDir = "";
	public static String newFirmwareVersionPath = "";
	public static String tempDir = "";
	public static String tempFileDir = "";
	public static String guideIndexUrl = "";
	public static String logDir;
	public static String imageFilterDir = "";
	private static String internalRootDir;
	/**
	 * Name of the folder under externalRootDir that receives downloaded media; the edited folder
	 * name below works the same way.
	 */
	private static String downloadedFolderName = "\u5df2\u4e0b\u8f7d";
	private static String editedFolderName = "\u5df2\u7f16\u8f91";
	private static final String logTag = Logger.tagFor(MediaCache.class);

	/**
	 * Maps a folders row id to its name. It is static, so it survives release. loadFolderNames,
	 * setFolders and getOrCreateFolderId fill it; clearAllData and setFolders empty it. For an
	 * unknown id, get returns null, and string concatenation then writes "null" into the built
	 * path.
	 */
	private static LongSparseArray<String> folderNames = new LongSparseArray<String>();
	private String oblatixPrefix = "100OBLATIX";

	private MediaCache() {
	}

	public static MediaCache getInstance() {
		return instance;
	}

	/**
	 * The instance is created only when missing, so a repeated call keeps the same object and open
	 * database but resets the Context and every path field.
	 */
	public static void init(Context context) {
		if (instance == null)
			instance = new MediaCache();
		appContext = context;
		cacheRootDir = Util.getCacheDirFor(appContext).getAbsolutePath();
		Logger.info(logTag, "ROOT_CACHE_FOLDER  == "+cacheRootDir);
		// Holds the per-file cache entries named by getCachePath; clearAllData deletes its direct
		// children.
		internalRootDir = Util.getCacheDirFor(context).getAbsolutePath() + "/oblatix";
		// Ends with a slash, so the downloaded, edited and old music, guide and firmware paths
		// append plain names.
		externalRootDir = Environment.getExternalStorageDirectory().toString()
				+ "/oblatix/";

		downloadedDir = externalRootDir + downloadedFolderName;
		editedDir = externalRootDir + editedFolderName;

		musicVersionPath = cacheRootDir + "/music/version";
		guideVersionPath = cacheRootDir + "/guide/version";
		guideDir = cacheRootDir + "/guide/";
		musicDir = cacheRootDir + "/music/";
		// Ends with "?", so any text appended after it forms the page's query string.
		guideIndexUrl = "file://" + cacheRootDir + "/guide/index.html?";
		firmwareDir = cacheRootDir + "/firmware/";
		newFirmwareVersionPath = firmwareDir + "new_version";
		// Firmware downloads and the new_version file share one directory.
		firmwareCacheDir = firmwareDir;
		logDir = cacheRootDir + "/logs";

		imageFilterDir = cacheRootDir + "/imagefiter/";
		File internalRootDirectory = new File(internalRootDir);
		if (!internalRootDirectory.isDirectory())
			internalRootDirectory.mkdirs();

		File downloadedDirectory = new File(downloadedDir);
		if (!downloadedDirectory.isDirectory())
			downloadedDirectory.mkdirs();

		File editedDirectory = new File(editedDir);
		if (!editedDirectory.isDirectory()) {
			editedDirectory.mkdirs();
		}

		File logDirectory = new File(logDir);
		if (!logDirectory.isDirectory()) {
			logDirectory.mkdirs();
		}

		File firmwareDirectory = new File(firmwareDir);
		if (!firmwareDirectory.isDirectory()) {
			firmwareDirectory.mkdirs();
		}

		// Music, guide and firmware directories directly under the external root are deleted when
		// present; the copies in use live under cacheRootDir.
		File oldMusicDir = new File(externalRootDir + "music");
		if (oldMusicDir.exists() && oldMusicDir.isDirectory()) {
			Util.deleteFile(oldMusicDir);
		}

		File oldGuideDir = new File(externalRootDir + "guide");
		if (oldGuideDir.exists() && oldGuideDir.isDirectory()) {
			Util.deleteFile(oldGuideDir);
		}

		File oldFirmwareDir = new File(externalRootDir + "firmware");
		if (oldFirmwareDir.exists() && oldFirmwareDir.isDirectory()) {
			Util.deleteFile(oldFirmwareDir);
		}

		File imageFiterPathDirectory = new File(imageFilterDir);

		if (!imageFiterPathDirectory.exists()
				|| !imageFiterPathDirectory.isDirectory()) {
			imageFiterPathDirectory.mkdirs();
		}
	}

	/**
	 * A null version falls back to the app's own version name. commit writes synchronously before
	 * returning.
	 */
	public static void saveUpgradeVersion(Context context, String version) {
		if (version == null) {
			version = Util.getAppVersionName();
		}
		SharedPreferences settings = context.getSharedPreferences("upgradeVersion", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove("newVersion");
		editor.putString("newVersion", version);
		editor.commit();
	}

	/**
	 * The asset path is reused as a path relative to cacheRootDir, so its parent directory must
	 * already exist; copyMusicAssets creates each track directory before calling this. The
	 * caller's buffer is shared across calls so one allocation serves a whole copy run.
	 */
	private static void copyAsset(Context context, String to, byte[] buffer) {
		FileOutputStream outStream = null;
		InputStream inStream = null;
		try {
			inStream = context.getAssets().open(to);
			outStream = new FileOutputStream(cacheRootDir + "/" + to);
			int len = 0;
			// read returns -1 only at end of stream; a read of 0 bytes writes nothing and the loop
			// continues.
			while (!((len = inStream.read(buffer)) < 0)) {
				outStream.write(buffer, 0, len);
			}
			inStream.close();
			outStream.flush();
			outStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * For videos (version 1) this reports the cancelled position field, which nameFields and
	 * positionFields keep equal to hasThmVideo; every other type returns false.
	 */
	public static boolean hasThmVideo(FileItem item) {
		if (item.version == 1) {
			return item.cancelled;
		}
		return false;
	}

	/**
	 * Closes the database before dropping the instance; the static paths and folderNames stay set.
	 */
	public static void release(Context context) {
		if (instance != null) {
			closeDatabase();

			instance = null;
		}
	}

	/**
	 * Builds a path in the camera's fuse DCIM tree. Version 1 (video) picks the original ".MP4" or
	 * the "_THM.MP4" preview, version 2 adds ".JPG", and other versions keep the bare name.
	 * Example: folder 3 named "100OBLATIX", file "EZVZ0001", version 1, orig false gives
	 * "/tmp/fuse_d/DCIM/100OBLATIX/EZVZ0001_THM.MP4".
	 */
	public static String getFuseFilePath(long index, String file, int version,
			boolean orig) {
		String path;
		String folderName = folderNames.get(index);
		path = "/tmp/fuse_d/DCIM/" + folderName + "/" + file;
		if (version == 1) {
			path += orig ? ".MP4" : "_THM.MP4";
		} else if (version == 2) {
			path += ".JPG";
		}
		return path;
	}

	/**
	 * Only index and file form the name, so index 5 and file "A" give internalRootDir + "/5_A"
	 * whatever the version or flags.
	 */
	public static String getCachePath(long index, String file, int version,
			long flags) {
		return internalRootDir + "/" + index + "_" + file;
	}

	/**
	 * Camera URL of the ".THM" sidecar; generateThumbnail and downloadVideoThumbnail fetch
	 * thumbnail bytes from it.
	 */
	public static String getThmPath(long index, String file) {
		String path;
		String folderName = folderNames.get(index);
		path = getCameraBaseUrl() + folderName + "/" + file
				+ ".THM";
		return path;
	}

	/**
	 * Full-size camera URL: ".MP4" for version 1, ".JPG" for version 2, no extension otherwise.
	 */
	public static String getFileUrl(long folderId, String file, int version) {
		String url;
		String folderName = folderNames.get(folderId);
		url = getCameraBaseUrl() + folderName + "/" + file;
		if (version == 1) {
			url += ".MP4";
		} else if (version == 2) {
			url += ".JPG";
		}
		return url;
	}

	/**
	 * Unlike getFileUrl, a video maps to its "_THM.MP4" preview; a photo uses the same ".JPG" as
	 * the full file.
	 */
	public static String getThumbUrl(long folderId, String file, int version) {
		String url = "";
		String folderName = folderNames.get(folderId);
		url = getCameraBaseUrl() + folderName + "/" + file;
		if (version == 1) {
			url += "_THM.MP4";
		} else if (version == 2) {
			url += ".JPG";
		}
		return url;
	}

	/**
	 * The name joins id, "_", file and DeviceConnection.lastMessageTime before the extension.
	 * Calls made at different lastMessageTime values give different paths for the same file; id 7,
	 * file "EZVZ0001", version 2 gives downloadedDir + "/7_EZVZ0001" + lastMessageTime + ".JPG".
	 */
	public static String getLocalFilePath(long id, String file, int version,
			long folderId) {
		String url;
		url = new StringBuilder()
				.append(downloadedDir)
				.append("/")
				.append(id)
				.append("_")
				.append(file)
				.append(DeviceConnection.lastMessageTime)
			.toString();
		if (version == 1) {
			url += ".MP4";
		} else if (version == 2) {
			url += ".JPG";
		}
		return url;
	}

	/**
	 * Same naming as getLocalFilePath, but a video gets the "_THM.MP4" preview suffix.
	 */
	public static String getLocalThumbPath(long id, String file, int version,
			long folderId) {
		String url;
		url = new StringBuilder()
				.append(downloadedDir)
				.append("/")
				.append(id)
				.append("_")
				.append(file)
				.append(DeviceConnection.lastMessageTime)
			.toString();
		if (version == 1) {
			url += "_THM.MP4";
		} else if (version == 2) {
			url += ".JPG";
		}
		return url;
	}

	/**
	 * Does nothing before init. Any open database is closed first, so a call after switching
	 * camera reopens on the new file. SSID "CAM1" gives "<cache>/CAM1_media.db"; an empty SSID
	 * falls back to "<cache>/media.db".
	 */
	public static void openDatabase() {
		if (instance == null)
			return;
		closeDatabase();
		File baseDir = Util.getCacheDirFor(appContext);

		String deviceId = DeviceUtils.getDeviceSsid();
		String databasePath = TextUtils.isEmpty(deviceId) ? baseDir
				.getAbsolutePath() + "/media.db" : baseDir.getAbsolutePath()
				+ "/" + deviceId + "_media.db";
		instance.initDatabase(databasePath);
	}

	/**
	 * Nulls the field after closing, so later calls and the null checks in query methods see the
	 * closed state.
	 */
	public static void closeDatabase() {
		if (instance != null && instance.database != null) {
			instance.database.close();
			instance.database = null;
		}
	}

	/**
	 * Only the common prefix of the two version strings is compared. The asset text keeps its line
	 * ending while readFirstLine strips it, so asset "1.2\n" and local "1.2" both reduce to "1.2"
	 * and the copy is skipped. A missing local file or an unreadable asset yields null and forces
	 * a full recopy.
	 */
	public static void updateMusic(Context context) {
		String versionLocal = readFirstLine(musicVersionPath);
		String versionAsset = readAssetText(context, "music/version");
		
		if (versionAsset != null && versionLocal != null) {
			int minLen = versionAsset.length() < versionLocal.length() ? versionAsset.length() : versionLocal.length();
			if (versionAsset.substring(0, minLen).equals(versionLocal.substring(0, minLen))) {
				return;
			}
		}
		// The whole tree is removed before recopying, so tracks dropped from the assets do not
		// linger.
		Util.deleteFileTree(new File(musicDir));
		new File(musicDir).mkdirs();
		copyMusicAssets(context);
	}

	/**
	 * Same prefix comparison as updateMusic; guide assets are copied as a flat list of files.
	 */
	public static void updateGuide(Context context) {
		String versionLocal = readFirstLine(guideVersionPath);
		String versionAsset = readAssetText(context, "guide/version");
		if (versionAsset != null && versionLocal != null) {
			int minLen = versionAsset.length() < versionLocal.length() ? versionAsset.length() : versionLocal.length();
			if (versionAsset.substring(0, minLen).equals(versionLocal.substring(0, minLen))) {
				return;
			}
		}
		Util.deleteFileTree(new File(guideDir));
		new File(guideDir).mkdirs();
		copyGuideAssets(context);
	}

	/**
	 * Does nothing when init has not run or release has cleared the instance.
	 */
	public static void clearCache() {
		if (instance != null) {
			instance.clearAllData();
		}
	}

	/**
	 * Returns free bytes on external storage, or 0 when it is not mounted. API 18 and later read
	 * the byte count directly. Older APIs multiply the block count by the block size held in a
	 * long, so large cards do not overflow int.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public static long getAvailableStorage() {
		File path;
		long aBlocks=0 ;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// Get all available external memory size
			path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize=0;
			if( Build.VERSION.SDK_INT>=18)
			{
				return stat.getAvailableBytes();
			}
			else{
				blockSize = stat.getBlockSize();
				aBlocks = stat.getAvailableBlocks();
			}
		
			return aBlocks * blockSize;
		} else {
			return 0;
		}

	}

	/**
	 * Integer division picks the unit. For 1,572,864 bytes, dividing by 2^30 gives 0 and by 2^20
	 * gives 1, so the MB branch yields "1.5" plus the mb string. 512 bytes gives "0.5" KB. The
	 * "#.#" pattern drops a trailing .0, so 2,097,152 bytes gives "2" MB.
	 */
	public String formatSize(Context context, long size) {
		DecimalFormat oneDecimal = new DecimalFormat("#.#");
		String fileSize;
		if (size / (1024 * 1024 * 1024) < 1) {
			if (size / (1024 * 1024) < 1) {
				fileSize = oneDecimal.format(size / 1024.0) + ""
						+ context.getResources().getString(R.string.kb);
			} else {
				fileSize = oneDecimal.format(size / (1024.0 * 1024.0)) + ""
						+ context.getResources().getString(R.string.mb);
			}
		} else {
			fileSize = oneDecimal.format(size / (1024.0 * 1024.0 * 1024.0))
					+ "" + context.getResources().getString(R.string.gb);
		}
		return fileSize;
	}

	/**
	 * Adds to folderNames without clearing it; an id that is already present is overwritten, and
	 * ids from another database stay until cleared.
	 */
	private void loadFolderNames() {
		if (database == null)
			return;
		Cursor c = null;
		try {

			StringBuilder builder = new StringBuilder("select _id,name from folders");
			builder.append(" order by name desc");

			c = database.rawQuery(builder.toString(), null);
			if (c != null && c.moveToFirst()) {
				do {
					long index = c.getLong(0);
					String name = c.getString(1);
					folderNames.put(index, name);
				} while (c.moveToNext());
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}

	}

	/**
	 * A stored schema version other than 16 (including 0 for a new file) drops both tables, so the
	 * cache is rebuilt rather than migrated. The tables are then created if missing, the version
	 * is stamped and the folder names are loaded. The tags blob holds 4-byte big-endian ints, as
	 * getTags reads them.
	 */
	private void initDatabase(String path) {
		database = SQLiteDatabase.openOrCreateDatabase(path, null);
		if (database != null) {
			if (database.getVersion() != 16) {
				database.execSQL("drop table if exists folders");
				database.execSQL("drop table if exists files");
			}
			database.execSQL("create table if not exists folders(_id integer PRIMARY KEY,"
					+ "card_id integer,device_id integer,name text NOT NULL)");
			database.execSQL("create table if not exists files(_id INTEGER PRIMARY KEY autoincrement,"
					+ "folder_id INTEGER,"
					+ "file_type INTEGER default 0,"
					+ "file_size INTEGER,"
					+ "status INTEGER default 0, "
					+ "duration INTEGER default 0,"
					+ "file_time INTEGER,"
					+ "large_image INTEGER default 0,"
					+ "has_thm_video INTEGER default 0,"
					+ "file_name text,"
					+ "thumbnails BLOB,"
					+ "thum_size INTEGER default 0,"
					+ "group_id INTEGER default 0,"
					+ "image_type INTEGER default 0,"
					+ "has_thm_image INTEGER default 0,"
					+ "width INTEGER default 0,"
					+ "height INTEGER default 0,"
					+ "rate INTEGER default 0,"
					+ "tags BLOB)");

			database.setVersion(16);
			loadFolderNames();
		}
	}

	/**
	 * Synchronized with the insert and update methods. It clears the image cache, the name map,
	 * both tables and the direct children of internalRootDir. It needs an open database, and
	 * File.delete leaves non-empty subdirectories in place.
	 */
	private synchronized void clearAllData() {
		CacheManager.clearCache(appContext, "camera_imgcache");
		folderNames.clear();
		database.execSQL("delete from files");
		database.execSQL("delete from folders");

		File internalRootDirectory = new File(internalRootDir);
		if (internalRootDirectory.isDirectory()) {
			File[] files = internalRootDirectory.listFiles();
			if (files != null) {
				for (File file : files) {
					file.delete();
				}
			}
		}
	}

	/**
	 * Type 0 counts every type. The status>0 filter applies unless all is false and the status-off
	 * setting is on. Example: type 2, all false, status-off false builds "select count(_id) from
	 * files  where file_type=2 and status>0". loadFolderItems uses the same rule, so counts and
	 * pages agree.
	 */
	public int countFiles(GalleryApp mContext, int type, boolean all) {
		if (database == null)
			return 0;

		boolean statusOff = DeviceUtils.isStatusOff();
		int count = 0;
		Cursor c = null;
		try {
			StringBuilder builder = new StringBuilder(
					"select count(_id) from files ");
			boolean hasCondition = false;
			if (type != 0) {
				builder.append(" where file_type=").append(type);
				hasCondition = true;
			}
			if (all || !statusOff) {
				builder.append(hasCondition ? " and status>0"
						: " where status>0");
			}
			c = database.rawQuery(builder.toString(), null);
			if (c != null && c.moveToFirst()) {
				// The aggregate query returns one row, so this loop runs once.
				do {
					count = c.getInt(0);
				} while (c.moveToNext());
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return count;
	}

	/**
	 * SQLite assigns the integer primary key. insert returns -1 on failure, which the int cast
	 * keeps; a closed database returns 0. card_id and device_id stay null.
	 */
	public synchronized int insertFolder(String dirName) {
		int index = 0;
		if (database != null) {
			ContentValues values = new ContentValues();
			values.put("name", dirName);
			index = (int) database.insert("folders", null, values);
		}
		return index;
	}


	/**
	 * Returns the new row id, 0 when the database is closed or the name is rejected, or -1 if
	 * insert fails. has_thm_image and has_thm_video are written only when true and otherwise keep
	 * their column default of 0.
	 */
	public synchronized long insertFile(String fileName, int fileType,
			long dirId, long fileCreateTime, byte[] fileData, long fileSize,
			boolean hasThmVideo, long thumSize,boolean hasThmImage) {
		long index = 0;

		if (database == null) {
			return index;
		}
		// The base name is the text before the first '_' or '.' and must be exactly 8 characters:
		// "EZVZ0001.JPG" gives "EZVZ0001" and is kept, "IMG1.JPG" gives "IMG1" and returns 0.
		// parseGroupId runs before this check.
		String nameInList = fileName.split("[_.]")[0];
		int groupId = parseGroupId(fileType,fileName);
		if (TextUtils.isEmpty(nameInList) || nameInList.length() != 8) {
			return 0;
		} else {
			ContentValues values = new ContentValues();
			values.put("file_name", fileName);
			values.put("file_type", fileType);
			values.put("folder_id", dirId);
			values.put("file_time", fileCreateTime);
			values.put("file_size", fileSize);
			values.put("thum_size", thumSize);
			values.put("group_id", groupId);
			if (hasThmImage) {
				values.put("has_thm_image", 1);
			}
			if (hasThmVideo) {
				values.put("has_thm_video", 1);
			}

			if (fileData != null) {
				values.put("thumbnails", fileData);
			}
			index = database.insert("files", null, values);
		}
		return index;
	}

	
	/**
	 * Returns null for an id missing from folderNames.
	 */
	public String getFolderName(long id) {
		return folderNames.get(id);
	}

	/**
	 * Returns one page selected by "limit start,count", ordered by folder then file name, newest
	 * first, with the same status rule as countFiles. Rows become FolderAlbum objects. An object
	 * already in GalleryDataStore under the same child path is updated in place, so holders of the
	 * old reference see the new values. Width and height are passed as 0.
	 */
	public ArrayList<MediaItem> loadFolderItems(GalleryApp mContext, MediaSet parentSet,int start, int count, int type,boolean discardOtherCameras) {
		ArrayList<MediaItem> items = new ArrayList<MediaItem>();
		if (database == null)
			return items;
		Cursor c = null;
		try {
			boolean statusOff = DeviceUtils.isStatusOff();
			StringBuilder builder = new StringBuilder(
					"select _id,folder_id,file_type, status,"
							+ "duration,file_name,file_size, has_thm_video,thum_size,file_time"
							+ " from files");
			boolean hasCondition = false;
			if (type != 0) {
				builder.append(" where file_type=").append(type);
				hasCondition = true;
			}
			if (discardOtherCameras || !statusOff) {
				builder.append(hasCondition ? " and status>0"
						: " where status>0");
			}
			builder.append(" order by folder_id desc,file_name desc");
			builder.append(" limit ").append(start).append(",")
					.append(count);
			c = database.rawQuery(builder.toString(), null);
			if (c != null && c.moveToFirst()) {
				do {
					GalleryDataStore store = mContext.getGalleryData();
					long id = c.getLong(0);
					int dirId = c.getInt(1);
					int fileType = c.getInt(2);
					int flags = c.getInt(3);
					int progress = c.getInt(4);
					String dataUrl = c.getString(5);
					long fSize = c.getLong(6);
					boolean hasVideo = c.getInt(7) != 0;
					long thmSize = c.getLong(8);
					long time = c.getLong(9);
					FolderAlbum item = (FolderAlbum) store
							.findObject(FolderAlbum.ITEM_PATH
									.getChild(id));
					if (item == null) {
						item = new FolderAlbum(
								FolderAlbum.ITEM_PATH
										.getChild(id), mContext,
								id, dataUrl, fileType,
								0, 0, progress, flags, dirId,
								fSize, hasVideo, thmSize,
								time);
					} else {
						item.update(dataUrl, fileType, 0, 0,
								progress, flags, dirId, fSize, hasVideo,
								thmSize, time);
					}

					items.add(item);
				} while (c.moveToNext());
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return items;
	}

	/**
	 * Filters combine: showOnlyGood keeps status>0, filterByType keeps only file_type 1, and a
	 * positive galleryItemId keeps that folder. Columns land in position fields by order: fileSize
	 * receives _id, index receives folder_id, startOffset receives file_size, endOffset receives
	 * thum_size. nameFields then copies them to named fields.
	 */
	public ArrayList<FileItem> queryFileItems(boolean showOnlyGood,
			boolean filterByType, long galleryItemId) {
		ArrayList<FileItem> items = new ArrayList<FileItem>();
		if (database == null)
			return items;
		Cursor c = null;
		try {
			boolean selected = false;
			StringBuilder builder = new StringBuilder(
					"select _id,folder_id,file_type, status,"
							+ "duration,file_time,file_name,thumbnails,file_size,has_thm_video,thum_size,group_id,has_thm_image, "
							+ " width,height,rate,tags"
							+ " from files");
			if (showOnlyGood) {
				builder.append(" where status>0");
				selected = true;
			}
			if (filterByType) {
				builder.append(selected ? " and file_type=" : " where file_type=").append(1);
				selected = true;
			}
			if (galleryItemId > 0) {
				builder.append(selected ? " and folder_id="
						: " where folder_id=").append(galleryItemId);
			}
			builder.append(" order by folder_id desc,file_name desc");
			c = database.rawQuery(builder.toString(), null);
			if (c != null && c.moveToFirst()) {
				do {
					FileItem item = new FileItem();
					item.fileSize = c.getLong(0);
					item.index = c.getInt(1);
					item.version = c.getInt(2);
					item.flags = c.getInt(3);
					item.progress = c.getInt(4);
					item.createTime = c.getLong(5);
					item.filePath = c.getString(6);
					// True when a thumbnail blob is stored; generateThumbnail returns early for
					// such items.
					item.downloading = c.getBlob(7) != null;
					item.startOffset = c.getLong(8);
					item.cancelled = c.getInt(9) != 0;
					item.endOffset = c.getLong(10);
					item.type = c.getInt(11);
					item.downloaded = c.getInt(12) != 0;
					item.width = c.getInt(13);
					item.errorCode = c.getInt(14);
					item.state= c.getInt(15);
					byte[] tagArray = c.getBlob(16);
					int tagCount = 0;
					if (tagArray != null) {
						// Each tag takes 4 bytes, so a 12-byte blob counts 3 tags; leftover bytes
						// are ignored.
						tagCount =tagArray.length / 4;
					}
					item.priority = tagCount;
					nameFields(item);
					items.add(item);
				} while (c.moveToNext());
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return items;
	}

	/**
	 * Matches by suffix, so "100OBLATIX" matches a stored "DCIM/100OBLATIX" and "OBLATIX" would
	 * match "100OBLATIX". The first match in ascending key order wins. When there is no match, or
	 * the match has an id of 0 or less, a new folder row is inserted and cached, including -1 if
	 * the insert fails.
	 */
	public long getOrCreateFolderId(String dirName) {
		long id = -1;
		for (int i = 0, n = folderNames.size(); i < n; ++i) {
			if (folderNames.valueAt(i).endsWith(dirName)) {
				id = folderNames.keyAt(i);
				break;
			}
		}
		if (id <= 0) {
			id = insertFolder(dirName);
			folderNames.put(id, dirName);
		}
		return id;
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	/**
	 * Writes the metadata and thumbnail to row id. tags are written only when non-null, while a
	 * null thmData clears the stored thumbnail. Photos (version 2) also store the thumbnail
	 * length, so thmData must be non-null for them. With imageType set and groupId positive,
	 * image_type is copied to every row of that group. An SQLiteException is swallowed.
	 */
	public synchronized void updateFileInfo(long id, int duration,
			int width, int height, int rate, int version, byte[] thmData,
			int imageType, int groupId, byte[] tags) {
		if (database == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("duration", duration);
		values.put("width", width);
		values.put("height", height);
		values.put("rate", rate);
		if (tags != null) {
			values.put("tags", tags);
		}
		values.put("thumbnails", thmData);
		if (version == 2) {
			values.put("thum_size", thmData.length);
		}

		try {
			database.update("files", values, "_id=?",
					new String[] { String.valueOf(id) });
			if (imageType != 0 && groupId > 0) {
				values.clear();
				values.put("image_type", imageType);
				database.update("files", values, "group_id=?",
						new String[] { String.valueOf(groupId) });
			}
		} catch (SQLiteException ex) {
			// a failed update leaves the stored info unchanged
		}
	}

	/**
	 * Removes the row by _id; folders and cached files are left as they are.
	 */
	public synchronized void deleteFile(long index) {
		if (database != null) {
			database.delete("files", "_id=?",
					new String[] { String.valueOf(index) });
		}
	}

	/**
	 * Returns null for a null item or one that already has a stored thumbnail. Videos take the
	 * ".THM" sidecar when the downloaded flag (has_thm_image) is set; otherwise a frame is decoded
	 * from the camera file. Photos take the embedded EXIF thumbnail. Bytes that are obtained get
	 * persisted through updateFileInfo, with fileSize as the row id and type as the group id.
	 */
	public byte[] generateThumbnail(FileItem latest, boolean medium) {
		byte[] thumbnailData = null;
		if (latest == null || latest.downloading)
			return null;	
		Logger.info(logTag, "download = "+latest.filePath);
		Util.VideoInfo info = null;
		if (latest.version == 1) {
			String fileUrl = getFileUrl(latest.index, latest.filePath,latest.version);
			// The video info is read before either branch; its frame rate, size, duration and
			// header are copied into the item after a thumbnail is obtained.
			info = Util.readVideoInfo(fileUrl);
			int inputFilesHandle = 0;
			if (latest.downloaded) {
				String thmUrl = getThmPath(latest.index, latest.filePath);
				thumbnailData = Util.readStreamBytes(thmUrl);
				if (latest.cancelled) {
					String thumbUrl =  getThumbUrl(latest.index,
							latest.filePath, latest.version);
				} else {
					String oriUrl =  getFileUrl(latest.index,
							latest.filePath, latest.version);

				}
			} else {

				long start = System.currentTimeMillis();
				// A handle of 0 means the remote file could not be opened, and the method returns
				// null.
				inputFilesHandle = LibVideoEditor.openInputFile(fileUrl,0);
				
				if (inputFilesHandle == 0) {
					return null;
				}
				// Missing dimensions are filled from the decoder so the bitmap below can be
				// allocated at the frame size.
				if (info.width == 0 || info.height == 0) {
					info.width = LibVideoEditor.getVideoWidth(inputFilesHandle);
					info.height = LibVideoEditor
							.getVideoHeight(inputFilesHandle);
				}
				
				try {
				Bitmap bitmap = Bitmap.createBitmap(info.width, info.height,
						Bitmap.Config.RGB_565);
				
				// An error of 0 means a frame was drawn into the bitmap. It is then JPEG-encoded
				// at quality 75 into a stream pre-sized to 32 KB; the stream still grows for
				// larger output.
				int error = LibVideoEditor.getBitmap(inputFilesHandle, bitmap);

				if (error == 0) {
					int maxBytes =32 * 1024;
					int quality= 75;
					
					ByteArrayOutputStream stream = new ByteArrayOutputStream(maxBytes);
					bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
					thumbnailData = stream.toByteArray();
					try {
						stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				} finally {
				// The finally block closes the decoder handle on every path after a successful
				// open, including when bitmap allocation throws.
				LibVideoEditor.closeInputFile(inputFilesHandle);
				}
			}
		} else if (latest.version == 2) {
			String fileUrl =  getThumbUrl(latest.index, latest.filePath,latest.version);
			Util.CameraMediaInfoData data = null;
			// The AP and LAN connection modes read the thumbnail by different methods; in neither
			// mode data stays null and no thumbnail results.
			if (DeviceUtils.isOnDeviceAp()) {
				data = Util.readJpegExif(fileUrl,
						medium);
			} else if (DeviceUtils.isOnDeviceLan()) {
				data = Util.readMediaInfo(fileUrl, medium);
			}
			if (data != null) {
				thumbnailData = data.exifData;
				// The EXIF orientation goes to imageType, which updateFileInfo spreads across the
				// photo's group.
				latest.imageType=data.orientation;
			}
		}
		if (thumbnailData != null) {
			if (info != null) {
				latest.progress = info.frameRate;
				latest.width = info.width;
				latest.errorCode = info.height;
				latest.state= info.duration;
				latest.priority =info.headerSize;
				latest.data = info.header;
			}
			// Marking the item as having a thumbnail makes later calls on the same object return
			// null before any network access.
			latest.downloading = true;
			updateFileInfo(latest.fileSize, latest.progress, latest.width,
					latest.errorCode, latest.state, latest.version, thumbnailData,
					latest.imageType, latest.type, latest.data);
		}
		return thumbnailData;
	}

	/**
	 * Returns null when the database is closed, the row is missing or it has no thumbnail blob;
	 * the bitmap is decoded with default options.
	 */
	public Bitmap getThumbnailBitmap(long index) {
		byte[] data = null;
		Bitmap bmp = null;
		if (database != null) {
			Cursor c = null;
			try {
				c = database
						.rawQuery(
								"select thumbnails from files where _id=" + index,
								null);
				if (c != null && c.moveToFirst()) {
					data = c.getBlob(0);
				}
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		if (data != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
		}
		return bmp;
	}

	/**
	 * Each successful call inserts a photo row named after the base name, with the current time as
	 * file_time and size 0; calling it again for the same URL inserts another row.
	 */
	public Bitmap downloadPhotoThumbnail(String url) {
		if (url == null)
			return null;
		String[] segments = url.split("/");
		if (segments != null && segments.length >= 2) {
			// For ".../100OBLATIX/EZVZ0001.JPG", name is "EZVZ0001" and dirName is "100OBLATIX". The
			// URL is rebuilt against the current base.
			String name = segments[segments.length - 1].split("\\.")[0];
			String dirName = segments[segments.length - 2];
			long folderId = getOrCreateFolderId(dirName);
			StringBuilder urlBuilder = new StringBuilder(getCameraBaseUrl());
			urlBuilder.append(dirName).append("/").append(name).append(".JPG");
			Util.CameraMediaInfoData data = null;
			if (DeviceUtils.isOnDeviceAp()) {
				data = Util.readJpegExif(urlBuilder.toString(),
						false);
			} else if (DeviceUtils.isOnDeviceLan()) {
				data = Util.readMediaInfo(urlBuilder.toString(), false);
			}
			if (data == null || data.exifData == null)
				return null;

			insertFile(name, 2, folderId, System.currentTimeMillis(),
					data.exifData, 0, false, 0,false);

			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 4 decodes at a quarter of each side, so a 640x480 thumbnail becomes
			// 160x120.
			options.inSampleSize = 4;
			Bitmap thumb = BitmapFactory.decodeByteArray(data.exifData, 0,
					data.exifData.length, options);
			if(thumb!=null){
				return BitmapUtils.normalize(thumb,true);
			}
			return thumb;
		}
		return null;
	}

	/**
	 * Same flow as downloadPhotoThumbnail, but the bytes come from the ".THM" sidecar, are decoded
	 * at full size and are inserted as a video row with has_thm_image set.
	 */
	public Bitmap downloadVideoThumbnail(String url) {
		String[] segments = url.split("/");
		if (segments != null && segments.length >= 2) {
			String name = segments[segments.length - 1].split("\\.")[0];
			long folderId = getOrCreateFolderId(segments[segments.length - 2]);
			String thumUrl = getThmPath(folderId, name);
			byte[] thumbData = Util.readStreamBytes(thumUrl);
			if (thumbData == null)
				return null;
			insertFile(name, 1, folderId, System.currentTimeMillis(),
					thumbData, 0, false, 0,true);
			Bitmap thumb = BitmapFactory.decodeByteArray(thumbData, 0,
					thumbData.length);
			if(thumb!=null){
				return BitmapUtils.normalize(thumb,true);
			}
			return thumb;
		}
		return null;
	}

	/**
	 * Copies a row read by position into the names the camera album, the selection and the
	 * download manager read (id, folderId, fileName ...). fileSize keeps the row id, as the
	 * positional readers expect.
	 */
	public static void nameFields(FileItem item) {
		item.id = item.fileSize;
		item.folderId = item.index;
		item.fileType = item.version;
		item.fileName = item.filePath;
		item.fileTime = item.createTime;
		item.duration = item.progress;
		item.hasThmVideo = item.cancelled;
		item.thumSize = item.endOffset;
		item.groupId = item.type;
		item.hasThmImage = item.downloaded;
		item.height = item.errorCode;
		item.rate = item.state;
	}

	/**
	 * The camera album's rows, read by name, copied into the positions that generateThumbnail,
	 * getItemSize, the grid and the download list read (fileSize becomes the row id).
	 */
	public static void positionFields(FileItem item) {
		// startOffset must take the byte size before fileSize is overwritten with the row id;
		// swapping these lines would lose the size.
		item.startOffset = item.fileSize;
		item.fileSize = item.id;
		item.index = item.folderId;
		item.version = item.fileType;
		item.filePath = item.fileName;
		item.createTime = item.fileTime;
		item.cancelled = item.hasThmVideo;
		item.endOffset = item.thumSize;
		item.downloaded = item.hasThmImage;
		item.errorCode = item.height;
		item.state = item.rate;
	}

	/**
	 * Reads one row with the same column order and field mapping as queryFileItems; returns null
	 * when the database is closed or no row has that id.
	 */
	public FileItem getFileItem(long itemId) {
		FileItem item = null;
		if (database != null) {
			Cursor c = null;
			try {
				c = database
						.rawQuery(
								"select _id,folder_id,file_type, status,"
										+ "duration,file_time,file_name,thumbnails,file_size,has_thm_video,thum_size,group_id,has_thm_image, "
										+ " width,height,rate,tags"
										+ " from files where _id=" + itemId,
								null);
				if (c != null && c.moveToFirst()) {
					item = new FileItem();
					item.fileSize = c.getLong(0);
					item.index = c.getInt(1);
					item.version = c.getInt(2);
					item.flags = c.getInt(3);
					item.progress = c.getInt(4);
					item.createTime = c.getLong(5);
					item.filePath = c.getString(6);
					item.downloading = c.getBlob(7) != null;
					item.startOffset = c.getLong(8);
					item.cancelled = c.getInt(9) != 0;
					item.endOffset = c.getLong(10);
					item.type = c.getInt(11);
					item.downloaded = c.getInt(12) != 0;
					item.width = c.getInt(13);
					item.errorCode = c.getInt(14);
					item.state= c.getInt(15);
					byte[] tagArray = c.getBlob(16);
					int tagCount = 0;
					if (tagArray != null) {
						tagCount =  tagArray.length / 4;
					}
					item.priority = tagCount;
					nameFields(item);
				}
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		return item;
	}


	/**
	 * Looks up a video in the platform media store by _ID. fileSize holds the _ID, remoteUrl the
	 * file path and createTime the date taken. Duration goes from milliseconds to whole seconds in
	 * progress, so 65,400 ms becomes 65. The loop keeps the last row, and _ID matches at most one.
	 */
	public FileItem getMediaStoreItem(long fileId) {
		String[] projection = {MediaStore.Video.Media._ID,
				MediaStore.Video.Media.DATA,
				MediaStore.Video.Media.DATE_TAKEN,
				MediaStore.Video.VideoColumns.DURATION};
		ContentResolver resolver = appContext
				.getContentResolver();
		String where = MediaStore.Video.Media._ID + " = ?";
		FileItem item = null;
		String orderBy = MediaStore.Video.Media.DATE_TAKEN
				+ " DESC, " + MediaStore.Video.Media._ID + " DESC";
		String[] selectionArgs = {String.valueOf(fileId)};
		Cursor cursor = resolver.query(MediaConstants.VIDEO_CONTENT_URI, projection,
				where, selectionArgs, orderBy);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				do {
					item = new FileItem();
					item.fileSize = cursor.getLong(0);
					item.remoteUrl = cursor.getString(1);
					item.createTime = cursor.getLong(2);
					item.progress = (int) (cursor.getLong(3) / 1000L);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return item;
	}

	/**
	 * Picks the newest row (highest _id) that has a thumbnail. A disk I/O error on the query
	 * yields null, and a decoded bitmap is normalized before return.
	 */
	public Bitmap getLatestThumbnail() {
		Bitmap bitmap = null;
		byte[] data = null;
		if (database == null)
			return null;
		Cursor c = null;
		try {
			c = database
					.rawQuery(
							"select thumbnails from files where thumbnails is not null"
									+ " order by _id desc limit 0,1", null);
			if (c != null && c.moveToFirst()) {
				data = c.getBlob(0);
			}
		} catch (SQLiteDiskIOException ex) {
			// an unreadable database yields no thumbnail
		} finally {
			if (c != null) {
				c.close();
			}
		}
		if (data != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			bitmap = BitmapFactory
					.decodeByteArray(data, 0, data.length);
			if (bitmap != null) {
				bitmap = BitmapUtils.normalize(bitmap, true);
			}
		}
		return bitmap;
	}

	/**
	 * Deletes from the platform video store by _ID; the files table is not touched.
	 */
	public synchronized void deleteMediaStoreItem(long index) {
		ContentResolver cr = appContext.getContentResolver();
		String whereClause = MediaStore.Video.Media._ID + " = ?";
		cr.delete(MediaConstants.VIDEO_CONTENT_URI,
				whereClause,
				new String[] { String.valueOf(index) });
	}

	/**
	 * Runs the same query and order as loadFolderNames but returns FolderItem objects and leaves
	 * folderNames unchanged.
	 */
	public ArrayList<FolderItem> getFolders() {
		ArrayList<FolderItem> folders = new ArrayList<FolderItem>();
		if (database == null)
			return folders;
		Cursor c = null;
		try {
			StringBuilder builder = new StringBuilder(
					"select _id,name from folders");
			builder.append(" order by name desc");
			c = database.rawQuery(builder.toString(), null);
			if (c != null && c.moveToFirst()) {
				do {
					FolderItem folder = new FolderItem();
					folder.folderId = c.getInt(0);
					folder.folderName = c.getString(1);
					folders.add(folder);
				} while (c.moveToNext());
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return folders;
	}

	/**
	 * Replaces folderNames wholesale; a null list leaves it empty.
	 */
	public void setFolders(List<FolderItem> dirs) {
		folderNames.clear();
		if (dirs != null) {
			for (FolderItem dir : dirs) {
				folderNames.put(dir.folderId, dir.folderName);
			}
		}
	}


	/**
	 * Within folder dirId, rows with status 0 are deleted and rows with status 1 are set to status
	 * 2 and moved to folder 0; rows with any other status stay. The update gives status 2, so
	 * neither statement touches the rows the other one changes.
	 */
	public synchronized void clearFolderFiles(long dirId) {
		if (database != null) {
			ContentValues values = new ContentValues();
			values.put("status", 2);
			values.put("folder_id", 0);
			database.delete("files",
					"status=? and folder_id=?",
					new String[] { String.valueOf(0),
							String.valueOf(dirId) });
			database.update(
					"files",
					values,
					"status=? and folder_id=?",
					new String[] { String.valueOf(1),
							String.valueOf(dirId) });
		}
	}

	public static String getCameraBaseUrl() {
		String ip = "";
		if (DeviceUtils.isOnDeviceAp()) {
			ip = System.getProperty("oblatix.camera.host", "192.168.42.1");
		} else if (DeviceUtils.isOnDeviceLan()) {
			ip = System.getProperty("oblatix.camera.host", "10.15.12.1");
		}
		return "http://" + ip + "/DCIM/";
	}

	/**
	 * Photos return startOffset, which holds the file_size column. Videos return that size when sd
	 * is true and endOffset (thum_size) otherwise. Any other version returns 0.
	 */
	public static long getItemSize(FileItem item, boolean sd) {
		long size = 0;
		// 图片
		if (item.version == 2) {
			return item.startOffset;
		}
		// 视频
		if (item.version == 1) {
			if (sd) {
				return item.startOffset;
			} else {
				return item.endOffset;
			}
		}
		return size;
	}

	/**
	 * Each asset entry except "version" is a track directory whose "cover" and "music" files are
	 * copied into a directory created under musicDir; "version" is copied as a plain file. An
	 * IOException from listing stops the whole copy.
	 */
	private static void copyMusicAssets(Context context) {
		try {
			String[] dirs = context.getAssets().list("music");
			if (dirs == null)
				return;
			if (dirs.length > 0) {
				
				byte[] buffer = new byte[64 * 1024];
				for (String dir : dirs) {
					if (!dir.equals("version")) {
						String dirPath = musicDir+dir;
						File sub= new File(dirPath);
						sub.mkdir();
						copyAsset(context, "music/" + dir + "/cover", buffer);
						copyAsset(context, "music/" + dir + "/music", buffer);
					} else {
						copyAsset(context, "music/" + dir, buffer);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Returns the first line without its terminator, or null when the file is missing or
	 * unreadable.
	 */
	private static String readFirstLine(String fileName) {
		String line = null;
		try {
			BufferedReader reader = new BufferedReader(new FileReader(fileName));
			line = reader.readLine();
			reader.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return line;
	}

	/**
	 * Each read replaces the result instead of appending, so the text returned is the last chunk
	 * read; it is the whole asset only when one read returned all of it. Bytes are decoded with
	 * the platform default charset.
	 */
	private static  String readAssetText(Context context, String file) {
		String version = null;
		InputStream inputStream = null;
		try {
			inputStream = context.getAssets().open(file);
			byte[] tmp = new byte[10 * 1024];
			while (true) {
				int n = inputStream.read(tmp);
				if (n == -1)
					break;
				version = new String(tmp, 0, n);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return version;
	}

	/**
	 * Copies only the top-level entries of the guide asset directory, each as a file under
	 * guideDir.
	 */
	private static void copyGuideAssets(Context context) {
		try {
			String[] dirs = context.getAssets().list("guide");
			if (dirs == null)
				return;
			if (dirs.length > 0) {
				byte[] buffer = new byte[64 * 1024];
				for (String dir : dirs) {
					copyAsset(context, "guide/" + dir, buffer);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decodes the tags blob as consecutive 4-byte big-endian ints, so an 8-byte blob gives 2 tags.
	 * A missing row, no blob, zero tags or more than 1024 tags return null.
	 */
	public int[] getTags(long fileId)
	{
		int[] tags = null;
		String sql =  "select tags from files where _id =" + fileId;
		Cursor cur = null;
		try {
			cur = database.rawQuery(sql, null);
			if (cur != null &&cur.moveToFirst()) {
				byte[] tagArray = cur.getBlob(0);
				int tagCount = 0;
				if (tagArray != null) {
					tagCount =  tagArray.length / 4;
				}
				if (tagCount > 0 && tagCount <= 1024) {
					tags = new int[tagCount];
					for (int i = 0; i < tagCount; i++)
					{
						tags[i] = (int) Util.readBigEndianValue(tagArray, i * 4, 4);
						Logger.info("haha", "tags = "+tags[i]);
					}
				}
			}
		}
		finally {
			if (cur !=null) {
				cur.close();
			}
		}
		return tags;
	}
	
	/**
	 * Videos return 0, and so do names that are not photos or do not start with "E". For a photo
	 * starting with "E" but not "EZVZ", every 'E' is removed and the first three remaining
	 * characters are parsed. "E0120003" becomes "0120003", then "012", then 12. Fewer than three
	 * characters throw StringIndexOutOfBoundsException, and non-digits throw
	 * NumberFormatException.
	 */
	public static int parseGroupId(int version, String filePath)
	{
		int groupId = 0;
		if(1 == version){
			groupId = 0;
		}else if(2 == version){
			if(filePath.startsWith("E")){
				if (filePath.startsWith("EZVZ")) {
					return 0;
				}
				filePath = filePath.replace("E", "");
				if (!TextUtils.isEmpty(filePath)) {
					filePath.matches("\\d+");
				}
				groupId = Integer.parseInt(filePath.substring(0, 3));
				// Negative parsed values, such as "-01" from the first three characters, are
				// clamped to 0.
				if(groupId <= 0){
					groupId = 0;
				}
				
			}
		}
		
		return groupId;
	}
}
