/*
 * Background writer that appends each message queued in LogWriter to the file at path, one
 * timestamped line per message. The file is opened once, in append mode with auto-flush.
 */
package us.renbenix.common.log;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志写线程：从 LogWriter 的队列取日志，追加写入 path 指定的文件，直到取到结束日志
 */
final class LogThread extends Thread {

    /**
     * Static and volatile, so setThreadRunning called on another thread is seen by the writer
     * loop.
     */
    private static volatile boolean threadRunning = false;

    private final String path;

    LogThread(String tag, String path) {
        super(tag);
        this.path = path;
    }

    static void setThreadRunning(boolean running) {
        threadRunning = running;
    }

    @Override
    public void run() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
        // Auto-flush pushes every line to the file as it is printed. An exception, such as failing
        // to open the file, ends the thread after one logcat error.
        try (PrintStream out = new PrintStream(new FileOutputStream(path, true), true, "UTF-8")) {
            while (true) {
                LogMsg msg = LogWriter.takeLog();
                out.println(format.format(new Date(msg.getTime())) + " " + msg);
                // stopLog 写入的结束日志之后不再取
                if (!threadRunning && "-E N D-".equals(msg.getLevel())) {
                    break;
                }
            }
        } catch (Exception e) {
            android.util.Log.e("LogThread", "log thread ended: " + e);
        }
    }
}
