/*
 * Finishes applying a tilt-shift result. It shows the source bitmap in the compare view, frees the
 * backup bitmap, closes the menu in detail mode, hides the progress indicator and then fires the
 * completion callback.
 */
package us.renbenix.edit.sdk.base.controller;

import us.renbenix.edit.sdk.base.PGEditSharedPreferences;

class ApplyPhotoTask implements Runnable {

    final PGEditTiltShiftMenuController controller;
    final EditCompleteListener callback;

    ApplyPhotoTask(PGEditTiltShiftMenuController controller, EditCompleteListener callback) {
        this.controller = controller;
        this.callback = callback;
    }

    @Override
    public void run() {
        controller.editView.getCompareGLSurfaceView().setImageViewPhoto(controller.bitmapManager.sourceBitmap);
        controller.backupBitmap.recycle();
        // Cleared right after recycle so that later code finds no reference to the freed backup
        // bitmap.
        controller.backupBitmap = null;
        if (PGEditSharedPreferences.MENU_MODE_DETAIL == PGEditSharedPreferences.getMenuMode(controller.context)) {
            controller.cancelMenu();
        }
        controller.editView.hideProgress();
        callback.onComplete();
    }
}
