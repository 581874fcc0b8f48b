package us.renbenix.edit.sdk.base.controller;

/**
 * The field named controller holds the callback, so controller.controller is the menu controller.
 * Sizes the GL view to the view area and shows it.
 */
class SeekBarLayoutRunnable implements Runnable {
	final SeekBarRenderCallback controller;

	SeekBarLayoutRunnable(SeekBarRenderCallback controller) {
		this.controller = controller;
	}
	@Override
	public void run() {
		controller.controller.editView.getCompareGLSurfaceView().setGLSurfaceViewLayoutParam(controller.controller.photoSizeManager.getFittedWidth(), controller.controller.photoSizeManager.getFittedHeight());
		controller.controller.editView.getCompareGLSurfaceView().showPGGLSurfaceView();
		controller.controller.editView.getCompareGLSurfaceView().setGlSurfaceViewDownHideTouchListener();
	}
}
