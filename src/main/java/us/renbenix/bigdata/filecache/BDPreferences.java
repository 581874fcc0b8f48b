/*
 * Loads and saves a Properties file in the app's files directory. Both methods lock on the class,
 * so within this process a load never overlaps a save.
 */
package us.renbenix.bigdata.filecache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import us.renbenix.common.log.L;

/**
 * 上传策略等设置，保存在应用 files 目录的 bd_preferences.properties
 */
public class BDPreferences {

    private static final String FILE_NAME = "bd_preferences.properties";

    public static synchronized Properties load(Context context) {
        Properties properties = new Properties();
        File file = new File(context.getFilesDir(), FILE_NAME);
        if (file.exists()) {
            try (FileInputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (Exception e) {
                L.e("load preferences: " + e);
            }
        }
        // A missing or unreadable file gives empty Properties, never null.
        return properties;
    }

    public static synchronized void save(Context context, Properties properties) {
        // The whole file is rewritten on each save, so callers load, change and save the full set,
        // as createLogFileName does.
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), FILE_NAME))) {
            properties.store(out, null);
        } catch (Exception e) {
            L.e("save preferences: " + e);
        }
    }
}
