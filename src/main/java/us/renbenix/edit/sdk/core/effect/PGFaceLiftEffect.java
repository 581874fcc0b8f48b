/*
 * Keeps left-eye, right-eye and mouth positions plus thin and eye strengths, and turns them into a
 * face-lift PGEft. Each build call makes a new ThinFaceEyeCalculator from the three points and
 * sets its strength to the stored thin level. The string from analyze() then follows the effect
 * name in both preCmd and gpuCmd, while the eye level travels separately as an eyeStrong param.
 * setThinLevel stores the thin level already multiplied by 0.6, so buildParamJson writes the
 * scaled value and parseParamJson divides it back before setting it.
 */
package us.renbenix.edit.sdk.core.effect;

import org.json.JSONException;
import org.json.JSONObject;

import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.model.PGParam;
import us.renbenix.edit.sdk.core.utils.PGThinFaceAnalyzer.PointType;
import us.renbenix.edit.sdk.core.utils.ThinFaceEyeCalculator;

public class PGFaceLiftEffect extends PGAbsEffect {

    /**
     * These keys are shared by buildParamJson and parseParamJson, so renaming one stops previously
     * written parameter strings from being read.
     */
    private static final String PARAM_KEY_LEFT_EYE_X = "leftEyeX";
    private static final String PARAM_KEY_LEFT_EYE_Y = "leftEyeY";
    private static final String PARAM_KEY_RIGHT_EYE_X = "rightEyeX";
    private static final String PARAM_KEY_RIGHT_EYE_Y = "rightEyeY";
    private static final String PARAM_KEY_MOUTH_X = "mouthX";
    private static final String PARAM_KEY_MOUTH_Y = "mouthY";
    private static final String PARAM_KEY_THIN_LEVEL = "thinLevel";
    private static final String PARAM_KEY_EYE_LEVEL = "eyeLevel";

    private double mLeftEyeX;
    private double mLeftEyeY;

    private double mRightEyeX;
    private double mRightEyeY;

    private double mMouthX;
    private double mMouthY;

    /**
     * This holds the scaled value, so setThinLevel(1) leaves 0.6 here.
     */
    private float mThinLevel = 0f;
    private float mEyeLevel = 0f;

    /**
     * This body matches buildRenderEft line for line, so a change to one has to be made in both.
     */
    @Override
    public PGEft buildMakeEft() {
        PGEft pgEft = new PGEft();

        // The calculator is rebuilt from the current point fields on every call, so point setters
        // take effect on the next build.
        ThinFaceEyeCalculator thinFaceEyeCalculator = getThinEyeCalculator();
        thinFaceEyeCalculator.setStrength(mThinLevel);
        String faceCmd = thinFaceEyeCalculator.analyze();
        String effectName = "Portrait_FaceLift";
        // A precision of exactly 1 selects Portrait_FaceLift_M and any other value keeps the base
        // name. With analyzer output f, the commands become Portrait_FaceLift_M;f, and the
        // eyeStrong param names the same variant.
        if (getPrecision() == 1) {
            effectName += "_M";
        }

        PGParam param = new PGParam();
        param.key = "eyeStrong";
        param.cmd = effectName;
        param.value = String.valueOf(mEyeLevel);
        pgEft.params.put(param.key, param);

        pgEft.preCmd = effectName + ";" + faceCmd;
        pgEft.gpuCmd = effectName + ";" + faceCmd;
        return pgEft;
    }

    @Override
    public String buildParamJson() {
        JSONObject object = new JSONObject();
        try {
            object.put(PARAM_KEY_LEFT_EYE_X, getLeftEyeX());
            object.put(PARAM_KEY_LEFT_EYE_Y, getLeftEyeY());

            object.put(PARAM_KEY_RIGHT_EYE_X, getRightEyeX());
            object.put(PARAM_KEY_RIGHT_EYE_Y, getRightEyeY());

            object.put(PARAM_KEY_MOUTH_X, getMouthX());
            object.put(PARAM_KEY_MOUTH_Y, getMouthY());

            // This writes the scaled value, so after setThinLevel(0.5) the JSON holds about 0.3.
            // Floats widen to double when put.
            object.put(PARAM_KEY_THIN_LEVEL, getThinLevel());
            object.put(PARAM_KEY_EYE_LEVEL, getEyeLevel());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Each PointType gets copies of the double fields, so later setter calls do not change a
     * calculator that already exists.
     */
    private ThinFaceEyeCalculator getThinEyeCalculator() {
        PointType leftEye = new PointType();
        leftEye.x = mLeftEyeX;
        leftEye.y = mLeftEyeY;
        PointType rightEye = new PointType();
        rightEye.x = mRightEyeX;
        rightEye.y = mRightEyeY;
        PointType mouth = new PointType();
        mouth.x = mMouthX;
        mouth.y = mMouthY;
        return new ThinFaceEyeCalculator(leftEye, rightEye, mouth);
    }

    @Override
    public PGEft buildRenderEft() {
        PGEft pgEft = new PGEft();

        ThinFaceEyeCalculator thinFaceEyeCalculator = getThinEyeCalculator();
        thinFaceEyeCalculator.setStrength(mThinLevel);
        String faceCmd = thinFaceEyeCalculator.analyze();
        String effectName = "Portrait_FaceLift";
        if (getPrecision() == 1) {
            effectName += "_M";
        }

        PGParam param = new PGParam();
        param.key = "eyeStrong";
        param.cmd = effectName;
        param.value = String.valueOf(mEyeLevel);
        pgEft.params.put(param.key, param);

        pgEft.preCmd = effectName + ";" + faceCmd;
        pgEft.gpuCmd = effectName + ";" + faceCmd;
        return pgEft;
    }

    public float getEyeLevel() {
        return mEyeLevel;
    }

    public double getLeftEyeX() {
        return mLeftEyeX;
    }

    public double getLeftEyeY() {
        return mLeftEyeY;
    }

    public double getMouthX() {
        return mMouthX;
    }

    public double getMouthY() {
        return mMouthY;
    }

    public double getRightEyeX() {
        return mRightEyeX;
    }

    public double getRightEyeY() {
        return mRightEyeY;
    }

    public float getThinLevel() {
        return mThinLevel;
    }

    @Override
    public void parseParamJson(String param) {
        try {
            // A missing or non-numeric key throws, leaving the fields read before it updated. The
            // exception is only printed.
            JSONObject jsonObject = new JSONObject(param);
            setLeftEyeX(jsonObject.getDouble(PARAM_KEY_LEFT_EYE_X));
            setLeftEyeY(jsonObject.getDouble(PARAM_KEY_LEFT_EYE_Y));

            setRightEyeX(jsonObject.getDouble(PARAM_KEY_RIGHT_EYE_X));
            setRightEyeY(jsonObject.getDouble(PARAM_KEY_RIGHT_EYE_Y));

            setMouthX(jsonObject.getDouble(PARAM_KEY_MOUTH_X));
            setMouthY(jsonObject.getDouble(PARAM_KEY_MOUTH_Y));

            // The stored value is already scaled, so the 0.6 scale is undone before setThinLevel
            // applies it again.
            setThinLevel((float) (jsonObject.getDouble(PARAM_KEY_THIN_LEVEL) / 0.6f));
            // Eye level is stored unscaled, unlike thin level.
            setEyeLevel((float) jsonObject.getDouble(PARAM_KEY_EYE_LEVEL));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setEyeLevel(float eyeLevel) {
        this.mEyeLevel = eyeLevel;
    }

    public void setLeftEyeX(double leftEyeX) {
        this.mLeftEyeX = leftEyeX;
    }

    public void setLeftEyeY(double leftEyeY) {
        this.mLeftEyeY = leftEyeY;
    }

    public void setMouthX(double mMouthX) {
        this.mMouthX = mMouthX;
    }

    public void setMouthY(double mMouthY) {
        this.mMouthY = mMouthY;
    }

    public void setRightEyeX(double rightEyeX) {
        this.mRightEyeX = rightEyeX;
    }

    public void setRightEyeY(double rightEyeY) {
        this.mRightEyeY = rightEyeY;
    }

    /**
     * Every stored thin level passes through here. When parseParamJson reads 0.3 it calls this
     * with 0.5, which stores about 0.3 again.
     */
    public void setThinLevel(float thinLevel) {
        this.mThinLevel = thinLevel * 0.6f;
    }
}
