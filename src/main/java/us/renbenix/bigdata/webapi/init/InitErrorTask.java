/*
 * Runnable that delivers an init error to its InitTask's listener, so InitTask can run it inline
 * or post it to a Handler.
 */
package us.renbenix.bigdata.webapi.init;

import us.renbenix.bigdata.error.ErrorType;

class InitErrorTask implements Runnable {
    final InitTask task;
    final Throwable error;
    final ErrorType errorType;


    InitErrorTask(InitTask task, Throwable error, ErrorType errorType){
        this.task = task;
        this.error = error;
        this.errorType = errorType;
    }

    @Override
    public void run() {
        // error is null for the missing-input and failed-request cases.
        task.listener.onError(error,errorType);
    }
}
