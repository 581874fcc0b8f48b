/*
 * Uploads pending log bytes to a server. run() keeps fetching a batch from BDLogFileManager,
 * passes it to BDUploader, and clears the logs after each accepted batch. It then maps the last
 * result code to a single listener callback. That callback is wrapped in DrainedNotifier,
 * ErrorNotifier or ResultNotifier and posted to the Handler, or run inline when there is none.
 */
package us.renbenix.bigdata.webapi.upload;

import android.content.Context;
import android.os.Handler;

import us.renbenix.bigdata.BDLogFileManager;
import us.renbenix.bigdata.error.ErrorType;
import us.renbenix.bigdata.listener.BDListener;
import us.renbenix.bigdata.listener.BDSimpleListener;
import us.renbenix.common.log.L;

/**
 * upload task
 * @see BDUploader
 */
public class BDUploadTask implements Runnable {
    private String url = "";
    private final BDUploader uploader;
    private final Context context;
    private Handler handler;
    BDListener listener;
    private int result = 0;
    
    private boolean running = false;

    public BDUploadTask(BDUploader uploader, String url, Context context,
            Handler handler, BDListener listener) {
        super();
        this.uploader = uploader;
        this.url = url;
        this.context = context;
        this.handler = handler;
        this.listener = listener;
        
        // Defaulting to BDSimpleListener means the notify methods' null checks can only fail if
        // the package-private field is cleared later.
        if (null == this.listener) {
            this.listener = new BDSimpleListener();
        }
    }
    
    private void notifyDrained() {
        if (null != listener) {
            post(handler, new DrainedNotifier(this));
        }
    }

    /**
     * Without a Handler the notifier runs synchronously on the thread executing run(); with one,
     * the callback is queued to that Handler's thread.
     */
    private static void post(Handler handler, Runnable r) {
        if (null == handler) {
            r.run();
        } else {
            handler.post(r);
        }
    }

    private void notifyError(Throwable throwable, ErrorType et) {
        if (null != listener) {
            post(handler, new ErrorNotifier(this, throwable, et));
        }
    }

    private void notifyResult(boolean success) {
        if (null != listener) {
            post(handler, new ResultNotifier(this, success));
        }
    }

    @Override
    public void run() {
        if (running) {
            // Dismiss new upload if previous is running.
            return;
        } else {
            running = true;
        }
        // Reset so that a task reused after an earlier run enters the loop, which only continues
        // while result is 0.
        result = 0;
        try {
            if (null == uploader || null == url || null == context) {
                L.e("BDUploadTask data is error");
                notifyError(null, ErrorType.TYPES_CHECKER_NULL);
                return;
            }
            // Keeps sending batches while each one succeeds. For example, two pending batches give
            // two uploads; then a null body leaves 0 and the task reports success. A null body
            // before any upload sets 1 and the task reports drained.
            boolean uploaded = false;
            while (result == 0) {
                byte [] body = BDLogFileManager.getInstance().getPendingLogBytes(this.context);
                if (body == null) {
                	result = uploaded ? 0 : 1;
                	break;
                }
                result = uploader.upload(url, body);
                
                // upload success
                if (0 == result) {
                    // Logs are cleared only after a 0 result; any other code ends the loop with
                    // nothing cleared.
                    BDLogFileManager.getInstance().clearAllLogs();
                    uploaded = true;
                }
            }
            
            // Cleared before notifying, so a listener invoked inline may start the task again.
            running = false;
        } catch (Exception e) {
            L.e("BDUploadTask is error");
            running = false;
            notifyError(e, ErrorType.TYPES_CHECKER_NULL);
            return;
        }
        
        // BDUploader returns 2 for an empty URL, a non-200 status or an exception, which falls to
        // the last branch as TYPES_REQUEST_ERROR; 3 means the uploader's own flag was still set.
        if (0 == result) {
            notifyResult(true);
        } else if (1 == result) {
            notifyDrained();
        } else if (3 == result) { // duplicate upload
            notifyResult(false);
        } else {
            notifyError(null, ErrorType.TYPES_REQUEST_ERROR);
        }
    }
}
