package com.videogo.restful;

/**
 * Progress of a request body being sent (video slices and covers).
 */
public class UploadProgress {

    public interface ProgressListener {
        /** Called on the sending thread after each part of the body went out. */
        void updateProgress();

        /** Asked before each part of the body: a cancelled upload stops sending. */
        boolean isCancelled();
    }
}
