/*
 * Builds a circular tilt-shift mask that packs the center and two ranges into one
 * TiltShiftCircle_Mask parameter under the package "TiltShift_All_MASK". preCmd and gpuCmd both
 * name the same command. The render and make paths build identical effects, each time as a new
 * PGEft. The JSON methods persist only the center, so the ranges keep whatever values the object
 * already had.
 */
package us.renbenix.edit.sdk.core.effect;

import org.json.JSONException;
import org.json.JSONObject;

import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.model.PGParam;

public class PGPreviewCircleTiltShiftEffect extends PGAbsEffect {

    /**
     * Defaults: center (0.5, 0.5), no-blur range 0.15, gradient range 0.35. Setters apply no
     * bounds.
     */
    private float mCenterX = 0.5f;
    private float mCenterY = 0.5f;
    private float mNoBlurRange = 0.15f;
    private float mGradientBlurRange = 0.35f;
    private static final String PARAM_KEY_CENTER_X = "centerX";
    private static final String PARAM_KEY_CENTER_Y = "centerY";

    /**
     * Copies all four fields from the given effect.
     */
    public void copyValue(PGPreviewCircleTiltShiftEffect eft) {
        setCenterX(eft.getCenterX());
        setCenterY(eft.getCenterY());
        setGradientBlurRange(eft.getGradientBlurRange());
        setNoBlurRange(eft.getNoBlurRange());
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


    @Override
    public PGEft buildRenderEft() {
        PGEft outEft = new PGEft();
        outEft.packageKey = "TiltShift_All_MASK";
        outEft.preCmd = "TiltShiftCircle_Mask";
        outEft.gpuCmd = "TiltShiftCircle_Mask";
        PGParam param = new PGParam();
        param.key = "tiltShiftCircleParam";
        param.cmd = "TiltShiftCircle_Mask";
        // Only the position in this comma-separated string separates the four values: center X,
        // center Y, no-blur range, gradient range. The defaults give "0.5, 0.5, 0.15, 0.35".
        // Reordering it in one builder but not the other makes render and make disagree.
        param.value = mCenterX + ", " + mCenterY + ", " + mNoBlurRange + ", " + mGradientBlurRange;
        // The parameter is keyed by its plain key, which works because this effect carries only
        // one parameter.
        outEft.params.put(param.key, param);
        return outEft;
    }

    /**
     * Duplicates buildRenderEft. Both builders must change together.
     */
    @Override
    public PGEft buildMakeEft() {
        PGEft outEft = new PGEft();
        outEft.packageKey = "TiltShift_All_MASK";
        outEft.preCmd = "TiltShiftCircle_Mask";
        outEft.gpuCmd = "TiltShiftCircle_Mask";
        PGParam param = new PGParam();
        param.key = "tiltShiftCircleParam";
        param.cmd = "TiltShiftCircle_Mask";
        param.value = mCenterX + ", " + mCenterY + ", " + mNoBlurRange + ", " + mGradientBlurRange;
        outEft.params.put(param.key, param);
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
            // A missing key throws JSONException, which is caught. centerX may already be updated
            // when reading centerY fails.
            setCenterX((float) param.getDouble(PARAM_KEY_CENTER_X));
            setCenterY((float) param.getDouble(PARAM_KEY_CENTER_Y));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
