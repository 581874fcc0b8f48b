/*
 * Delivers an error to the task's listener through onError. The Throwable is null for the
 * null-input and request-failure reports and set for caught exceptions.
 */
package us.renbenix.bigdata.webapi.upload;

import us.renbenix.bigdata.error.ErrorType;

class ErrorNotifier implements Runnable {

    final BDUploadTask task;
    final Throwable error;
    final ErrorType errorType;

    ErrorNotifier(BDUploadTask task, Throwable throwable, ErrorType errorType) {
        this.task = task;
        this.error = throwable;
        this.errorType = errorType;
    }

    public void run() {
        task.listener.onError(error, errorType);
    }
}
