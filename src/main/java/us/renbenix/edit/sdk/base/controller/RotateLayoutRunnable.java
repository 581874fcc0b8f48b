/*
 * Finishes a rotation on whatever thread runs it. It refits the photo size to the new source
 * dimensions, which may have swapped, and sizes and fills the compare image view. It then closes
 * the menu in detail mode, hides progress, notifies the callback, and frees previousBitmap.
 */
package us.renbenix.edit.sdk.base.controller;

import us.renbenix.edit.sdk.base.PGEditSharedPreferences;

class RotateLayoutRunnable implements Runnable {
    final PGEditRotateMenuController controller;
    final EditCompleteListener callback;

    RotateLayoutRunnable(PGEditRotateMenuController controller, EditCompleteListener callback) {
        this.controller = controller;
        this.callback = callback;
    }
    
    @Override
    public void run() {
        controller.photoSizeManager.fitToImage(controller.bitmapManager.sourceBitmap.getWidth(), controller.bitmapManager.sourceBitmap.getHeight());

        controller.editView.getCompareGLSurfaceView().setImageViewLayoutParam(controller.photoSizeManager.getFittedWidth(), controller.photoSizeManager.getFittedHeight());
        controller.editView.getCompareGLSurfaceView().setImageViewPhoto(controller.bitmapManager.sourceBitmap);
        
        if(PGEditSharedPreferences.MENU_MODE_DETAIL == PGEditSharedPreferences.getMenuMode(controller.context)) {
            controller.cancelMenu();
        }
        controller.editView.hideProgress();
        
        callback.onComplete();
        // previousBitmap must still be set when this runs; it is freed only after the callback
        // returns.
        controller.previousBitmap.recycle();
        controller.previousBitmap = null;
    }
}
