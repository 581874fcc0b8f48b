/*
 * Wraps a single strength value for the Portrait_Skin_Full command. buildMakeEft and
 * buildRenderEft both delegate to buildEft, so the two always match. The JSON methods persist only
 * "Strong".
 */
package us.renbenix.edit.sdk.core.effect;

import org.json.JSONException;
import org.json.JSONObject;

import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.model.PGParam;

public class PGPortraitEffect extends PGAbsEffect {

    /**
     * Starts at 0.0f, which equals getNoEffectStrong.
     */
    private float mStrong;
    private static final String STRONG = "Strong";
    private static final String GPU_CMD = "Portrait_Skin_Full";

    public void copyValue(PGPortraitEffect portraitEffect) {
        setStrong(portraitEffect.getStrong());
    }

    private PGEft buildEft() {
        PGEft outEft = new PGEft();
        outEft.gpuCmd = GPU_CMD;
        outEft.preCmd = GPU_CMD;
        PGParam param1 = new PGParam();
        param1.key = STRONG;
        param1.cmd = GPU_CMD;
        // A strength of 0.5, for example, becomes the string "0.5".
        param1.value = String.valueOf(mStrong);
        // The parameter is keyed by its plain key "Strong", not by cmd plus key.
        outEft.params.put(param1.key, param1);
        return outEft;
    }

    @Override
    public PGEft buildMakeEft() {
        return buildEft();
    }

    @Override
    public String buildParamJson() {
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put(STRONG, getStrong());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }

    @Override
    public PGEft buildRenderEft() {
        return buildEft();
    }

    /**
     * The bounds and step are fixed values that callers can read. setStrong and setParamValue do
     * not enforce them.
     */
    public float getMaxStrong() {
        return 1.0f;
    }

    public float getMinStrong() {
        return 0.0f;
    }

    public float getNoEffectStrong() {
        return 0.0f;
    }

    public float getStepStrong() {
        return 0.01f;
    }

    public float getStrong() {
        return mStrong;
    }

    @Override
    public void parseParamJson(String paramJson) {
        try {
            JSONObject param = new JSONObject(paramJson);
            // If "Strong" is missing or the JSON is malformed, the exception is caught and the
            // strength is left unchanged.
            setStrong((float) param.getDouble(STRONG));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setParamValue(String paramKey, float value) {
        this.mStrong = value;
    }

    public void setStrong(float mStrong) {
        this.mStrong = mStrong;
    }

}
