/*
 * Holds one sharpness value and builds a PGEft for the "FastSharpen_AutoFit" command from it. Make
 * and render both go through the same private builder, so their outputs always match. The value
 * can be set directly, through setParamValue, copied from another instance, or restored from JSON
 * written by buildParamJson.
 */
package us.renbenix.edit.sdk.core.effect;

import org.json.JSONException;
import org.json.JSONObject;

import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.model.PGParam;

public class PGFastSharpenEffect extends PGAbsEffect{

    private static final String SHARPNESS = "sharpness";

    private static final String GPU_CMD = "FastSharpen_AutoFit";

    private float mSharpness;

    /**
     * Returns the same value as getMinSharpness.
     */
    public float getNoEffectSharpness(){
        return 0.0f;
    }
    /***
     * 锐度
     *
     * @param value (0.0 - 1.0)
     */
    public void setSharpness(float value) {
        // Stored as given, with no clamping to the min and max getters below.
        mSharpness = value;
    }

    /***
     * 锐度
     */
    public float getSharpness() {
        return mSharpness;
    }

    /***
     * 最小锐度
     */
    public float getMinSharpness() {
        return 0.0f;
    }

    /***
     * 最大锐度
     */
    public float getMaxSharpness() {
        return 1f;
    }

    /***
     * 锐度步长
     */
    public float getStepSharpness() {
        // With a range of 0.0 to 1.0 and this step there are 101 positions, counting both ends.
        return 0.01f;
    }

    @Override
    public PGEft buildMakeEft() {
        return buildEft();
    }

    @Override
    public PGEft buildRenderEft() {
        return buildEft();
    }

    private PGEft buildEft(){

        PGEft pgEft = new PGEft();
        pgEft.gpuCmd = GPU_CMD;
        // preCmd reuses gpuCmd, so both fields name the same command.
        pgEft.preCmd = pgEft.gpuCmd;

        PGParam sharpnessParam = new PGParam();
        sharpnessParam.key = SHARPNESS;
        sharpnessParam.cmd = GPU_CMD;
        // The value is sent as float text, for example 0.25f becomes "0.25".
        sharpnessParam.value = String.valueOf(mSharpness);
        pgEft.params.put(sharpnessParam.key, sharpnessParam);

        return pgEft;

    }

    @Override
    public void setParamValue(String key, float value) {
        // The key is never checked, so a call with any key sets the sharpness.
        mSharpness = value;
    }

    @Override
    public String buildParamJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(SHARPNESS, getSharpness());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Invalid JSON, or a missing or non-numeric sharpness, prints the exception and leaves the
     * value unchanged.
     */
    @Override
    public void parseParamJson(String paramJson) {
        JSONObject json = null;
        try {
            json = new JSONObject(paramJson);
            setSharpness((float) json.getDouble(SHARPNESS));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void copyValue(PGFastSharpenEffect value){
        // Copies only the sharpness; the argument must not be null.
        this.setSharpness(value.getSharpness());
    }
}
