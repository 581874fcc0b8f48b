/*
 * Holds a colour given as red, green and blue ints plus a nose strength and a highlight strength
 * for the effect keyed C360_Face_Nose_Enhance. Both build methods and buildParamJson return null
 * and parseParamJson is empty, so these values are reachable only through the getters.
 */
package us.renbenix.edit.sdk.core.effect;

import us.renbenix.edit.sdk.core.model.PGEft;

public class PGFaceNoseEffect extends PGAbsEffect {

    private int mNoseRed;
    private int mNoseGreen;
    private int mNoseBlue;

    private float mNoseStrong;
    private float mNoseHighlightStrong;

    public PGFaceNoseEffect() {
        // mEffectKey is inherited from PGAbsEffect and is given this class's key here.
        mEffectKey = "C360_Face_Nose_Enhance";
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

    public void setNoseColor(int red, int green, int blue) {
        this.mNoseRed = red;
        this.mNoseGreen = green;
        this.mNoseBlue = blue;
    }

    public int getNoseBlue() {
        return mNoseBlue;
    }

    public int getNoseGreen() {
        return mNoseGreen;
    }

    public float getNoseHighlightStrong() {
        return mNoseHighlightStrong;
    }

    public int getNoseRed() {
        return mNoseRed;
    }

    public float getNoseStrong() {
        return mNoseStrong;
    }

    /**
     * The highlight strength is stored as given, unlike the nose strength, which is scaled.
     */
    public void setNoseHighlightStrong(float nose_highlight_strong) {
        this.mNoseHighlightStrong = nose_highlight_strong;
    }

    /**
     * Stores the given strength scaled by 0.3.
     */
    public void setNoseStrong(float nose_strong) {
        // Passing 1.0 stores 0.3, and getNoseStrong returns that scaled value.
        this.mNoseStrong = nose_strong * 0.3f;
    }

}
