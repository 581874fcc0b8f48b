package us.renbenix.edit.sdk.base.controller;

/**
 * Undoes ShowCompareViewTask and re-renders outputBitmap at its fit size.
 */
class ResetCompareViewTask implements Runnable {

    final PGEditTiltShiftMenuController controller;

    ResetCompareViewTask(PGEditTiltShiftMenuController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.editView.getCompareGLSurfaceView().setGlSurfaceViewDownShowTouchListener();
        controller.editView.getCompareGLSurfaceView().hidePGGLSurfaceView();
        // The size comes from outputBitmap so the surface layout matches the bitmap being rendered.
        int[] size = controller.photoSizeManager.computeFitSize(controller.bitmapManager.outputBitmap.getWidth(),
                controller.bitmapManager.outputBitmap.getHeight());
        controller.editView.getCompareGLSurfaceView().setGLSurfaceViewLayoutParam(size[0], size[1]);
        controller.renderBitmap(controller.bitmapManager.outputBitmap, null, size[0], size[1]);
    }
}
