/*
 * Keeps one process-wide AdInfo, read once from a serialized object in the app's private files. It
 * also offers a static helper that decodes a cached image from external media storage. init must
 * run before getInstance returns a manager. Because the record is read only in the constructor,
 * getAdInfo returns that first snapshot, or null when the file was missing or unreadable.
 */
package com.oblatix.sports.Ad;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.oblatix.sports.common.Logger;
import com.oblatix.sports.data.MediaCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

public class AdInfoManager {
    private static AdInfoManager instance;

    private Context appContext; 

    private AdInfo adInfo;
   
    /**
     * The path is plain concatenation, so dir needs leading and trailing separators, for example
     * "/ads/" plus "a.jpg". A null or empty name, or a missing file, returns null, and decodeFile
     * can also yield null for data it cannot decode.
     */
    public static Bitmap loadCachedBitmap(String fileName, String dir) {
        if (fileName == null || fileName.equals(""))
            return null;

        String filePath;
        filePath = MediaCache.externalRootDir + dir;
        File file = new File(filePath + fileName);
        if (file.exists()) {
            return BitmapFactory.decodeFile(filePath + fileName);
        } else {
            return null;
        }
    }

    public static AdInfoManager getInstance() {
	    return instance;
    }

    /**
     * Only the first call creates the manager and later calls keep it, but nothing synchronizes
     * the check, so it is meant to run once from onCreate.
     */
    public static void init(Application app) {
        if (instance == null)
            instance = new AdInfoManager(app);
    }

    private AdInfoManager(Application app) {
        this.appContext = app;
        adInfo = readAdInfoFromFile();
    }

    public AdInfo getAdInfo() {
        return adInfo;
    }

    /**
     * Any failure, such as no file, a class mismatch or a null object reaching the log line, is
     * caught and printed, and the method then returns null. Streams are closed in the finally
     * block whatever happens.
     */
    public AdInfo readAdInfoFromFile() {
        AdInfo adInfo = null;
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = appContext.openFileInput("loading_ad_notice_info.txt");
            ois = new ObjectInputStream(fis);
            adInfo = (AdInfo) ois.readObject();
            Logger.info("AdInfoManager", adInfo.content);
            fis.close();
            ois.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (ois != null)
                    ois.close();
                if (fis != null)
                    fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return adInfo;
    }
}
