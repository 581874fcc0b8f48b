package us.renbenix.edit.sdk.core.effect;

import us.renbenix.edit.sdk.core.model.PGEft;

/**
 * The picture as it is: the renderer's "Normal" command, used when no effect is added.
 */
public class PGNormalEffect extends PGAbsEffect {

    public PGNormalEffect() {
        mEffectKey = "Normal";
    }

    @Override
    public PGEft buildMakeEft() {
        PGEft eft = new PGEft();
        eft.key = mEffectKey;
        eft.preCmd = "Normal";
        eft.gpuCmd = "Normal";
        return eft;
    }

    @Override
    public PGEft buildRenderEft() {
        return buildMakeEft();
    }

    @Override
    public String buildParamJson() {
        return null;
    }

    @Override
    public void parseParamJson(String json) {
    }
}
