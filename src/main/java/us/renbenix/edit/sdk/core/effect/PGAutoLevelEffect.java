/*
 * Parameterless effect: both builders return a PGEft carrying only the "Portrait_AutoLevel"
 * command, buildParamJson returns null, and parseParamJson ignores its input.
 */
package us.renbenix.edit.sdk.core.effect;

import us.renbenix.edit.sdk.core.model.PGEft;

public class PGAutoLevelEffect extends PGAbsEffect {

    public PGAutoLevelEffect() {
        // The effect key differs from the command string placed in each PGEft.
        mEffectKey = "C360_Auto_Level";
    }

    @Override
    public PGEft buildMakeEft() {
        PGEft eft = new PGEft();
        eft.preCmd = "Portrait_AutoLevel";
        eft.gpuCmd = "Portrait_AutoLevel";

        return eft;
    }

    @Override
    public String buildParamJson() {
        return null;
    }

    @Override
    public PGEft buildRenderEft() {
        PGEft eft = new PGEft();
        eft.preCmd = "Portrait_AutoLevel";
        eft.gpuCmd = "Portrait_AutoLevel";

        return eft;
    }

    @Override
    public void parseParamJson(String json) {
    }
}
