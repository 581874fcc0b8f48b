/*
 * Saves a rendered bitmap to dstPath as JPEG and then calls onSuccess, while errors pass straight
 * through to the wrapped callback; createTiltShift uses it for its bitmap route.
 */
package us.renbenix.edit.sdk.base.rendererMethod;

import android.graphics.Bitmap;

import us.renbenix.edit.sdk.base.PGEditTools;

final class FileSaveCallback implements BitmapCallback {
	final String dstPath;
	final SuccessCallback callback;

	FileSaveCallback(String dstPath, SuccessCallback callback) {
		this.dstPath = dstPath;
		this.callback = callback;
	}

	@Override
	public final void onError() {
		callback.onError();
	}

	@Override
	public final void onBitmap(Bitmap bitmap) {
		PGEditTools.bitmapChangeJPGFile(bitmap, dstPath);
		callback.onSuccess();
	}
}
