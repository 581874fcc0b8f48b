/*
 * Carries a base menu's save request through the renderer. On success it loads the saved file and
 * applies it with the same history and completion listener. On failure it reports the error on the
 * UI thread.
 */
package us.renbenix.edit.sdk.base.controller;

import us.renbenix.edit.sdk.base.manager.EditHistory;
import us.renbenix.edit.sdk.base.rendererMethod.SuccessCallback;

class MenuSaveCallback implements SuccessCallback {
    final PGEditBaseMenuController controller;
    final String path;
    final EditHistory saver;
    final EditCompleteListener callback;

    MenuSaveCallback(PGEditBaseMenuController controller, String path, EditHistory saver, EditCompleteListener callback) {
        this.controller = controller;
        this.path = path;
        this.saver = saver;
        this.callback = callback;
    }

    @Override
    public void onSuccess() {
        controller.loadBitmapAndApply(path, saver, callback);
    }

    @Override
    public void onError() {
        // The error UI is posted with runOnUiThread, so the view calls in MenuSaveFailTask run on
        // the UI thread.
        controller.activity.runOnUiThread(new MenuSaveFailTask(this));
    }
}
