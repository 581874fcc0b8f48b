package us.renbenix.edit.sdk.base.controller;

import android.view.View;

import us.renbenix.edit.sdk.base.bean.PGEditCropMenuBean;
import us.renbenix.edit.sdk.base.effect.EffectType;
import us.renbenix.edit.sdk.base.view.IMenuItemView;

/**
 * Switches the crop ratio. A tap on a selected ratio flips it, e.g. 3:4 to 4:3 and back on the
 * next tap.
 */
class CropMenuClickListener implements View.OnClickListener {
    final PGEditCropMenuController controller;

    CropMenuClickListener(PGEditCropMenuController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        // The view must be an IMenuItemView whose tag is a PGEditCropMenuBean.
        IMenuItemView itemView = (IMenuItemView) v;
        PGEditCropMenuBean t = (PGEditCropMenuBean) v.getTag();
        if (t.getEffect() == EffectType.cropFree) {
            controller.cropView.showCropFree();
        } else if (t.getEffect() == EffectType.crop11) {
            controller.cropView.showCrop11();
        } else if (t.getEffect() == EffectType.crop23) {
            // Shows the primary orientation on the first tap of an unselected item, or when it is
            // already flipped; a tap on the selected, unflipped item flips it.
            if (t.isFlip() || !v.isSelected()) {
                controller.cropView.showCrop23();
                t.setFlip(false);
                itemView.setIcon(t.getIcon());
                itemView.setNameText(t.getName());
            } else {
                t.setFlip(true);
                controller.cropView.showCrop32();
                itemView.setIcon(t.getFlipIcon());
                itemView.setNameText(t.getFlipName());
            }
        } else if (t.getEffect() == EffectType.crop34) {
            if (t.isFlip() || !v.isSelected()) {
                controller.cropView.showCrop34();
                t.setFlip(false);
                itemView.setIcon(t.getIcon());
                itemView.setNameText(t.getName());
            } else {
                t.setFlip(true);
                controller.cropView.showCrop43();
                itemView.setIcon(t.getFlipIcon());
                itemView.setNameText(t.getFlipName());
            }
        } else if (t.getEffect() == EffectType.crop916) {
            if (t.isFlip() || !v.isSelected()) {
                controller.cropView.showCrop916();
                t.setFlip(false);
                itemView.setIcon(t.getIcon());
                itemView.setNameText(t.getName());
            } else {
                t.setFlip(true);
                controller.cropView.showCrop169();
                itemView.setIcon(t.getFlipIcon());
                itemView.setNameText(t.getFlipName());
            }
        } else if (t.getEffect() == EffectType.crop618) {
            if (t.isFlip() || !v.isSelected()) {
                controller.cropView.showCrop618Vertical();
                t.setFlip(false);
                itemView.setIcon(t.getIcon());
                itemView.setNameText(t.getName());
            } else {
                t.setFlip(true);
                controller.cropView.showCrop618Horizontal();
                itemView.setIcon(t.getFlipIcon());
                itemView.setNameText(t.getFlipName());
            }
        }

        // A repeated tap on the current item only toggles orientation; selection stays as is.
        if (v == controller.selectedView) {
            return;
        }
        v.setSelected(true);

        // The previous item gets its default icon and name back, but its bean keeps the flip flag,
        // so reselecting it takes the primary branch and clears the flag.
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
