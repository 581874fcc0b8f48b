/*
 * Opens an effect package: hides the compare image if it is showing, records the tapped package,
 * shows the back control and fills the third row with that package's effects.
 */
package us.renbenix.edit.sdk.base.controller;

import android.view.View;

import java.util.List;

import us.renbenix.edit.sdk.core.PGEditCoreAPI;
import us.renbenix.edit.sdk.core.model.PGEftDispInfo;
import us.renbenix.edit.sdk.core.model.PGEftPkgDispInfo;

class EffectPkgClickListener implements View.OnClickListener {
    final LightingMenuController controller;

    EffectPkgClickListener(LightingMenuController controller) {
        this.controller = controller;
    }

    @Override
	public void onClick(final View v) {

        if (controller.editView.getCompareGLSurfaceView().getImageView().getVisibility() == View.VISIBLE) {
            controller.editView.getCompareGLSurfaceView().hideCompareView();
        }

        // The view tag carries the package; it must be stored before the layout animation starts,
        // because that animation's finish handler reads the package name.
        controller.effectPkgDispInfo = (PGEftPkgDispInfo) v.getTag();
        controller.showEffectBack();
        controller.changeSecondBottomLayout();
        List<PGEftDispInfo> effecs = PGEditCoreAPI.loadEffects(controller.effectPkgDispInfo.eft_pkg_key);
        controller.editView.addThirdEffectChildViews(effecs, 0.0F, controller.effectClickListener, controller.seekClickListener, "pg_sdk_edit_effect_scroll", v, null);
        // Makes dismiss step back to the package row instead of closing the menu.
        controller.inEffectMenu = true;
    }
}
