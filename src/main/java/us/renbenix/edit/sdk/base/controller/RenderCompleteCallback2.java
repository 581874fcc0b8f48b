/*
 * Reacts to a finished tilt-shift render by showing the compare surface on the UI thread. Errors
 * produce no action.
 */
package us.renbenix.edit.sdk.base.controller;

import us.renbenix.edit.sdk.base.rendererMethod.SuccessCallback;

class RenderCompleteCallback2 implements SuccessCallback {

    final PGEditTiltShiftMenuController controller;

    RenderCompleteCallback2(PGEditTiltShiftMenuController controller) {
        this.controller = controller;
    }

    @Override
    public void onSuccess() {
        controller.activity.runOnUiThread(new ShowCompareViewTask(this));
    }

    @Override
    public void onError() {

    }
}
