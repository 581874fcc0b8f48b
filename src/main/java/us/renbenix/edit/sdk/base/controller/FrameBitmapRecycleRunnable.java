/*
 * UI-thread follow-up to PGEditFrameMenuController.applyResult, which has already moved the old
 * source into previousBitmap. It shows the new source, recycles the old one, closes the menu in
 * detail mode, hides progress and fires the callback.
 */
package us.renbenix.edit.sdk.base.controller;

import us.renbenix.edit.sdk.base.PGEditSharedPreferences;

class FrameBitmapRecycleRunnable implements Runnable {
   final PGEditFrameMenuController controller;
   final EditCompleteListener callback;

   FrameBitmapRecycleRunnable(PGEditFrameMenuController controller, EditCompleteListener callback) {
      this.controller = controller;
      this.callback = callback;
   }

   @Override
   public void run() {
      controller. editView. getCompareGLSurfaceView() . setImageViewPhoto(controller.bitmapManager.sourceBitmap );
      // previousBitmap is set by applyResult just before it posts this runnable, and it is cleared
      // again right after recycling.
      controller.previousBitmap.recycle();
      controller.previousBitmap=null ;
      if (PGEditSharedPreferences.MENU_MODE_DETAIL == PGEditSharedPreferences.getMenuMode(controller.context)) {
         controller.cancelMenu();
      }
      controller.editView. hideProgress() ;
      callback.onComplete();
   }
}
