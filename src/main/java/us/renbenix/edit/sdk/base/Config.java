/*
 * Holds two global flags and returns the editor's cache file path, creating the edit_sdk_files
 * directory under the app's internal files directory on each call.
 */
package us.renbenix.edit.sdk.base;

import android.content.Context;

import java.io.File;

import us.renbenix.edit.sdk.core.utils.FileUtils;

public class Config {
    public static boolean mLogEnabled;
    public static boolean mCacheEnabled;

    public static String getEditCachePath(Context context) {
        String cacheDir = context.getFilesDir().getAbsolutePath() + File.separator + "edit_sdk_files" + File.separator;
        FileUtils.makeDirs(cacheDir);
        return cacheDir + "edit_sdk_org_file";
    }
}
