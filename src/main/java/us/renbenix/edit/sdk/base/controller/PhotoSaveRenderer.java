/*
 * Renderer step that hands the tilt-shift save back to the UI thread once the renderer runs it.
 */
package us.renbenix.edit.sdk.base.controller;

import us.renbenix.androidsdk.PGRendererMethod;
import us.renbenix.edit.sdk.base.manager.EditHistory;

class PhotoSaveRenderer extends PGRendererMethod {

    final PGEditTiltShiftMenuController controller;
    final EditHistory saver;
    final EditCompleteListener callback;

    PhotoSaveRenderer(PGEditTiltShiftMenuController controller, EditHistory saver, EditCompleteListener callback) {
        this.controller = controller;
        this.saver = saver;
        this.callback = callback;
    }

    @Override
    public void rendererAction() {
        // processMakePhoto is posted to the UI thread instead of running on the calling thread.
        controller.activity.runOnUiThread(new PhotoSaveRunnable(this));
    }
}
