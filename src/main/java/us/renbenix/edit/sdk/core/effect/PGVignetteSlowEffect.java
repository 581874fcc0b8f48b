/*
 * Holds three vignette settings and builds one LightZ_Vignette PGEft from them. buildMakeEft and
 * buildRenderEft share buildEft, so the two outputs always match for the same state. It sends no
 * vignetteScale parameter, and all fields start at 0.0f. There is no JSON round trip:
 * buildParamJson returns null and parseParamJson ignores its input, so the values exist only in
 * this object.
 */
package us.renbenix.edit.sdk.core.effect;

import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.model.PGParam;

public class PGVignetteSlowEffect extends PGAbsEffect {

    private float mRange;
    private float mVignetteStrong;
    private float mCenterStrong;

    /**
     * Uses the same mEffectKey value as PGVignetteEffect.
     */
    public PGVignetteSlowEffect() {
        mEffectKey = "C360_Vignette";
    }

    /**
     * Adds three parameters named vignetteRange, vignetteStrong and centerStrong, each filled with
     * its field as text.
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
        return pgEft;
    }

    @Override
    public PGEft buildMakeEft() {
        return buildEft();
    }

    /**
     * Callers get null rather than a JSON string, so anything storing this result must handle
     * null.
     */
    @Override
    public String buildParamJson() {
        return null;
    }

    @Override
    public PGEft buildRenderEft() {
        return buildEft();
    }

    public float getCenterStrong() {
        return mCenterStrong;
    }

    public float getRange() {
        return mRange;
    }

    public float getVignetteStrong() {
        return mVignetteStrong;
    }

    @Override
    public void parseParamJson(String json) {
    }

    public void setCenterStrong(float centerStrong) {
        mCenterStrong = centerStrong;
    }

    public void setRange(float range) {
        mRange = range;
    }

    public void setVignetteStrong(float vignetteStrong) {
        mVignetteStrong = vignetteStrong;
    }
}
