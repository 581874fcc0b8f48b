/*
 * Runnable that performs an InitRequester call and reports the outcome through the listener.
 * Callbacks run on the Handler's thread when one is given, and otherwise inline on the thread
 * running the task. A failure is reported through InitErrorTask, and a success through
 * InitResultTask.
 */
package us.renbenix.bigdata.webapi.init;

import android.os.Handler;

import us.renbenix.bigdata.error.ErrorType;
import us.renbenix.bigdata.listener.BDListener;
import us.renbenix.bigdata.listener.BDSimpleListener;
import us.renbenix.common.log.L;

public class InitTask implements Runnable {
        private Handler handler;
        BDListener listener;
        private final InitRequester requester;//requester send io
        private final String url;

        public InitTask(InitRequester requester, String uri, Handler handler, BDListener listener) {
            this.requester = requester;
            this.url = uri;
            this.handler = handler;
            this.listener = listener;
            if(this.listener == null){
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

        private void notifyError(final Throwable error, final ErrorType errorTypes) {
            if (listener != null) {
                postToHandler(handler, new InitErrorTask(this, error, errorTypes));
            }
        }

        private void notifySuccess(final boolean success) {
            if (listener != null) {
                postToHandler(handler, new InitResultTask(this,success));
            }
        }

        /**
         * Outcomes: a null requester or URL gives one TYPES_CHECKER_NULL error and returns. A
         * thrown exception gives TYPES_CHECKER_NULL with the exception, and then
         * TYPES_REQUEST_ERROR, because success stays false. A false result gives
         * TYPES_REQUEST_ERROR, and true gives onSuccess(true).
         */
        @Override
        public void run() {
            boolean success = false;
            try {
                if(requester == null || url == null){
                    L.e("data error ");
                    notifyError(null,ErrorType.TYPES_CHECKER_NULL);
                    return;
                }
                success = requester.requestInit(url);
            }
            catch (Exception e){
                L.e("BDUploadInitTask is error");
                notifyError(e, ErrorType.TYPES_CHECKER_NULL);
            }
            if(!success){
                notifyError(null, ErrorType.TYPES_REQUEST_ERROR);
            }
            // Posted on both paths, but InitResultTask drops a false result.
            notifySuccess(success);
        }
}
