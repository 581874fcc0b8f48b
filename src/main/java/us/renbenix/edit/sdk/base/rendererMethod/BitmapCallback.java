/*
 * Callback that receives a rendered Bitmap, or reports failure through onError.
 */
package us.renbenix.edit.sdk.base.rendererMethod;

import android.graphics.Bitmap;

public interface BitmapCallback extends ErrorCallback{
	public void onBitmap(Bitmap bitmap);
}
