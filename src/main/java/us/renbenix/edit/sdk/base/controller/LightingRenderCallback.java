/*
 * Success callback for the first render of the lighting menu; on success it moves the follow-up
 * layout work to the UI thread through a runnable that holds this callback.
 */
package us.renbenix.edit.sdk.base.controller;

import us.renbenix.edit.sdk.base.rendererMethod.SuccessCallback;

class LightingRenderCallback implements SuccessCallback {
    final LightingMenuController controller;

    LightingRenderCallback(LightingMenuController controller) {
        this.controller = controller;
    }

    @Override
	public void onSuccess() {
        controller.activity.runOnUiThread(new LightingLayoutRunnable(this));
    }

    @Override
	public void onError() {
    }
}
