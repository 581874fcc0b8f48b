/*
 * Completes ApplyMenuItemClickListener's left-side pre-render. It trims the right-side command
 * strings, refreshes the active and default commands for enhance and skin, and points the shared
 * preview proxy at the pre-rendered bitmap with only the right-side effects. onError does nothing,
 * so after a failed render the preview keeps the source bitmap with the full command list.
 */
package us.renbenix.edit.sdk.base.controller;

import android.graphics.Bitmap;

import us.renbenix.edit.sdk.base.bean.MakePhotoBean;
import us.renbenix.edit.sdk.base.effect.EffectType;
import us.renbenix.edit.sdk.base.rendererMethod.BitmapCallback;

class RenderCompleteCallback implements BitmapCallback {
    final ApplyMenuItemClickListener owner;
    final StringBuilder rightGpuCmdBuilder;
    final StringBuffer rightAppliedGpuCmdBuilder;
    final MakePhotoBean makePhotoBean;

    RenderCompleteCallback(ApplyMenuItemClickListener owner, StringBuilder rightGpuCmdBuilder,
            StringBuffer rightAppliedGpuCmdBuilder, MakePhotoBean makePhotoBean) {
        this.owner = owner;
        this.rightGpuCmdBuilder = rightGpuCmdBuilder;
        this.rightAppliedGpuCmdBuilder = rightAppliedGpuCmdBuilder;
        this.makePhotoBean = makePhotoBean;
    }

    @Override
    public void onBitmap(Bitmap bitmap) {
        // The right builder still ends in "|" and needs at least one entry here; right-applied may
        // be empty and is checked first.
        rightGpuCmdBuilder.deleteCharAt(rightGpuCmdBuilder.length() - 1);
        if (rightAppliedGpuCmdBuilder.length() != 0) {
            rightAppliedGpuCmdBuilder.deleteCharAt(rightAppliedGpuCmdBuilder.length() - 1);
        }

        if (owner.owner.lightzoneMenuBean.getEffect() == EffectType.enhance
                || owner.owner.lightzoneMenuBean.getEffect() == EffectType.skin) {
            owner.owner.activeGpuCmd = rightGpuCmdBuilder.toString();
            // "Effect=Normal" stands in when no right-side slot was filled.
            owner.owner.defaultGpuCmd = (rightAppliedGpuCmdBuilder.length() == 0) ? "Effect=Normal" : rightAppliedGpuCmdBuilder
                    .toString();
        }
        makePhotoBean.setGpuCmd(rightGpuCmdBuilder.toString());
        // previewBean is replaced by the right-side bean, so left-side params are not applied
        // again on top of the bitmap that already has them.
        owner.owner.previewBean = makePhotoBean;
        owner.owner.inputBitmapProxy.setPhotoBean(owner.owner.previewBean);
        // From here on, the preview input is the pre-rendered bitmap, not bitmapManager.sourceBitmap.
        owner.owner.inputBitmapProxy.setBitmap(bitmap);
    }

    @Override
    public void onError() {}
}
