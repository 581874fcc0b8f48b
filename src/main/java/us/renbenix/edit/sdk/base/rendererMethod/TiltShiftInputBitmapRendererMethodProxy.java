/*
 * Runs the tilt-shift effect in two passes over a bitmap input. The first pass uses the first GPU
 * command, size limit and parameters. Then, with that result moved to input 1 and loadInput run
 * again, the main GPU command and parameters are applied. MakePhotoProcess.createTiltShift pairs
 * it with FileSaveCallback for images whose shorter side is below the minimum size. Failures in
 * this method are logged and return false, and the method itself calls no callback.
 */
package us.renbenix.edit.sdk.base.rendererMethod;

import us.renbenix.edit.sdk.base.bean.ParamsBean;
import us.renbenix.edit.sdk.base.bean.TiltShiftMakePhotoBean;
import us.renbenix.edit.sdk.core.utils.SdkLog;

public class TiltShiftInputBitmapRendererMethodProxy extends InputBitmapRendererMethodProxy {
    private static final String TAG = "TiltShiftInputBitmapRendererMethodProxy";

    @Override
    public boolean applyEffect() {
        TiltShiftMakePhotoBean mTiltShiftMakePhotoBean = (TiltShiftMakePhotoBean) photoBean;
        boolean isSuccess = false;
        String exceptionString = "";
        isSuccess = rendererMethod.setEffect(mTiltShiftMakePhotoBean.getFirstGpuCmd());
        if (!isSuccess) {
            exceptionString = "setEffect fail, gpu = " + mTiltShiftMakePhotoBean.getFirstGpuCmd();
            SdkLog.error(TAG, exceptionString);
            return false;
        }
        // The rotation arguments stay 0 because createTiltShift already rotated the bitmap and
        // reset the bean's angle; only getFirstMaxMakeSize limits the size.
        isSuccess = rendererMethod.adjustImage(0, false, 0, null, false, false, mTiltShiftMakePhotoBean
                .getFirstMaxMakeSize(), true);
        if (!isSuccess) {
            exceptionString = "adjust Image fail";
            SdkLog.error(TAG, exceptionString);
            return false;
        }
        // Stops at the first parameter the renderer rejects, leaving later ones unset.
        for (ParamsBean params : mTiltShiftMakePhotoBean.getFirstParamsMap().values()) {
            isSuccess = rendererMethod.setEffectParams(params.getEffectKey(), params.getParams());
            if (!isSuccess) {
                exceptionString = "setEffectParams fail, " + "effectKey = " + params.getEffectKey() + ", " + "params = "
                        + params.getParams();
                SdkLog.error(TAG, exceptionString);
                return false;
            }
        }

        isSuccess = rendererMethod.make();
        if (!isSuccess) {
            exceptionString = "make fail";
            SdkLog.error(TAG, exceptionString);
            return false;
        }


        // Moves the first-pass result to input index 1; loadInput then runs again so that the
        // second pass has its source input.
        rendererMethod.setResultImageToInput(1);
        isSuccess = loadInput();
        if (!isSuccess) {
            exceptionString = "inputResources fail";
            SdkLog.error(TAG, exceptionString);
            return false;
        }
        // The second pass makes no adjustImage call, so getDstMaxWH is not used on this route.
        isSuccess = rendererMethod.setEffect(mTiltShiftMakePhotoBean.getGpuCmd());
        if (!isSuccess) {
            exceptionString = "setEffect fail, gpu = " + photoBean.getGpuCmd();
            SdkLog.error(TAG, exceptionString);
            return false;
        }

        for (ParamsBean params : photoBean.getParamsMap().values()) {
            isSuccess = rendererMethod.setEffectParams(params.getEffectKey(), params.getParams());
            if (!isSuccess) {
                exceptionString = "setEffectParams fail, " + "effectKey = " + params.getEffectKey() + ", " + "params = "
                        + params.getParams();
                SdkLog.error(TAG, exceptionString);
                return false;
            }
        }
        isSuccess = rendererMethod.make();
        if (!isSuccess) {
            exceptionString = "make fail";
            SdkLog.error(TAG, exceptionString);
            return false;
        }
        return true;
    }

}
