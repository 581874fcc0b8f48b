/*
 * Builds a line tilt-shift mask: two TiltShiftLine_Mask parameters under the package
 * "TiltShift_All_MASK", with preCmd and gpuCmd set to the same command. The first parameter
 * carries the center and the second carries angle and both ranges. Render and make build the same
 * content into a new PGEft on every call. The JSON methods save and restore only the center point.
 */
package us.renbenix.edit.sdk.core.effect;

import org.json.JSONException;
import org.json.JSONObject;

import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.model.PGParam;

public class PGPreviewLineTiltShiftEffect extends PGAbsEffect {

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
     * Angle is copied along with the other values.
     */
    public void copyValue(PGPreviewLineTiltShiftEffect eft) {
        setStrong(eft.getStrong());
        setAngle(eft.getAngle());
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


    @Override
    public PGEft buildRenderEft() {
        PGEft outEft = new PGEft();
        // Only packageKey and the two cmd fields are set, and outEft.key is not assigned here.
        outEft.packageKey = "TiltShift_All_MASK";

        outEft.preCmd = "TiltShiftLine_Mask";
        outEft.gpuCmd = "TiltShiftLine_Mask";

        PGParam tiltShiftLineParam1 = new PGParam();
        tiltShiftLineParam1.key = "tiltShiftLineParam1";
        tiltShiftLineParam1.cmd = "TiltShiftLine_Mask";
        tiltShiftLineParam1.value = mCenterX + ", " + mCenterY;
        // Both parameters use the same cmd, so their plain keys are enough to keep them distinct.
        outEft.params.put(tiltShiftLineParam1.key, tiltShiftLineParam1);

        PGParam tiltShiftLineParam2 = new PGParam();
        tiltShiftLineParam2.key = "tiltShiftLineParam2";
        tiltShiftLineParam2.cmd = "TiltShiftLine_Mask";
        // The gradient range comes from the field rather than a fixed number. The defaults give
        // "0.0, 0.15, 0.35".
        tiltShiftLineParam2.value = mAngle + ", " + mNoBlurRange + ", " + mGradientBlurRange;
        outEft.params.put(tiltShiftLineParam2.key, tiltShiftLineParam2);

        return outEft;
    }

    /**
     * Duplicates buildRenderEft. Both builders must change together.
     */
    @Override
    public PGEft buildMakeEft() {
        PGEft outEft = new PGEft();
        outEft.packageKey = "TiltShift_All_MASK";

        outEft.preCmd = "TiltShiftLine_Mask";
        outEft.gpuCmd = "TiltShiftLine_Mask";

        PGParam tiltShiftLineParam1 = new PGParam();
        tiltShiftLineParam1.key = "tiltShiftLineParam1";
        tiltShiftLineParam1.cmd = "TiltShiftLine_Mask";
        tiltShiftLineParam1.value = mCenterX + ", " + mCenterY;
        outEft.params.put(tiltShiftLineParam1.key, tiltShiftLineParam1);

        PGParam tiltShiftLineParam2 = new PGParam();
        tiltShiftLineParam2.key = "tiltShiftLineParam2";
        tiltShiftLineParam2.cmd = "TiltShiftLine_Mask";
        tiltShiftLineParam2.value = mAngle + ", " + mNoBlurRange + ", " + mGradientBlurRange;
        outEft.params.put(tiltShiftLineParam2.key, tiltShiftLineParam2);

        return outEft;
    }

    @Override
    public String buildParamJson() {
        JSONObject jsonObj = new JSONObject();

        try {
            // Angle, strength and ranges are not written, so reloading restores only the center.
            // The defaults give {"centerX":0.5,"centerY":0.5}.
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
            // A JSONException from either key is caught. If centerY is missing, centerX has
            // already been updated, and malformed JSON changes nothing.
            setCenterX((float) param.getDouble(PARAM_KEY_CENTER_X));
            setCenterY((float) param.getDouble(PARAM_KEY_CENTER_Y));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
