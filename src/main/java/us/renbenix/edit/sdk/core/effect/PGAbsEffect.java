package us.renbenix.edit.sdk.core.effect;

import us.renbenix.edit.sdk.core.model.PGEft;

/**
 * One effect the editor can apply: its key in the effect resources, the PGEft it gives the
 * renderer for the saved picture (make) and for the preview (render), and its settings as JSON.
 * Effects are sorted by priority before they are built; the precision (1 low, 2 high) is the
 * GL precision the device gets, set on each effect before it is built.
 */
public abstract class PGAbsEffect {
    protected String mEffectKey;
    protected int mPriority;
    private int mPrecision = 2;

    public String getEffectKey() {
        return mEffectKey;
    }

    public void setEffectKey(String effectKey) {
        mEffectKey = effectKey;
    }

    public int getPriority() {
        return mPriority;
    }

    public int getPrecision() {
        return mPrecision;
    }

    public void setPrecision(int precision) {
        mPrecision = precision;
    }

    public abstract PGEft buildMakeEft();

    public abstract PGEft buildRenderEft();

    public abstract String buildParamJson();

    public abstract void parseParamJson(String json);

    /** Sets one named value; effects without named values ignore it. */
    public void setParamValue(String key, float value) {
    }
}
