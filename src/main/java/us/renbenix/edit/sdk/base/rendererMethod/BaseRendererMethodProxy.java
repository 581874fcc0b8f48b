/*
 * Supplies the steps of a render pass for BaseRendererMethod: subclasses decide how input is
 * loaded and how the result is delivered, while applyEffect configures the renderer from a
 * MakePhotoBean. The renderer registers itself through setRendererMethod, and setPhotoBean must be
 * called before applyEffect, which reads the bean without a null check. Errors go to the
 * ErrorCallback; subclasses cast it to a narrower callback type on success, so the callback given
 * must match the subclass.
 */
package us.renbenix.edit.sdk.base.rendererMethod;

import java.util.Iterator;

import us.renbenix.edit.sdk.base.bean.MakePhotoBean;
import us.renbenix.edit.sdk.base.bean.ParamsBean;
import us.renbenix.edit.sdk.core.utils.SdkLog;

public abstract class BaseRendererMethodProxy {
    private static final String TAG = BaseRendererMethodProxy.class.getSimpleName();

    protected MakePhotoBean photoBean;
    protected BaseRendererMethod rendererMethod;
    protected ErrorCallback callback;

    public void onPrepare() {

    }

    public void setPhotoBean(MakePhotoBean photoBean) {
        this.photoBean = photoBean;
    }

    public void setRendererMethod(BaseRendererMethod rendererMethod) {
        this.rendererMethod = rendererMethod;
    }

    public void setCallback(ErrorCallback callback) {
        this.callback = callback;
    }

    /**
     * A false result reports onError only when a callback is set.
     */
    public void dispatchResult(boolean result) {
        if (result) {
            produceOutput();
        } else {
            if (callback != null) {
                callback.onError();
            }
        }
    }

    public void clearTexture() {
        // Without a bean or a texture nothing is cleared.
        if (photoBean != null) {
            if (photoBean.hasTexture()) {
                rendererMethod.clearImage(photoBean.getTextureIndex());
            }
        }
    }

    public boolean applyEffect() {
        String gpuCmd = photoBean.getGpuCmd();
        // Steps run in a fixed order of effect, geometry, parameters, texture, then make; the
        // first failure logs and returns false, skipping the rest.
        String effectValue;
        // The command gets the "Effect=" prefix only if it lacks it, e.g. "abc" becomes
        // "Effect=abc" while "Effect=abc" is kept.
        if (gpuCmd.startsWith("Effect=")) {
            effectValue = gpuCmd;
        } else {
            effectValue = "Effect=" + gpuCmd;
        }
        if (!rendererMethod.setEffect(effectValue)) {
            SdkLog.log(TAG, "setEffect fail, gpu = " + photoBean.getGpuCmd());
            return false;
        }

        // Width and height swap for any rotation other than 0 or 180, e.g. 90 or 270.
        boolean swap = (photoBean.getRotate() == 180 || photoBean.getRotate() == 0) ? false : true;
        if (!rendererMethod.adjustImage(0, swap, photoBean.getRotate(),
                photoBean.getPGRect(), photoBean.getMirrorX(), photoBean.getMirrorY(),
                photoBean.getDstMaxWH(), true)) {
            SdkLog.log(TAG, "adjustImage is fail");
            return false;
        }

        // The single key and params pair applies only when both are non-null; the entries of the
        // params map follow it.
        if (photoBean.getEffectKey() != null && photoBean.getParams() != null) {
            if (!rendererMethod.setEffectParams(photoBean.getEffectKey(), photoBean.getParams())) {
                SdkLog.log(TAG, "setEffectParams fail, effectKey = " + photoBean.getEffectKey() +
                        ", params = " + photoBean.getParams());
                return false;
            }
        }

        Iterator itr = photoBean.getParamsMap().values().iterator();
        while (itr.hasNext()) {
            ParamsBean paramsBean = (ParamsBean) itr.next();
            if (!rendererMethod.setEffectParams(paramsBean.getEffectKey(), paramsBean.getParams())) {
                SdkLog.log(TAG, "setEffectParams fail, effectKey = " + paramsBean.getEffectKey() +
                        ", params = " + paramsBean.getParams());
                return false;
            }
        }

        if (photoBean.hasTexture()) {
            // A path ending in .png uses the PNG loader; any other path uses setImageFromPath.
            if (photoBean.getTexturePath().endsWith(".png")) {
                if (!rendererMethod.setSupportImageFromPNGPath(photoBean.getTextureIndex(), photoBean.getTexturePath())) {
                    SdkLog.log(TAG, "texture setImageFromPath fail, textureIndex = " + photoBean.getTextureIndex()
                            + ", texturePath = " + photoBean.getTexturePath());
                    return false;
                }
            } else {
                if (!rendererMethod.setImageFromPath(photoBean.getTextureIndex(), photoBean.getTexturePath())) {
                    SdkLog.log(TAG, "texture setImageFromPath fail, textureIndex = " + photoBean.getTextureIndex()
                            + ", texturePath = " + photoBean.getTexturePath());
                    return false;
                }
            }
        }

        if (!rendererMethod.make()) {
            SdkLog.log(TAG, "make fail");
            return false;
        }

        return true;
    }

    public abstract boolean loadInput();

    public abstract void produceOutput();

}
