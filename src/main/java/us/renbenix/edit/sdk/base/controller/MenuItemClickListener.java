/*
 * Switches the tilt-shift menu to the clicked item. It reads the clicked view's tag as the new
 * menu bean and copies that bean's strength and GPU command into the controller. The overlay is
 * then set up for the bean's effect type: round, line or none. For those three types the clicked
 * view becomes the underlined current item. Any other effect type returns early and leaves the
 * item selection unchanged.
 */
package us.renbenix.edit.sdk.base.controller;

import android.view.View;

import us.renbenix.edit.sdk.base.bean.PGEditTiltShiftMenuBean;
import us.renbenix.edit.sdk.base.effect.EffectType;
import us.renbenix.edit.sdk.base.view.IMenuItemView;

class MenuItemClickListener implements View.OnClickListener {

    final PGEditTiltShiftMenuController controller;

    MenuItemClickListener(PGEditTiltShiftMenuController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        // An open compare view is closed first, so the user sees the live edit while switching.
        if (controller.editView.getCompareGLSurfaceView().getImageView().getVisibility() == View.VISIBLE) {
            controller.editView.getCompareGLSurfaceView().hideCompareView();
        }
        // effect keeps the outgoing bean's effect, because currentBean is replaced on the next
        // line.
        controller.effect = controller.currentBean.getEffect();
        controller.currentBean = (PGEditTiltShiftMenuBean) v.getTag();
        controller.strongValue = controller.currentBean.getStrongValue();
        controller.strongTag = controller.currentBean.getStrongTag();
        // Parameters from the previous item are cleared before the new item's preset command is
        // set, so no old keys carry over.
        controller.makePhotoBean.clearAllParams();
        controller.makePhotoBean.setGpuCmd(controller.currentBean.getPreGpuCmd());
        // For a round effect, the circle's center and inner and outer radii are copied into the
        // controller and passed to the overlay in the same four-value order.
        if (controller.currentBean.getEffect() == EffectType.round) {
            controller.circleCenterX = controller.currentBean.getCenterX();
            controller.circleCenterY = controller.currentBean.getCenterY();
            controller.circleInsideRadius = controller.currentBean.getInsideCircleR();
            controller.circleOutsideRadius = controller.currentBean.getOutsideCircleR();

            // Attaching the listener makes overlay drags feed TiltShiftMoveListener.
            controller.tiltShiftView.setTilfShiftViewListener(controller.tiltShiftViewListener);
            controller.tiltShiftView.initCircleTiltShift(new float[]{controller.currentBean.getCenterX(), controller.currentBean.getCenterY(), controller.currentBean.getInsideCircleR(), controller.currentBean.getOutsideCircleR()});
            // The previous item loses its underline and value here. The clicked view receives them
            // after the branch.
            if (controller.currentItemView != null) {
                controller.currentItemView.hideDownLine();
                controller.currentItemView.setValue(null);
            }
        } else if (controller.currentBean.getEffect() == EffectType.none) {
            // None renders immediately and detaches the overlay listener, so later drags no longer
            // change parameters.
            controller.runRenderer();

            if (controller.tiltShiftView != null) {
                controller.tiltShiftView.setTilfShiftViewListener(null);
            }

            if (controller.currentItemView != null) {
                controller.currentItemView.hideDownLine();
                controller.currentItemView.setValue(null);
            }
        } else if (controller.currentBean.getEffect() == EffectType.line) {
            // For a line effect, param1 is a point (x, y) and param2 is the degree, width and
            // progress triple, kept in the order that initLineTiltShift receives them.
            controller.line1X = controller.currentBean.getParam1X();
            controller.line1Y = controller.currentBean.getParam1Y();
            controller.line2Degree = controller.currentBean.getParam2Degree();
            controller.line2Width = controller.currentBean.getParam2Width();
            controller.line2Progress = controller.currentBean.getParam2Progress();

            controller.tiltShiftView.setTilfShiftViewListener(controller.tiltShiftViewListener);
            controller.tiltShiftView.initLineTiltShift(
                    new float[]{controller.currentBean.getParam1X(), controller.currentBean.getParam1Y()},
                    new float[]{controller.currentBean.getParam2Degree(), controller.currentBean.getParam2Width(), controller.currentBean.getParam2Progress()});

            if (controller.currentItemView != null) {
                controller.currentItemView.hideDownLine();
                controller.currentItemView.setValue(null);
            }
            // This branch selects the clicked item itself and returns, so it does the same work as
            // the shared tail below.
            controller.pendingItemView = (IMenuItemView) v;
            controller.pendingItemView.showDownLine();
            controller.currentItemView = controller.pendingItemView;
            return;
        } else {
            // Unknown effect types stop here, after the bean, strengths and GPU command have
            // already been replaced.
            return;
        }

        // The clicked view becomes both pending and current, and it shows the underline.
        controller.pendingItemView = (IMenuItemView) v;
        controller.pendingItemView.showDownLine();
        controller.currentItemView = controller.pendingItemView;
    }
}
