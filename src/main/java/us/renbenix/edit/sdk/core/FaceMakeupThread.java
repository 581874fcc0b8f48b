/*
 * Runs face makeup on a Bitmap on a separate thread, passing the parameter map and the point, mask
 * and tag lists to PGEditCoreAPI.doFaceMakeUp. It then hands the same Bitmap object back to the
 * optional callback with code 0, on this worker thread.
 */
package us.renbenix.edit.sdk.core;

import android.graphics.Bitmap;

import java.util.List;
import java.util.Map;

class FaceMakeupThread extends Thread {

    final PGEditCoreAPI api;
    final Bitmap bitmap;
    final Map paramMap;
    final List pointList;
    final List maskList;
    final List tagList;
    final IPGEditCallback callback;

    FaceMakeupThread(PGEditCoreAPI core, Bitmap bitmap, Map paramMap, List pointList,
                     List maskList, List tagList, IPGEditCallback callback) {
        this.api = core;
        this.bitmap = bitmap;
        this.paramMap = paramMap;
        this.pointList = pointList;
        this.maskList = maskList;
        this.tagList = tagList;
        this.callback = callback;
    }

    @Override
    public void run() {
        this.api.doFaceMakeUp(this.bitmap, this.paramMap, this.pointList, this.maskList, this.tagList);
        // The callback is skipped if doFaceMakeUp throws, because the exception ends run first.
        if (this.callback != null) {
            this.callback.onEditFinish(0, this.bitmap);
        }
    }
}
