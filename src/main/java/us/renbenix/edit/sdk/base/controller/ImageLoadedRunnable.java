/*
 * Finishes loading an image: the compare view shows the current source bitmap, originalBitmap is
 * freed, the menu closes in detail mode, progress hides, then the listener is told.
 */
package us.renbenix.edit.sdk.base.controller;

import us.renbenix.edit.sdk.base.PGEditSharedPreferences;

class ImageLoadedRunnable implements Runnable {
	final SeekBarMenuController owner;
	final EditCompleteListener callback;

	ImageLoadedRunnable(SeekBarMenuController owner, EditCompleteListener callback) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public void run() {
		owner.editView.getCompareGLSurfaceView().setImageViewPhoto(owner.bitmapManager.sourceBitmap);
		// originalBitmap must still be set; running this twice would hit a null reference.
		owner.originalBitmap.recycle();
		owner.originalBitmap = null;
		if(PGEditSharedPreferences.MENU_MODE_DETAIL == PGEditSharedPreferences.getMenuMode(owner.context)) {
			owner.cancelMenu();
		}
		owner.editView.hideProgress();
		callback.onComplete();
	}
}
