package us.renbenix.edit.sdk.base.controller;

import us.renbenix.edit.sdk.base.rendererMethod.SuccessCallback;

/**
 * Posts message 2 once rendering ends, on success or failure, so the preview image is hidden
 * either way.
 */
class DelayedHideCallback implements SuccessCallback {

    final TiltShiftPreviewHandler handler;
    final long startTime;

    DelayedHideCallback(TiltShiftPreviewHandler handler, long time) {
        this.handler = handler;
        this.startTime = time;
    }

    @Override
    public void onSuccess() {
        long time = System.currentTimeMillis();
        // Below 400 ms elapsed, the hide waits for the remainder up to 400 ms. For example,
        // 150 ms elapsed gives a 250 ms delay.
        if ((time - startTime) < 400) {
            handler.controller.handler.sendEmptyMessageDelayed(2, 400 - (time - startTime));
        } else {
            handler.controller.handler.sendEmptyMessage(2);
        }
    }

    @Override
    public void onError() {
        handler.controller.handler.sendEmptyMessage(2);
    }
}
