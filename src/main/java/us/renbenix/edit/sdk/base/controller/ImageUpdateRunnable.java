/*
 * Runs on the UI thread after a result is applied: shows the new source bitmap, frees the previous
 * one, closes the menu in detail mode, hides progress and only then reports completion.
 */
package us.renbenix.edit.sdk.base.controller;

import us.renbenix.edit.sdk.base.PGEditSharedPreferences;

class ImageUpdateRunnable implements Runnable {
    final EditCompleteListener callback;
    final LightingMenuController controller;

    ImageUpdateRunnable(LightingMenuController controller, EditCompleteListener callback) {
        this.controller = controller;
        this.callback = callback;
    }

    @Override
    public void run() {
        controller.editView.getCompareGLSurfaceView().setImageViewPhoto(controller.bitmapManager.sourceBitmap);
        // The image view was just given the new bitmap, so the old one can be recycled here.
        controller.originalBitmap.recycle();
        controller.originalBitmap = null;
        if (PGEditSharedPreferences.MENU_MODE_DETAIL == PGEditSharedPreferences.getMenuMode(controller.context)) {
            controller.cancelMenu();
        }
        controller.editView.hideProgress();
        callback.onComplete();
    }
}
