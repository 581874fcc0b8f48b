/*
 * Posted when no batch was uploaded; it calls the listener's onServiceInfo with null.
 */
package us.renbenix.bigdata.webapi.upload;

class DrainedNotifier implements Runnable {

    final BDUploadTask task;

    DrainedNotifier(BDUploadTask task) {
        this.task = task;
    }

    public void run() {
        task.listener.onServiceInfo(null);
    }
}
