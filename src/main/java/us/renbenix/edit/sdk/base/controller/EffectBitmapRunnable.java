/*
 * Runs on the UI thread after an effect result has replaced the controller's source bitmap. It
 * shows the new bitmap, recycles the old one, closes the menu in detail mode, hides the progress
 * indicator and then notifies the caller.
 */
package us.renbenix.edit.sdk.base.controller;

import us.renbenix.edit.sdk.base.PGEditSharedPreferences;

class EffectBitmapRunnable implements Runnable {
   final PGEditEffectMenuController controller;
   final EditCompleteListener callback;

   EffectBitmapRunnable(PGEditEffectMenuController controller, EditCompleteListener callback) {
      this.controller = controller;
      this.callback = callback;
   }

   @Override
   public void run() {
      controller. editView. getCompareGLSurfaceView() . setImageViewPhoto(controller. bitmapManager.sourceBitmap );
      // The image view has just been given the new source, so the old bitmap can be recycled here.
      controller.previousBitmap. recycle() ;
      controller.previousBitmap=null ;
      if (PGEditSharedPreferences.MENU_MODE_DETAIL == PGEditSharedPreferences. getMenuMode(controller.context) ) {
         controller. cancelMenu() ;
      }

      controller. editView. hideProgress() ;
      // The caller is notified only after the menu and progress state are settled.
      callback.onComplete();
   }
}
