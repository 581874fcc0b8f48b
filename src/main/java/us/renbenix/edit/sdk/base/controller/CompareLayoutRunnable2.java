/*
 * Switches the compare surface to show-on-touch handling, hides the GL view, sizes it to the
 * source bitmap fitted by photoSizeManager, and renders the source at that size without a
 * completion callback.
 */
package us.renbenix.edit.sdk.base.controller;

class CompareLayoutRunnable2 implements Runnable {
    final SeekBarMenuController owner;

    CompareLayoutRunnable2(SeekBarMenuController owner) {
        this.owner = owner;
    }

	@Override
	public void run() {
		owner.editView.getCompareGLSurfaceView().setGlSurfaceViewDownShowTouchListener();
		owner.editView.getCompareGLSurfaceView().hidePGGLSurfaceView();
		
		// The result is used as width at index 0 and height at index 1.
		int[] resolvePhotoSize = owner.photoSizeManager.computeFitSize(owner.bitmapManager.sourceBitmap.getWidth(), owner.bitmapManager.sourceBitmap.getHeight());

		owner.editView.getCompareGLSurfaceView().setGLSurfaceViewLayoutParam(resolvePhotoSize[0], resolvePhotoSize[1]);
		// 渲染缩略图
		owner.renderBitmap(owner.bitmapManager.sourceBitmap, null, resolvePhotoSize[0], resolvePhotoSize[1]);
	}
}
