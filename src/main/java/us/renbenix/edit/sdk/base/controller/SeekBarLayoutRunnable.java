package us.renbenix.edit.sdk.base.controller;

/**
 * The field callback holds the render callback, so callback.controller is the menu controller.
 * Sizes the GL view to the view area and shows it.
 */
class SeekBarLayoutRunnable implements Runnable {
	final SeekBarRenderCallback callback;

	SeekBarLayoutRunnable(SeekBarRenderCallback callback) {
		this.callback = callback;
	}
	@Override
	public void run() {
		callback.controller.editView.getCompareGLSurfaceView().setGLSurfaceViewLayoutParam(callback.controller.photoSizeManager.getFittedWidth(), callback.controller.photoSizeManager.getFittedHeight());
		callback.controller.editView.getCompareGLSurfaceView().showPGGLSurfaceView();
		callback.controller.editView.getCompareGLSurfaceView().setGlSurfaceViewDownHideTouchListener();
	}
}
