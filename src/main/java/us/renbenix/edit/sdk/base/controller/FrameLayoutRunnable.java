/*
 * Runs when the frame menu closes and brings back the non-GL preview. It switches the touch
 * listener, hides the GL surface, and sizes and renders that surface to fit the current source
 * bitmap, with no completion callback.
 */
package us.renbenix.edit.sdk.base.controller;

class FrameLayoutRunnable implements Runnable {

    final PGEditFrameMenuController controller;

    FrameLayoutRunnable( PGEditFrameMenuController controller) {
        this.controller = controller ;
    }

    @Override
    public void run() {
        controller.editView.getCompareGLSurfaceView().setGlSurfaceViewDownShowTouchListener();
        controller.editView.getCompareGLSurfaceView().hidePGGLSurfaceView();


        // computeFitSize returns a {width, height} pair, and that same pair sizes the surface and
        // the render so the two match.
        int[] arr = controller.photoSizeManager.computeFitSize( controller.bitmapManager.sourceBitmap .getWidth() , controller.bitmapManager.sourceBitmap.getHeight() ) ;

       controller.editView.getCompareGLSurfaceView() . setGLSurfaceViewLayoutParam( arr[0] , arr[1] );

        controller.renderBitmap(  controller.bitmapManager.sourceBitmap , null , arr[0] , arr[1] );


    }
}
