/*
 * Tracks the bd_*.log files in the app's files directory for upload. createLogFileName names the
 * next file and records its key in BDPreferences. getPendingLogBytes concatenates every such file
 * except the one being written and remembers those files in pending. After the upload,
 * clearAllLogs deletes them, or handleUploadFailure forgets them so they are read again next time.
 * Call getPendingLogBytes before either clear method, because both act only on what that call
 * collected.
 */
package us.renbenix.bigdata;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import us.renbenix.bigdata.filecache.BDPreferences;
import us.renbenix.bigdata.log.BDLogManager;
import us.renbenix.common.log.L;

/**
 * 日志文件（files 目录下的 bd_*.log）：换新文件、取出待上传的文件、上传成功后删除。
 * 正在写的文件不上传。
 */
public class BDLogFileManager {

    private static BDLogFileManager instance;

    private String currentFile;
    /**
     * The file-name map BDLogManager held at the last rotation. isCurrent compares it by identity
     * to tell whether the log manager has since made a new map.
     */
    private Map rotatedIn;
    private final List<File> pending = new ArrayList<File>();

    public static synchronized BDLogFileManager getInstance() {
        if (instance == null) {
            instance = new BDLogFileManager();
        }
        return instance;
    }

    /**
     * 新文件名以当前时间命名，并记入设置，下次启动可接着写
     */
    public synchronized String createLogFileName(Context context) {
        String key = String.valueOf(System.currentTimeMillis());
        Properties properties = BDPreferences.load(context);
        properties.setProperty("pref_upload_file_name", key);
        BDPreferences.save(context, properties);
        currentFile = "bd_" + key + ".log";
        rotatedIn = BDLogManager.getInstance().getFileNames();
        return currentFile;
    }

    /**
     * 写入中的文件：换过文件后是最近换出的新文件；日志管理器重新 init（新建文件表）后是它为队列起的文件
     */
    private boolean isCurrent(String name) {
        Map names = BDLogManager.getInstance().getFileNames();
        // If the map is the same object as at rotation, only currentFile counts as current. A
        // different map means the log manager re-initialised, so any name it holds counts as
        // current.
        if (currentFile != null && names == rotatedIn) {
            return currentFile.equals(name);
        }
        return names != null && names.containsValue(name);
    }

    /**
     * 所有待上传文件的内容，没有时为 null
     */
    public synchronized byte[] getPendingLogBytes(Context context) {
        pending.clear();
        File[] files = context.getFilesDir().listFiles();
        if (files == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (File file : files) {
            String name = file.getName();
            if (name.startsWith("bd_") && name.endsWith(".log") && !isCurrent(name)) {
                try {
                    // A file that fails to read is skipped and left out of pending, so it is
                    // neither sent nor deleted.
                    out.write(Files.readAllBytes(file.toPath()));
                    pending.add(file);
                } catch (Exception e) {
                    L.e("read log file " + name + ": " + e);
                }
            }
        }
        // Returns an empty array rather than null when files were found but all were empty, so a
        // later clearAllLogs still deletes them.
        return out.size() > 0 || !pending.isEmpty() ? out.toByteArray() : null;
    }

    /**
     * 上传成功：删除已上传的文件
     */
    public synchronized void clearAllLogs() {
        for (File file : pending) {
            if (!file.delete()) {
                L.e("delete log file failed: " + file);
            }
        }
        pending.clear();
    }

    /**
     * 上传失败：文件留着下次再传
     */
    public synchronized void handleUploadFailure() {
        pending.clear();
    }
}
