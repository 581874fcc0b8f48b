/*
 * Runs on the UI thread once the frame menu's first render has succeeded. It sizes the GL surface
 * to the photo size manager's fitted width and height, shows it, and installs the down-hide touch
 * listener.
 */
package us.renbenix.edit.sdk.base.controller;

class FrameRenderReadyRunnable implements Runnable {
    final FrameRendererCallback parent;

    FrameRenderReadyRunnable(FrameRendererCallback frameRendererCallback) {
        parent  = frameRendererCallback ;
    }

    @Override
    public void run() {

        parent.controller.editView.getCompareGLSurfaceView().setGLSurfaceViewLayoutParam( parent.controller.photoSizeManager.getFittedWidth(), parent.controller.photoSizeManager.getFittedHeight() );
        parent.controller.editView.getCompareGLSurfaceView().showPGGLSurfaceView();
        parent.controller.editView.getCompareGLSurfaceView().setGlSurfaceViewDownHideTouchListener();
    }
}
