/*
 * Turns a detected face rectangle into four normalized ellipses for a selfie tilt-shift blur, then
 * packs them with a blur strength into PGEft parameter sets for one GPU command. Callers first run
 * setMakeParams or setParams. Each derives head and body ellipses from the face in preview pixels,
 * divides them by the preview size according to the display orientation, and overwrites all
 * sixteen ellipse fields. setMaxBlur sets the strength separately. buildMakeEft and buildRenderEft
 * read those fields when called, so only setters run before a build affect what it sends, and the
 * JSON methods neither save nor restore any field.
 */
package us.renbenix.edit.sdk.core.effect;

import org.json.JSONException;
import org.json.JSONObject;

import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.model.PGParam;

public class PGTiltShiftSelfieEffect extends PGAbsEffect {

    /**
     * Scales the raw face height to a head-plus-neck height, rounded to whole pixels; every other
     * size in setMakeParams and setParams derives from that rounded value, e.g. faceHeight 100
     * gives 120.
     */
    private static final float FACE_HEIGHT_MULTIPLE_FACTOR = 1.2f;
    /**
     * Multiplied with BODY_WIDTH_MULTIPLE_FACTOR and then halved, so the body ellipse's width
     * semi-axis is faceWidth × 3 × 1.5 / 2 = 2.25 × faceWidth, e.g. 180 for faceWidth 80.
     */
    private static final float SHOULDER_WIDTH_MULTIPLE_FACTOR = 3f;
    /**
     * Body length is seven head-plus-neck heights; halved, it becomes the body ellipse's length
     * semi-axis, e.g. 120 × 7 / 2 = 420.
     */
    private static final float BODY_HEIGHT_MULTIPLE_FACTOR = 7f;
    /**
     * Fraction of the head-plus-neck height, rounded again: 120 gives 12, and the head ellipse's
     * length semi-axis becomes (12 + 120) / 2 = 66.
     */
    private static final float FACE_NECK_HEIGHT_MULTIPLE_FACTOR = 0.1f;
    private static final float BODY_WIDTH_MULTIPLE_FACTOR = 1.5f;
    /**
     * Added to both normalized semi-axes of each no-blur ellipse to size its blur ellipse, so it
     * is a fraction of a preview dimension, not pixels: a 0.05 semi-axis becomes 0.15.
     */
    private static final float BLUR_RANGE_MULTIPLE_FACTOR = 0.1f;

    /**
     * Head ellipse, sent as tiltShiftEllipse1Param; after set*Params, centers are fractions of the
     * preview size and axes are semi-axes, already halved in pixels before dividing.
     */
    private float mTopNoBlurEllipseCenterX;
    private float mTopNoBlurEllipseCenterY;
    private float mTopNoBlurEllipseLongAxis;
    private float mTopNoBlurEllipseShortAxis;

    /**
     * Same center as the top no-blur ellipse, with each semi-axis larger by
     * BLUR_RANGE_MULTIPLE_FACTOR when filled by set*Params; sent as tiltShiftEllipse2Param.
     */
    private float mTopBlurEllipseCenterX;
    private float mTopBlurEllipseCenterY;
    private float mTopBlurEllipseLongAxis;
    private float mTopBlurEllipseShortAxis;

    /**
     * Body ellipse, sent as tiltShiftEllipse3Param; its center is offset from the face center
     * along one preview axis by half the head-plus-neck height plus its own length semi-axis, both
     * in pixels before normalization.
     */
    private float mBottomNoBlurEllipseCenterX;
    private float mBottomNoBlurEllipseCenterY;
    private float mBottomNoBlurEllipseLongAxis;
    private float mBottomNoBlurEllipseShortAxis;

    /**
     * Blur ellipse of the body: same center as the body no-blur ellipse, semi-axes enlarged by
     * BLUR_RANGE_MULTIPLE_FACTOR; sent as tiltShiftEllipse4Param.
     */
    private float mBottomBlurEllipseCenterX;
    private float mBottomBlurEllipseCenterY;
    private float mBottomBlurEllipseLongAxis;
    private float mBottomBlurEllipseShortAxis;

    /**
     * Sent as the maxBlur parameter string; only setMaxBlur changes it, so it stays 0 until then,
     * since neither set*Params method touches it.
     */
    private float mMaxBlur;

    /**
     * mEffectKey is inherited from PGAbsEffect; every instance gets this fixed key, which differs
     * from the packageKey written into each PGEft.
     */
    public PGTiltShiftSelfieEffect() {
        this.mEffectKey = "C360_TiltShift_Selfie";
    }

    /**
     * Builds a PGEft whose params map holds five PGParam entries, all addressed to the same
     * command as gpuCmd. Fields are read at call time, so set*Params and setMaxBlur must run
     * first; otherwise every ellipse goes out as "0.0, 0.0, 0.0, 0.0".
     */
    @Override
    public PGEft buildMakeEft() {
        PGEft eft = new PGEft();
        eft.packageKey = "TiltShift_Selfie";
        eft.gpuCmd = "TiltShiftEllipse_SelfShots";

        PGParam guassParam = new PGParam();
        guassParam.key = "guassFrame";
        guassParam.cmd = "TiltShiftEllipse_SelfShots";
        // Fixed settings string; buildRenderEft sends the same string except StandLength 200
        // instead of 350.
        guassParam.value = "<PyramidLevel>4</PyramidLevel><StandLength>350</StandLength><StandAmount>5</StandAmount>";
        eft.params.put(guassParam.key, guassParam);

        PGParam ellipse1Param = new PGParam();
        ellipse1Param.key = "tiltShiftEllipse1Param";
        ellipse1Param.cmd = "TiltShiftEllipse_SelfShots";
        // Each ellipse is sent as "centerX, centerY, longAxis, shortAxis" in Float's default
        // string form, e.g. "0.5, 0.234375, 0.03125, 0.09166667"; values below 0.001 come out in E
        // notation such as "1.0E-4", and a zero preview size yields "Infinity" or "NaN".
        ellipse1Param.value = mTopNoBlurEllipseCenterX + ", "
                              + mTopNoBlurEllipseCenterY + ", "
                              + mTopNoBlurEllipseLongAxis + ", "
                              + mTopNoBlurEllipseShortAxis;
        // Entries are stored under their key field, so a repeated key would replace the earlier
        // entry instead of adding one.
        eft.params.put(ellipse1Param.key, ellipse1Param);

        PGParam ellipse2Param = new PGParam();
        ellipse2Param.key = "tiltShiftEllipse2Param";
        ellipse2Param.cmd = "TiltShiftEllipse_SelfShots";
        ellipse2Param.value = mTopBlurEllipseCenterX + ", "
                              + mTopBlurEllipseCenterY + ", "
                              + mTopBlurEllipseLongAxis + ", "
                              + mTopBlurEllipseShortAxis;
        eft.params.put(ellipse2Param.key, ellipse2Param);

        PGParam ellipse3Param = new PGParam();
        ellipse3Param.key = "tiltShiftEllipse3Param";
        ellipse3Param.cmd = "TiltShiftEllipse_SelfShots";
        ellipse3Param.value = mBottomNoBlurEllipseCenterX + ", "
                              + mBottomNoBlurEllipseCenterY + ", "
                              + mBottomNoBlurEllipseLongAxis + ", "
                              + mBottomNoBlurEllipseShortAxis;
        eft.params.put(ellipse3Param.key, ellipse3Param);

        PGParam ellipse4Param = new PGParam();
        ellipse4Param.key = "tiltShiftEllipse4Param";
        ellipse4Param.cmd = "TiltShiftEllipse_SelfShots";
        ellipse4Param.value = mBottomBlurEllipseCenterX + ", "
                              + mBottomBlurEllipseCenterY + ", "
                              + mBottomBlurEllipseLongAxis + ", "
                              + mBottomBlurEllipseShortAxis;
        eft.params.put(ellipse4Param.key, ellipse4Param);

        PGParam blurParam = new PGParam();
        blurParam.key = "maxBlur";
        blurParam.cmd = "TiltShiftEllipse_SelfShots";
        // String.valueOf gives "0.0" when setMaxBlur was never called.
        blurParam.value = String.valueOf(mMaxBlur);
        eft.params.put(blurParam.key, blurParam);
        return eft;
    }

    /**
     * Returns "{}" every time: no field of this effect is written to the JSON, so it carries
     * neither the ellipses nor maxBlur.
     */
    @Override
    public String buildParamJson() {
        JSONObject dataJson = new JSONObject();
        return dataJson.toString();
    }

    /**
     * Same five entries from the same fields as buildMakeEft, but preCmd is set as well and the
     * settings string uses StandLength 200; keep the ellipse blocks of both methods in step when
     * changing either.
     */
    @Override
    public PGEft buildRenderEft() {
        PGEft eft = new PGEft();
        eft.packageKey = "TiltShift_Selfie";
        eft.preCmd = "TiltShiftEllipse_SelfShots";
        eft.gpuCmd = "TiltShiftEllipse_SelfShots";
        PGParam guassParam = new PGParam();
        guassParam.key = "guassFrame";
        guassParam.cmd = "TiltShiftEllipse_SelfShots";
        guassParam.value = "<PyramidLevel>4</PyramidLevel><StandLength>200</StandLength><StandAmount>5</StandAmount>";
        eft.params.put(guassParam.key, guassParam);

        PGParam ellipse1Param = new PGParam();
        ellipse1Param.key = "tiltShiftEllipse1Param";
        ellipse1Param.cmd = "TiltShiftEllipse_SelfShots";
        ellipse1Param.value = mTopNoBlurEllipseCenterX + ", "
                              + mTopNoBlurEllipseCenterY + ", "
                              + mTopNoBlurEllipseLongAxis + ", "
                              + mTopNoBlurEllipseShortAxis;
        eft.params.put(ellipse1Param.key, ellipse1Param);

        PGParam ellipse2Param = new PGParam();
        ellipse2Param.key = "tiltShiftEllipse2Param";
        ellipse2Param.cmd = "TiltShiftEllipse_SelfShots";
        ellipse2Param.value = mTopBlurEllipseCenterX + ", "
                              + mTopBlurEllipseCenterY + ", "
                              + mTopBlurEllipseLongAxis + ", "
                              + mTopBlurEllipseShortAxis;
        eft.params.put(ellipse2Param.key, ellipse2Param);

        PGParam ellipse3Param = new PGParam();
        ellipse3Param.key = "tiltShiftEllipse3Param";
        ellipse3Param.cmd = "TiltShiftEllipse_SelfShots";
        ellipse3Param.value = mBottomNoBlurEllipseCenterX + ", "
                              + mBottomNoBlurEllipseCenterY + ", "
                              + mBottomNoBlurEllipseLongAxis + ", "
                              + mBottomNoBlurEllipseShortAxis;
        eft.params.put(ellipse3Param.key, ellipse3Param);

        PGParam ellipse4Param = new PGParam();
        ellipse4Param.key = "tiltShiftEllipse4Param";
        ellipse4Param.cmd = "TiltShiftEllipse_SelfShots";
        ellipse4Param.value = mBottomBlurEllipseCenterX + ", "
                              + mBottomBlurEllipseCenterY + ", "
                              + mBottomBlurEllipseLongAxis + ", "
                              + mBottomBlurEllipseShortAxis;
        eft.params.put(ellipse4Param.key, ellipse4Param);

        PGParam blurParam = new PGParam();
        blurParam.key = "maxBlur";
        blurParam.cmd = "TiltShiftEllipse_SelfShots";
        blurParam.value = String.valueOf(mMaxBlur);
        eft.params.put(blurParam.key, blurParam);
        return eft;
    }

    /**
     * Getters return the last stored normalized values, or 0 before any setter or set*Params call.
     */
    public float getBottomBlurEllipseCenterX() {
        return mBottomBlurEllipseCenterX;
    }

    public float getBottomBlurEllipseCenterY() {
        return mBottomBlurEllipseCenterY;
    }

    public float getBottomBlurEllipseLongAxis() {
        return mBottomBlurEllipseLongAxis;
    }

    public float getBottomBlurEllipseShortAxis() {
        return mBottomBlurEllipseShortAxis;
    }

    public float getBottomNoBlurEllipseCenterX() {
        return mBottomNoBlurEllipseCenterX;
    }

    public float getBottomNoBlurEllipseCenterY() {
        return mBottomNoBlurEllipseCenterY;
    }

    public float getBottomNoBlurEllipseLongAxis() {
        return mBottomNoBlurEllipseLongAxis;
    }

    public float getBottomNoBlurEllipseShortAxis() {
        return mBottomNoBlurEllipseShortAxis;
    }

    public float getMaxBlur() {
        return mMaxBlur;
    }

    public float getTopBlurEllipseCenterX() {
        return mTopBlurEllipseCenterX;
    }

    public float getTopBlurEllipseCenterY() {
        return mTopBlurEllipseCenterY;
    }

    public float getTopBlurEllipseLongAxis() {
        return mTopBlurEllipseLongAxis;
    }

    public float getTopBlurEllipseShortAxis() {
        return mTopBlurEllipseShortAxis;
    }

    public float getTopNoBlurEllipseCenterX() {
        return mTopNoBlurEllipseCenterX;
    }

    public float getTopNoBlurEllipseCenterY() {
        return mTopNoBlurEllipseCenterY;
    }

    public float getTopNoBlurEllipseLongAxis() {
        return mTopNoBlurEllipseLongAxis;
    }

    public float getTopNoBlurEllipseShortAxis() {
        return mTopNoBlurEllipseShortAxis;
    }

    /**
     * Only checks that the string parses as a JSON object: nothing is read from it, no field
     * changes, and a parse failure is printed instead of thrown, so callers see no error.
     */
    @Override
    public void parseParamJson(String paramsJson) {
        try {
            new JSONObject(paramsJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Individual setters store the value as given; set*Params keep each blur ellipse on its
     * no-blur ellipse's center with semi-axes 0.1 larger, a relation these setters do not enforce.
     */
    public void setBottomBlurEllipseCenterX(float mBottomBlurEllipseCenterX) {
        this.mBottomBlurEllipseCenterX = mBottomBlurEllipseCenterX;
    }

    public void setBottomBlurEllipseCenterY(float mBottomBlurEllipseCenterY) {
        this.mBottomBlurEllipseCenterY = mBottomBlurEllipseCenterY;
    }

    public void setBottomBlurEllipseLongAxis(float mBottomBlurEllipseLongAxis) {
        this.mBottomBlurEllipseLongAxis = mBottomBlurEllipseLongAxis;
    }

    public void setBottomBlurEllipseShortAxis(float mBottomBlurEllipseShortAxis) {
        this.mBottomBlurEllipseShortAxis = mBottomBlurEllipseShortAxis;
    }

    public void setBottomNoBlurEllipseCenterX(float mBottomNoBlurEllipseCenterX) {
        this.mBottomNoBlurEllipseCenterX = mBottomNoBlurEllipseCenterX;
    }

    public void setBottomNoBlurEllipseCenterY(float mBottomNoBlurEllipseCenterY) {
        this.mBottomNoBlurEllipseCenterY = mBottomNoBlurEllipseCenterY;
    }

    public void setBottomNoBlurEllipseLongAxis(float mBottomNoBlurEllipseLongAxis) {
        this.mBottomNoBlurEllipseLongAxis = mBottomNoBlurEllipseLongAxis;
    }

    public void setBottomNoBlurEllipseShortAxis(float mBottomNoBlurEllipseShortAxis) {
        this.mBottomNoBlurEllipseShortAxis = mBottomNoBlurEllipseShortAxis;
    }

    /**
     * Face coordinates are used as given here. Unlike setParams, faceCenterX is not flipped, and
     * cases 0 and 180 keep the length-based semi-axis in the long-axis slot. Both methods write
     * the same sixteen fields, so whichever ran last decides what the build methods send.
     */
    public void setMakeParams(int faceWidth, int faceHeight, float faceCenterX, float faceCenterY, int previewWidth, int previewHeight, int displayOrientation, boolean isMirror) {
        final int faceHeightWithNeck = Math.round(faceHeight * FACE_HEIGHT_MULTIPLE_FACTOR);
        final int faceNeckHeight = Math.round(faceHeightWithNeck * FACE_NECK_HEIGHT_MULTIPLE_FACTOR);

        final float faceXInPreview = faceCenterX;
        // Worked sizes for faceHeight 100 and faceWidth 80: head-plus-neck 120, neck 12, head
        // semi-axes 66 and 40, body semi-axes 420 and 180, all in preview pixels.
        final float topNoBlurLongAxisInPreview = (faceNeckHeight + faceHeightWithNeck) / 2.0f;
        final float topNoBlurShortAxisInPreview = faceWidth / 2.0f;
        final float bottomNoBlurLongAxisInPreview = (faceHeightWithNeck * BODY_HEIGHT_MULTIPLE_FACTOR) / 2;
        final float bottomNoBlurShortAxisInPreview = (faceWidth * SHOULDER_WIDTH_MULTIPLE_FACTOR * BODY_WIDTH_MULTIPLE_FACTOR) / 2;

        // For unsupported orientations only the top center is set; all other values stay zero.
        float topCenterX = faceXInPreview / previewHeight;
        float topCenterY = faceCenterY / previewWidth;
        float topNoBlueLongAxis = 0;
        float topNoBlueShortAxis = 0;

        float bottomCenterX = 0;
        float bottomCenterY = 0;
        float bottomNoBlueLongAxis = 0;
        float bottomNoBlueShortAxis = 0;

        // Divisions below have a float operand, so a zero preview dimension gives Infinity or NaN
        // instead of throwing.
        switch (displayOrientation) {
            // Case 0 divides x by previewHeight and y by previewWidth. With previewWidth 1280,
            // previewHeight 720, a face at (360, 300) and the sizes above, the top center is (0.5,
            // 0.234375) and the top semi-axes are 66/720 ≈ 0.0917 and 40/1280 = 0.03125.
            case 0: {
                topCenterX = faceXInPreview / previewHeight;
                topCenterY = faceCenterY / previewWidth;
                topNoBlueLongAxis = topNoBlurLongAxisInPreview / previewHeight;
                topNoBlueShortAxis = topNoBlurShortAxisInPreview / previewWidth;
                bottomCenterX = faceXInPreview / previewHeight;
                // Body below the face: (300 + 60 + 420) / 1280 = 0.609375. faceHeightWithNeck / 2
                // is integer division, so an odd 121 contributes 60.
                bottomCenterY = (faceCenterY + faceHeightWithNeck / 2 + bottomNoBlurLongAxisInPreview) / previewWidth;
                bottomNoBlueLongAxis = bottomNoBlurLongAxisInPreview / previewHeight;
                bottomNoBlueShortAxis = bottomNoBlurShortAxisInPreview / previewWidth;
                break;
            }
            // Case 90 feeds face y into x, measured from previewWidth, and face x into y; the
            // semi-axes swap divisors compared with case 0.
            case 90: {
                topCenterX = (previewWidth - faceCenterY) / previewWidth;
                topCenterY = faceXInPreview / previewHeight;
                topNoBlueLongAxis = topNoBlurLongAxisInPreview / previewWidth;
                topNoBlueShortAxis = topNoBlurShortAxisInPreview / previewHeight;
                bottomCenterX = (previewWidth - faceCenterY) / previewWidth;
                // With faceX 360 and previewHeight 720, this is (360 + 60 + 420) / 720 ≈ 1.167, so
                // normalized values can exceed 1 and nothing here clamps them.
                bottomCenterY = (faceXInPreview + faceHeightWithNeck / 2 + bottomNoBlurLongAxisInPreview) / previewHeight;
                bottomNoBlueLongAxis = bottomNoBlurLongAxisInPreview / previewWidth;
                bottomNoBlueShortAxis = bottomNoBlurShortAxisInPreview / previewHeight;
                break;
            }
            // Case 180 matches case 0 but places the body on the opposite side: (300 − 60 − 420) /
            // 1280 = −0.140625, a negative value passed on unchanged.
            case 180: {
                topCenterX = faceXInPreview / previewHeight;
                topCenterY = faceCenterY / previewWidth;
                topNoBlueLongAxis = topNoBlurLongAxisInPreview / previewHeight;
                topNoBlueShortAxis = topNoBlurShortAxisInPreview / previewWidth;
                bottomCenterX = faceXInPreview / previewHeight;
                bottomCenterY = (faceCenterY - faceHeightWithNeck / 2 - bottomNoBlurLongAxisInPreview) / previewWidth;
                bottomNoBlueLongAxis = bottomNoBlurLongAxisInPreview / previewHeight;
                bottomNoBlueShortAxis = bottomNoBlurShortAxisInPreview / previewWidth;
                break;
            }
            // Case 270 feeds face y into x unflipped and measures face x from previewHeight,
            // offsetting the body toward larger y from that flipped value.
            case 270: {
                topCenterX = faceCenterY / previewWidth;
                topCenterY = (previewHeight - faceXInPreview) / previewHeight;
                topNoBlueLongAxis = topNoBlurLongAxisInPreview / previewWidth;
                topNoBlueShortAxis = topNoBlurShortAxisInPreview / previewHeight;
                bottomCenterX = faceCenterY / previewWidth;
                bottomCenterY = (previewHeight - faceXInPreview + faceHeightWithNeck / 2 + bottomNoBlurLongAxisInPreview) / previewHeight;
                bottomNoBlueLongAxis = bottomNoBlurLongAxisInPreview / previewWidth;
                bottomNoBlueShortAxis = bottomNoBlurShortAxisInPreview / previewHeight;
                break;
            }
        }

        // Both ellipse pairs share a center, and the blur ellipse adds BLUR_RANGE_MULTIPLE_FACTOR
        // to each normalized semi-axis, e.g. 0.0917 becomes 0.1917. After an unsupported
        // orientation the blur semi-axes are therefore 0.1, not 0.
        setTopNoBlurEllipseCenterX(topCenterX);
        setTopNoBlurEllipseCenterY(topCenterY);
        setTopNoBlurEllipseLongAxis(topNoBlueLongAxis);
        setTopNoBlurEllipseShortAxis(topNoBlueShortAxis);
        setTopBlurEllipseCenterX(topCenterX);
        setTopBlurEllipseCenterY(topCenterY);
        setTopBlurEllipseLongAxis(topNoBlueLongAxis + BLUR_RANGE_MULTIPLE_FACTOR);
        setTopBlurEllipseShortAxis(topNoBlueShortAxis + BLUR_RANGE_MULTIPLE_FACTOR);

        setBottomNoBlurEllipseCenterX(bottomCenterX);
        setBottomNoBlurEllipseCenterY(bottomCenterY);
        setBottomNoBlurEllipseLongAxis(bottomNoBlueLongAxis);
        setBottomNoBlurEllipseShortAxis(bottomNoBlueShortAxis);
        setBottomBlurEllipseCenterX(bottomCenterX);
        setBottomBlurEllipseCenterY(bottomCenterY);
        setBottomBlurEllipseLongAxis(bottomNoBlueLongAxis + BLUR_RANGE_MULTIPLE_FACTOR);
        setBottomBlurEllipseShortAxis(bottomNoBlueShortAxis + BLUR_RANGE_MULTIPLE_FACTOR);
    }

    public void setMaxBlur(float mMaxBlur) {
        this.mMaxBlur = mMaxBlur;
    }

    /**
     * Flips face x against previewHeight and, when isMirror is set, face y against previewWidth.
     * The top center is then face y over previewWidth for x and flipped face x over previewHeight
     * for y in every orientation, and only the axes and body center depend on the case.
     */
    public void setParams(int faceWidth, int faceHeight, float faceCenterX, float faceCenterY, int previewWidth, int previewHeight, int displayOrientation, boolean isMirror) {
        final int faceHeightWithNeck = Math.round(faceHeight * FACE_HEIGHT_MULTIPLE_FACTOR);
        final int faceNeckHeight = Math.round(faceHeightWithNeck * FACE_NECK_HEIGHT_MULTIPLE_FACTOR);

        // Example: previewHeight 720 and faceCenterX 200 give faceXInPreview 520.
        final float faceXInPreview = previewHeight - faceCenterX;
        final float topNoBlurLongAxisInPreview = (faceNeckHeight + faceHeightWithNeck) / 2.0f;
        final float topNoBlurShortAxisInPreview = faceWidth / 2.0f;
        final float bottomNoBlurLongAxisInPreview = (faceHeightWithNeck * BODY_HEIGHT_MULTIPLE_FACTOR) / 2;
        final float bottomNoBlurShortAxisInPreview = (faceWidth * SHOULDER_WIDTH_MULTIPLE_FACTOR * BODY_WIDTH_MULTIPLE_FACTOR) / 2;

        // A mirrored preview flips the face's vertical position.
        float faceYInPreview = faceCenterY;
        if (isMirror) {
            // With previewWidth 1280, faceCenterY 300 becomes 980.
            faceYInPreview = previewWidth - faceCenterY;
        }

        // For unsupported orientations only the top center is set; all other values stay zero.
        float topCenterX = faceYInPreview / previewWidth;
        float topCenterY = faceXInPreview / previewHeight;
        float topNoBlueLongAxis = 0;
        float topNoBlueShortAxis = 0;

        float bottomCenterX = 0;
        float bottomCenterY = 0;
        float bottomNoBlueLongAxis = 0;
        float bottomNoBlueShortAxis = 0;

        switch (displayOrientation) {
            // Cases 0 and 180 put the width-based semi-axis in the long-axis slot and the
            // length-based one in the short slot, the reverse of cases 90 and 270: for the sample
            // face, long is 40/1280 = 0.03125 and short is 66/720 ≈ 0.0917.
            case 0: {
                topNoBlueLongAxis = topNoBlurShortAxisInPreview / previewWidth;
                topNoBlueShortAxis = topNoBlurLongAxisInPreview / previewHeight;

                // Unmirrored, the body is offset toward larger x: (300 + 60 + 420) / 1280 =
                // 0.609375. Mirrored, face y is 980 and the sign reverses: (980 − 60 − 420) / 1280
                // = 0.390625, exactly 1 − 0.609375.
                bottomCenterX = (faceYInPreview + faceHeightWithNeck / 2 + bottomNoBlurLongAxisInPreview) / previewWidth;
                if (isMirror) {
                    bottomCenterX = (faceYInPreview - faceHeightWithNeck / 2 - bottomNoBlurLongAxisInPreview) / previewWidth;
                }
                bottomCenterY = faceXInPreview / previewHeight;
                bottomNoBlueLongAxis = bottomNoBlurShortAxisInPreview / previewWidth;
                bottomNoBlueShortAxis = bottomNoBlurLongAxisInPreview / previewHeight;
                break;
            }
            case 90: {
                topNoBlueLongAxis = topNoBlurLongAxisInPreview / previewWidth;
                topNoBlueShortAxis = topNoBlurShortAxisInPreview / previewHeight;

                bottomCenterX = faceYInPreview / previewWidth;
                // Case 90 offsets the body toward smaller y from the flipped face x: (520 − 60 −
                // 420) / 720 ≈ 0.0556 for faceCenterX 200.
                bottomCenterY = (faceXInPreview - faceHeightWithNeck / 2 - bottomNoBlurLongAxisInPreview) / previewHeight;
                bottomNoBlueLongAxis = bottomNoBlurLongAxisInPreview / previewWidth;
                bottomNoBlueShortAxis = bottomNoBlurShortAxisInPreview / previewHeight;
                break;
            }
            case 180: {
                topNoBlueLongAxis = topNoBlurShortAxisInPreview / previewWidth;
                topNoBlueShortAxis = topNoBlurLongAxisInPreview / previewHeight;

                // Case 180 uses the opposite signs from case 0, again swapped when isMirror is
                // set.
                bottomCenterX = (faceYInPreview - faceHeightWithNeck / 2 - bottomNoBlurLongAxisInPreview) / previewWidth;
                if (isMirror) {
                    bottomCenterX = (faceYInPreview + faceHeightWithNeck / 2 + bottomNoBlurLongAxisInPreview) / previewWidth;
                }
                bottomCenterY = faceXInPreview / previewHeight;
                bottomNoBlueLongAxis = bottomNoBlurShortAxisInPreview / previewWidth;
                bottomNoBlueShortAxis = bottomNoBlurLongAxisInPreview / previewHeight;
                break;
            }
            case 270: {
                topNoBlueLongAxis = topNoBlurLongAxisInPreview / previewWidth;
                topNoBlueShortAxis = topNoBlurShortAxisInPreview / previewHeight;

                bottomCenterX = faceYInPreview / previewWidth;
                // Case 270 offsets toward larger y: (520 + 60 + 420) / 720 ≈ 1.389, above 1 and
                // not clamped.
                bottomCenterY = (faceXInPreview + faceHeightWithNeck / 2 + bottomNoBlurLongAxisInPreview) / previewHeight;
                bottomNoBlueLongAxis = bottomNoBlurLongAxisInPreview / previewWidth;
                bottomNoBlueShortAxis = bottomNoBlurShortAxisInPreview / previewHeight;
                break;
            }
        }

        // As in setMakeParams, the blur ellipses reuse the centers and add 0.1 to each normalized
        // semi-axis, and unsupported orientations leave zero no-blur axes with 0.1 blur axes.
        setTopNoBlurEllipseCenterX(topCenterX);
        setTopNoBlurEllipseCenterY(topCenterY);
        setTopNoBlurEllipseLongAxis(topNoBlueLongAxis);
        setTopNoBlurEllipseShortAxis(topNoBlueShortAxis);
        setTopBlurEllipseCenterX(topCenterX);
        setTopBlurEllipseCenterY(topCenterY);
        setTopBlurEllipseLongAxis(topNoBlueLongAxis + BLUR_RANGE_MULTIPLE_FACTOR);
        setTopBlurEllipseShortAxis(topNoBlueShortAxis + BLUR_RANGE_MULTIPLE_FACTOR);

        setBottomNoBlurEllipseCenterX(bottomCenterX);
        setBottomNoBlurEllipseCenterY(bottomCenterY);
        setBottomNoBlurEllipseLongAxis(bottomNoBlueLongAxis);
        setBottomNoBlurEllipseShortAxis(bottomNoBlueShortAxis);
        setBottomBlurEllipseCenterX(bottomCenterX);
        setBottomBlurEllipseCenterY(bottomCenterY);
        setBottomBlurEllipseLongAxis(bottomNoBlueLongAxis + BLUR_RANGE_MULTIPLE_FACTOR);
        setBottomBlurEllipseShortAxis(bottomNoBlueShortAxis + BLUR_RANGE_MULTIPLE_FACTOR);
    }

    public void setTopBlurEllipseCenterX(float mTopBlurEllipseCenterX) {
        this.mTopBlurEllipseCenterX = mTopBlurEllipseCenterX;
    }

    public void setTopBlurEllipseCenterY(float mTopBlurEllipseCenterY) {
        this.mTopBlurEllipseCenterY = mTopBlurEllipseCenterY;
    }

    public void setTopBlurEllipseLongAxis(float mTopBlurEllipseLongAxis) {
        this.mTopBlurEllipseLongAxis = mTopBlurEllipseLongAxis;
    }

    public void setTopBlurEllipseShortAxis(float mTopBlurEllipseShortAxis) {
        this.mTopBlurEllipseShortAxis = mTopBlurEllipseShortAxis;
    }

    public void setTopNoBlurEllipseCenterX(float mTopNoBlurEllipseCenterX) {
        this.mTopNoBlurEllipseCenterX = mTopNoBlurEllipseCenterX;
    }

    public void setTopNoBlurEllipseCenterY(float mTopNoBlurEllipseCenterY) {
        this.mTopNoBlurEllipseCenterY = mTopNoBlurEllipseCenterY;
    }

    public void setTopNoBlurEllipseLongAxis(float mTopNoBlurEllipseLongAxis) {
        this.mTopNoBlurEllipseLongAxis = mTopNoBlurEllipseLongAxis;
    }

    public void setTopNoBlurEllipseShortAxis(float mTopNoBlurEllipseShortAxis) {
        this.mTopNoBlurEllipseShortAxis = mTopNoBlurEllipseShortAxis;
    }

}
