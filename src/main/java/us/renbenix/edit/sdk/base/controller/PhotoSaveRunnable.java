/*
 * Runs the tilt-shift controller's processMakePhoto with the history and completion listener
 * carried by the renderer.
 */
package us.renbenix.edit.sdk.base.controller;

class PhotoSaveRunnable implements Runnable {
    final PhotoSaveRenderer owner;

    PhotoSaveRunnable(PhotoSaveRenderer owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.controller.processMakePhoto(owner.saver, owner.callback);
    }
}
