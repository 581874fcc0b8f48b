/*
 * Holds three enhance settings (level, shadow, highlight) and turns them into a PGEft whose GPU
 * command chains an auto-level step, RGB-to-HSV, an HDR light pass and HSV-to-RGB. The make and
 * render builders both return a freshly built PGEft. Each setting is attached as a PGParam keyed
 * by its name and tied to the command step it belongs to. buildParamJson and parseParamJson carry
 * the same three values through JSON under the same keys, while setParamValue derives all three
 * from one slider value.
 */
package us.renbenix.edit.sdk.core.effect;

import org.json.JSONException;
import org.json.JSONObject;

import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.model.PGParam;

public class PGEnhanceEffect extends PGAbsEffect {

    private float mHighlight;
    private float mLevel;
    private float mShadow;
    private static final String HDR_AUTO_LEVEL = "Enhance_AutoLevel";
    private static final String HDR_LIGHT_L = "HDR_Light_L";
    /**
     * Params built in buildEft refer to steps of this string by name (HDR_AUTO_LEVEL, HDR_LIGHT_L)
     * and to the keys inside them (Level, Shadow, Highlight), so those constants must keep
     * matching the text here.
     */
    private static final String GPU_CMD = "Enhance_AutoLevel;Level=0|Effect=RGB2HSV|Effect=HDR_Light_L;Shadow=0.5;Highlight=0.5|Effect=HSV2RGB";
    private static final String LEVEL = "Level";
    private static final String SHADOW = "Shadow";
    private static final String HIGHLIGHT = "Highlight";

    public PGEnhanceEffect() {}

    /**
     * The params map is keyed by param key, so the three puts never overwrite each other even
     * though shadow and highlight share the HDR_Light_L step. Values are turned into text with
     * String.valueOf, so 0.5f becomes "0.5".
     */
    private PGEft buildEft() {
        PGEft pgEft = new PGEft();
        pgEft.gpuCmd = GPU_CMD;
        pgEft.preCmd = GPU_CMD;

        // set level param
        PGParam levelParam = new PGParam();
        levelParam.key = LEVEL;
        levelParam.cmd = HDR_AUTO_LEVEL;
        levelParam.value = String.valueOf(mLevel);
        pgEft.params.put(levelParam.key, levelParam);

        // set shadow param
        PGParam shadowParam = new PGParam();
        shadowParam.key = SHADOW;
        shadowParam.cmd = HDR_LIGHT_L;
        shadowParam.value = String.valueOf(mShadow);
        pgEft.params.put(shadowParam.key, shadowParam);

        // set highlight param
        PGParam highParam = new PGParam();
        highParam.key = HIGHLIGHT;
        highParam.cmd = HDR_LIGHT_L;
        highParam.value = String.valueOf(mHighlight);
        pgEft.params.put(highParam.key, highParam);
        return pgEft;
    }

    @Override
    public PGEft buildMakeEft() {
        return buildEft();
    }

    @Override
    public String buildParamJson() {
        JSONObject object = new JSONObject();
        try {
            // The float values widen to double in put, so 0.1f is written as 0.10000000149011612.
            object.put(LEVEL, getLevel());
            object.put(SHADOW, getShadow());
            object.put(HIGHLIGHT, getHighlight());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    public PGEft buildRenderEft() {
        return buildEft();
    }

    /**
     * All three values are copied, and the argument must not be null.
     */
    public void copyValue(PGEnhanceEffect enhanceEffect) {
        setHighlight(enhanceEffect.getHighlight());
        setShadow(enhanceEffect.getShadow());
        setLevel(enhanceEffect.getLevel());
    }

    public float getHighlight() {
        return mHighlight;
    }

    public float getLevel() {
        return mLevel;
    }

    /**
     * These range getters only return constants, and no setter here clamps to them. Highlight and
     * shadow span -1 to 1 and level spans 0 to 2, each with a step of 0.01 and a neutral value of
     * 0.
     */
    public float getMaxHighlight() {
        return 1f;
    }

    public float getMaxLevel() {
        return 2f;
    }

    public float getMaxShadow() {
        return 1f;
    }

    public float getMinHighlight() {
        return -1f;
    }

    public float getMinLevel() {
        return 0f;
    }

    public float getMinShadow() {
        return -1f;
    }

    public float getNoEffectHighlight() {
        return 0f;
    }

    public float getNoEffectLevel() {
        return 0f;
    }

    public float getNoEffectShadow() {
        return 0f;
    }

    public float getShadow() {
        return mShadow;
    }

    public float getStepHighlight() {
        return 0.01f;
    }

    public float getStepLevel() {
        return 0.01f;
    }

    public float getStepShadow() {
        return 0.01f;
    }

    @Override
    public void parseParamJson(String param) {
        try {
            JSONObject jsonObject = new JSONObject(param);
            // getDouble throws if a key is missing or not numeric, which leaves the fields read
            // before it updated. The exception is only printed.
            setLevel((float)jsonObject.getDouble(LEVEL));
            setShadow((float)jsonObject.getDouble(SHADOW));
            setHighlight((float)jsonObject.getDouble(HIGHLIGHT));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void setHighlight(float mHighlight) {
        this.mHighlight = mHighlight;
    }

    public void setLevel(float level) {
        mLevel = level;
    }

    /**
     * One value drives highlight and shadow; level is twice its magnitude.
     */
    @Override
    public void setParamValue(String key, float value) {
        // The key argument is ignored. For example, -0.4 sets highlight and shadow to -0.4 and
        // level to 0.8, and any input from -1 to 1 keeps level within 0 to 2.
        mHighlight = value;
        mShadow = value;
        mLevel = Math.abs(value * 2);
    }

    public void setShadow(float mShadow) {
        this.mShadow = mShadow;
    }

}
