/*
 * Maps the tapped rotate item's effect to the matching call on the controller's rotateView:
 * rotateY, rotateX, rotateRight or rotateLeft. Any other effect is ignored.
 */
package us.renbenix.edit.sdk.base.controller;

import android.view.View;

import us.renbenix.edit.sdk.base.bean.PGEditMenuBean;
import us.renbenix.edit.sdk.base.effect.EffectType;

class RotateMenuClickListener implements android.view.View.OnClickListener {
    final PGEditRotateMenuController controller;

    RotateMenuClickListener(PGEditRotateMenuController controller) {
        this.controller = controller;
    }
    
    @Override
    public void onClick(View v) {
        // The view's tag must be a PGEditMenuBean, or the cast throws ClassCastException.
        final PGEditMenuBean menuBean = (PGEditMenuBean) v.getTag();
        if (menuBean.getEffect() == EffectType.rotateY) {
            controller.rotateView.rotateY();
        } else if (menuBean.getEffect() == EffectType.rotateX) {
            controller.rotateView.rotateX();
        } else if (menuBean.getEffect() == EffectType.rotateRight) {
            controller.rotateView.rotateRight();
        } else if (menuBean.getEffect() == EffectType.rotateLeft) {
            controller.rotateView.rotateLeft();
        }
    }
}
