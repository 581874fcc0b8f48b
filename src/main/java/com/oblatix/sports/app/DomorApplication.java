/*
 * Application object that starts the app's shared services at process start and acts as the
 * GalleryApp provider of a lazily created gallery store, two disk image caches and a thread pool.
 * onCreate records the network type, deletes an old external image cache, turns logging on or off,
 * and starts the map SDK, the video SDKs, the helper singletons and finally the ad manager. The
 * class also holds process-wide mutable state that other threads may read, such as the device
 * session, pending URL, location and selected files. applyLocale applies a saved locale preference
 * and fills the static string table from an XML resource. startDeviceSession chooses a connection
 * type from the current network, and finalize tears that session down.
 */
package com.oblatix.sports.app;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDexApplication;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.SDKInitializer;
import com.oblatix.gallery.app.GalleryApp;
import com.oblatix.gallery.data.Closeable;
import com.oblatix.gallery.data.DataKeys;
import com.oblatix.gallery.data.DiskImageCache;
import com.oblatix.gallery.data.GalleryDataStore;
import com.oblatix.gallery.data.ImageCacheService;
import com.oblatix.gallery.data.Releasable;
import com.oblatix.gallery.util.GalleryUtils;
import com.oblatix.gallery.util.ThreadPool;
import com.oblatix.sports.R;
import com.oblatix.sports.Ad.AdInfoManager;
import com.oblatix.sports.common.DeviceConnection;
import com.oblatix.sports.common.DeviceUtils;
import com.oblatix.sports.common.Logger;
import com.oblatix.sports.common.ResponseListener2;
import com.oblatix.sports.common.SyncRequestClient;
import com.oblatix.sports.common.Util;
import com.oblatix.sports.data.FileItem;
import com.oblatix.sports.data.MediaCache;
import com.oblatix.sports.device.utils.DeviceUpgradeChecker;
import com.oblatix.sports.stat.HiKActionEvent;
import com.videogo.restful.RestClient;
import com.videogo.util.AdLayoutConfig;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import us.renbenix.edit.sdk.PGEditImageLoader;
import us.renbenix.edit.sdk.base.PGEditSDK;

/**
 * Main application of App.
 * <p/>
 */
public class DomorApplication extends MultiDexApplication implements GalleryApp {

    /**
     * The current device connection, set by startDeviceSession and cleared in finalize. It is
     * volatile so that a replacement is visible to other threads.
     */
    public volatile DeviceConnection deviceSession = null;

    public volatile String pendingUrl = null;

    public volatile boolean active = true;

    /** Set when a download added files to the local album. */
    public volatile boolean localFilesChanged = false;

    private ImageCacheService imageCache;
    private ImageCacheService cameraImageCache;
    private GalleryDataStore galleryData;
    private ThreadPool threadPool;
    public volatile BDLocation location;
    /**
     * Filled by applyLocale with name-to-value pairs. Because the map is static, entries survive
     * repeated calls, and a later entry replaces an earlier one with the same name.
     */
    public static HashMap<String, String> stringResources = new HashMap<String, String>();
    public static HashMap<String, String> extraStrings = new HashMap<String, String>();
    /**
     * Assigned in both onCreate and applyLocale, so getInstance returns null until one of them has
     * run.
     */
    private static volatile DomorApplication instance;

    public GlobalDef globalDef = new GlobalDef();

    public static DomorApplication getInstance() {
        return instance;
    }

    /**
     * Returns null while no instance is set, so callers during early start-up must handle null.
     */
    public static Resources getAppResources() {
        if (instance == null) {
            return null;
        }
        return instance.getResources();
    }

    private void initVideoSdks() {
        RestClient.init(this);
        AdLayoutConfig.init(this);
    }

    /**
     * Synchronized so that concurrent first callers share one store, and initialize runs just
     * once, right after construction.
     */
    @Override
    public synchronized GalleryDataStore getGalleryData() {
        if (galleryData == null) {
            galleryData = new GalleryDataStore(this);
            galleryData.initialize();
        }
        return galleryData;
    }

    /**
     * A device access point gives a DeviceConnection, a device LAN gives a SyncRequestClient, and
     * any other network returns early. In that case deviceSession is left unchanged and
     * callbackListener is never registered. The listener is attached before create() runs, so it
     * is already in place when the session starts.
     */
    public void startDeviceSession(ResponseListener2 callbackListener) {
        DeviceConnection connection;
        if (DeviceUtils.isOnDeviceAp()) {
            connection = new DeviceConnection(this);
        } else if (DeviceUtils.isOnDeviceLan()) {
            connection = new SyncRequestClient(this);
        } else
            return;
        deviceSession = connection;
        deviceSession.addListener(callbackListener);
        deviceSession.create();
    }

    /**
     * The two caches use separate directory names, "imgcache" here and "camera_imgcache" below, so
     * local and camera images never share entries.
     */
    @Override
    public synchronized ImageCacheService getImageCache() {
        if (imageCache == null) {
            imageCache = new DiskImageCache(getContext(), "imgcache");
        }
        return imageCache;
    }

    @Override
    public synchronized ImageCacheService getCameraImageCache() {
        if (cameraImageCache == null) {
            cameraImageCache = new DiskImageCache(getContext(), "camera_imgcache");
        }
        return cameraImageCache;
    }

    @Override
    public synchronized ThreadPool getThreadPool() {
        if (threadPool == null) {
            threadPool = new ThreadPool();
        }
        return threadPool;
    }

    @Override
    public Context getContext() {
        return this;
    }


    @Override
    public DeviceConnection getDeviceSession() {
        return deviceSession;
    }

    /**
     * Destroys the device session and releases MediaCache before the superclass finalizer. Any
     * throwable from super.finalize is printed and not rethrown.
     */
    @Override
    public void finalize() {

        if (deviceSession != null) {
            deviceSession.destroy();
            deviceSession = null;
        }

        MediaCache.release(this);
        try {
            super.finalize();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void releaseData() {
        MediaCache.closeDatabase();
    }

    /**
     * Does nothing while a device session exists. Preference values map as follows: "zh-TW"
     * becomes Traditional Chinese, any other "zh…" becomes China, "pt-BR" keeps its region, and
     * any "bn…" becomes bn_IN. For other values with a region, only the language is kept, so
     * "fr-CA" becomes "fr", and a bare value like "de" is used as is. An empty preference keeps
     * the system locale but still loads the string table.
     */
    public void applyLocale() {
        instance = this;
        if (deviceSession == null) {
            String locale = PreferenceManager.getDefaultSharedPreferences(this).getString("set_locale", "");
            if (locale != null && !locale.equals("")) {
                Locale countryLocale;
                if (locale.equals("zh-TW")) {
                    countryLocale = Locale.TRADITIONAL_CHINESE;
                } else if (locale.startsWith("zh")) {
                    countryLocale = Locale.CHINA;
                } else if (locale.equals("pt-BR")) {
                    countryLocale = new Locale("pt", "BR");
                } else if (locale.equals("bn-IN") || locale.startsWith("bn")) {
                    countryLocale = new Locale("bn", "IN");

                } else if (locale.contains("-")) {
                    String temp = locale.substring(0, locale.indexOf('-'));
                    countryLocale = new Locale(temp);
                } else {
                    countryLocale = new Locale(locale);
                }
                Locale.setDefault(countryLocale);
                Configuration config = new Configuration();
                config.locale = countryLocale;
                getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
            }
            XmlResourceParser parser = null;
            try {
                // Walks the XML events. For each start tag other than the root "resources",
                // attribute 0 is taken as the key and attribute 1 as the value, so each entry
                // element must list its name attribute before its value. An exception stops the
                // walk but keeps the entries read so far.
                parser = getResources().getXml(R.xml.res_string);
                while (parser.getEventType() != XmlResourceParser.END_DOCUMENT) {
                    if (parser.getEventType() == XmlResourceParser.START_TAG) {
                        String tagName = parser.getName();
                        if (!"resources".equals(tagName)) {
                            String name = parser.getAttributeValue(0);
                            String value = parser.getAttributeValue(1);
                            stringResources.put(name, value);
                        }
                    }
                    // Advancing here on every event is what ends the loop at END_DOCUMENT.
                    parser.next();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (parser != null) {
                    parser.close();
                }
            }
        }
    }

    /**
     * Calling getGalleryData may create the store if none exists yet. Each entry is released only
     * when present, and the casts assume those keys hold Releasable and Closeable objects.
     */
    public void releaseCaches() {
        GalleryDataStore galleryData = getGalleryData();
        Releasable cache = (Releasable) galleryData.get(DataKeys.LOCAL_CACHE);
        if (cache != null) {
            cache.release();
        }
        cache = (Releasable) galleryData.get(DataKeys.CAMERA_CACHE);
        if (cache != null) {
            cache.release();
        }
        Closeable dataCache = (Closeable) galleryData.get(DataKeys.DATA_CACHE);
        if (dataCache != null) {
            dataCache.close();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The network type is tracked only for Wi-Fi or mobile data, and every mobile connection
        // is reported as "4G". With no connection, nothing is tracked.
        String networktype = "";
        if (Util.isWifiConnected(this)) {
            networktype = "wifi";
            HiKActionEvent.trackEventWithType(this, HiKActionEvent.apNetType, networktype);
        } else if (Util.isMobileConnected(this)) {
            networktype = "4G";
            HiKActionEvent.trackEventWithType(this, HiKActionEvent.apNetType, networktype);
        }

        // Removes the plain files directly inside the old external ImageCache directory and then
        // the directory itself. Subdirectories are left alone, and File.delete fails on a
        // non-empty directory, so the directory stays if any remain.
        File extCache = Environment.getExternalStorageDirectory();
        String path = extCache + "/oblatix/ImageCache";
        File oldcache = new File(path);
        if (oldcache.isDirectory()) {
            File files[] = oldcache.listFiles();
            if (files != null)
            for (File file : files) {
                if (file.isFile())
                    file.delete();
            }
            oldcache.delete();
        }

        // Logging is switched on or off by a boolean resource rather than a code constant.
        Logger.enabled = getResources().getBoolean(R.bool.debug);

        // Set before the initializers below, so any of them that calls getInstance or
        // getAppResources receives this object.
        DomorApplication.instance = this;
        SDKInitializer.initialize(this);

        initVideoSdks();

        Util.setAppContext(this);
        DeviceUtils.setContext(this);
        GalleryUtils.init(this);
        MediaCache.init(this);
        DeviceUpgradeChecker.obtainInstance(this);
        PGEditImageLoader.init(this);
        PGEditSDK.instance().initSDK(this);
        // The ad record is read synchronously here, on the thread running onCreate.
        AdInfoManager.init(this);

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logger.warning("VLC/VLCApplication", "System is running low on memory");
    }

    /**
     * Holds a file selection shared through the application object. It stays null until some code
     * assigns it.
     */
    public static class GlobalDef {
        public List<FileItem> selectedFiles = null;

    }

}
