/*
 * Applies a two-pass tilt-shift effect to a bitmap input on a GL surface. The first GPU command
 * and parameters render at the first-pass size, that result moves to input 1, and loadInput runs
 * again. The main command and parameters then render the final image. A false from any step is
 * logged and returned at once, so later steps never run.
 */
package us.renbenix.edit.sdk.base.rendererMethod;

import us.renbenix.edit.sdk.base.bean.ParamsBean;
import us.renbenix.edit.sdk.base.bean.TiltShiftMakePhotoBean;
import us.renbenix.edit.sdk.core.utils.SdkLog;

public class TiltShiftGLSurfaceViewRendererMethodProxy extends
		GLSurfaceViewInputBitmapRendererMethodProxy {
	private static final String TAG = "TiltShiftGLSurfaceViewRendererMethodProxy";

	@Override
	public boolean applyEffect() {
		// photoBean must be a TiltShiftMakePhotoBean, or this cast throws ClassCastException.
		TiltShiftMakePhotoBean mTiltShiftMakePhotoBean = (TiltShiftMakePhotoBean) photoBean;
		boolean isSuccess = false;
		String exceptionString = "";
		isSuccess = rendererMethod.setEffect(mTiltShiftMakePhotoBean
				.getFirstGpuCmd());
		if (!isSuccess) {
			exceptionString = "setEffect fail, gpu = "
					+ mTiltShiftMakePhotoBean.getFirstGpuCmd();
			SdkLog.error(TAG, exceptionString);
			return false;
		}
		// The slots that TiltShiftInputPathRendererMethodProxy fills with rotation, rect and
		// mirror flags stay 0, false or null here; only getFirstMaxMakeSize is passed.
		isSuccess = rendererMethod.adjustImage(0, false, 0, null, false,
				false, mTiltShiftMakePhotoBean.getFirstMaxMakeSize(), true);
		if (!isSuccess) {
			exceptionString = "adjust Image fail";
			SdkLog.error(TAG, exceptionString);
			return false;
		}
		// Parameters are applied in the map's iteration order; an empty map applies none and still
		// renders.
		for (ParamsBean params : mTiltShiftMakePhotoBean.getFirstParamsMap()
				.values()) {
			isSuccess = rendererMethod.setEffectParams(
					params.getEffectKey(), params.getParams());
			if (!isSuccess) {
				exceptionString = "setEffectParams fail, "
						+ "effectKey = "
						+ params.getEffectKey()
						+ ", "
						+ "params = "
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
		// The first-pass result goes to input index 1 before loadInput runs again for the second
		// pass.
		rendererMethod.setResultImageToInput(1);
		
		isSuccess = loadInput();
		if (!isSuccess) {
			exceptionString = "inputResources fail";
			SdkLog.error(TAG, exceptionString);
			return false;
		}
		isSuccess = rendererMethod.setEffect(mTiltShiftMakePhotoBean.getGpuCmd());
		if (!isSuccess) {
			exceptionString = "setEffect fail, gpu = "
					+ photoBean.getGpuCmd();
			SdkLog.error(TAG, exceptionString);
			return false;
		}
		
		

		// The second pass reads the main parameter map from photoBean, not the first-pass map.
		for (ParamsBean params : photoBean.getParamsMap().values()) {
			isSuccess = rendererMethod.setEffectParams(
					params.getEffectKey(), params.getParams());
			if (!isSuccess) {
				exceptionString = "setEffectParams fail, "
						+ "effectKey = "
						+ params.getEffectKey()
						+ ", "
						+ "params = "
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
