package us.renbenix.edit.sdk.base.rendererMethod;

import us.renbenix.edit.sdk.base.bean.ParamsBean;
import us.renbenix.edit.sdk.base.bean.TiltShiftMakePhotoBean;
import us.renbenix.edit.sdk.core.utils.SdkLog;

/**
 * Two-pass tilt-shift. The first effect renders at firstMaxMakeSize, and its result is fed back as
 * an input for the main effect. Failures only log and return false, with no callback.
 */
public class TiltShiftGLSurfaceViewRendererMethodProxy extends
		GLSurfaceViewInputBitmapRendererMethodProxy {
	private static final String TAG = "TiltShiftGLSurfaceViewRendererMethodProxy";

	@Override
	public boolean applyEffect() {
		TiltShiftMakePhotoBean mTiltShiftMakePhotoBean = (TiltShiftMakePhotoBean) mPhotoBean;
		boolean isSuccess = false;
		String exceptionString = "";
		isSuccess = mRendererMethod.setEffect(mTiltShiftMakePhotoBean
				.getFirstGpuCmd());
		if (!isSuccess) {
			exceptionString = "setEffect fail, gpu = "
					+ mTiltShiftMakePhotoBean.getFirstGpuCmd();
			SdkLog.error(TAG, exceptionString);
			return false;
		}
		// The first pass scales to firstMaxMakeSize, with rotation, crop and mirroring all off.
		isSuccess = mRendererMethod.adjustImage(0, false, 0, null, false,
				false, mTiltShiftMakePhotoBean.getFirstMaxMakeSize(), true);
		if (!isSuccess) {
			exceptionString = "adjust Image fail";
			SdkLog.error(TAG, exceptionString);
			return false;
		}
		for (ParamsBean params : mTiltShiftMakePhotoBean.getFirstParamsMap()
				.values()) {
			isSuccess = mRendererMethod.setEffectParams(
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
		isSuccess = mRendererMethod.make();
		if (!isSuccess) {
			exceptionString = "make fail";
			SdkLog.error(TAG, exceptionString);
			return false;
		}
		// The first result goes to input slot 1 before loadInput reloads the source. The second
		// pass then runs without another adjustImage.
		mRendererMethod.setResultImageToInput(1);
		
		isSuccess = loadInput();
		if (!isSuccess) {
			exceptionString = "inputResources fail";
			SdkLog.error(TAG, exceptionString);
			return false;
		}
		isSuccess = mRendererMethod.setEffect(mTiltShiftMakePhotoBean.getGpuCmd());
		if (!isSuccess) {
			exceptionString = "setEffect fail, gpu = "
					+ mPhotoBean.getGpuCmd();
			SdkLog.error(TAG, exceptionString);
			return false;
		}
		
		

		for (ParamsBean params : mPhotoBean.getParamsMap().values()) {
			isSuccess = mRendererMethod.setEffectParams(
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
		isSuccess = mRendererMethod.make();
		if (!isSuccess) {
			exceptionString = "make fail";
			SdkLog.error(TAG, exceptionString);
			return false;
		}
		return true;
	}

}
