/*
 * Delivers onSuccess to the task's listener: true after batches were uploaded, false when the
 * uploader returned 3.
 */
package us.renbenix.bigdata.webapi.upload;

class ResultNotifier implements Runnable {

    final BDUploadTask task;
    final boolean success;

    ResultNotifier(BDUploadTask task, boolean success) {
        this.task = task;
        this.success = success;
    }

    public void run() {
        task.listener.onSuccess(this.success);
    }
}
