/*
 * Restores the plain preview once the menu closes. It switches the GL view to its touch-to-show
 * listener and hides it. It then sizes the view to fit the current source bitmap and renders that
 * bitmap again with no callback.
 */
package us.renbenix.edit.sdk.base.controller;

class CompareLayoutRunnable implements Runnable {
    final LightingMenuController controller;

    CompareLayoutRunnable(LightingMenuController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.editView.getCompareGLSurfaceView().setGlSurfaceViewDownShowTouchListener();
        controller.editView.getCompareGLSurfaceView().hidePGGLSurfaceView();
        int sizes[] = controller.photoSizeManager.computeFitSize(controller.bitmapManager.sourceBitmap.getWidth(), controller.bitmapManager.sourceBitmap.getHeight());
        controller.editView.getCompareGLSurfaceView().setGLSurfaceViewLayoutParam(sizes[0], sizes[1]);
        controller.renderBitmap(controller.bitmapManager.sourceBitmap, null, sizes[0], sizes[1]);
    }
}
