/*
 * Runs after the crop controller's source bitmap has been replaced. It refits the compare view to
 * the new bitmap's size and shows that bitmap. It then recycles originalBitmap, closes the crop
 * menu in detail menu mode, hides progress, and signals the completion listener last.
 */
package us.renbenix.edit.sdk.base.controller;

import us.renbenix.edit.sdk.base.PGEditSharedPreferences;

class ImageLoadedRunnable2 implements Runnable {
    final EditCompleteListener holder;
    final PGEditCropMenuController controller;

    ImageLoadedRunnable2(PGEditCropMenuController controller, EditCompleteListener holder) {
        this.controller = controller;
        this.holder = holder;
    }

    @Override
    public void run() {
        controller.photoSizeManager.fitToImage(controller.bitmapManager.sourceBitmap.getWidth(), controller.bitmapManager.sourceBitmap.getHeight());

        controller.editView.getCompareGLSurfaceView().setImageViewLayoutParam(controller.photoSizeManager.getFittedWidth(), controller.photoSizeManager.getFittedHeight());
        controller.editView.getCompareGLSurfaceView().setImageViewPhoto(controller.bitmapManager.sourceBitmap);
        // The field is set to null right after recycling so it no longer refers to a recycled
        // bitmap.
        controller.originalBitmap.recycle();
        controller.originalBitmap = null;
        if (PGEditSharedPreferences.MENU_MODE_DETAIL == PGEditSharedPreferences.getMenuMode(controller.context)) {
            controller.cancelMenu();
        }
        controller.editView.hideProgress();
        holder.onComplete();
    }
}
