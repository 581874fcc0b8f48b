/*
 * Success callback for the first render of the slider menu; on success it posts
 * SeekBarLayoutRunnable, which sizes and shows the GL view, to the UI thread.
 */
package us.renbenix.edit.sdk.base.controller;

import us.renbenix.edit.sdk.base.rendererMethod.SuccessCallback;

class SeekBarRenderCallback implements SuccessCallback {
	final SeekBarMenuController controller;

	SeekBarRenderCallback(SeekBarMenuController controller) {
		this.controller = controller;
	}

	@Override
	public void onSuccess() {
        controller.activity.runOnUiThread(new SeekBarLayoutRunnable(this));
	}

	@Override
	public void onError() {

	}
}
