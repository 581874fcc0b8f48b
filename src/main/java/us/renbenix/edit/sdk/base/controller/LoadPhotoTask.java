/*
 * Loads the photo at mPhotoPath, scaled to the size manager's maximum side, and records it through
 * the step manager. The task then hands the result to the UI handler. It fills sourceBitmap and a
 * mutable outputBitmap copy, then posts the first-photo and compare-surface messages, or a failure
 * message.
 */
package us.renbenix.edit.sdk.base.controller;

import android.graphics.Bitmap;

import us.renbenix.edit.sdk.base.PGEditTools;

class LoadPhotoTask implements Runnable {

    final PGEditController controller;

    LoadPhotoTask(PGEditController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        // With no path set the task returns silently, so no message reaches the handler.
        if (controller.mPhotoPath == null) {
            return;
        }

        Bitmap bitmap = PGEditTools.getBitmap(controller.mPhotoPath, controller.mPhotoSizeManager.getMaxSide());

        // Saving comes before the null check, so the result of saveBitmap decides the SD-card
        // error even when decoding returned null.
        boolean result = controller.mStepManager.saveBitmap(bitmap, controller.mPhotoPath);
        if (!result) {
            controller.mHandler.sendEmptyMessage(PGEditController.FAIL_FOR_SDCARD);
        } else {
            if (bitmap != null) {
                controller.mBitmapManager.sourceBitmap = bitmap;
                // A mutable ARGB_8888 copy gives the renderer its own output bitmap and leaves
                // sourceBitmap untouched.
                controller.mBitmapManager.outputBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                // Message 3 is sent before 2, so the photo is shown before the surface receives
                // outputBitmap.
                controller.mHandler.sendEmptyMessage(PGEditController.SET_FIRST_SHOW_PHOTO);
                controller.mHandler.obtainMessage(PGEditController.SET_COMPARE_PHOTO, controller.mBitmapManager.outputBitmap).sendToTarget();
            } else {
                controller.mHandler.sendEmptyMessage(PGEditController.SHOW_FIRST_FAIL);
            }
        }
    }
}
