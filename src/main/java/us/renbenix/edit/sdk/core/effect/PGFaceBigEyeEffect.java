package us.renbenix.edit.sdk.core.effect;

import us.renbenix.edit.sdk.core.model.PGEft;

/**
 * Eye enlarging under the key C360_Face_Big_Eye, drawn by the face make-up engine with its
 * strength; it builds no PGEft.
 */
public class PGFaceBigEyeEffect extends PGAbsEffect {
    private float mStrong;

    public PGFaceBigEyeEffect() {
        mEffectKey = "C360_Face_Big_Eye";
    }

    public float getStrong() {
        return mStrong;
    }

    @Override
    public PGEft buildMakeEft() {
        return null;
    }

    @Override
    public PGEft buildRenderEft() {
        return null;
    }

    @Override
    public String buildParamJson() {
        return null;
    }

    @Override
    public void parseParamJson(String json) {
    }
}
