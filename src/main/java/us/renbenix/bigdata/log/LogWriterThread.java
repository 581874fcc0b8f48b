/*
 * Thread that drains one key's queue from BDLogManager and appends each message as a line to an
 * app-private file. Before each write it asks BDUtils whether the current file should be uploaded,
 * and if so closes it, switches to a new name from BDLogFileManager and signals rotateListener.
 * The loop runs until take throws, and then shutdown closes the stream and reports to the manager
 * so its running count drops.
 */
package us.renbenix.bigdata.log;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.concurrent.ArrayBlockingQueue;

import us.renbenix.bigdata.BDLogFileManager;
import us.renbenix.bigdata.BDUtils;
import us.renbenix.common.log.L;

/**
 * 日志的写入落地
 */
public class LogWriterThread extends  Thread{

    protected String key = null;
    private Context context = null;
    protected BDLogManager manager = null;
    protected ArrayBlockingQueue queue = null;
    protected String fileName = null;
    private PrintStream printStream = null;
    /**
     * Kept so doShutdown can log the last message taken.
     */
    protected String lastMessage = null;
    private volatile boolean stopped = false;
    private FileStateListener rotateListener;


    /**
     * Instantiates a new Log writer thread.
     *
     * @param manager the manager
     * @param key     the key
     */
    public LogWriterThread(Context context, BDLogManager manager, String key) {
        this.manager = manager;
        this.context = context;
        this.key = key;
        // The manager's maps must already be built and hold this key, or these lookups fail or
        // return null; the lookup happens only once here.
        this.queue = (ArrayBlockingQueue) manager.getQueues().get(key);
        this.fileName = (String) manager.getFileNames().get(key);
    }

    /**
     * Switches to a new log file when the current one is ready for upload
     * and notifies the rotate listener.
     */
    private void rotateFileIfNeeded() {
        // Closing the stream before renaming makes writeMessage open the new file lazily on the
        // next write; the old file stays on disk for upload.
        if(context == null){
            return;
        }
        if (fileName == null){
            return;
        }
        // Checks the same files directory that openFileOutput writes to.
        if (!BDUtils.shouldUpload(context.getFilesDir().getPath(), fileName)){
            return;
        }
        if(printStream != null){
            printStream.close();
            printStream = null;
        }
        fileName = BDLogFileManager.getInstance().createLogFileName(context);
        if(rotateListener == null){
            return;
        }
        rotateListener.onFileRotated(true);
    }

    /**
     * Do work. Takes messages from the queue until interrupted.
     *
     * @throws InterruptedException the interrupted exception
     */
    protected void doWork() throws InterruptedException {
        L.d("doWork enter");
        while (true) {
            // take blocks until a message arrives; interrupting the thread here ends doWork with
            // InterruptedException.
            lastMessage = (String) queue.take();
            L.d("take msg " + lastMessage);
            writeMessage(lastMessage);
        }
    }

    /**
     * Write message.
     *
     * @param message the message
     */
    protected void writeMessage(String message) {
        // If opening fails, the error is logged, this message is dropped, and the open is retried
        // on the next message. The stream has no autoflush, so lines may sit in its buffer until
        // close.
        rotateFileIfNeeded();
        if (printStream == null) {
            try {
                FileOutputStream fileOutputStream = context.openFileOutput(fileName, Context.MODE_APPEND);
                printStream = new PrintStream(fileOutputStream, false, "UTF-8");
            } catch (Exception e) {
                L.e(" " + e);
            }
        }
        if (printStream != null) {
            printStream.println(message);
        }
    }

    /**
     * Sets rotate listener.
     *
     * @param listener the listener
     */
    public void setRotateListener(FileStateListener listener) {
        rotateListener = listener;
    }

    /**
     * Do shutdown.
     */
    protected void doShutdown() {
        L.i("doShutdown enter");
        L.d("last msg=" + lastMessage);
        if (printStream != null) {
            L.d("close PrintWriter with file path=" + fileName);
            printStream.close();
            printStream = null;
        }
        manager.onServiceShutdown(key);
    }

    @Override
    public final void run() {
        L.i("run enter");
        try {
            while (!stopped) {
                doWork();
            }
        } catch (Exception ex) {
            L.e("run has been interrupted");
        } finally {
            doShutdown();
        }
    }
}
