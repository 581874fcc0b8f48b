/*
 * Runs a two-pass tilt-shift render for a file input, used by createTiltShift when the image's
 * shorter side meets the minimum size. The first pass applies the first GPU command at the
 * first-pass size, using the bean's rotation, rect and mirror flags. Its result then moves to
 * input 1 and loadInput reloads the file into slot 0. The second pass applies the main command at
 * getDstMaxWH with the same geometry.
 */
package us.renbenix.edit.sdk.base.rendererMethod;

import us.renbenix.edit.sdk.base.bean.ParamsBean;
import us.renbenix.edit.sdk.base.bean.TiltShiftMakePhotoBean;
import us.renbenix.edit.sdk.core.utils.SdkLog;

public class TiltShiftInputPathRendererMethodProxy extends InputPathRendererMethodProxy {
	private static final String TAG = "TiltShiftInputPathRendererMethodProxy";

	@Override
	public boolean applyEffect() {
		TiltShiftMakePhotoBean mTiltShiftMakePhotoBean = (TiltShiftMakePhotoBean) photoBean;
		boolean isSuccess = false;
		String exceptionString = "";
		isSuccess = rendererMethod.setEffect(mTiltShiftMakePhotoBean
				.getFirstGpuCmd());
		if (!isSuccess) {
			exceptionString = "first setEffect fail, gpu = "
					+ mTiltShiftMakePhotoBean.getFirstGpuCmd();
			SdkLog.error(TAG, exceptionString);
			return false;
		}
		// The second argument is true only for angles other than 0 and 180: rotate 90 or 270 gives
		// true, while 0 or 180 gives false.
		isSuccess = rendererMethod.adjustImage(0, photoBean.getRotate() != 180
				&& photoBean.getRotate() != 0, photoBean.getRotate(), photoBean.getPGRect(),
				photoBean.getMirrorX(), photoBean.getMirrorY(), mTiltShiftMakePhotoBean
						.getFirstMaxMakeSize(), true);
		if (!isSuccess) {
			exceptionString = "first adjust Image fail";
			SdkLog.error(TAG, exceptionString);
			return false;
		}
		for (ParamsBean params : mTiltShiftMakePhotoBean.getFirstParamsMap()
				.values()) {
			isSuccess = rendererMethod.setEffectParams(
					params.getEffectKey(), params.getParams());
			if (!isSuccess) {
				exceptionString = "first setEffectParams fail, "
						+ "effectKey = " + params.getEffectKey() + ", "
						+ "params = " + params.getParams();
				SdkLog.error(TAG, exceptionString);
				return false;
			}
		}
		isSuccess = rendererMethod.make();
		if (!isSuccess) {
			exceptionString = "first make fail";
			SdkLog.error(TAG, exceptionString);
			return false;
		}
		
		rendererMethod.setResultImageToInput(1);
		// loadInput reloads mPath into slot 0 and on failure calls onError itself, unlike the
		// other failures here, which only log.
		isSuccess = loadInput();
		if (!isSuccess) {
			exceptionString = "inputResources fail";
			SdkLog.error(TAG, exceptionString);
			return false;
		}
		isSuccess = rendererMethod.setEffect(mTiltShiftMakePhotoBean
				.getGpuCmd());
		if (!isSuccess) {
			exceptionString = "setEffect fail, gpu = "
					+ photoBean.getGpuCmd();
			SdkLog.error(TAG, exceptionString);
			return false;
		}
		
		// Same geometry as the first pass, but bounded by getDstMaxWH instead of the first-pass
		// size.
		isSuccess = rendererMethod.adjustImage(0, photoBean.getRotate() != 180
				&& photoBean.getRotate() != 0, photoBean.getRotate(), photoBean.getPGRect(),
				photoBean.getMirrorX(), photoBean.getMirrorY(), mTiltShiftMakePhotoBean
						.getDstMaxWH(), true);
		if (!isSuccess) {
			exceptionString = "first adjust Image fail";
			SdkLog.error(TAG, exceptionString);
			return false;
		}

		// The loop stops at the first rejected entry; an empty map applies no parameters.
		for (ParamsBean params : photoBean.getParamsMap().values()) {
			isSuccess = rendererMethod.setEffectParams(
					params.getEffectKey(), params.getParams());
			if (!isSuccess) {
				exceptionString = "setEffectParams fail, "
						+ "effectKey = " + params.getEffectKey() + ", "
						+ "params = " + params.getParams();
				SdkLog.error(TAG, exceptionString);
				return false;
			}
		}
		// Returning true only reports that both renders succeeded; writing the file is left to
		// produceOutput.
		isSuccess = rendererMethod.make();
		if (!isSuccess) {
			exceptionString = "make fail";
			SdkLog.error(TAG, exceptionString);
			return false;
		}
		return true;
	}
}
