package us.renbenix.edit.sdk.base.controller;

import us.renbenix.edit.sdk.base.rendererMethod.SuccessCallback;

/**
 * Turns the render outcome into handler message 7 on success or 8 on failure.
 */
class EditSaveCallback implements SuccessCallback {

    final PGEditController controller;

    EditSaveCallback(PGEditController controller) {
        this.controller = controller;
    }

    @Override
    public void onSuccess() {
        controller.mHandler.sendEmptyMessage(7);
    }

    @Override
    public void onError() {
        controller.mHandler.sendEmptyMessage(8);
    }
}
