package us.renbenix.edit.sdk.base.controller;

/**
 * After a lighting render: the GL view is sized to the picture and shown, and a finger on it
 * shows the original.
 */
class LightingLayoutRunnable implements Runnable {
    final LightingRenderCallback controller;

    LightingLayoutRunnable(LightingRenderCallback controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.controller.editView.getCompareGLSurfaceView().setGLSurfaceViewLayoutParam(controller.controller.photoSizeManager.getFittedWidth(), controller.controller.photoSizeManager.getFittedHeight());
        controller.controller.editView.getCompareGLSurfaceView().showPGGLSurfaceView();
        controller.controller.editView.getCompareGLSurfaceView().setGlSurfaceViewDownHideTouchListener();
    }
}
