/*
 * Shows the GL compare surface at the fitted photo size and swaps its touch listener.
 * ResetCompareViewTask reverses both changes.
 */
package us.renbenix.edit.sdk.base.controller;

class ShowCompareViewTask implements Runnable {
    final RenderCompleteCallback2 owner;

    ShowCompareViewTask(RenderCompleteCallback2 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.controller.editView.getCompareGLSurfaceView().setGLSurfaceViewLayoutParam(owner.controller.photoSizeManager.getFittedWidth(), owner.controller.photoSizeManager.getFittedHeight());
        owner.controller.editView.getCompareGLSurfaceView().showPGGLSurfaceView();
        // This down-hide listener replaces the down-show listener that ResetCompareViewTask
        // installs.
        owner.controller.editView.getCompareGLSurfaceView().setGlSurfaceViewDownHideTouchListener();
    }
}
