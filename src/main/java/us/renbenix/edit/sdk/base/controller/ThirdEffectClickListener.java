/*
 * Opens the third level of the effect menu when a package is tapped. It records the package from
 * the view's tag, shows the back control and swaps the second bottom layout. It then loads that
 * package's effects as tiles wired to the controller's item and click listeners, and finally marks
 * the menu state and stores the tapped view's type mask.
 */
package us.renbenix.edit.sdk.base.controller;

import android.view.View;

import java.util.List;

import us.renbenix.edit.sdk.core.PGEditCoreAPI;
import us.renbenix.edit.sdk.core.model.PGEftDispInfo;
import us.renbenix.edit.sdk.core.model.PGEftPkgDispInfo;

class ThirdEffectClickListener implements View.OnClickListener {

   final PGEditEffectMenuController controller;

   ThirdEffectClickListener(PGEditEffectMenuController controller) {
      this.controller = controller;
   }

   @Override
   public void onClick(View v) {
      // The tag must hold a PGEftPkgDispInfo; its eft_pkg_key picks which effects are loaded
      // below.
      controller.effectPkgInfo = (PGEftPkgDispInfo) v.getTag();
      controller.showEffectBack();
      controller.changeSecondBottomLayout();
      List<PGEftDispInfo> effLst = PGEditCoreAPI.loadEffects(controller.effectPkgInfo.eft_pkg_key);

      controller.editView. addThirdEffectChildViews(effLst, 0, controller.effectItemListener, controller.effectClickListener, "pg_sdk_edit_effect_scroll", v, controller.selectedView);

      // The menu flag and mask are updated only after the new tiles have been added.
      controller. inSecondMenu = true;
      controller. selectedMask = controller. editView. getEffectTypeMask(v);


   }
}
