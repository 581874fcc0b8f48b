/*
 * Handles a tap on an effect in the third row: it applies the tapped effect, then scrolls that row
 * so the tapped item, found by its child index, sits in the center.
 */
package us.renbenix.edit.sdk.base.controller;

import android.view.View;

class EffectItemClickListener implements View.OnClickListener {
    final LightingMenuController controller;

    EffectItemClickListener(LightingMenuController controller) {
        this.controller = controller;
    }

    @Override
	public void onClick(final View v) {
        controller.applyEffect(v);
        controller.editView.getThirdHorizontalLayout().smoothScrollItemToCenter(controller.editView.getThirdHorizontalLayout().getLinearContainer().indexOfChild(v));
    }
}
