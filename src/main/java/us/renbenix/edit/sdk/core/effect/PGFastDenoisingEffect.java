/*
 * Holds one denoising level and builds a "Portrait_Smooth" PGEft that carries a constant
 * guassFrame setting plus that level. The make build and the render build differ only in that
 * render also sets preCmd. The JSON methods do nothing, so the level is neither saved nor restored
 * through them.
 */
package us.renbenix.edit.sdk.core.effect;

import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.model.PGParam;

public class PGFastDenoisingEffect extends PGAbsEffect {

    private float mLevel;

    public PGFastDenoisingEffect(){
        mEffectKey = "C360_Fast_Denoising";
        // Default level used until setLevel is called, sent as "0.15".
        mLevel = 0.15F;
    }

    /***
     * 降噪强度
     */
    public void setLevel(float level) {
        mLevel = level;
    }

    /***
     * 降噪强度
     */
    public float getLevel() {
        return mLevel;
    }

    /**
     * This build sends the current level and sets no preCmd.
     */
    @Override
    public PGEft buildMakeEft() {
        PGEft pgEft = new PGEft();

        pgEft.gpuCmd = "Portrait_Smooth";

        PGParam guassFrame = new PGParam();
        guassFrame.key = "guassFrame";
        guassFrame.cmd = "Portrait_Smooth";
        // Constant frame settings string, identical in both builds and passed through unchanged.
        guassFrame.value = "<Type>3</Type><PyramidLevel>1</PyramidLevel><Amount>5</Amount><Threshold>15</Threshold><Iteration>1</Iteration>";
        pgEft.params.put(guassFrame.key, guassFrame);

        PGParam levelParam = new PGParam();
        levelParam.key = "Level";
        levelParam.cmd = "Portrait_Smooth";
        // The level is sent as float text, for example 0.3f gives "0.3".
        levelParam.value = String.valueOf(mLevel);
        pgEft.params.put(levelParam.key, levelParam);

        return pgEft;
    }

    @Override
    public PGEft buildRenderEft() {
        PGEft pgEft = new PGEft();
        // Setting preCmd as well as gpuCmd is the only difference from buildMakeEft.
        pgEft.preCmd = "Portrait_Smooth";
        pgEft.gpuCmd = "Portrait_Smooth";

        PGParam guassFrame = new PGParam();
        guassFrame.key = "guassFrame";
        guassFrame.cmd = "Portrait_Smooth";
        guassFrame.value = "<Type>3</Type><PyramidLevel>1</PyramidLevel><Amount>5</Amount><Threshold>15</Threshold><Iteration>1</Iteration>";
        pgEft.params.put(guassFrame.key, guassFrame);

        PGParam levelParam = new PGParam();
        levelParam.key = "Level";
        levelParam.cmd = "Portrait_Smooth";
        levelParam.value = String.valueOf(mLevel);
        pgEft.params.put(levelParam.key, levelParam);

        return pgEft;
    }

    @Override
    public String buildParamJson() {
        // Returns null rather than JSON text, so callers have to handle a null result for this
        // effect.
        return null;
    }

    /**
     * Ignores its argument, so mLevel keeps its current value.
     */
    @Override
    public void parseParamJson(String paramJson) {
    }
}
