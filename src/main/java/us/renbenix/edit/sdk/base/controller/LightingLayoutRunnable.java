package us.renbenix.edit.sdk.base.controller;

/**
 * After a lighting render: the GL view is sized to the picture and shown, and a finger on it
 * shows the original.
 */
class LightingLayoutRunnable implements Runnable {
    final LightingRenderCallback callback;

    LightingLayoutRunnable(LightingRenderCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.controller.editView.getCompareGLSurfaceView().setGLSurfaceViewLayoutParam(callback.controller.photoSizeManager.getFittedWidth(), callback.controller.photoSizeManager.getFittedHeight());
        callback.controller.editView.getCompareGLSurfaceView().showPGGLSurfaceView();
        callback.controller.editView.getCompareGLSurfaceView().setGlSurfaceViewDownHideTouchListener();
    }
}
