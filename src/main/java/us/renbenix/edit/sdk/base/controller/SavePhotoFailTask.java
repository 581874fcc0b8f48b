/*
 * Hides the progress indicator and shows the make-photo failure message after a failed tilt-shift
 * render.
 */
package us.renbenix.edit.sdk.base.controller;

class SavePhotoFailTask implements Runnable {

    final PhotoSaveCallback owner;

    SavePhotoFailTask(PhotoSaveCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.controller.editView.hideProgress();
        owner.controller.editView.toastMakePhotoFail(owner.controller.context);
    }
}
