/*
 * Handles a tap on a frame effect tile. It builds a fresh MakePhotoBean from the effect key held
 * in the view's tag, hands that bean to the controller's renderer proxy and starts a render. It
 * then scrolls the tapped tile to the centre of the second menu strip. The bean stored in
 * currentPhotoBean is what the controller's onConfirm, canShowMenu and createMakePhotoBean rely on
 * afterwards.
 */
package us.renbenix.edit.sdk.base.controller;

import android.view.View;

import us.renbenix.edit.sdk.base.bean.MakePhotoBean;
import us.renbenix.edit.sdk.core.effect.PGFilterEffect;
import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.model.PGEftDispInfo;
import us.renbenix.edit.sdk.core.model.PGTexturePkg;

class FrameEffectClickListener implements View.OnClickListener {
    final PGEditFrameMenuController controller;

    FrameEffectClickListener( PGEditFrameMenuController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        if( controller.editView.getCompareGLSurfaceView().getImageView().getVisibility()==View.VISIBLE ){
            controller.editView.getCompareGLSurfaceView().hideCompareView();
        }

        // The tile's tag must hold a PGEftDispInfo, otherwise the cast throws ClassCastException.
        controller.selectedEffect = (PGEftDispInfo) v.getTag();
        PGFilterEffect effect = new PGFilterEffect();
        effect.setEffectKey(controller.selectedEffect.eft_key);
        PGEft pgEft = effect.buildMakeEft();
        controller.currentPhotoBean = new MakePhotoBean();
        controller.currentPhotoBean . setGpuCmd(pgEft.gpuCmd);

        PGTexturePkg texturePkg = pgEft.texture;
        // Only the first texture of the package is used; get(0) assumes the textures list has at
        // least one entry.
        if (texturePkg != null && texturePkg.textures.get(0)!=null ) {
            controller.currentPhotoBean.setTextureIndex(texturePkg.textures.get(0). index );
            controller.currentPhotoBean .setTexturePath( texturePkg.firstTexturePath() );
        }


        controller.rendererMethodProxy. setPhotoBean(controller.currentPhotoBean);
        controller.runRenderer();


        // indexOfChild gives the tile's position among the strip container's children, which is
        // the index smoothScrollItemToCenter takes.
        controller.editView.getSecondHorizontalLayout() . smoothScrollItemToCenter(controller.editView. getSecondHorizontalLayout(). getLinearContainer().indexOfChild(v));

    }


}
