package us.renbenix.bigdata.log;

/**
 * Implemented by whatever must react when a writer switches log files.
 */
public interface FileStateListener {
    /**
     *
     * @param triggerUpload whether can trigger to upload
     */
    void onFileRotated(boolean triggerUpload);
}
