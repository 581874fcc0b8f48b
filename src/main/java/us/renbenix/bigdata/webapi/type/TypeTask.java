/*
 * Runnable that fetches service info through BDModer and reports it to the listener. Callbacks run
 * on the Handler's thread when one is given, and otherwise inline. A failure is reported through
 * TypeErrorTask, and a result through TypeSuccessTask.
 */
package us.renbenix.bigdata.webapi.type;

import android.os.Handler;

import us.renbenix.bigdata.BDServiceInfo;
import us.renbenix.bigdata.error.ErrorType;
import us.renbenix.bigdata.listener.BDListener;
import us.renbenix.bigdata.listener.BDSimpleListener;
import us.renbenix.common.log.L;

public class TypeTask implements Runnable {
    private Handler handler;
    BDListener listener;
    private final BDModer moder;
    private final String url;

    public TypeTask(BDModer moder, String url, Handler handler, BDListener listener) {
        this.moder = moder;
        this.url = url;
        this.handler = handler;
        this.listener = listener;
        if (this.listener == null) {
            this.listener = new BDSimpleListener();
        }
    }

    /**
     * With a null handler the callback runs synchronously on the calling thread.
     */
    private static void postToHandler(Handler handler, final Runnable r) {
        if (handler == null) {
            r.run();
            return;
        }
        handler.post(r);
    }

    private void notifyError(final Throwable error, final ErrorType errorType) {
        if (listener != null) {
            postToHandler(handler, new TypeErrorTask(this, error, errorType));
        }
    }

    private void notifyServiceInfo(final BDServiceInfo serviceInfo ) {
        if (listener != null) {
            postToHandler(handler, new TypeSuccessTask( this, serviceInfo));
        }
    }

    /**
     * Outcomes: a null moder or URL gives TYPES_CHECKER_NULL and returns. A thrown exception gives
     * TYPES_CHECKER_NULL, and then TYPES_SERVER_INFO_NULL, because info stays null. A null result
     * gives TYPES_SERVER_INFO_NULL, and otherwise the listener gets onSuccess and then
     * onServiceInfo.
     */
    @Override
    public void run() {
        BDServiceInfo info = null;
        try {
            if (moder == null || url == null) {
                L.e("BDGetTypeTask data is error");
                notifyError(null, ErrorType.TYPES_CHECKER_NULL);
                return;
            }
            info = moder.fetchServiceInfo(url);

        } catch (Exception e) {
            L.e("BDGetTypeTask is error");
            notifyError(e, ErrorType.TYPES_CHECKER_NULL);
        }
        if (info == null) {
            notifyError(null, ErrorType.TYPES_SERVER_INFO_NULL);
        }
        // Posted even when info is null; TypeSuccessTask then does nothing.
        notifyServiceInfo(info);
    }


}
