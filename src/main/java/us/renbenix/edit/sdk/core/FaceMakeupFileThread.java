/*
 * Runs a face makeup edit on a separate thread, reading an input file and writing an output file.
 * It passes the flags, parameter map and the point, mask and tag lists unchanged to
 * PGEditCoreAPI.doFaceMakeUp. Once that call returns, the callback gets code 0 and the output
 * path, and it runs on this worker thread.
 */
package us.renbenix.edit.sdk.core;

import java.util.List;
import java.util.Map;

class FaceMakeupFileThread extends Thread {

    final PGEditCoreAPI api;
    final String inputPath;
    final String outputPath;
    final int flags;
    /**
     * Raw Map and List types are passed through as they are; this class does not look inside them.
     */
    final Map paramMap;
    final List pointList;
    final List maskList;
    final List tagList;
    final IPGEditCallback callback;

    FaceMakeupFileThread(PGEditCoreAPI core, String inPath, String outPath, int flags, Map paramMap,
                         List pointList, List maskList, List tagList, IPGEditCallback callback) {
        super();
        this.api = core;
        this.inputPath = inPath;
        this.outputPath = outPath;
        this.flags = flags;
        this.paramMap = paramMap;
        this.pointList = pointList;
        this.maskList = maskList;
        this.tagList = tagList;
        this.callback = callback;
    }

    @Override
    public void run() {
        this.api.doFaceMakeUp(this.inputPath, this.outputPath, this.flags,
                this.paramMap, this.pointList, this.maskList, this.tagList);
        // The code is 0 whenever doFaceMakeUp returns normally; an exception it throws ends the
        // thread without calling the callback.
        if (this.callback != null) {
            this.callback.onEditFinish(0, this.outputPath);
        }
    }
}
