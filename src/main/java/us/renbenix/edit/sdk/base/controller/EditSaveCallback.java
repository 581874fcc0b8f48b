/*
 * Maps the outcome of the final photo render onto controller messages: success finishes the save,
 * and failure reports a make-photo error.
 */
package us.renbenix.edit.sdk.base.controller;

import us.renbenix.edit.sdk.base.rendererMethod.SuccessCallback;

class EditSaveCallback implements SuccessCallback {

    final PGEditController controller;

    EditSaveCallback(PGEditController controller) {
        this.controller = controller;
    }

    @Override
    public void onSuccess() {
        controller.mHandler.sendEmptyMessage(PGEditController.SAVE_PHOTO_SUCCESS_FINISH);
    }

    @Override
    public void onError() {
        controller.mHandler.sendEmptyMessage(PGEditController.MAKE_PHOTO_FAIL);
    }
}
