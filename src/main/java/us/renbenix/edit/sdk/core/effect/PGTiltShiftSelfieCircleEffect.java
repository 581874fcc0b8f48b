/*
 * Describes a two-circle blur: a top circle at the face position and a bottom circle further along
 * the vertical axis, each with a center, a no-blur radius, a gradient radius and an x/y scale.
 * setParams derives these from image size, face position and orientation. Both build methods then
 * copy the stored fields into one command string plus matching per-key parameters. Because the
 * build methods read fields at call time, setParams or the individual setters must run first.
 * mMaxBlur and mEnableTest change only through their own setters.
 */
package us.renbenix.edit.sdk.core.effect;

import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.model.PGParam;

public class PGTiltShiftSelfieCircleEffect extends PGAbsEffect {
    private static final float FACE_NECK_HEIGHT_MULTIPLE_FACTOR = 0.1f;
    /**
     * Gradient radius that setParams gives to both circles.
     */
    private static final float BLUR_RANGE_MULTIPLE_FACTOR = 0.15f;

    private float mTopCircleCenterX;
    private float mTopCircleCenterY;
    private float mTopCircleNoBlurRange;
    private float mTopCircleGradientBlurRange;
    /**
     * setParams sets the top scale to 1.0 by 0.7, a smaller y scale than the bottom circle's 1.0
     * by 1.0.
     */
    private float mTopCircleScaleX;
    private float mTopCircleScaleY;

    private float mBottomCircleCenterX;
    private float mBottomCircleCenterY;
    private float mBottomCircleNoBlurRange;
    private float mBottomCircleGradientBlurRange;
    private float mBottomCircleScaleX;
    private float mBottomCircleScaleY;

    /**
     * setParams does not touch this value; it is emitted as the maxBlur parameter.
     */
    private float mMaxBlur;
    /**
     * Emitted as "1.0" when true and "0" when false.
     */
    private boolean mEnableTest = false;

    /**
     * Sets the inherited effect key once, before any build call.
     */
    public PGTiltShiftSelfieCircleEffect() {
        mEffectKey = "C360_TiltShift_Selfie_Circle";
    }

    @Override
    public PGEft buildMakeEft() {
        PGEft eft = new PGEft();
        eft.packageKey = "TiltShift_Selfie";

        // The command string inlines the same circle values as the params below, so it reflects
        // only setter calls made before this build. With the example in setParams it begins
        // "TiltShiftCircle_SelfShots|Effect=CleanBokehGridCircle_SelfShots;tiltShiftCircle1Param=0.5,
        // 0.3125, 0.253125, 0.15;circle1Scale=1.0, 0.7, 0".
        eft.gpuCmd = "TiltShiftCircle_SelfShots|Effect=CleanBokehGridCircle_SelfShots" +
                ";tiltShiftCircle1Param=" + mTopCircleCenterX + ", " + mTopCircleCenterY + ", " + mTopCircleNoBlurRange + ", " + mTopCircleGradientBlurRange +
                ";circle1Scale=" + mTopCircleScaleX + ", " + mTopCircleScaleY + ", 0" +
                ";tiltShiftCircle2Param=" + mBottomCircleCenterX + ", " + mBottomCircleCenterY + ", " + mBottomCircleNoBlurRange + ", " + mBottomCircleGradientBlurRange +
                ";circle2Scale=" + mBottomCircleScaleX + ", " + mBottomCircleScaleY + ", 0";
        // preCmd and gpuCmd carry the identical string.
        eft.preCmd = eft.gpuCmd;

        {
            PGParam param = new PGParam();
            param.key = "tiltShiftCircle1Param";
            param.cmd = "TiltShiftCircle_SelfShots";
            param.value = mTopCircleCenterX + ", " + mTopCircleCenterY + ", " + mTopCircleNoBlurRange + ", " + mTopCircleGradientBlurRange;
            // Params are keyed by key alone; each of the ten keys appears once, so no entry
            // replaces another.
            eft.params.put(param.key, param);
        }
        {
            PGParam param = new PGParam();
            param.key = "circle1Scale";
            param.cmd = "TiltShiftCircle_SelfShots";
            param.value = mTopCircleScaleX + ", " + mTopCircleScaleY + ", 0";
            eft.params.put(param.key, param);
        }
        {
            PGParam param = new PGParam();
            param.key = "tiltShiftCircle2Param";
            param.cmd = "TiltShiftCircle_SelfShots";
            param.value = mBottomCircleCenterX + ", " + mBottomCircleCenterY + ", " + mBottomCircleNoBlurRange + ", " + mBottomCircleGradientBlurRange;
            eft.params.put(param.key, param);
        }
        {
            PGParam param = new PGParam();
            param.key = "circle2Scale";
            param.cmd = "TiltShiftCircle_SelfShots";
            param.value = mBottomCircleScaleX + ", " + mBottomCircleScaleY + ", 0";
            eft.params.put(param.key, param);
        }
        {
            PGParam param = new PGParam();
            param.key = "maxBlur";
            param.cmd = "TiltShiftCircle_SelfShots";
            // String.valueOf of the float, so a zero maxBlur prints "0.0", while the fixed
            // lightBias below is the literal "0".
            param.value = String.valueOf(mMaxBlur);
            eft.params.put(param.key, param);
        }
        {
            // numRings, numSamples, lightGain and lightBias are fixed constants that no field
            // controls.
            PGParam param = new PGParam();
            param.key = "numRings";
            param.cmd = "TiltShiftCircle_SelfShots";
            param.value = "8.0";
            eft.params.put(param.key, param);
        }
        {
            PGParam param = new PGParam();
            param.key = "numSamples";
            param.cmd = "TiltShiftCircle_SelfShots";
            param.value = "8.0";
            eft.params.put(param.key, param);
        }
        {
            PGParam param = new PGParam();
            param.key = "lightGain";
            param.cmd = "TiltShiftCircle_SelfShots";
            param.value = "1.2";
            eft.params.put(param.key, param);
        }
        {
            PGParam param = new PGParam();
            param.key = "lightBias";
            param.cmd = "TiltShiftCircle_SelfShots";
            param.value = "0";
            eft.params.put(param.key, param);
        }
        {
            PGParam param = new PGParam();
            param.key = "enableTest";
            param.cmd = "TiltShiftCircle_SelfShots";
            param.value = mEnableTest ? "1.0" : "0";
            eft.params.put(param.key, param);
        }

        return eft;
    }

    @Override
    public String buildParamJson() {
        return null;
    }

    @Override
    public PGEft buildRenderEft() {
        PGEft eft = new PGEft();
        eft.packageKey = "TiltShift_Selfie";

        // Builds the same command string and the same ten parameters as buildMakeEft. A change to
        // the values or keys in one method needs the same change here to keep the two results
        // identical.
        eft.gpuCmd = "TiltShiftCircle_SelfShots|Effect=CleanBokehGridCircle_SelfShots" +
                ";tiltShiftCircle1Param=" + mTopCircleCenterX + ", " + mTopCircleCenterY + ", " + mTopCircleNoBlurRange + ", " + mTopCircleGradientBlurRange +
                ";circle1Scale=" + mTopCircleScaleX + ", " + mTopCircleScaleY + ", 0" +
                ";tiltShiftCircle2Param=" + mBottomCircleCenterX + ", " + mBottomCircleCenterY + ", " + mBottomCircleNoBlurRange + ", " + mBottomCircleGradientBlurRange +
                ";circle2Scale=" + mBottomCircleScaleX + ", " + mBottomCircleScaleY + ", 0";
        eft.preCmd = eft.gpuCmd;

        {
            PGParam param = new PGParam();
            param.key = "tiltShiftCircle1Param";
            param.cmd = "TiltShiftCircle_SelfShots";
            param.value = mTopCircleCenterX + ", " + mTopCircleCenterY + ", " + mTopCircleNoBlurRange + ", " + mTopCircleGradientBlurRange;
            eft.params.put(param.key, param);
        }
        {
            PGParam param = new PGParam();
            param.key = "circle1Scale";
            param.cmd = "TiltShiftCircle_SelfShots";
            param.value = mTopCircleScaleX + ", " + mTopCircleScaleY + ", 0";
            eft.params.put(param.key, param);
        }
        {
            PGParam param = new PGParam();
            param.key = "tiltShiftCircle2Param";
            param.cmd = "TiltShiftCircle_SelfShots";
            param.value = mBottomCircleCenterX + ", " + mBottomCircleCenterY + ", " + mBottomCircleNoBlurRange + ", " + mBottomCircleGradientBlurRange;
            eft.params.put(param.key, param);
        }
        {
            PGParam param = new PGParam();
            param.key = "circle2Scale";
            param.cmd = "TiltShiftCircle_SelfShots";
            param.value = mBottomCircleScaleX + ", " + mBottomCircleScaleY + ", 0";
            eft.params.put(param.key, param);
        }
        {
            PGParam param = new PGParam();
            param.key = "maxBlur";
            param.cmd = "TiltShiftCircle_SelfShots";
            param.value = String.valueOf(mMaxBlur);
            eft.params.put(param.key, param);
        }
        {
            PGParam param = new PGParam();
            param.key = "numRings";
            param.cmd = "TiltShiftCircle_SelfShots";
            param.value = "8.0";
            eft.params.put(param.key, param);
        }
        {
            PGParam param = new PGParam();
            param.key = "numSamples";
            param.cmd = "TiltShiftCircle_SelfShots";
            param.value = "8.0";
            eft.params.put(param.key, param);
        }
        {
            PGParam param = new PGParam();
            param.key = "lightGain";
            param.cmd = "TiltShiftCircle_SelfShots";
            param.value = "1.2";
            eft.params.put(param.key, param);
        }
        {
            PGParam param = new PGParam();
            param.key = "lightBias";
            param.cmd = "TiltShiftCircle_SelfShots";
            param.value = "0";
            eft.params.put(param.key, param);
        }
        {
            PGParam param = new PGParam();
            param.key = "enableTest";
            param.cmd = "TiltShiftCircle_SelfShots";
            param.value = mEnableTest ? "1.0" : "0";
            eft.params.put(param.key, param);
        }

        return eft;
    }

    @Override
    public void parseParamJson(String json) {
    }

    public float getBottomCircleCenterX() {
        return mBottomCircleCenterX;
    }

    public float getBottomCircleCenterY() {
        return mBottomCircleCenterY;
    }

    public float getBottomCircleGradientBlurRange() {
        return mBottomCircleGradientBlurRange;
    }

    public float getBottomCircleNoBlurRange() {
        return mBottomCircleNoBlurRange;
    }

    public float getBottomCircleScaleX() {
        return mBottomCircleScaleX;
    }

    public float getBottomCircleScaleY() {
        return mBottomCircleScaleY;
    }

    public float getMaxBlur() {
        return mMaxBlur;
    }

    public float getTopCircleCenterX() {
        return mTopCircleCenterX;
    }

    public float getTopCircleCenterY() {
        return mTopCircleCenterY;
    }

    public float getTopCircleGradientBlurRange() {
        return mTopCircleGradientBlurRange;
    }

    public float getTopCircleNoBlurRange() {
        return mTopCircleNoBlurRange;
    }

    public float getTopCircleScaleX() {
        return mTopCircleScaleX;
    }

    public float getTopCircleScaleY() {
        return mTopCircleScaleY;
    }

    public boolean isEnableTest() {
        return mEnableTest;
    }

    /**
     * Setters store raw values with no range check, and the build methods emit them as given.
     */
    public void setBottomCircleCenterX(float bottomCircleCenterX) {
        this.mBottomCircleCenterX = bottomCircleCenterX;
    }

    public void setBottomCircleCenterY(float bottomCircleCenterY) {
        this.mBottomCircleCenterY = bottomCircleCenterY;
    }

    public void setBottomCircleGradientBlurRange(float bottomCircleGradientBlurRange) {
        this.mBottomCircleGradientBlurRange = bottomCircleGradientBlurRange;
    }

    public void setBottomCircleNoBlurRange(float bottomCircleNoBlurRange) {
        this.mBottomCircleNoBlurRange = bottomCircleNoBlurRange;
    }

    public void setBottomCircleScaleX(float bottomCircleScaleX) {
        this.mBottomCircleScaleX = bottomCircleScaleX;
    }

    public void setBottomCircleScaleY(float bottomCircleScaleY) {
        this.mBottomCircleScaleY = bottomCircleScaleY;
    }

    public void setEnableTest(boolean enableTest) {
        this.mEnableTest = enableTest;
    }

    public void setMaxBlur(float maxBlur) {
        this.mMaxBlur = maxBlur;
    }

    /**
     * Maps a face position to both circles in normalized units. faceCenterX is always divided by
     * maxFace and faceCenterY by faceSize. Per orientation, the axes are swapped or flipped so the
     * bottom circle lies along the rotated vertical axis. Only orientations 0, 90, 180 and 270
     * change state. A zero faceSize or maxFace gives infinite or NaN values through float division
     * rather than an exception.
     */
    public void setParams(int width, int height, float faceCenterX, float faceCenterY, int faceSize, int maxFace, int orientation, boolean isFrontCamera) {
        // integer arithmetic on purpose
        int halfHeight = height / 2;
        int widthMargin = width / 20;
        // The evaluation is left-to-right int math. With width 720 and height 1280: halfHeight is
        // 640, widthMargin is 36, and extendedHeight is 1280 + 4480 / 8 + 640 / 5 = 1280 + 560 +
        // 128 = 1968.
        int extendedHeight = height + halfHeight * 7 / 8 + halfHeight / 5;
        // Removes a 1/20 margin from each side; 720 gives 648, and half of that becomes the top
        // no-blur radius before normalizing.
        int innerWidth = width - (widthMargin << 1);

        float topCircleCenterX;
        float topCircleCenterY;
        float topCircleNoBlurRange;

        float bottomCircleCenterX;
        float bottomCircleCenterY;
        float bottomCircleNoBlurRange;

        switch (orientation) {
            case 0: {
                float baseSize = faceSize;
                // extendedHeight / 2 is integer division before the float add, so an odd value
                // such as 1969 contributes 984. topEdge only places the bottom circle; the top
                // circle sits on the face center itself.
                float topEdge = faceCenterY + extendedHeight / 2;
                // The bottom edge sits 2.5 times extendedHeight past topEdge. In every case, then,
                // the bottom radius equals (2.5 × extendedHeight + halfHeight / 4) / baseSize,
                // whatever the face position.
                float bottomEdge = extendedHeight * 2.5f + topEdge;

                topCircleCenterX = faceCenterX / maxFace;
                topCircleCenterY = faceCenterY / baseSize;
                // Example: width 720, height 1280, faceCenterX 360, faceCenterY 400, faceSize 1280
                // and maxFace 720 give top center (0.5, 0.3125) and a top radius of 324 / 1280 =
                // 0.253125.
                topCircleNoBlurRange = innerWidth / 2.0f / baseSize;

                bottomCircleCenterX = topCircleCenterX;
                bottomCircleCenterY = bottomEdge / baseSize;
                // Continuing the example, topEdge = 400 + 984 = 1384 and bottomEdge = 4920 + 1384
                // = 6304. The bottom center y is therefore 4.925, well beyond 1, and the radius is
                // (4920 + 160) / 1280 = 3.96875.
                bottomCircleNoBlurRange = Math.abs(bottomEdge - topEdge + halfHeight / 4) / baseSize;
                break;
            }
            case 90: {
                float baseSize = maxFace;
                float topEdge = faceCenterX + extendedHeight / 2;
                float bottomEdge = extendedHeight * 2.5f + topEdge;

                // Axes swap here. The face y, flipped, becomes the circle x, and the face x
                // becomes the circle y, so the bottom circle is placed along the face x axis.
                topCircleCenterX = 1.0f - faceCenterY / faceSize;
                topCircleCenterY = faceCenterX / baseSize;
                topCircleNoBlurRange = innerWidth / 2.0f / baseSize;

                bottomCircleCenterX = topCircleCenterX;
                bottomCircleCenterY = bottomEdge / baseSize;
                bottomCircleNoBlurRange = Math.abs(bottomEdge - topEdge + halfHeight / 4) / baseSize;
                break;
            }
            case 180: {
                float baseSize = faceSize;
                // Offsets run toward smaller values, and the centers are flipped with 1 minus the
                // ratio. halfHeight / 4 is subtracted because bottomEdge - topEdge is negative
                // here, which gives the same absolute radius as the other cases.
                float topEdge = faceCenterY - extendedHeight / 2;
                float bottomEdge = topEdge - extendedHeight * 2.5f;

                topCircleCenterX = 1.0f - faceCenterX / maxFace;
                topCircleCenterY = 1.0f - faceCenterY / baseSize;
                topCircleNoBlurRange = innerWidth / 2.0f / baseSize;

                bottomCircleCenterX = topCircleCenterX;
                bottomCircleCenterY = 1.0f - bottomEdge / baseSize;
                bottomCircleNoBlurRange = Math.abs(bottomEdge - topEdge - halfHeight / 4) / baseSize;
                break;
            }
            case 270: {
                float baseSize = maxFace;
                // Measures x from the far side of maxFace, mirroring the 90 case. Unlike that
                // case, the circle x taken from the face y is not flipped.
                float mirroredX = baseSize - faceCenterX;
                float topEdge = mirroredX + extendedHeight / 2;
                float bottomEdge = extendedHeight * 2.5f + topEdge;

                topCircleCenterX = faceCenterY / faceSize;
                topCircleCenterY = mirroredX / baseSize;
                topCircleNoBlurRange = innerWidth / 2.0f / baseSize;

                bottomCircleCenterX = topCircleCenterX;
                bottomCircleCenterY = bottomEdge / baseSize;
                bottomCircleNoBlurRange = Math.abs(bottomEdge - topEdge + halfHeight / 4) / baseSize;
                break;
            }
            default:
                // other orientations leave the current parameters unchanged
                return;
        }

        // Reached only for the four handled orientations. Both circles get gradient radius 0.15,
        // with fixed scales of 1.0 by 0.7 for the top and 1.0 by 1.0 for the bottom.
        setTopCircleCenterX(topCircleCenterX);
        setTopCircleCenterY(topCircleCenterY);
        setTopCircleNoBlurRange(topCircleNoBlurRange);
        setTopCircleGradientBlurRange(BLUR_RANGE_MULTIPLE_FACTOR);
        setTopCircleScaleX(1.0f);
        setTopCircleScaleY(0.7f);

        setBottomCircleCenterX(bottomCircleCenterX);
        setBottomCircleCenterY(bottomCircleCenterY);
        setBottomCircleNoBlurRange(bottomCircleNoBlurRange);
        setBottomCircleGradientBlurRange(BLUR_RANGE_MULTIPLE_FACTOR);
        setBottomCircleScaleX(1.0f);
        setBottomCircleScaleY(1.0f);
    }

    public void setTopCircleCenterX(float topCircleCenterX) {
        this.mTopCircleCenterX = topCircleCenterX;
    }

    public void setTopCircleCenterY(float topCircleCenterY) {
        this.mTopCircleCenterY = topCircleCenterY;
    }

    public void setTopCircleGradientBlurRange(float topCircleGradientBlurRange) {
        this.mTopCircleGradientBlurRange = topCircleGradientBlurRange;
    }

    public void setTopCircleNoBlurRange(float topCircleNoBlurRange) {
        this.mTopCircleNoBlurRange = topCircleNoBlurRange;
    }

    public void setTopCircleScaleX(float topCircleScaleX) {
        this.mTopCircleScaleX = topCircleScaleX;
    }

    public void setTopCircleScaleY(float topCircleScaleY) {
        this.mTopCircleScaleY = topCircleScaleY;
    }
}
