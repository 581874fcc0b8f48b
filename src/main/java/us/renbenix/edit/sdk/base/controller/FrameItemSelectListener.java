/*
 * Handles a tap on a frame package item. It builds a MakePhotoBean from the tapped view's effect
 * key, passes it to the renderer proxy and starts a render, the same way FrameEffectClickListener
 * does. It also tracks the selection: the previously selected item collapses its scroll view, and
 * the tapped view becomes controller.selectedItemView.
 */
package us.renbenix.edit.sdk.base.controller;

import android.view.View;

import us.renbenix.edit.sdk.base.bean.MakePhotoBean;
import us.renbenix.edit.sdk.base.view.IMenuItemView;
import us.renbenix.edit.sdk.core.effect.PGFilterEffect;
import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.model.PGEftDispInfo;
import us.renbenix.edit.sdk.core.model.PGTexturePkg;

class FrameItemSelectListener implements View.OnClickListener {
    final PGEditFrameMenuController controller;

    FrameItemSelectListener(PGEditFrameMenuController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        if( controller.editView.getCompareGLSurfaceView().getImageView().getVisibility()==View.VISIBLE ){
            controller.editView.getCompareGLSurfaceView().hideCompareView();
        }



        controller.selectedEffect = (PGEftDispInfo) v.getTag();
        PGFilterEffect effect = new PGFilterEffect();
        effect.setEffectKey(controller.selectedEffect.eft_key);
        PGEft pgEft = effect.buildMakeEft();

        controller.currentPhotoBean.setGpuCmd(pgEft.gpuCmd);

        // A new bean is made on every tap, so no texture settings from the earlier selection carry
        // over.
        controller.currentPhotoBean = new MakePhotoBean();
        controller.currentPhotoBean . setGpuCmd(pgEft.gpuCmd);

        PGTexturePkg texturePkg = pgEft.texture;
        if (texturePkg != null && texturePkg.textures.get(0)!=null ) {
            controller.currentPhotoBean.setTextureIndex(texturePkg.textures.get(0). index );
            controller.currentPhotoBean .setTexturePath( texturePkg.firstTexturePath() );
        }


        controller.rendererMethodProxy. setPhotoBean(controller.currentPhotoBean);
        controller.runRenderer() ;


        // Only one item keeps its scroll view open at a time; on the first tap selectedItemView is
        // null and nothing is collapsed.
        if(  controller.selectedItemView != null ){
           controller.selectedItemView .hideScrollView() ;
        }
        // The clicked view must implement IMenuItemView; populateSecondMenu registers this
        // listener on IMenuItemView children through getMenuClickListener.
        controller.selectedItemView = (IMenuItemView) v ;

    }


}
