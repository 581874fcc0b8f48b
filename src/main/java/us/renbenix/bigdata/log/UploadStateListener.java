/*
 * Receives upload triggers that LogManagerListener forwards after a log file rotates.
 */
package us.renbenix.bigdata.log;

public interface UploadStateListener {
    void onUploadTrigger(boolean shouldUpload);
}
