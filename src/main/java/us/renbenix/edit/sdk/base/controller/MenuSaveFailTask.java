/*
 * Hides the progress indicator and shows the make-photo failure message for a base menu save.
 */
package us.renbenix.edit.sdk.base.controller;

class MenuSaveFailTask implements Runnable {

    final MenuSaveCallback owner;

    MenuSaveFailTask(MenuSaveCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.controller.editView.hideProgress();
        owner.controller.editView.toastMakePhotoFail(owner.controller.context);
    }
}
