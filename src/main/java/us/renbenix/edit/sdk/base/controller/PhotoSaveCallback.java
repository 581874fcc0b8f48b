/*
 * Handles the render result for a tilt-shift save. On success it reloads the saved file at the
 * size manager's maximum side, records it in the edit history and applies it to the controller. A
 * history failure or a render error is reported on the UI thread.
 */
package us.renbenix.edit.sdk.base.controller;

import android.graphics.Bitmap;

import us.renbenix.edit.sdk.base.PGEditTools;
import us.renbenix.edit.sdk.base.manager.EditHistory;
import us.renbenix.edit.sdk.base.rendererMethod.SuccessCallback;

class PhotoSaveCallback implements SuccessCallback {

    final PGEditTiltShiftMenuController controller;
    final String path;
    final EditHistory saver;
    final EditCompleteListener callback;

    PhotoSaveCallback(PGEditTiltShiftMenuController controller, String path, EditHistory saver, EditCompleteListener callback) {
        this.controller = controller;
        this.path = path;
        this.saver = saver;
        this.callback = callback;
    }

    @Override
    public void onSuccess() {
        Bitmap bitmap = PGEditTools.getBitmap(path, controller.photoSizeManager.getMaxSide());
        // The two null arguments record the bitmap and path with no effect data attached.
        boolean result = saver.saveBitmapWithEffect(bitmap, path, null, null);
        // applyResult runs only after the history write succeeds. Otherwise the SD-card error is
        // shown.
        if (result) {
            controller.applyResult(bitmap, callback);
        } else {
            controller.activity.runOnUiThread(new SdCardSaveFailTask(this));
        }
    }

    @Override
    public void onError() {
        controller.activity.runOnUiThread(new SavePhotoFailTask(this));
    }
}
