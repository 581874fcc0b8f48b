/*
 * Runs the tilt-shift preview on the UI side. A stopped gesture delivers a rendered bitmap, which
 * is shown in an overlay image view while the full tilt-shift render runs. DelayedHideCallback
 * then posts message 2, which fades the overlay out.
 */
package us.renbenix.edit.sdk.base.controller;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;

import java.util.Map;

class TiltShiftPreviewHandler extends Handler {
    final PGEditTiltShiftMenuController controller;

    TiltShiftPreviewHandler(PGEditTiltShiftMenuController controller) {
        this.controller = controller;
    }

    @Override
    public void dispatchMessage(Message msg) {
        // 1: preview bitmap rendered, 2: hide the preview image view
        if (msg.what == 1) {
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) msg.obj;

            Bitmap bitmap = (Bitmap) map.get("bitmap");
            // Drops the message's reference to the map after the bitmap has been taken out.
            msg.obj = null;
            controller.setDisplayBitmap(bitmap);
            controller.tiltShiftImageView.setVisibility(View.VISIBLE);
            // The gesture values are stored on the controller and passed to the full render.
            controller.values = (float[][]) map.get("values");

            // The start time lets DelayedHideCallback keep the overlay up for at least 400 ms in
            // total.
            long time = System.currentTimeMillis();
            controller.renderTiltShift(controller.values, new DelayedHideCallback(this, time));
        } else if (msg.what == 2) {
            // A 200 ms fade from fully opaque to fully transparent is started, and the view is set
            // to GONE at once.
            AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
            fadeOut.setDuration(200);
            controller.tiltShiftImageView.startAnimation(fadeOut);
            controller.tiltShiftImageView.setVisibility(View.GONE);
        }
    }
}
