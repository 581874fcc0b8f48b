/*
 * Hides the progress indicator and shows the SD-card failure message when the tilt-shift history
 * write fails.
 */
package us.renbenix.edit.sdk.base.controller;

import us.renbenix.edit.sdk.base.PGEditTools;

class SdCardSaveFailTask implements Runnable {

    final PhotoSaveCallback owner;

    SdCardSaveFailTask(PhotoSaveCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.controller.editView.hideProgress();
        owner.controller.editView.toastFailForSdCard(owner.controller.context, PGEditTools.hasSD());
    }
}
