/*
 * Turns tilt-shift overlay gestures into edits. Each move writes the new geometry into the pending
 * photo parameters and the current bean, then re-renders. When a gesture stops, the current
 * fitted-size output is rendered to a bitmap, and BitmapResultCallback posts it with the final
 * values to the preview handler.
 */
package us.renbenix.edit.sdk.base.controller;

import us.renbenix.edit.sdk.base.effect.EffectType;
import us.renbenix.edit.sdk.base.rendererMethod.GLSurfaceViewOutputBitmapRendererMethodProxy;
import us.renbenix.edit.sdk.base.rendererMethod.GetRendererMethod;
import us.renbenix.edit.sdk.base.view.PGEditTiltShiftView;

class TiltShiftMoveListener implements PGEditTiltShiftView.TiltShiftViewListener {

    final PGEditTiltShiftMenuController controller;

    TiltShiftMoveListener(PGEditTiltShiftMenuController controller) {
        this.controller = controller;
    }

    @Override
    public void move(float[]... values) {
        // For a round effect, values[0] holds four numbers: center x, center y, inner radius and
        // outer radius, all written under one key.
        if (controller.currentBean.getEffect() == EffectType.round) {
            controller.makePhotoBean.setParams(controller.currentBean.getPreEffectKey(), controller.currentBean.getKey(), controller.formatValues(new float[]{values[0][0], values[0][1], values[0][2], values[0][3]}));
            controller.currentBean.setCircleValue(values[0][0], values[0][1], values[0][2], values[0][3]);
        } else if (controller.currentBean.getEffect() == EffectType.line) {
            controller.makePhotoBean.setParams(controller.currentBean.getPreEffectKey(), controller.currentBean.getParam1Key(), controller.formatValues(new float[]{values[0][0], values[0][1]}));
            controller.makePhotoBean.setParams(controller.currentBean.getPreEffectKey(), controller.currentBean.getParam2Key(), controller.formatValues(new float[]{values[1][0], values[1][1], values[1][2]}));
            controller.currentBean.setLineValue(values[0][0], values[0][1], values[1][0], values[1][1], values[1][2]);
        }

        // Re-renders after every move, including for effect types that update no parameters.
        controller.runRenderer();
    }

    @Override
    public void stop(float[]... values) {
        // The proxy renders at the fitted view size, so the preview bitmap matches the on-screen
        // photo.
        GetRendererMethod rendererMethod = new GetRendererMethod();
        GLSurfaceViewOutputBitmapRendererMethodProxy proxy = new GLSurfaceViewOutputBitmapRendererMethodProxy();
        rendererMethod.setProxy(proxy);
        proxy.setViewSize(controller.photoSizeManager.getFittedWidth(), controller.photoSizeManager.getFittedHeight());
        proxy.setCallback(new BitmapResultCallback(this, values));
        controller.sdkManager.renderToView(rendererMethod);
    }
}
