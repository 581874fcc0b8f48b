/*
 * Handles a tap on an effect listed directly in the second row when there is only one package: it
 * applies the effect and scrolls that row to center the item.
 */
package us.renbenix.edit.sdk.base.controller;

import android.view.View;

class SecondItemClickListener implements View.OnClickListener {
    final LightingMenuController controller;

    SecondItemClickListener(LightingMenuController controller) {
        this.controller = controller;
    }

    @Override
	public void onClick(final View v) {
        controller.applyEffect(v);
        controller.editView.getSecondHorizontalLayout().smoothScrollItemToCenter(controller.editView.getSecondHorizontalLayout().getLinearContainer().indexOfChild(v));
    }
}
