/*
 * Passes a render's error code and data to the optional callback, then clears the core API's
 * mPenddingCallback to mark the request as no longer pending.
 */
package us.renbenix.edit.sdk.core;

import us.renbenix.edit.sdk.core.strategy.RenderCallback;

class ResultNotifier implements RenderCallback {

    final PGEditCoreAPI api;
    final IPGEditCallback callback;

    ResultNotifier(PGEditCoreAPI core, IPGEditCallback callback) {
        this.api = core;
        this.callback = callback;
    }

    @Override
    public void onResult(int errorCode, Object data) {
        if (this.callback != null) {
            this.callback.onEditFinish(errorCode, data);
        }

        // Cleared after the callback returns, so the pending slot stays set while the callback
        // runs.
        if (api.mPenddingCallback != null) {
            api.mPenddingCallback = null;
        }
    }
}
