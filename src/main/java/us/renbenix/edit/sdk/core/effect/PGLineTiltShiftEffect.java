/*
 * Builds a line tilt-shift effect from six float fields. Each call creates a fresh PGEft with
 * fixed key and packageKey and six parameters spread over three commands: TiltShiftLine_BBlur,
 * TiltShiftLine_Single and FastSharpen_AutoFit. buildRenderEft and buildMakeEft produce the same
 * content. The JSON methods persist only the center point, so strength, angle and both ranges are
 * not restored from saved parameters.
 */
package us.renbenix.edit.sdk.core.effect;

import org.json.JSONException;
import org.json.JSONObject;

import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.model.PGParam;

public class PGLineTiltShiftEffect extends PGAbsEffect {

    /**
     * Defaults: strength 1.0, angle 0, center (0.5, 0.5), no-blur range 0.15, gradient range 0.35.
     * Setters store values unchecked.
     */
    private float mStrong = 1.0f;
    private float mAngle = 0.0f;
    private float mCenterX = 0.5f;
    private float mCenterY = 0.5f;
    private float mNoBlurRange = 0.15f;
    private float mGradientBlurRange = 0.35f;
    private static final String PARAM_KEY_CENTER_X = "centerX";
    private static final String PARAM_KEY_CENTER_Y = "centerY";

    /**
     * Copies strength, center and both ranges but not the angle, so the target keeps its own
     * mAngle.
     */
    public void copyValue(PGLineTiltShiftEffect eft) {
        setStrong(eft.getStrong());
        setCenterX(eft.getCenterX());
        setCenterY(eft.getCenterY());
        setGradientBlurRange(eft.getGradientBlurRange());
        setNoBlurRange(eft.getNoBlurRange());
    }


    public float getAngle() {
        return mAngle;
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


    public void setAngle(float mAngle) {
        this.mAngle = mAngle;
    }


    public void setCenterX(float mCenterX) {
        this.mCenterX = mCenterX;
    }


    public void setCenterY(float mCenterY) {
        this.mCenterY = mCenterY;
    }


    public void setGradientBlurRange(float mGradientBlurRange) {
        this.mGradientBlurRange = mGradientBlurRange;
    }


    public void setNoBlurRange(float mNoBlurRange) {
        this.mNoBlurRange = mNoBlurRange;
    }


    public void setStrong(float mStrong) {
        this.mStrong = mStrong;
    }


    /**
     * A new PGEft is built on every call, so each caller gets its own instance.
     */
    @Override
    public PGEft buildRenderEft() {
        PGEft outEft = new PGEft();

        outEft.key = "TiltShift_All_Line";
        outEft.packageKey = "TiltShift_Line";

        PGParam tiltShiftLineStrong = new PGParam();
        tiltShiftLineStrong.key = "Strong";
        tiltShiftLineStrong.cmd = "TiltShiftLine_BBlur";
        tiltShiftLineStrong.value = String.valueOf(mStrong);
        // Parameters are keyed by cmd plus key, giving "TiltShiftLine_BBlurStrong" here. This
        // matters because "tiltShiftLineParam1" and "tiltShiftLineParam2" each appear under both
        // BBlur and Single. With the key alone, the two entries would collide, whereas
        // "TiltShiftLine_BBlurtiltShiftLineParam1" and "TiltShiftLine_SingletiltShiftLineParam1"
        // stay distinct.
        outEft.params.put(tiltShiftLineStrong.cmd + tiltShiftLineStrong.key, tiltShiftLineStrong);

        PGParam tiltShiftLineBBlurParam1 = new PGParam();
        tiltShiftLineBBlurParam1.key = "tiltShiftLineParam1";
        tiltShiftLineBBlurParam1.cmd = "TiltShiftLine_BBlur";
        // Float concatenation formats the center, giving "0.5, 0.5" with the defaults.
        tiltShiftLineBBlurParam1.value = mCenterX + ", " + mCenterY;
        outEft.params.put(tiltShiftLineBBlurParam1.cmd + tiltShiftLineBBlurParam1.key, tiltShiftLineBBlurParam1);

        PGParam tiltShiftLineBBlurParam2 = new PGParam();
        tiltShiftLineBBlurParam2.key = "tiltShiftLineParam2";
        tiltShiftLineBBlurParam2.cmd = "TiltShiftLine_BBlur";
        // Angle, no-blur range and gradient range in that order. The defaults give "0.0, 0.15,
        // 0.35".
        tiltShiftLineBBlurParam2.value = mAngle + ", " + mNoBlurRange + ", " + mGradientBlurRange;
        outEft.params.put(tiltShiftLineBBlurParam2.cmd + tiltShiftLineBBlurParam2.key, tiltShiftLineBBlurParam2);

        PGParam tiltShiftLineParam1 = new PGParam();
        tiltShiftLineParam1.key = "tiltShiftLineParam1";
        tiltShiftLineParam1.cmd = "TiltShiftLine_Single";
        tiltShiftLineParam1.value = mCenterX + ", " + mCenterY;
        outEft.params.put(tiltShiftLineParam1.cmd + tiltShiftLineParam1.key, tiltShiftLineParam1);

        PGParam tiltShiftLineParam2 = new PGParam();
        tiltShiftLineParam2.key = "tiltShiftLineParam2";
        tiltShiftLineParam2.cmd = "TiltShiftLine_Single";
        // The Single pass takes its third value from the literal 0.05 instead of
        // mGradientBlurRange. The defaults give "0.0, 0.15, 0.05".
        tiltShiftLineParam2.value = mAngle + ", " + mNoBlurRange + ", 0.05";
        outEft.params.put(tiltShiftLineParam2.cmd + tiltShiftLineParam2.key, tiltShiftLineParam2);

        PGParam sharpness = new PGParam();
        sharpness.key = "sharpness";
        sharpness.cmd = "FastSharpen_AutoFit";
        // Sharpness is always "0.5" and does not depend on any field.
        sharpness.value = "0.5";
        outEft.params.put(sharpness.cmd + sharpness.key, sharpness);

        return outEft;
    }

    /**
     * Builds the same parameters as buildRenderEft. Any change to one must be repeated in the
     * other to keep the two in step.
     */
    @Override
    public PGEft buildMakeEft() {
        PGEft outEft = new PGEft();

        outEft.key = "TiltShift_All_Line";
        outEft.packageKey = "TiltShift_Line";

        PGParam tiltShiftLineStrong = new PGParam();
        tiltShiftLineStrong.key = "Strong";
        tiltShiftLineStrong.cmd = "TiltShiftLine_BBlur";
        tiltShiftLineStrong.value = String.valueOf(mStrong);
        outEft.params.put(tiltShiftLineStrong.cmd + tiltShiftLineStrong.key, tiltShiftLineStrong);

        PGParam tiltShiftLineBBlurParam1 = new PGParam();
        tiltShiftLineBBlurParam1.key = "tiltShiftLineParam1";
        tiltShiftLineBBlurParam1.cmd = "TiltShiftLine_BBlur";
        tiltShiftLineBBlurParam1.value = mCenterX + ", " + mCenterY;
        outEft.params.put(tiltShiftLineBBlurParam1.cmd + tiltShiftLineBBlurParam1.key, tiltShiftLineBBlurParam1);

        PGParam tiltShiftLineBBlurParam2 = new PGParam();
        tiltShiftLineBBlurParam2.key = "tiltShiftLineParam2";
        tiltShiftLineBBlurParam2.cmd = "TiltShiftLine_BBlur";
        tiltShiftLineBBlurParam2.value = mAngle + ", " + mNoBlurRange + ", " + mGradientBlurRange;
        outEft.params.put(tiltShiftLineBBlurParam2.cmd + tiltShiftLineBBlurParam2.key, tiltShiftLineBBlurParam2);

        PGParam tiltShiftLineParam1 = new PGParam();
        tiltShiftLineParam1.key = "tiltShiftLineParam1";
        tiltShiftLineParam1.cmd = "TiltShiftLine_Single";
        tiltShiftLineParam1.value = mCenterX + ", " + mCenterY;
        outEft.params.put(tiltShiftLineParam1.cmd + tiltShiftLineParam1.key, tiltShiftLineParam1);

        PGParam tiltShiftLineParam2 = new PGParam();
        tiltShiftLineParam2.key = "tiltShiftLineParam2";
        tiltShiftLineParam2.cmd = "TiltShiftLine_Single";
        tiltShiftLineParam2.value = mAngle + ", " + mNoBlurRange + ", 0.05";
        outEft.params.put(tiltShiftLineParam2.cmd + tiltShiftLineParam2.key, tiltShiftLineParam2);

        PGParam sharpness = new PGParam();
        sharpness.key = "sharpness";
        sharpness.cmd = "FastSharpen_AutoFit";
        sharpness.value = "0.5";
        outEft.params.put(sharpness.cmd + sharpness.key, sharpness);

        return outEft;
    }

    @Override
    public String buildParamJson() {
        JSONObject jsonObj = new JSONObject();

        try {
            // With the defaults this produces {"centerX":0.5,"centerY":0.5}.
            jsonObj.put(PARAM_KEY_CENTER_X, getCenterX());
            jsonObj.put(PARAM_KEY_CENTER_Y, getCenterY());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }

    @Override
    public void parseParamJson(String paramJson) {
        try {
            JSONObject param = new JSONObject(paramJson);
            // getDouble throws when a key is missing and the catch swallows it. centerX may
            // already be set when reading centerY fails, and malformed JSON leaves both unchanged.
            setCenterX((float) param.getDouble(PARAM_KEY_CENTER_X));
            setCenterY((float) param.getDouble(PARAM_KEY_CENTER_Y));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
