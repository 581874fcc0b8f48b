/*
 * Holds a colour given as red, green and blue ints and a strength for the effect keyed
 * C360_Face_Black_Eye, set and read through plain accessors. Both build methods and buildParamJson
 * return null and parseParamJson does nothing, so the values are reachable only through the
 * getters.
 */
package us.renbenix.edit.sdk.core.effect;

import us.renbenix.edit.sdk.core.model.PGEft;

public class PGFaceBlackEyeEffect extends PGAbsEffect {

    private int mBlackEyeRed;
    private int mBlackEyeGreen;
    private int mBlackEyeBlue;

    private float mBlackEyeStrong;

    public PGFaceBlackEyeEffect() {
        // mEffectKey is inherited from PGAbsEffect and is given this class's key here.
        mEffectKey = "C360_Face_Black_Eye";
    }

    @Override
    public PGEft buildMakeEft() {
        return null;
    }

    @Override
    public void parseParamJson(String param) {

    }

    @Override
    public PGEft buildRenderEft() {
        return null;
    }

    @Override
    public String buildParamJson() {
        return null;
    }

    public int getBlackEyeBlue() {
        return mBlackEyeBlue;
    }

    public int getBlackEyeGreen() {
        return mBlackEyeGreen;
    }

    public int getBlackEyeRed() {
        return mBlackEyeRed;
    }

    public float getBlackEyeStrong() {
        return mBlackEyeStrong;
    }

    public void setBlackEyeColor(int red, int green, int blue) {
        this.mBlackEyeRed = red;
        this.mBlackEyeGreen = green;
        this.mBlackEyeBlue = blue;
    }

    /**
     * Stores the given strength scaled by 0.5.
     */
    public void setBlackEyeStrong(float blackEyeStrong) {
        // Passing 1.0 stores 0.5, and getBlackEyeStrong returns that scaled value rather than the
        // argument.
        this.mBlackEyeStrong  = blackEyeStrong * 0.5f;
    }

}
