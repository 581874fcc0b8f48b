/*
 * Runs after an edit has been applied and picks the next step from the stored menu mode.
 */
package us.renbenix.edit.sdk.base.controller;

import us.renbenix.edit.sdk.base.PGEditSharedPreferences;

class ConfirmSaveCallback implements EditCompleteListener {

    final PGEditController controller;

    ConfirmSaveCallback(PGEditController controller) {
        this.controller = controller;
    }

    @Override
    public void onComplete() {
        // Simple mode goes straight on to saving the photo; any other mode only refreshes the step
        // state.
        if (PGEditSharedPreferences.MENU_MODE_SIMPLE == PGEditSharedPreferences.getMenuMode(controller.mContext)) {
            controller.onSavePhotoClick();
        } else {
            controller.refreshStep();
        }
    }
}
