/*
 * Combines vignette, circular tilt-shift and face-whitening settings into one render effect for a
 * single "SelfShotsAll" module. The class itself holds only three enable flags and a skin
 * benchmark array; the remaining accessors forward to sub-effects that the constructor creates
 * once. setParams turns view geometry and rotation into the two tilt-shift circles through the
 * same circle setters, and buildRenderEft later reads those values back along with the vignette
 * and whitening values. So setParams, or the individual circle setters, must run before building
 * for the circles to match the current layout.
 */
package us.renbenix.edit.sdk.core.effect;

import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.model.PGParam;

public class PGSelfieBatchEffect extends PGAbsEffect{

    private static final float BLUR_RANGE_MULTIPLE_FACTOR = 0.15f;

    /**
     * Sent as enableTest, either "1.0" or "0"; false until setEnableTest is called.
     */
    private boolean mEnableTest;

    /**
     * When false, enableCircle is sent as "0", but the circle parameters themselves are still
     * emitted with whatever values the circle effect holds.
     */
    private boolean mEnableTiltShift;

    /**
     * When false, all four vignette parameters are sent as "0", whatever the vignette effect
     * holds.
     */
    private boolean mEnableVignette;

    /**
     * Null makes the render send "0, 0, 0, 0"; otherwise its first four entries are read, so a
     * non-null array needs at least four elements or buildRenderEft throws
     * ArrayIndexOutOfBoundsException.
     */
    private double[] mSkinBenchmark;

    /**
     * Sub-effects owned by this instance. They are assigned only in the constructor, so the
     * forwarding accessors never see null.
     */
    private PGVignetteEffect mVignetteEffect;
    private PGTiltShiftSelfieEffect mTiltShiftEffect;
    private PGFaceWhiteningEffect mFaceWhiteningEffect;

    /**
     * Holds both circles' centers, ranges, scales and max blur; setParams and the circle setters
     * write here, and buildRenderEft reads from here.
     */
    private PGTiltShiftSelfieCircleEffect mTiltShiftCircleEffect;

    /**
     * The effect key is fixed, and every sub-effect is built up front so accessors work before any
     * render is built.
     */
    public PGSelfieBatchEffect() {
        mEffectKey = "C360_Selfie_Batch";
        mVignetteEffect = new PGVignetteEffect();
        mTiltShiftEffect = new PGTiltShiftSelfieEffect();
        mFaceWhiteningEffect = new PGFaceWhiteningEffect();
        mTiltShiftCircleEffect = new PGTiltShiftSelfieCircleEffect();
    }

    @Override
    public void parseParamJson(String json) {

    }

    @Override
    public String buildParamJson() {
        return null;
    }

    @Override
    public PGEft buildMakeEft() {
        return null;
    }

    /**
     * Builds a new effect on each call from the current flags and sub-effect values; nothing is
     * cached, so setter calls show up in the next build.
     */
    @Override
    public PGEft buildRenderEft() {
        // Each parameter gets its own PGParam keyed by a distinct name, so no entry in paramMap
        // overwrites another.
        PGEft eft = new PGEft();
        eft.moduleType = "SelfShotsAll";
        eft.moduleName = "SelfShotsAll";
        PGParam param = new PGParam();

        param.key = "vignetteRange";
        param.moduleName = "SelfShotsAll";
        // When enabled, the vignette value is sent as its float string, so 0.5 becomes "0.5"; when
        // disabled, this key and the next three get the literal "0".
        param.value = mEnableVignette ? String.valueOf(mVignetteEffect.getRange()) : String.valueOf("0");
        eft.paramMap.put(param.key, param);

        param = new PGParam();
        param.key = "vignetteStrong";
        param.moduleName = "SelfShotsAll";
        param.value = mEnableVignette ? String.valueOf(mVignetteEffect.getVignetteStrong()) : String.valueOf("0");
        eft.paramMap.put(param.key, param);

        param = new PGParam();
        param.key = "centerStrong";
        param.moduleName = "SelfShotsAll";
        param.value = mEnableVignette ? String.valueOf(mVignetteEffect.getCenterStrong()) : String.valueOf("0");
        eft.paramMap.put(param.key, param);

        param = new PGParam();
        param.key = "vignetteScale";
        param.moduleName = "SelfShotsAll";
        param.value = mEnableVignette ? String.valueOf(mVignetteEffect.getVignetteScale()) : String.valueOf("0");
        eft.paramMap.put(param.key, param);


        param = new PGParam();
        param.key = "tiltShiftCircle1Param";
        param.moduleName = "SelfShotsAll";
        // Four floats separated by a comma and a space: center X, center Y, no-blur range and
        // gradient range. After setParams with rotation 0 and offsetX 1080 this reads like "0.4,
        // 0.6, 0.45, 0.15".
        param.value =   mTiltShiftCircleEffect.getTopCircleCenterX() + ", " + mTiltShiftCircleEffect.getTopCircleCenterY() + ", " +
                mTiltShiftCircleEffect.getTopCircleNoBlurRange() + ", " + mTiltShiftCircleEffect.getTopCircleGradientBlurRange();
        eft.paramMap.put(param.key, param);

        param = new PGParam();
        param.key = "circle1Scale";
        param.moduleName = "SelfShotsAll";
        // The third component is always 0; after setParams with rotation 0 this becomes "0.7, 1.0,
        // 0".
        param.value = mTiltShiftCircleEffect.getTopCircleScaleX() + ", " + mTiltShiftCircleEffect.getTopCircleScaleY()+", 0";
        eft.paramMap.put(param.key, param);

        param = new PGParam();
        param.key = "tiltShiftCircle2Param";
        param.moduleName = "SelfShotsAll";
        // Same layout as tiltShiftCircle1Param, but for the bottom circle, whose no-blur range
        // from setParams is usually several times larger.
        param.value = mTiltShiftCircleEffect.getBottomCircleCenterX() + ", " + mTiltShiftCircleEffect.getBottomCircleCenterY()+", "+
                mTiltShiftCircleEffect.getBottomCircleNoBlurRange() + ", " + mTiltShiftCircleEffect.getBottomCircleGradientBlurRange();
        eft.paramMap.put(param.key, param);

        param = new PGParam();
        param.key = "circle2Scale";
        param.moduleName = "SelfShotsAll";
        param.value = mTiltShiftCircleEffect.getBottomCircleScaleX() + ", " + mTiltShiftCircleEffect.getBottomCircleScaleY()+", 0";
        eft.paramMap.put(param.key, param);

        param = new PGParam();
        param.key = "maxBlur";
        param.moduleName = "SelfShotsAll";
        param.value = String.valueOf(mTiltShiftCircleEffect.getMaxBlur());
        eft.paramMap.put(param.key, param);


        param = new PGParam();
        param.key = "Curve0";
        param.moduleName = "SelfShotsAll";
        // The skin level becomes the second curve point, so a level of 60 gives "<A>10=0,
        // 127=60</A>".
        param.value = "<A>10=0, 127=" + mFaceWhiteningEffect.getSkinLevel() +"</A>";
        eft.paramMap.put(param.key, param);

        param = new PGParam();
        param.key = "whiteLevel";
        param.moduleName = "SelfShotsAll";
        param.value = String.valueOf(mFaceWhiteningEffect.getWhiteLevel());
        eft.paramMap.put(param.key, param);


        param = new PGParam();
        param.key = "enableSkinSoft";
        param.moduleName = "SelfShotsAll";
        // Skin softening is always switched on here; no flag controls it.
        param.value = "1.0";
        eft.paramMap.put(param.key, param);

        param = new PGParam();
        param.key = "enableCircle";
        param.moduleName = "SelfShotsAll";
        // String.valueOf on a String returns it unchanged, so the value is exactly "1.0" or "0".
        param.value = String.valueOf(mEnableTiltShift ? "1.0" : "0");
        eft.paramMap.put(param.key, param);

        param = new PGParam();
        param.key = "enableTest";
        param.moduleName = "SelfShotsAll";
        param.value = String.valueOf(mEnableTest ? "1.0" : "0");
        eft.paramMap.put(param.key, param);


        param = new PGParam();
        param.key = "guassFrame";
        param.moduleName = "SelfShotsAll";
        param.value = String.valueOf("<PyramidLevel>2</PyramidLevel><StandLength>400</StandLength><StandAmount>25</StandAmount>");
        eft.paramMap.put(param.key, param);

        param = new PGParam();
        param.key = "skinBenchmark";
        param.moduleName = "SelfShotsAll";
        // Builds "a, b, c, d" from the first four doubles, for example {0.5, 0.4, 0.3, 0.2} gives
        // "0.5, 0.4, 0.3, 0.2"; any further entries are ignored.
        param.value = mSkinBenchmark != null ? String.valueOf(mSkinBenchmark[0] + ", " + mSkinBenchmark[1] + ", " + mSkinBenchmark[2] + ", " + mSkinBenchmark[3]) : "0, 0, 0, 0";
        eft.paramMap.put(param.key, param);

        return eft;
    }

    public float getBottomCircleCenterX()
    {
        return mTiltShiftCircleEffect.getBottomCircleCenterX();
    }

    public float getBottomCircleCenterY()
    {
        return mTiltShiftCircleEffect.getBottomCircleCenterY();
    }

    public float getBottomCircleGradientBlurRange()
    {
        return mTiltShiftCircleEffect.getBottomCircleGradientBlurRange();
    }

    public float getBottomCircleNoBlurRange()
    {
        return mTiltShiftCircleEffect.getBottomCircleNoBlurRange();
    }

    public float getBottomCircleScaleX()
    {
        return mTiltShiftCircleEffect.getBottomCircleScaleX();
    }

    public float getBottomCircleScaleY()
    {
        return mTiltShiftCircleEffect.getBottomCircleScaleY();
    }

    public float getCenterStrong()
    {
        return mVignetteEffect.getCenterStrong();
    }

    public float getMaxBlur()
    {
        return mTiltShiftCircleEffect.getMaxBlur();
    }

    public float getRange()
    {
        return mVignetteEffect.getRange();
    }

    /**
     * Returns the stored array itself, so the caller's changes to its elements reach the next
     * buildRenderEft.
     */
    public double[] getSkinBenchmark() {
        return mSkinBenchmark;
    }

    public int getSkinLevel()
    {
        return mFaceWhiteningEffect.getSkinLevel();
    }

    public float getStrongLevel()
    {
        return mFaceWhiteningEffect.getStrongLevel();
    }

    public float getTopCircleCenterX()
    {
        return mTiltShiftCircleEffect.getTopCircleCenterX();
    }

    public float getTopCircleCenterY()
    {
        return mTiltShiftCircleEffect.getTopCircleCenterY();
    }

    public float getTopCircleGradientBlurRange()
    {
        return mTiltShiftCircleEffect.getTopCircleGradientBlurRange();
    }

    public float getTopCircleNoBlurRange()
    {
        return mTiltShiftCircleEffect.getTopCircleNoBlurRange();
    }

    public float getTopCircleScaleX()
    {
        return mTiltShiftCircleEffect.getTopCircleScaleX();
    }

    public float getTopCircleScaleY()
    {
        return mTiltShiftCircleEffect.getTopCircleScaleY();
    }

    public float getVignetteScale()
    {
        return mVignetteEffect.getVignetteScale();
    }

    public float getVignetteStrong()
    {
        return mVignetteEffect.getVignetteStrong();
    }

    public float getWhiteLevel()
    {
        return mFaceWhiteningEffect.getWhiteLevel();
    }

    public boolean isEnableTest()
    {
        return mEnableTest;
    }

    public boolean isEnableTiltShift()
    {
        return mEnableTiltShift;
    }

    public boolean isEnableVignette()
    {
        return mEnableVignette;
    }

    /**
     * Circle setters write straight into the circle effect. setParams calls these same setters, so
     * a later setParams call with rotation 0, 90, 180 or 270 overwrites what is set here.
     */
    public void setBottomCircleCenterX(float mBottomCircleCenterX) {
        mTiltShiftCircleEffect.setBottomCircleCenterX(mBottomCircleCenterX);
    }

    public void setBottomCircleCenterY(float mBottomCircleCenterY) {
        mTiltShiftCircleEffect.setBottomCircleCenterY(mBottomCircleCenterY);
    }

    public void setBottomCircleGradientBlurRange(float range){
        mTiltShiftCircleEffect.setBottomCircleGradientBlurRange(range);
    }

    public void setBottomCircleNoBlurRange(float range){
        mTiltShiftCircleEffect.setBottomCircleNoBlurRange(range);
    }

    public void setBottomCircleScaleX(float scaleX){
        mTiltShiftCircleEffect.setBottomCircleScaleX(scaleX);
    }

    public void setBottomCircleScaleY(float scaleY){
        mTiltShiftCircleEffect.setBottomCircleScaleY(scaleY);
    }

    public void setCenterStrong(float strong)
    {
        mVignetteEffect.setCenterStrong(strong);
    }

    /**
     * The enable flags only change what buildRenderEft sends; they leave the sub-effects' stored
     * values as they are.
     */
    public void setEnableTest(boolean enableTest) {
        this.mEnableTest = enableTest;
    }

    public void setEnableTiltShift(boolean enableTiltShift) {
        this.mEnableTiltShift = enableTiltShift;
    }

    public void setEnableVignette(boolean enableVignette) {
        this.mEnableVignette = enableVignette;
    }

    public void setMaxBlur(float maxBlur){
        mTiltShiftCircleEffect.setMaxBlur(maxBlur);
    }


    /**
     * Lays out the top and bottom tilt-shift circles in normalized coordinates
     * for the given rotation; other rotations leave the circles unchanged.
     */
    public void setParams(int width, int height, float translationX, float translationY, int offsetX, int offsetY, int rotation, boolean isMirroed ){

        // Integer arithmetic throughout. With width 1080 and height 1920: halfHeight 960,
        // opencvDistance 54, blueBlurMaxRange 1920 + 840 + 192 = 2952, circleDiameter 1080 - 108 =
        // 972.
        int halfHeight = height / 2;
        int opencvDistance = width / 20;
        int blueBlurMaxRange = height + halfHeight * 7 / 8 + halfHeight / 5;
        int circleDiameter = width - (opencvDistance << 1);

        // offsetX and offsetY are the divisors that turn pixel positions into the normalized x and
        // y. These are float divisions, so a zero divisor gives Infinity or NaN rather than an
        // exception.
        float flippedX = offsetY - translationX;
        float x = translationY / offsetX;
        float y = flippedX / offsetY;
        // Mirroring reflects translationY across offsetX before any case reads it, so x becomes 1
        // minus its unmirrored value, and the bottom-circle X in every case also uses the
        // reflected position.
        if (isMirroed) {
            translationY = offsetX - translationY;
            x = translationY / offsetX;
        }

        // Both circles in every handled rotation share this gradient range.
        float gradientBlurRange = 0.15f;

        switch (rotation) {
            case 0: {
                // The top radius is half the diameter over offsetX: 972 / 2 / 1080 = 0.45.
                float radius = circleDiameter / 2.0f / offsetX;
                float x2;
                float y2;
                if(isMirroed){
                    // halfRange comes from integer division, so an odd blueBlurMaxRange loses half
                    // a unit. With 2952 it is 1476, and x2 = translationY + 1476 - 7380 =
                    // translationY - 5904.
                    float halfRange = blueBlurMaxRange / 2;
                    x2 = translationY + halfRange - blueBlurMaxRange * 2.5f;
                    // translationY cancels out: -5904 + 1476 - 240 = -4668. Math.abs below turns
                    // this into 4668, the same size as the unmirrored branch.
                    y2 = x2 - (translationY - halfRange) - halfHeight / 4;
                }else {
                    // Here y2 reduces to 2.5 * blueBlurMaxRange minus twice its integer half, plus
                    // halfHeight / 4, and does not depend on translationY. With the numbers above
                    // that is 6150 - 2460 + 200 = 3890.
                    float start = translationY - blueBlurMaxRange / 2;
                    // With 2952 this puts the bottom center at translationY + 5904, the same
                    // distance as the mirrored branch but on the other side.
                    x2 = start + blueBlurMaxRange * 2.5f;
                    y2 = x2 - (translationY + blueBlurMaxRange / 2) + halfHeight / 4;
                }

                // Only the size of y2 counts. For example, 4668 / 1080 ≈ 4.32 becomes the bottom
                // no-blur range whatever the translation.
                float noBlurRange2 = Math.abs(y2) / offsetX;

                // The top circle uses the computed x and y with a 0.7 by 1.0 scale. The bottom
                // circle below shares the top circle's Y and is moved only along X.
                setTopCircleCenterX(x);
                setTopCircleCenterY(y);
                setTopCircleNoBlurRange(radius);
                setTopCircleGradientBlurRange(gradientBlurRange);
                setTopCircleScaleX(0.7f);
                setTopCircleScaleY(1.0f);

                setBottomCircleCenterX(x2 / offsetX);
                setBottomCircleCenterY(y);
                setBottomCircleNoBlurRange(noBlurRange2);
                setBottomCircleGradientBlurRange(gradientBlurRange);
                setBottomCircleScaleX(1.0f);
                setBottomCircleScaleY(1.0f);

                break;
            }
            case 90: {
                // topY only feeds bottomY; the top circle itself uses y. circleDiameter / 2 * 10 /
                // 7 is integer math: 486 * 10 / 7 = 694.
                float topY = flippedX - circleDiameter / 2 * 10 / 7;
                // Float math: 972 * 2.5 * 10 / 7 ≈ 3471.43, so bottomY lies that far below topY.
                float bottomY = topY - circleDiameter * 2.5f * 10.0f / 7.0f;
                // bottomY - topY is about -3471.43 for width 1080, and halfHeight / 4 * 10 / 7 =
                // 2400 / 7 = 342 in integers. That gives |-3813.43| / offsetX, which does not
                // depend on translation.
                float noBlurRange2 = Math.abs(bottomY - topY - halfHeight / 4 * 10 / 7) / offsetX;

                // The scale is swapped to 1.0 by 0.7 here, compared with rotations 0 and 180.
                setTopCircleCenterX(x);
                setTopCircleCenterY(y);
                setTopCircleNoBlurRange(circleDiameter / 2.0f / offsetX);
                setTopCircleGradientBlurRange(gradientBlurRange);
                setTopCircleScaleX(1f);
                setTopCircleScaleY(0.7f);

                // This equals the top circle's x, so in rotations 90 and 270 the two circles line
                // up in X and differ only in Y.
                setBottomCircleCenterX(translationY / offsetX);
                setBottomCircleCenterY(bottomY / offsetY);
                setBottomCircleNoBlurRange(noBlurRange2);
                setBottomCircleGradientBlurRange(gradientBlurRange);
                setBottomCircleScaleX(1.0f);
                setBottomCircleScaleY(1.0f);

                break;
            }
            case 180: {
                // Same top radius as rotation 0, for example 0.45 for width 1080 and offsetX 1080.
                float radius = circleDiameter / 2.0f / offsetX;
                float x2;
                float y2;
                // The branches are swapped compared with rotation 0. With 2952 and 240, the bottom
                // X is translationY + 5904 when mirrored and translationY - 5904 otherwise, while
                // |y2| stays 4668.
                if(isMirroed){
                    float halfRange = blueBlurMaxRange / 2;
                    x2 = translationY - halfRange + blueBlurMaxRange * 2.5f;
                    y2 = x2 - (translationY + halfRange) + halfHeight / 4;
                }else {
                    float halfRange = blueBlurMaxRange / 2;
                    x2 = translationY + halfRange - blueBlurMaxRange * 2.5f;
                    y2 = x2 - (translationY - halfRange) - halfHeight / 4;
                }
                float noBlurRange2 = Math.abs(y2) / offsetX;

                setTopCircleCenterX(x);
                setTopCircleCenterY(y);
                setTopCircleNoBlurRange(radius);
                setTopCircleGradientBlurRange(gradientBlurRange);
                setTopCircleScaleX(0.7f);
                setTopCircleScaleY(1.0f);

                setBottomCircleCenterX(x2 / offsetX);
                setBottomCircleCenterY(y);
                setBottomCircleNoBlurRange(noBlurRange2);
                setBottomCircleGradientBlurRange(gradientBlurRange);
                setBottomCircleScaleX(1.0f);
                setBottomCircleScaleY(1.0f);
                break;
            }
            case 270: {
                // Signs are reversed from rotation 90: topY = flippedX + 694 and bottomY = topY +
                // 3471.43 for width 1080.
                float topY = flippedX + circleDiameter / 2 * 10 / 7;
                float bottomY = circleDiameter * 2.5f * 10.0f / 7.0f + topY;
                // 3471.43 + 342 gives 3813.43, the same no-blur range as rotation 90.
                float noBlurRange2 = Math.abs(bottomY - topY + halfHeight / 4 * 10 / 7) / offsetX;

                setTopCircleCenterX(x);
                setTopCircleCenterY(y);
                setTopCircleNoBlurRange(circleDiameter / 2.0f / offsetX);
                setTopCircleGradientBlurRange(gradientBlurRange);
                setTopCircleScaleX(1f);
                setTopCircleScaleY(0.7f);

                setBottomCircleCenterX(translationY / offsetX);
                setBottomCircleCenterY(bottomY / offsetY);
                setBottomCircleNoBlurRange(noBlurRange2);
                setBottomCircleGradientBlurRange(gradientBlurRange);
                setBottomCircleScaleX(1.0f);
                setBottomCircleScaleY(1.0f);

                break;
            }
            // The rotation must equal 0, 90, 180 or 270 exactly, so values such as -90 or 360 end
            // up here.
            default:
                break;
        }

    }

    public void setRange(float range)
    {
        mVignetteEffect.setRange(range);
    }

    /**
     * Stores the caller's array without copying it; passing null makes the render send zeros.
     */
    public void setSkinBenchmark(double[] mSkinBenchmark) {
        this.mSkinBenchmark = mSkinBenchmark;
    }

    public void setSkinLevel(int skinLevel)
    {
        mFaceWhiteningEffect.setSkinLevel(skinLevel);
    }

    public void setStrongLevel(float strongLevel)
    {
        mFaceWhiteningEffect.setStrongLevel(strongLevel);
    }

    public void setTopCircleCenterX(float mTopCircleCenterX) {
        mTiltShiftCircleEffect.setTopCircleCenterX(mTopCircleCenterX);
    }

    public void setTopCircleCenterY(float mTopCircleCenterY) {
        mTiltShiftCircleEffect.setTopCircleCenterY(mTopCircleCenterY);
    }

    public void setTopCircleGradientBlurRange(float range){
        mTiltShiftCircleEffect.setTopCircleGradientBlurRange(range);
    }

    public void setTopCircleNoBlurRange(float range){
        mTiltShiftCircleEffect.setTopCircleNoBlurRange(range);
    }

    public void setTopCircleScaleX(float scaleX){
        mTiltShiftCircleEffect.setTopCircleScaleX(scaleX);
    }

    public void setTopCircleScaleY(float scaleY){
        mTiltShiftCircleEffect.setTopCircleScaleY(scaleY);
    }

    public void setVignetteScale(float scale)
    {
        mVignetteEffect.setVignetteScale(scale);
    }

    public void setVignetteStrong(float strong)
    {
        mVignetteEffect.setVignetteStrong(strong);
    }

    public void setWhiteLevel(float whiteLevel)
    {
        mFaceWhiteningEffect.setWhiteLevel(whiteLevel);
    }
}
