/*
 * Turns a rendered tilt-shift preview bitmap into a message for the tilt-shift controller's
 * handler, bundling the bitmap with the gesture values that produced it.
 */
package us.renbenix.edit.sdk.base.controller;

import android.graphics.Bitmap;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

import us.renbenix.edit.sdk.base.rendererMethod.BitmapCallback;

class BitmapResultCallback implements BitmapCallback {

    final TiltShiftMoveListener listener;
    final float[][] values;

    BitmapResultCallback(TiltShiftMoveListener listener, float[][] values) {
        this.listener = listener;
        this.values = values;
    }

    @Override
    public void onBitmap(Bitmap bitmap) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("bitmap", bitmap);
        map.put("values", values);
        // Message code 1 is the preview case in TiltShiftPreviewHandler, which reads the "bitmap"
        // and "values" keys back out of this map.
        Message msg = listener.controller.handler.obtainMessage(1, map);
        msg.sendToTarget();
    }

    @Override
    public void onError() {

    }
}
