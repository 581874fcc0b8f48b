/*
 * Handles taps on crop ratio menu items. Each item's tag bean selects the crop frame to show.
 * Tapping an item that is already selected and has two orientations toggles between its portrait
 * and landscape forms. The controller's selectedView tracks the one highlighted item, and the item
 * highlighted before it goes back to its normal icon and name.
 */
package us.renbenix.edit.sdk.base.controller;

import android.view.View;

import us.renbenix.edit.sdk.base.bean.PGEditCropMenuBean;
import us.renbenix.edit.sdk.base.effect.EffectType;
import us.renbenix.edit.sdk.base.view.IMenuItemView;

class CropMenuClickListener implements View.OnClickListener {
    final PGEditCropMenuController controller;

    CropMenuClickListener(PGEditCropMenuController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        // Every view given this listener must be an IMenuItemView tagged with a
        // PGEditCropMenuBean, or these casts throw.
        IMenuItemView itemView = (IMenuItemView) v;
        PGEditCropMenuBean cropBean = (PGEditCropMenuBean) v.getTag();
        // Free and 1:1 have a single orientation, so they need no flip state or icon change.
        if (cropBean.getEffect() == EffectType.cropFree) {
            controller.cropView.showCropFree();
        } else if (cropBean.getEffect() == EffectType.crop11) {
            controller.cropView.showCrop11();
        } else if (cropBean.getEffect() == EffectType.crop23) {
            // Selection is read here before it is set below, so the first tap on an item always
            // shows the unflipped ratio. For example, taps on the 2:3 item give 2:3, then 3:2,
            // then 2:3 again, as the flip flag alternates.
            if (cropBean.isFlip() || !v.isSelected()) {
                controller.cropView.showCrop23();
                cropBean.setFlip(false);
                itemView.setIcon(cropBean.getIcon());
                itemView.setNameText(cropBean.getName());
            } else {
                cropBean.setFlip(true);
                controller.cropView.showCrop32();
                itemView.setIcon(cropBean.getFlipIcon());
                itemView.setNameText(cropBean.getFlipName());
            }
        } else if (cropBean.getEffect() == EffectType.crop34) {
            if (cropBean.isFlip() || !v.isSelected()) {
                controller.cropView.showCrop34();
                cropBean.setFlip(false);
                itemView.setIcon(cropBean.getIcon());
                itemView.setNameText(cropBean.getName());
            } else {
                cropBean.setFlip(true);
                controller.cropView.showCrop43();
                itemView.setIcon(cropBean.getFlipIcon());
                itemView.setNameText(cropBean.getFlipName());
            }
        } else if (cropBean.getEffect() == EffectType.crop916) {
            if (cropBean.isFlip() || !v.isSelected()) {
                controller.cropView.showCrop916();
                cropBean.setFlip(false);
                itemView.setIcon(cropBean.getIcon());
                itemView.setNameText(cropBean.getName());
            } else {
                cropBean.setFlip(true);
                controller.cropView.showCrop169();
                itemView.setIcon(cropBean.getFlipIcon());
                itemView.setNameText(cropBean.getFlipName());
            }
        } else if (cropBean.getEffect() == EffectType.crop618) {
            if (cropBean.isFlip() || !v.isSelected()) {
                controller.cropView.showCrop618Vertical();
                cropBean.setFlip(false);
                itemView.setIcon(cropBean.getIcon());
                itemView.setNameText(cropBean.getName());
            } else {
                cropBean.setFlip(true);
                controller.cropView.showCrop618Horizontal();
                itemView.setIcon(cropBean.getFlipIcon());
                itemView.setNameText(cropBean.getFlipName());
            }
        }

        // Tapping the current item again only toggles its orientation above; the selection
        // bookkeeping below is skipped.
        if (v == controller.selectedView) {
            return;
        }
        v.setSelected(true);

        // This is null only before the first tap. Otherwise the old item loses its highlight and
        // shows its unflipped icon and name, whatever its flip flag holds.
        if (controller.selectedView != null) {
            controller.selectedView.setSelected(false);
            IMenuItemView lastSelectedItemView = (IMenuItemView) controller.selectedView;
            PGEditCropMenuBean tag = (PGEditCropMenuBean) controller.selectedView.getTag();
            lastSelectedItemView.setIcon(tag.getIcon());
            lastSelectedItemView.setNameText(tag.getName());
        }
        controller.selectedView = v;
    }
}
