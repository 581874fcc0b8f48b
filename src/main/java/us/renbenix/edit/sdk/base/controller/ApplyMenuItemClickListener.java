/*
 * Handles a tap on a light-zone menu item by selecting it, resetting the seek bar to the item's
 * range and value, and rebuilding the preview from the per-slot effects in owner.photoBeans. Slots
 * before the item's index are the left side and slots from the index on are the right side. The
 * left side is rendered once from the source bitmap. RenderCompleteCallback then feeds that
 * bitmap, with only the right-side commands, back into the shared inputBitmapProxy. All state it
 * reads or writes lives on the SeekBarMenuController passed in.
 */
package us.renbenix.edit.sdk.base.controller;

import android.view.View;

import us.renbenix.edit.sdk.base.bean.MakePhotoBean;
import us.renbenix.edit.sdk.base.bean.PGEditLightzoneMenuBean;
import us.renbenix.edit.sdk.base.bean.ParamsBean;
import us.renbenix.edit.sdk.base.effect.EffectType;
import us.renbenix.edit.sdk.base.rendererMethod.BaseRendererMethod;
import us.renbenix.edit.sdk.base.rendererMethod.InputBitmapRendererMethodProxy;
import us.renbenix.edit.sdk.base.view.IMenuItemView;

class ApplyMenuItemClickListener implements View.OnClickListener {
    final SeekBarMenuController owner;

    ApplyMenuItemClickListener(SeekBarMenuController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // 更新当前使用滤镜的选中状态
        if (owner.editView.getCompareGLSurfaceView().getImageView().getVisibility() == View.VISIBLE) {
            owner.editView.getCompareGLSurfaceView().hideCompareView();
        }
        // The clicked view must be an IMenuItemView whose tag is a PGEditLightzoneMenuBean, or
        // these casts throw ClassCastException.
        owner.menuItemView = (IMenuItemView) v;
        owner.lightzoneMenuBean = (PGEditLightzoneMenuBean) v.getTag();

        // 重置SeekBar的进度值
        owner.seekValue = owner.lightzoneMenuBean.getValue();
        // Params are cleared so the preview is rebuilt only from the stored slots below, with no
        // leftovers from the previous item.
        owner.previewBean.getParamsMap().clear();
        // The preview input goes back to the untouched source until the left-side render finishes
        // and replaces it.
        owner.inputBitmapProxy.setBitmap(owner.bitmapManager.sourceBitmap);
        owner.seekBarView
                .showValueSeekLayout(null, Math.round(owner.lightzoneMenuBean.getMin()),
                        Math.round(owner.lightzoneMenuBean.getMax()), Math.round(owner.lightzoneMenuBean.getDef()),
                        owner.lightzoneMenuBean.getStep(), owner.lightzoneMenuBean.getValue());
        // 左调整

        MakePhotoBean leftBean = new MakePhotoBean();
        MakePhotoBean rightBean = new MakePhotoBean();
        StringBuilder rightGpuCmdBuilder = new StringBuilder();
        StringBuilder leftGpuCmdBuilder = new StringBuilder();
        StringBuilder gpuCmdBuilder = new StringBuilder();
        StringBuilder appliedGpuCmdBuilder = new StringBuilder();
        StringBuffer rightAppliedGpuCmdBuilder = new StringBuffer();
        // Example with three slots, index 1, slot 1 empty and commands c0 and c2: the full command
        // is c0|item|c2, applied is c0|c2, left is c0, right is item|c2 and right-applied is c2. A
        // filled slot at the index puts its stored command on the right instead of the item's
        // command.
        for (int j = 0; j < owner.photoBeans.length; j++) {
            if (owner.photoBeans[j] != null) {
                gpuCmdBuilder.append(owner.photoBeans[j].getGpuCmd()).append("|");
                appliedGpuCmdBuilder.append(owner.photoBeans[j].getGpuCmd()).append("|");
                for (ParamsBean bean : owner.photoBeans[j].getParamsMap().values()) {
                    owner.previewBean.setParams(bean.getEffectKey(), bean.getKey(), bean.getValue());
                }
                if (j < owner.lightzoneMenuBean.getIndex()) {
                    leftGpuCmdBuilder.append(owner.photoBeans[j].getGpuCmd()).append("|");
                    for (ParamsBean bean : owner.photoBeans[j].getParamsMap().values()) {
                        leftBean.setParams(bean.getEffectKey(), bean.getKey(), bean.getValue());
                    }
                } else {
                    rightGpuCmdBuilder.append(owner.photoBeans[j].getGpuCmd()).append("|");
                    rightAppliedGpuCmdBuilder.append(owner.photoBeans[j].getGpuCmd()).append("|");
                    for (ParamsBean bean : owner.photoBeans[j].getParamsMap().values()) {
                        rightBean.setParams(bean.getEffectKey(), bean.getKey(), bean.getValue());
                    }
                }
            } else if (j == owner.lightzoneMenuBean.getIndex()) {
                gpuCmdBuilder.append(owner.lightzoneMenuBean.getGpuCmd()).append("|");
                rightGpuCmdBuilder.append(owner.lightzoneMenuBean.getGpuCmd()).append("|");
            }
        }
        // Every append adds a trailing "|", so the last character is dropped to finish the joined
        // command.
        gpuCmdBuilder.deleteCharAt(gpuCmdBuilder.length() - 1);
        if (appliedGpuCmdBuilder.length() != 0) {
            appliedGpuCmdBuilder.deleteCharAt(appliedGpuCmdBuilder.length() - 1);
        }
        // Only enhance and skin track active/default commands, and the default falls back to
        // "Effect=Normal" when no slot is filled.
        if (owner.lightzoneMenuBean.getEffect() == EffectType.enhance
                || owner.lightzoneMenuBean.getEffect() == EffectType.skin) {
            owner.activeGpuCmd = gpuCmdBuilder.toString();
            owner.defaultGpuCmd = (appliedGpuCmdBuilder.length() == 0) ? "Effect=Normal" : appliedGpuCmdBuilder.toString();
        }
        owner.previewBean.setGpuCmd(gpuCmdBuilder.toString());

        // With nothing left of the index there is no pre-render, and the preview keeps the full
        // command against the source bitmap.
        if (leftGpuCmdBuilder.length() != 0) {
            leftGpuCmdBuilder.deleteCharAt(leftGpuCmdBuilder.length() - 1);
            leftBean.setGpuCmd(leftGpuCmdBuilder.toString());
            // A separate renderer and proxy are used so the shared inputBitmapProxy is not
            // disturbed while the left side renders.
            BaseRendererMethod rendererMethod = new BaseRendererMethod();
            InputBitmapRendererMethodProxy proxy = new InputBitmapRendererMethodProxy();
            rendererMethod.setProxy(proxy);
            proxy.setBitmap(owner.bitmapManager.sourceBitmap);

            proxy.setPhotoBean(leftBean);
            // The right-side builders still end in "|"; the callback trims them once the left
            // bitmap exists.
            proxy.setCallback(new RenderCompleteCallback(this, rightGpuCmdBuilder, rightAppliedGpuCmdBuilder, rightBean));
            owner.sdkManager.renderToImage(rendererMethod);
        }
    }

}
