/*
 * Hides the progress indicator and shows the SD-card failure message for a base menu, passing
 * whether storage is present.
 */
package us.renbenix.edit.sdk.base.controller;

import us.renbenix.edit.sdk.base.PGEditTools;

class SdCardFailTask implements Runnable {

    final PGEditBaseMenuController controller;

    SdCardFailTask(PGEditBaseMenuController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.editView.hideProgress();
        controller.editView.toastFailForSdCard(controller.context, PGEditTools.hasSD());
    }
}
