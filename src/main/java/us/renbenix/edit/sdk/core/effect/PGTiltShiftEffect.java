/*
 * Holds one circular tilt-shift setting (center, strength, no-blur radius, gradient radius) and
 * turns it into effect descriptions. buildMakeEft yields blur, inner-circle and sharpen steps, and
 * buildRenderEft yields a single TiltShiftCircle_Fast step. Setters must run before either build
 * call, because both build methods read the fields at call time. Only the center round-trips
 * through buildParamJson and parseParamJson; strength and the radii keep whatever values they
 * already hold.
 */
package us.renbenix.edit.sdk.core.effect;

import org.json.JSONException;
import org.json.JSONObject;

import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.model.PGParam;

public class PGTiltShiftEffect extends PGAbsEffect {
	private static final String PARAM_KEY_CENTER_X = "centerX";
    private static final String PARAM_KEY_CENTER_Y = "centerY";

	private float mCenterX;
	private float mCenterY;
	private float mStrong;
	/**
	 * Default radii used until a setter changes them; parseParamJson never restores them.
	 */
	private float mNoBlurRange = 0.15f;
	private float mGradientBlurRange = 0.35f;

	@Override
	public PGEft buildMakeEft() {
		PGEft eft = new PGEft();
		eft.key = "TiltShift_All_Circle";
		eft.packageKey = "TiltShift_All";

		// 强度
		{
			PGParam param = new PGParam();
			param.key = "Strong";
			param.cmd = "TiltShiftCircle_BBlur";
			param.value = String.valueOf(mStrong);
			// Entries are keyed by cmd plus key, so the two tiltShiftCircleParam entries stay
			// distinct as TiltShiftCircle_BBlurtiltShiftCircleParam and
			// TiltShiftCircle_SingletiltShiftCircleParam.
			eft.params.put(param.cmd + param.key, param);
		}
		// 模糊区域
		{
			PGParam param = new PGParam();
			param.key = "tiltShiftCircleParam";
			param.cmd = "TiltShiftCircle_BBlur";
			// Comma-separated center and radii; center (0.5, 0.4) with the default radii gives
			// "0.5, 0.4, 0.15, 0.35".
			param.value = mCenterX + ", " + mCenterY + ", " + mNoBlurRange + ", " + mGradientBlurRange;
			eft.params.put(param.cmd + param.key, param);
		}
		// 无模糊圈
		{
			PGParam param = new PGParam();
			param.key = "tiltShiftCircleParam";
			param.cmd = "TiltShiftCircle_Single";
			// Same circle as the blur step, but with a fixed 0.05 gradient in place of
			// mGradientBlurRange.
			param.value = mCenterX + ", " + mCenterY + ", " + mNoBlurRange + ", " + "0.05";
			eft.params.put(param.cmd + param.key, param);
		}
		// 锐化
		{
			PGParam param = new PGParam();
			param.key = "sharpness";
			param.cmd = "FastSharpen_AutoFit";
			param.value =  "0.5";
			eft.params.put(param.cmd + param.key, param);
		}
		return eft;
	}

	@Override
	public String buildParamJson() {
        // Writes only centerX and centerY. A put failure is printed, and the partly filled object
        // is still returned.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(PARAM_KEY_CENTER_X, getCenterX());
            jsonObject.put(PARAM_KEY_CENTER_Y, getCenterY());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
	}

	@Override
	public PGEft buildRenderEft() {
		PGEft eft = new PGEft();
		eft.packageKey = "TiltShift_All";
		eft.preCmd = "TiltShiftCircle_Fast";
		eft.gpuCmd = "TiltShiftCircle_Fast";

		{
			PGParam param = new PGParam();
			param.key = "guassFrame";
			param.cmd = "TiltShiftCircle_Fast";
			param.value = "<PyramidLevel>4</PyramidLevel><StandLength>200</StandLength><StandAmount>5</StandAmount>";
			// Keyed by key alone, which is unique within this method.
			eft.params.put(param.key, param);
		}
		{
			PGParam param = new PGParam();
			param.key = "tiltShiftCircleParam";
			param.cmd = "TiltShiftCircle_Fast";
			param.value = mCenterX + ", " + mCenterY + ", " + mNoBlurRange + ", " + mGradientBlurRange;
			eft.params.put(param.key, param);
		}
		return eft;
	}

    public float getCenterX() {
        return mCenterX;
    }

    public float getCenterY() {
        return mCenterY;
    }

    public float getGradientBlurRange() {
        return mGradientBlurRange;
    }

    public float getNoBlurRange() {
        return mNoBlurRange;
    }

    public float getStrong() {
        return mStrong;
    }

    @Override
    public void parseParamJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);

            // getDouble throws when a key is missing or not numeric. centerX is applied first, so
            // a bad centerY leaves the new centerX paired with the old centerY; the exception is
            // printed, not rethrown.
            setCenterX((float) jsonObject.getDouble(PARAM_KEY_CENTER_X));
            setCenterY((float) jsonObject.getDouble(PARAM_KEY_CENTER_Y));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void setCenterX(float centerX) {
		this.mCenterX = centerX;
	}

	public void setCenterY(float centerY) {
		this.mCenterY = centerY;
	}

	public void setGradientBlurRange(float gradientBlurRange) {
		this.mGradientBlurRange = gradientBlurRange;
	}

	public void setNoBlurRange(float noBlurRange) {
		this.mNoBlurRange = noBlurRange;
	}

	public void setStrong(float strong) {
		this.mStrong = strong;
	}
}
