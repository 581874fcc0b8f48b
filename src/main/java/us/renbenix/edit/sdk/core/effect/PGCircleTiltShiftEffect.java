/*
 * Holds a centre point, a strength and two range values for the tilt-shift circle commands, and
 * converts them into a PGEft for making or rendering, and into and out of JSON. Both builders emit
 * the same four PGParams across three commands, filled from these fields. Only the centre is saved
 * to or restored from JSON, so strength and both ranges keep their current values through a round
 * trip. copyValue copies all five fields.
 */
package us.renbenix.edit.sdk.core.effect;

import org.json.JSONException;
import org.json.JSONObject;

import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.model.PGParam;

/**
 * No constructor here assigns mEffectKey, unlike the other effects.
 */
public class PGCircleTiltShiftEffect extends PGAbsEffect {

    private static final String PARAM_KEY_CENTER_X = "centerX";
    private static final String PARAM_KEY_CENTER_Y = "centerY";

    private float mCenterX = 0.5f;
    private float mCenterY = 0.5f;

    // 模糊强度
    private float mStrong = 1.0f;

    // 不需要模糊的中心区域半径
    private float mNoBlurRange = 0.15f;

    // 模糊渐变范围
    private float mGradientBlurRange = 0.35f;

    @Override
    public PGEft buildMakeEft() {
        PGEft eft = new PGEft();
        eft.key = "TiltShift_All_Circle";
        eft.packageKey = "TiltShift_All";
        eft.cpuCmd = "TiltShiftCircle_BBlur";
        eft.preCmd = "TiltShiftCircle_BBlur";

        PGParam strongParam = new PGParam();
        strongParam.key = "Strong";
        strongParam.cmd = "TiltShiftCircle_BBlur";
        strongParam.value = String.valueOf(mStrong);
        // Params are keyed by cmd plus key because two of them share the key tiltShiftCircleParam;
        // keyed by key alone, the TiltShiftCircle_Single entry would overwrite the
        // TiltShiftCircle_BBlur one.
        eft.params.put(strongParam.cmd + strongParam.key, strongParam);

        PGParam bblurParam = new PGParam();
        bblurParam.key = "tiltShiftCircleParam";
        bblurParam.cmd = "TiltShiftCircle_BBlur";
        // With the default field values this string is "0.5, 0.5, 0.15, 0.35".
        bblurParam.value = mCenterX + ", " + mCenterY + ", " + mNoBlurRange + ", " + mGradientBlurRange;
        eft.params.put(bblurParam.cmd + bblurParam.key, bblurParam);

        PGParam singleParam = new PGParam();
        singleParam.key = "tiltShiftCircleParam";
        singleParam.cmd = "TiltShiftCircle_Single";
        // Uses the same centre and inner radius, but the last value is the fixed 0.05 instead of
        // mGradientBlurRange, giving "0.5, 0.5, 0.15, 0.05" with the defaults.
        singleParam.value = mCenterX + ", " + mCenterY + ", " + mNoBlurRange + ", " + 0.05;
        eft.params.put(singleParam.cmd + singleParam.key, singleParam);

        // Sharpness is a fixed "0.5" on its own command and follows no field.
        final String defaultSharpness = "0.5";
        PGParam sharpnessParam = new PGParam();
        sharpnessParam.key = "sharpness";
        sharpnessParam.cmd = "FastSharpen_AutoFit";
        sharpnessParam.value = defaultSharpness;
        eft.params.put(sharpnessParam.cmd + sharpnessParam.key, sharpnessParam);

        return eft;
    }

    @Override
    public String buildParamJson() {
        // put throws JSONException on a NaN or infinite centre; the catch prints it, and the
        // string keeps only the keys already added.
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
        // Builds the same PGEft as buildMakeEft step for step, so a change to one must be copied
        // to the other for make and render output to agree.
        PGEft eft = new PGEft();
        eft.key = "TiltShift_All_Circle";
        eft.packageKey = "TiltShift_All";
        eft.cpuCmd = "TiltShiftCircle_BBlur";
        eft.preCmd = "TiltShiftCircle_BBlur";

        PGParam strongParam = new PGParam();
        strongParam.key = "Strong";
        strongParam.cmd = "TiltShiftCircle_BBlur";
        strongParam.value = String.valueOf(mStrong);
        eft.params.put(strongParam.cmd + strongParam.key, strongParam);

        PGParam bblurParam = new PGParam();
        bblurParam.key = "tiltShiftCircleParam";
        bblurParam.cmd = "TiltShiftCircle_BBlur";
        bblurParam.value = mCenterX + ", " + mCenterY + ", " + mNoBlurRange + ", " + mGradientBlurRange;
        eft.params.put(bblurParam.cmd + bblurParam.key, bblurParam);

        PGParam singleParam = new PGParam();
        singleParam.key = "tiltShiftCircleParam";
        singleParam.cmd = "TiltShiftCircle_Single";
        singleParam.value = mCenterX + ", " + mCenterY + ", " + mNoBlurRange + ", " + 0.05;
        eft.params.put(singleParam.cmd + singleParam.key, singleParam);

        final String defaultSharpness = "0.5";
        PGParam sharpnessParam = new PGParam();
        sharpnessParam.key = "sharpness";
        sharpnessParam.cmd = "FastSharpen_AutoFit";
        sharpnessParam.value = defaultSharpness;
        eft.params.put(sharpnessParam.cmd + sharpnessParam.key, sharpnessParam);

        return eft;
    }

    /**
     * Copies all five values, including the three that the JSON leaves out; a null argument throws
     * NullPointerException.
     */
    public void copyValue(PGCircleTiltShiftEffect pgCircleTiltShiftEffect) {
        this.setStrong(pgCircleTiltShiftEffect.getStrong());

        this.setCenterX(pgCircleTiltShiftEffect.getCenterX());
        this.setCenterY(pgCircleTiltShiftEffect.getCenterY());
        this.setGradientBlurRange(pgCircleTiltShiftEffect.getGradientBlurRange());
        this.setNoBlurRange(pgCircleTiltShiftEffect.getNoBlurRange());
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

            float centerX = (float)jsonObject.getDouble(PARAM_KEY_CENTER_X);
            setCenterX(centerX);

            float centerY = (float)jsonObject.getDouble(PARAM_KEY_CENTER_Y);
            setCenterY(centerY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setCenterX(float centerX) {
        mCenterX = centerX;
    }

    public void setCenterY(float centerY) {
        mCenterY = centerY;
    }

    public void setGradientBlurRange(float gradientBlurRange) {
        mGradientBlurRange = gradientBlurRange;
    }

    public void setNoBlurRange(float noBlurRange) {
        mNoBlurRange = noBlurRange;
    }

    /**
     * Setters store values unchecked; nothing here clamps the centre, strength or ranges.
     */
    public void setStrong(float strong) {
        mStrong = strong;
    }
}
