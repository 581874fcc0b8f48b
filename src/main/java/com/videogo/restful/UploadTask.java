package com.videogo.restful;

/**
 * An upload's caller: the screen that sends a video names its listener here.
 */
public class UploadTask {

    public interface ProgressListener extends UploadProgress.ProgressListener {
    }
}
