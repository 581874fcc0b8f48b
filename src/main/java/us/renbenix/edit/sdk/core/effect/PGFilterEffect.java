package us.renbenix.edit.sdk.core.effect;

import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.resource.EftResourceManager;

/**
 * A filter or frame from the installed effect packages, found by its key; it has no settings of
 * its own, so make and render take the installed entry as it is.
 */
public class PGFilterEffect extends PGAbsEffect {

    @Override
    public PGEft buildMakeEft() {
        return EftResourceManager.getInstance().getEft(mEffectKey);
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
