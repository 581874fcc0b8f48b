/*
 * Handles a tap on a filter item. It builds a fresh MakePhotoBean from the tapped effect and hands
 * it to the renderer proxy with that effect's saved opacity. It then starts a render whose result
 * reaches the preview through PreviewRendererCallback and RenderResultHandler. Last, it centers
 * the item and updates the selection masks.
 */
package us.renbenix.edit.sdk.base.controller;

import android.view.View;

import us.renbenix.edit.sdk.base.bean.MakePhotoBean;
import us.renbenix.edit.sdk.base.manager.EditMenuManager;
import us.renbenix.edit.sdk.core.effect.PGFilterEffect;
import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.model.PGEftDispInfo;
import us.renbenix.edit.sdk.core.model.PGTexturePkg;

class EffectItemClickListener2 implements View.OnClickListener {
    final PGEditEffectMenuController effectMenu;

    EffectItemClickListener2(PGEditEffectMenuController effectMenu) {
        this.effectMenu = effectMenu;
    }

    @Override
    public void onClick(View v) {
        if (effectMenu.progressIndicator != null) {
            effectMenu.progressIndicator.onComplete();
        }

        // The tapped view's tag must be a PGEftDispInfo; its eft_key drives both the filter build
        // and the saved-opacity lookup.
        effectMenu.effectInfo = (PGEftDispInfo) v.getTag();
        effectMenu.photoBean = new MakePhotoBean();
        PGFilterEffect makeEffect = new PGFilterEffect();
        makeEffect.setEffectKey(effectMenu.effectInfo.eft_key);
        PGEft eft = makeEffect.buildMakeEft();
        effectMenu.photoBean.setGpuCmd(eft.gpuCmd);
        PGTexturePkg texPkg = eft.texture;
        // Only the first texture is copied into the bean. Effects without a texture package leave
        // the index and path unset.
        if (texPkg != null && texPkg.textures != null) {
            if (texPkg.textures.get(0) != null) {
                effectMenu.photoBean.setTextureIndex(texPkg.textures.get(0).index);
                effectMenu.photoBean.setTexturePath(texPkg.firstTexturePath());
            }
        }
        // This is the per-effect opacity that onConfirmBtnClick saves. It defaults to 100, full
        // strength, for an effect that was never adjusted.
        int opacity = EditMenuManager.getInstance().getInt(effectMenu.effectInfo.eft_key, 100);


        effectMenu.rendererProxy.setPhotoBean(effectMenu.photoBean);
        effectMenu.photoBean.setGpuParams("EffectOpacity", String.valueOf(opacity));

        effectMenu.runRenderer();

        // Scroll the clicked item to the center
        effectMenu.editView.getThirdHorizontalLayout().smoothScrollItemToCenter(
                effectMenu.editView.getThirdHorizontalLayout().getLinearContainer().indexOfChild(v));
        effectMenu.selectedView = v;
        if (effectMenu.selectedMask != null) {
            effectMenu.selectedMask.showEffectTypeMask(true);
        }

        // The previous mask is hidden only when it differs from the current one, so a second tap
        // under the same mask keeps it visible.
        if (effectMenu.lastMask != null) {
            if (effectMenu.lastMask != effectMenu.selectedMask) {
                effectMenu.lastMask.showEffectTypeMask(false);
            }
        }
        effectMenu.lastMask = effectMenu.selectedMask;
    }
}
