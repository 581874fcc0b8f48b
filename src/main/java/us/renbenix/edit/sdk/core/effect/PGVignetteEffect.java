/*
 * Keeps four vignette settings (range, vignette strength, center strength and scale) and exposes
 * them in two forms: a LightZ_Vignette PGEft for the engine and a four-key JSON string for saving.
 * parseParamJson restores what buildParamJson wrote. Range starts at 0.9f and scale at 0.7f, while
 * both strengths start at 0.0f, matching the no-effect values the class reports. Only the two
 * strengths can be changed through setParamValue and copyValue. Range and scale change only
 * through their own setters or through JSON.
 */
package us.renbenix.edit.sdk.core.effect;

import org.json.JSONException;
import org.json.JSONObject;

import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.model.PGParam;

public class PGVignetteEffect extends PGAbsEffect {

    private static final String PARAM_KEY_RANGE = "range";

    private static final String PARAM_KEY_VIGNETTE_STRONG = "vignetteStrong";
    private static final String PARAM_KEY_CENTER_STRONG = "centerStrong";

    private static final String PARAM_KEY_VIGNETTE_SCALE = "vignetteScale";

    /**
     * Because of these non-zero defaults, a fresh instance already sends vignetteRange "0.9" and
     * vignetteScale "0.7" to the engine.
     */
    private float mRange = 0.9f;
    private float mVignetteStrong;
    private float mCenterStrong;
    private float mVignetteScale = 0.7f;

    /**
     * Sets the inherited mEffectKey. The PGEft objects built below carry effectName and effectCmd
     * but no effectKey.
     */
    public PGVignetteEffect() {
        mEffectKey = "C360_Vignette";
    }

    /**
     * Builds four parameters, each filled from its matching field, and sets effectCmd equal to the
     * effect name. buildMakeEft calls this method.
     */
    private PGEft buildEft() {
        PGEft pgEft = new PGEft();
        pgEft.effectName = "LightZ_Vignette";
        pgEft.effectCmd = pgEft.effectName;
        {
            PGParam p = new PGParam();
            p.paramName = "vignetteRange";
            p.effectName = "LightZ_Vignette";
            p.value = String.valueOf(mRange);
            pgEft.paramMap.put(p.paramName, p);
        }
        {
            PGParam p = new PGParam();
            p.paramName = "vignetteStrong";
            p.effectName = "LightZ_Vignette";
            p.value = String.valueOf(mVignetteStrong);
            pgEft.paramMap.put(p.paramName, p);
        }
        {
            PGParam p = new PGParam();
            p.paramName = "centerStrong";
            p.effectName = "LightZ_Vignette";
            p.value = String.valueOf(mCenterStrong);
            pgEft.paramMap.put(p.paramName, p);
        }
        {
            PGParam p = new PGParam();
            p.paramName = "vignetteScale";
            p.effectName = "LightZ_Vignette";
            p.value = String.valueOf(mVignetteScale);
            pgEft.paramMap.put(p.paramName, p);
        }
        
        return pgEft;
    }

    @Override
    public PGEft buildMakeEft() {
        return buildEft();
    }
    /**
     * Writes range, center strength, vignette strength and scale. A NaN or infinite value makes
     * put throw, and the returned string then holds only the keys added before it.
     */
    @Override
    public String buildParamJson() {
        JSONObject object = new JSONObject();
        try {
            object.put(PARAM_KEY_RANGE, getRange());
            object.put(PARAM_KEY_CENTER_STRONG, getCenterStrong());
            object.put(PARAM_KEY_VIGNETTE_STRONG, getVignetteStrong());
            object.put(PARAM_KEY_VIGNETTE_SCALE, getVignetteScale());

       } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Repeats the four blocks of buildEft inline instead of calling it. Any change to a parameter
     * must be made in both places to keep make and render output equal.
     */
    @Override
    public PGEft buildRenderEft() {
        PGEft pgEft = new PGEft();
        pgEft.effectName = "LightZ_Vignette";
        pgEft.effectCmd = pgEft.effectName;
        {
            PGParam p = new PGParam();
            p.paramName = "vignetteRange";
            p.effectName = "LightZ_Vignette";
            p.value = String.valueOf(mRange);
            pgEft.paramMap.put(p.paramName, p);
        }
        {
            PGParam p = new PGParam();
            p.paramName = "vignetteStrong";
            p.effectName = "LightZ_Vignette";
            p.value = String.valueOf(mVignetteStrong);
            pgEft.paramMap.put(p.paramName, p);
        }
        {
            PGParam p = new PGParam();
            p.paramName = "centerStrong";
            p.effectName = "LightZ_Vignette";
            p.value = String.valueOf(mCenterStrong);
            pgEft.paramMap.put(p.paramName, p);
        }

        {
            PGParam p = new PGParam();
            p.paramName = "vignetteScale";
            p.effectName = "LightZ_Vignette";
            p.value = String.valueOf(mVignetteScale);
            pgEft.paramMap.put(p.paramName, p);
        }

        return pgEft;
    }

    /**
     * 从另一个对象copy中心强度和暗角强度
     */
    public void copyValue(PGVignetteEffect vignetteEftData) {
        // Range and scale on this instance are left as they are.
        setCenterStrong(vignetteEftData.getCenterStrong());
        setVignetteStrong(vignetteEftData.getVignetteStrong());
    }

    public float getCenterStrong() {
        return mCenterStrong;
    }

    /**
     * The strength bounds and step are fixed constants: 0.0 to 1.0 in steps of 0.01, which gives
     * 101 positions. The setters do not enforce these limits.
     */
    public float getMaxCenterStrong() {
        return 1.0f;
    }

    public float getMaxVignetteStrong() {
        return 1.0f;
    }

    public float getMinCenterStrong() {
        return 0.0f;
    }

    public float getMinVignetteStrong() {
        return 0.0f;
    }
    /**
     * 用于表示无效果时的数值，默认为0
     */
    public float getNoEffectCenterStrong() {
        return 0.0f;
    }

    public float getNoEffectVignetteStrong() {
        return 0.0f;
    }

    public float getRange() {
        return mRange;
    }

    public float getStepCenterStrong() {
        return 0.01f;
    }

    public float getStepVignetteStrong() {
        return 0.01f;
    }

    public float getVignetteScale() {
        return mVignetteScale;
    }

    public float getVignetteStrong() {
        return mVignetteStrong;
    }

    /**
     * A missing key stops the sequence at that point. For example, JSON without centerStrong
     * updates mRange only and leaves the other three fields as they were.
     */
    @Override
    public void parseParamJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            setRange((float) object.getDouble(PARAM_KEY_RANGE));
            setCenterStrong((float)object.getDouble(PARAM_KEY_CENTER_STRONG));
            setVignetteStrong((float) object.getDouble(PARAM_KEY_VIGNETTE_STRONG));
            setVignetteScale((float)object.getDouble(PARAM_KEY_VIGNETTE_SCALE));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setCenterStrong(float centerStrong) {
        mCenterStrong = centerStrong;
    }

    /**
     * Matches the key against the JSON key strings, not the engine parameter names. Any other key,
     * including null, is ignored without error because the constant's equals returns false.
     */
    @Override
    public void setParamValue(String key,float value)
    {
        if(PARAM_KEY_VIGNETTE_STRONG.equals(key))
        {
            mVignetteStrong = value;
        }
        else if(PARAM_KEY_CENTER_STRONG.equals(key))
        {
            mCenterStrong = value;
        }

    }
    public void setRange(float range) {
        mRange = range;
    }

    public void setVignetteScale(float vignetteScale) {
        mVignetteScale = vignetteScale;
    }

    public void setVignetteStrong(float vignetteStrong) {
        mVignetteStrong = vignetteStrong;
    }
}
