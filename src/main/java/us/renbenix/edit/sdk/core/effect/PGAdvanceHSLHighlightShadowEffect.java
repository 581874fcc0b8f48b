/*
 * Holds highlight and shadow values for the "LightZ_HSL" GPU command and converts them into a
 * PGEft for making or rendering, into JSON, and back. Both builders produce the same effect with
 * one PGParam per value, keyed by its name. setParamValue and the setters write the same two
 * fields, which start at 0 and are not clamped to the ranges the getters report.
 */
package us.renbenix.edit.sdk.core.effect;

import org.json.JSONException;
import org.json.JSONObject;

import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.model.PGParam;

public class PGAdvanceHSLHighlightShadowEffect extends PGAbsEffect {

    /**
     * GPUCMD
     */
    private static final String GPU_CMD = "LightZ_HSL";

    /**
     * 高亮
     */
    private static final String HIGH_LIGHT = "Highlight";

    /**
     * 阴影
     */
    private static final String SHADOW = "Shadow";

    /**
     * 高亮参数
     */
    private float mHighLight;

    /**
     * 阴影参数
     */
    private float mShadow;

    /**
     * 基础滤镜
     */
    public PGAdvanceHSLHighlightShadowEffect() {
        // The effect key equals the GPU command string.
        mEffectKey = GPU_CMD;
    }

    private PGEft buildEft() {
        PGEft eft = new PGEft();
        eft.gpuCmd = GPU_CMD;
        eft.preCmd = eft.gpuCmd;

        PGParam highLight = new PGParam();
        highLight.key = HIGH_LIGHT;
        highLight.cmd = GPU_CMD;
        highLight.value = String.valueOf(mHighLight);
        // Defaults of 0.0f are written as "0.0", matching the NoEffect values.
        eft.params.put(highLight.key, highLight);

        PGParam shadow = new PGParam();
        shadow.key = SHADOW;
        shadow.cmd = GPU_CMD;
        shadow.value = String.valueOf(mShadow);
        eft.params.put(shadow.key, shadow);

        return eft;
    }

    @Override
    public PGEft buildMakeEft() {
        return buildEft();
    }

    @Override
    public String buildParamJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(HIGH_LIGHT, getHighLight());
            jsonObject.put(SHADOW, getShadow());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Repeats buildEft's steps rather than calling it, so both must be kept in step for make and
     * render output to agree.
     */
    @Override
    public PGEft buildRenderEft() {
        PGEft eft = new PGEft();
        eft.gpuCmd = GPU_CMD;
        eft.preCmd = eft.gpuCmd;

        PGParam highLight = new PGParam();
        highLight.key = HIGH_LIGHT;
        highLight.cmd = GPU_CMD;
        highLight.value = String.valueOf(mHighLight);
        eft.params.put(highLight.key, highLight);

        PGParam shadow = new PGParam();
        shadow.key = SHADOW;
        shadow.cmd = GPU_CMD;
        shadow.value = String.valueOf(mShadow);
        eft.params.put(shadow.key, shadow);

        return eft;
    }

    /**
     * Copies both values only; a null argument throws NullPointerException.
     */
    public void copyValue(PGAdvanceHSLHighlightShadowEffect pgAdvanceHSLHighlightShadowEffect) {
        this.setHighLight(pgAdvanceHSLHighlightShadowEffect.getHighLight());
        this.setShadow(pgAdvanceHSLHighlightShadowEffect.getShadow());
    }

    public float getHighLight() {
        return mHighLight;
    }

    /**
     * Both values range from -100 to 100 in steps of 1, with 0 as neutral.
     */
    public float getMaxHighLight() {
        return 100.0f;
    }

    public float getMinHighLight() {
        return -100.0f;
    }

    public float getNoEffectHighLight() {
        return 0.0f;
    }

    public float getStepHighLight() {
        return 1.0f;
    }

    public float getMaxShadow() {
        return 100.0f;
    }

    public float getMinShadow() {
        return -100.0f;
    }

    public float getNoEffectShadow() {
        return 0.0f;
    }

    public float getShadow() {
        return mShadow;
    }

    public float getStepShadow() {
        return 1.0f;
    }

    @Override
    public void parseParamJson(String json) {
        // Reads Shadow before Highlight, the reverse of buildParamJson's order. If Highlight is
        // missing, getDouble throws after Shadow is already set, so only the shadow changes.
        // Invalid JSON leaves both values unchanged.
        try {
            JSONObject jsonObject = new JSONObject(json);

            float shadow = (float)jsonObject.getDouble(SHADOW);
            setShadow(shadow);

            float highLight = (float)jsonObject.getDouble(HIGH_LIGHT);
            setHighLight(highLight);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setHighLight(float highLight) {
        mHighLight = highLight;
    }

    @Override
    public void setParamValue(String key, float value) {
        if (HIGH_LIGHT.equals(key)) {
            mHighLight = value;
        } else if (SHADOW.equals(key)) {
            mShadow = value;
        }
    }

    public void setShadow(float shadow) {
        mShadow = shadow;
    }
}
