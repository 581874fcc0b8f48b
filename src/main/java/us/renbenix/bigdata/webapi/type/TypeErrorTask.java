/*
 * Runnable that delivers a type-fetch error to its TypeTask's listener, either inline or through a
 * Handler.
 */
package us.renbenix.bigdata.webapi.type;

import us.renbenix.bigdata.error.ErrorType;

class TypeErrorTask implements Runnable {
    final Throwable error;
    final ErrorType errorType;
    final TypeTask task;

    TypeErrorTask(TypeTask task, Throwable error, ErrorType errorType) {
        this.task = task;
        this.error = error;
        this.errorType = errorType;
    }

    @Override
    public void run() {
        // error is null for the missing-input and null-info cases.
        task.listener.onError(error, errorType);
    }
}
