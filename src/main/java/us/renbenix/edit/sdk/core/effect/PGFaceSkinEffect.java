/*
 * Holds face-retouch settings (soften strength, options, picture size, face rectangle, eye and
 * mouth point lists, and several float and int strengths) set through plain setters, and turns
 * them into a PGEft in which every PGParam targets the "CPUSkinSoften" command. buildMakeEft and
 * buildRenderEft run the same steps, so both paths send the same values. Both builds read the face
 * area and the three point lists without null checks, so all four must be set before either build
 * is called. buildParamJson and parseParamJson round-trip only soften strength, options, picture
 * width and height, and the face rectangle; the points and the other strengths are not part of the
 * JSON.
 */
package us.renbenix.edit.sdk.core.effect;

import android.graphics.Rect;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import us.renbenix.androidsdk.PGFaceMakeUp;
import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.model.PGParam;

public class PGFaceSkinEffect extends PGAbsEffect {

    /**
     * Each PARAM_KEY constant does two jobs: it is the map key and PGParam.key in the built
     * effect, and it is the property name that buildParamJson writes and parseParamJson reads.
     */
    public static final String PARAM_KEY_SOFTEN_STRENGTH_LEVEL = "SoftenStrength";

    public static final String PARAM_KEY_OPTIONS = "options";

    public static final String PARAM_KEY_PICTURE_WIDTH = "PictureWidth";

    public static final String PARAM_KEY_PICTURE_HEIGHT = "PictureHeight";

    /**
     * Key for the face rectangle, which takes two text forms: "left, top, right, bottom" inside
     * the built effect, and Rect's flattened form in the JSON.
     */
    public static final String PARAM_KEY_FACE_AREA = "faceArea";

    public static final String PARAM_KEY_FACE_LEFT_EYE_POINTS = "faceLeftEyePoints";

    public static final String PARAM_KEY_FACE_RIGHT_EYE_POINTS = "faceRightEyePoints";

    public static final String PARAM_KEY_FACE_MOUTH_POINTS = "faceMouthPoints";

    public static final String PARAM_KEY_SAVE_MIDDLE_RESULT = "saveMiddleResult";

    public static final String PARAM_KEY_BIG_EYE_STRENGTH = "bigEyeStrength";

    public static final String PARAM_KEY_EYE_BAG_STRENGTH = "eyeBagStrength";

    public static final String PARAM_KEY_FLW_STRENGTH = "flwStrength";

    public static final String PARAM_KEY_FACE_UP_STRENGTH = "faceUpStrength";

    public static final String PARAM_KEY_FACE_DOWN_STRENGTH = "faceDownStrength";

    /**
     * Sets the inherited effect key to the same command name that both builds use for the PGEft
     * key, preCmd, gpuCmd and every param's cmd.
     */
    public PGFaceSkinEffect(){
        mEffectKey = "CPUSkinSoften";
    }

    private int mSoftenStrength;
    private int mOptions;
    private int mPictureWidth;
    private int mPictureHeight;
    /**
     * Face rectangle in picture coordinates. It is null until setFaceArea or parseParamJson sets
     * it, and both builds read its fields directly, so a build before then throws
     * NullPointerException.
     */
    private Rect mFaceArea;
    /**
     * Raw lists whose elements both builds cast to PGFaceMakeUp.PGMakeUpPoint inside the loop, so
     * an element of any other type throws ClassCastException during the build.
     */
    private List mLeftEyePointList;
    private List mRightEyePointList;
    private List mMouthPointList;

    /**
     * Int fields are sent as decimal strings through String.valueOf, for example 1 becomes "1".
     */
    private int saveMiddleResult;
    /**
     * Float fields are sent through String.valueOf(float), so 0.5f becomes "0.5" and 1f becomes
     * "1.0".
     */
    private float bigEyeStrength;

    private int eyeBagStrength;
    private int flwStrength;
    private float faceUpStrength;
    private float faceDownStrength;

    public void setSoftenStrength(int value) {
        mSoftenStrength = value;
    }

    public int getSoftenStrength() {
        return mSoftenStrength;
    }

    public void setOptions(int value) {
        mOptions = value;
    }

    public int getOptions() {
        return mOptions;
    }

    /***
     * 相片宽度
     */
    public void setPictureWidth(int value) {
        mPictureWidth = value;
    }

    /***
     * 相片宽度
     */
    public int getPictureWidth() {
        return mPictureWidth;
    }

    /***
     * 相片高度
     */
    public void setPictureHeight(int value) {
        mPictureHeight = value;
    }

    /***
     * 相片高度
     */
    public int getPictureHeight() {
        return mPictureHeight;
    }

    /***
     * 人脸在原图的位置区域
     */
    public void setFaceArea(Rect value) {
        mFaceArea = value;
    }

    /***
     * 人脸在原图的位置区域
     */
    public Rect getFaceArea() {
        return mFaceArea;
    }

    /***
     * 左眼人脸关键点
     */
    public void setLeftEyePointList(List value) {
        // Keeps the caller's list reference rather than a copy, so later changes to that list
        // appear in the next build.
        mLeftEyePointList = value;
    }

    /***
     * 左眼人脸关键点
     */
    public List getLeftEyePointList() {
        return mLeftEyePointList;
    }

    /***
     * 右眼人脸关键点
     */
    public void setRightEyePointList(List value) {
        mRightEyePointList = value;
    }

    /***
     * 右眼人脸关键点
     */
    public List getRightEyePointList() {
        return mRightEyePointList;
    }

    /***
     * 嘴人脸关键点
     */
    public void setMouthPointList(List value) {
        mMouthPointList = value;
    }

    /***
     * 嘴人脸关键点
     */
    public List getMouthPointList() {
        return mMouthPointList;
    }

    public void setSaveMiddleResult(int value) {
        saveMiddleResult = value;
    }

    public int getSaveMiddleResult() {
        return saveMiddleResult;
    }

    public void setBigEyeStrength(float value) {
        bigEyeStrength = value;
    }

    public float getBigEyeStrength() {
        return bigEyeStrength;
    }

    public void setEyeBagStrength(int value) {
        eyeBagStrength = value;
    }

    public int getEyeBagStrength() {
        return eyeBagStrength;
    }

    public void setFlwStrength(int value) {
        flwStrength = value;
    }

    public int getFlwStrength() {
        return flwStrength;
    }

    public void setFaceUpStrength(float value) {
        faceUpStrength = value;
    }

    public float getFaceUpStrength() {
        return faceUpStrength;
    }

    public void setFaceDownStrength(float value) {
        faceDownStrength = value;
    }

    public float getFaceDownStrength() {
        return faceDownStrength;
    }

    /**
     * Builds the make-path effect. It creates a fresh PGEft with key, preCmd and gpuCmd all set to
     * "CPUSkinSoften", then adds one PGParam per field, each put into params under its PARAM_KEY
     * constant. Values are turned into strings here, at build time, so each build reflects the
     * setters called before it. The result matches buildRenderEft's output param for param.
     */
    @Override
    public PGEft buildMakeEft() {
        PGEft pgEft = new PGEft();
        pgEft.key = "CPUSkinSoften";
        pgEft.preCmd = "CPUSkinSoften";
        pgEft.gpuCmd = "CPUSkinSoften";

        // Each param repeats the command name in cmd, which ties it to the same command as the
        // effect itself.
        PGParam saveMiddleResultParam = new PGParam();
        saveMiddleResultParam.key = PARAM_KEY_SAVE_MIDDLE_RESULT;
        saveMiddleResultParam.cmd = "CPUSkinSoften";
        saveMiddleResultParam.value = String.valueOf(saveMiddleResult);
        pgEft.params.put(saveMiddleResultParam.key, saveMiddleResultParam);

        PGParam bigEyeStrengthParam = new PGParam();
        bigEyeStrengthParam.key = PARAM_KEY_BIG_EYE_STRENGTH;
        bigEyeStrengthParam.cmd = "CPUSkinSoften";
        bigEyeStrengthParam.value = String.valueOf(bigEyeStrength);
        pgEft.params.put(bigEyeStrengthParam.key, bigEyeStrengthParam);

        PGParam eyeBagStrengthParam = new PGParam();
        eyeBagStrengthParam.key = PARAM_KEY_EYE_BAG_STRENGTH;
        eyeBagStrengthParam.cmd = "CPUSkinSoften";
        eyeBagStrengthParam.value = String.valueOf(eyeBagStrength);
        pgEft.params.put(eyeBagStrengthParam.key, eyeBagStrengthParam);

        PGParam flwStrengthParam = new PGParam();
        flwStrengthParam.key = PARAM_KEY_FLW_STRENGTH;
        flwStrengthParam.cmd = "CPUSkinSoften";
        flwStrengthParam.value = String.valueOf(flwStrength);
        pgEft.params.put(flwStrengthParam.key, flwStrengthParam);

        PGParam faceUpStrengthParam = new PGParam();
        faceUpStrengthParam.key = PARAM_KEY_FACE_UP_STRENGTH;
        faceUpStrengthParam.cmd = "CPUSkinSoften";
        faceUpStrengthParam.value = String.valueOf(faceUpStrength);
        pgEft.params.put(faceUpStrengthParam.key, faceUpStrengthParam);

        PGParam faceDownStrengthParam = new PGParam();
        faceDownStrengthParam.key = PARAM_KEY_FACE_DOWN_STRENGTH;
        faceDownStrengthParam.cmd = "CPUSkinSoften";
        faceDownStrengthParam.value = String.valueOf(faceDownStrength);
        pgEft.params.put(faceDownStrengthParam.key, faceDownStrengthParam);

        // Soften strength goes out as plain text, for example a level of 3 becomes "3".
        PGParam strengthParam = new PGParam();
        strengthParam.key = PARAM_KEY_SOFTEN_STRENGTH_LEVEL;
        strengthParam.cmd = "CPUSkinSoften";
        strengthParam.value = String.valueOf(mSoftenStrength);
        pgEft.params.put(strengthParam.key, strengthParam);

        PGParam optionsParam = new PGParam();
        optionsParam.key = PARAM_KEY_OPTIONS;
        optionsParam.cmd = "CPUSkinSoften";
        optionsParam.value = String.valueOf(mOptions);
        pgEft.params.put(optionsParam.key, optionsParam);

        PGParam pictureWidthParam = new PGParam();
        pictureWidthParam.key = PARAM_KEY_PICTURE_WIDTH;
        pictureWidthParam.cmd = "CPUSkinSoften";
        pictureWidthParam.value = String.valueOf(mPictureWidth);
        pgEft.params.put(pictureWidthParam.key, pictureWidthParam);

        PGParam pictureHeightParam = new PGParam();
        pictureHeightParam.key = PARAM_KEY_PICTURE_HEIGHT;
        pictureHeightParam.cmd = "CPUSkinSoften";
        pictureHeightParam.value = String.valueOf(mPictureHeight);
        pgEft.params.put(pictureHeightParam.key, pictureHeightParam);

        PGParam faceAreaParam = new PGParam();
        faceAreaParam.key = PARAM_KEY_FACE_AREA;
        faceAreaParam.cmd = "CPUSkinSoften";
        // Joined with a comma and a space, so a Rect(10, 20, 110, 140) gives "10, 20, 110, 140".
        faceAreaParam.value = mFaceArea.left + ", " + mFaceArea.top + ", " + mFaceArea.right + ", " + mFaceArea.bottom;
        pgEft.params.put(faceAreaParam.key, faceAreaParam);

        // Each point's toString result is followed by a comma, and the last comma is removed
        // afterwards, so three points a, b, c give "a,b,c".
        StringBuilder sb = new StringBuilder();
        PGParam leftEyePointsParam = new PGParam();
        leftEyePointsParam.key = PARAM_KEY_FACE_LEFT_EYE_POINTS;
        leftEyePointsParam.cmd = "CPUSkinSoften";
        for(PGFaceMakeUp.PGMakeUpPoint pgMakeUpPoint : (List<PGFaceMakeUp.PGMakeUpPoint>) mLeftEyePointList){
            sb.append(pgMakeUpPoint.toString());
            sb.append(",");
        }
        // Removes the trailing comma. This needs at least one point: with an empty list the
        // builder is empty and deleteCharAt(-1) throws StringIndexOutOfBoundsException, and a null
        // list already throws NullPointerException in the loop above.
        sb.deleteCharAt(sb.length() - 1);
        leftEyePointsParam.value = sb.toString();
        pgEft.params.put(leftEyePointsParam.key, leftEyePointsParam);

        // A new builder for each list keeps the left-eye text out of the right-eye value. Reusing
        // the old builder would prefix it with the earlier points.
        sb = new StringBuilder();
        PGParam rightEyePointsParam = new PGParam();
        rightEyePointsParam.key = PARAM_KEY_FACE_RIGHT_EYE_POINTS;
        rightEyePointsParam.cmd = "CPUSkinSoften";
        for(PGFaceMakeUp.PGMakeUpPoint pgMakeUpPoint : (List<PGFaceMakeUp.PGMakeUpPoint>) mRightEyePointList){
            sb.append(pgMakeUpPoint.toString());
            sb.append(",");
        }
        sb.deleteCharAt(sb.length() - 1);
        rightEyePointsParam.value = sb.toString();
        pgEft.params.put(rightEyePointsParam.key, rightEyePointsParam);

        // Fresh builder for the mouth points, for the same reason as the right-eye list.
        sb = new StringBuilder();
        PGParam mouthPointsParam = new PGParam();
        mouthPointsParam.key = PARAM_KEY_FACE_MOUTH_POINTS;
        mouthPointsParam.cmd = "CPUSkinSoften";
        for(PGFaceMakeUp.PGMakeUpPoint pgMakeUpPoint : (List<PGFaceMakeUp.PGMakeUpPoint>) mMouthPointList){
            sb.append(pgMakeUpPoint.toString());
            sb.append(",");
        }
        sb.deleteCharAt(sb.length() - 1);
        mouthPointsParam.value = sb.toString();
        pgEft.params.put(mouthPointsParam.key, mouthPointsParam);

        return pgEft;
    }

    /**
     * Builds the render-path effect with exactly the same steps, keys and values as buildMakeEft.
     * The two outputs stay identical only as long as both methods are edited together.
     */
    @Override
    public PGEft buildRenderEft() {
        PGEft pgEft = new PGEft();
        pgEft.key = "CPUSkinSoften";
        pgEft.preCmd = "CPUSkinSoften";
        pgEft.gpuCmd = "CPUSkinSoften";

        PGParam saveMiddleResultParam = new PGParam();
        saveMiddleResultParam.key = PARAM_KEY_SAVE_MIDDLE_RESULT;
        saveMiddleResultParam.cmd = "CPUSkinSoften";
        saveMiddleResultParam.value = String.valueOf(saveMiddleResult);
        pgEft.params.put(saveMiddleResultParam.key, saveMiddleResultParam);

        PGParam bigEyeStrengthParam = new PGParam();
        bigEyeStrengthParam.key = PARAM_KEY_BIG_EYE_STRENGTH;
        bigEyeStrengthParam.cmd = "CPUSkinSoften";
        bigEyeStrengthParam.value = String.valueOf(bigEyeStrength);
        pgEft.params.put(bigEyeStrengthParam.key, bigEyeStrengthParam);

        PGParam eyeBagStrengthParam = new PGParam();
        eyeBagStrengthParam.key = PARAM_KEY_EYE_BAG_STRENGTH;
        eyeBagStrengthParam.cmd = "CPUSkinSoften";
        eyeBagStrengthParam.value = String.valueOf(eyeBagStrength);
        pgEft.params.put(eyeBagStrengthParam.key, eyeBagStrengthParam);

        PGParam flwStrengthParam = new PGParam();
        flwStrengthParam.key = PARAM_KEY_FLW_STRENGTH;
        flwStrengthParam.cmd = "CPUSkinSoften";
        flwStrengthParam.value = String.valueOf(flwStrength);
        pgEft.params.put(flwStrengthParam.key, flwStrengthParam);

        PGParam faceUpStrengthParam = new PGParam();
        faceUpStrengthParam.key = PARAM_KEY_FACE_UP_STRENGTH;
        faceUpStrengthParam.cmd = "CPUSkinSoften";
        faceUpStrengthParam.value = String.valueOf(faceUpStrength);
        pgEft.params.put(faceUpStrengthParam.key, faceUpStrengthParam);

        PGParam faceDownStrengthParam = new PGParam();
        faceDownStrengthParam.key = PARAM_KEY_FACE_DOWN_STRENGTH;
        faceDownStrengthParam.cmd = "CPUSkinSoften";
        faceDownStrengthParam.value = String.valueOf(faceDownStrength);
        pgEft.params.put(faceDownStrengthParam.key, faceDownStrengthParam);

        PGParam strengthParam = new PGParam();
        strengthParam.key = PARAM_KEY_SOFTEN_STRENGTH_LEVEL;
        strengthParam.cmd = "CPUSkinSoften";
        strengthParam.value = String.valueOf(mSoftenStrength);
        pgEft.params.put(strengthParam.key, strengthParam);

        PGParam optionsParam = new PGParam();
        optionsParam.key = PARAM_KEY_OPTIONS;
        optionsParam.cmd = "CPUSkinSoften";
        optionsParam.value = String.valueOf(mOptions);
        pgEft.params.put(optionsParam.key, optionsParam);

        PGParam pictureWidthParam = new PGParam();
        pictureWidthParam.key = PARAM_KEY_PICTURE_WIDTH;
        pictureWidthParam.cmd = "CPUSkinSoften";
        pictureWidthParam.value = String.valueOf(mPictureWidth);
        pgEft.params.put(pictureWidthParam.key, pictureWidthParam);

        PGParam pictureHeightParam = new PGParam();
        pictureHeightParam.key = PARAM_KEY_PICTURE_HEIGHT;
        pictureHeightParam.cmd = "CPUSkinSoften";
        pictureHeightParam.value = String.valueOf(mPictureHeight);
        pgEft.params.put(pictureHeightParam.key, pictureHeightParam);

        PGParam faceAreaParam = new PGParam();
        faceAreaParam.key = PARAM_KEY_FACE_AREA;
        faceAreaParam.cmd = "CPUSkinSoften";
        // Same "left, top, right, bottom" text as the make path, and the same NullPointerException
        // when no face area has been set.
        faceAreaParam.value = mFaceArea.left + ", " + mFaceArea.top + ", " + mFaceArea.right + ", " + mFaceArea.bottom;
        pgEft.params.put(faceAreaParam.key, faceAreaParam);

        StringBuilder sb = new StringBuilder();
        PGParam leftEyePointsParam = new PGParam();
        leftEyePointsParam.key = PARAM_KEY_FACE_LEFT_EYE_POINTS;
        leftEyePointsParam.cmd = "CPUSkinSoften";
        for(PGFaceMakeUp.PGMakeUpPoint pgMakeUpPoint : (List<PGFaceMakeUp.PGMakeUpPoint>) mLeftEyePointList){
            sb.append(pgMakeUpPoint.toString());
            sb.append(",");
        }
        // Same non-empty precondition as the make path: an empty point list makes deleteCharAt(-1)
        // throw.
        sb.deleteCharAt(sb.length() - 1);
        leftEyePointsParam.value = sb.toString();
        pgEft.params.put(leftEyePointsParam.key, leftEyePointsParam);

        sb = new StringBuilder();
        PGParam rightEyePointsParam = new PGParam();
        rightEyePointsParam.key = PARAM_KEY_FACE_RIGHT_EYE_POINTS;
        rightEyePointsParam.cmd = "CPUSkinSoften";
        for(PGFaceMakeUp.PGMakeUpPoint pgMakeUpPoint : (List<PGFaceMakeUp.PGMakeUpPoint>) mRightEyePointList){
            sb.append(pgMakeUpPoint.toString());
            sb.append(",");
        }
        sb.deleteCharAt(sb.length() - 1);
        rightEyePointsParam.value = sb.toString();
        pgEft.params.put(rightEyePointsParam.key, rightEyePointsParam);

        sb = new StringBuilder();
        PGParam mouthPointsParam = new PGParam();
        mouthPointsParam.key = PARAM_KEY_FACE_MOUTH_POINTS;
        mouthPointsParam.cmd = "CPUSkinSoften";
        for(PGFaceMakeUp.PGMakeUpPoint pgMakeUpPoint : (List<PGFaceMakeUp.PGMakeUpPoint>) mMouthPointList){
            sb.append(pgMakeUpPoint.toString());
            sb.append(",");
        }
        sb.deleteCharAt(sb.length() - 1);
        mouthPointsParam.value = sb.toString();
        pgEft.params.put(mouthPointsParam.key, mouthPointsParam);

        return pgEft;
    }

    /**
     * Writes soften strength, options, picture height, width and the face area into a JSONObject
     * and returns its text. If the face area is null, JSONObject.put with a null value removes the
     * key, so the text then has no faceArea entry. A JSONException is printed, and whatever was
     * put before it is still returned.
     */
    @Override
    public String buildParamJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(PARAM_KEY_SOFTEN_STRENGTH_LEVEL, getSoftenStrength());
            json.put(PARAM_KEY_OPTIONS, getOptions());
            json.put(PARAM_KEY_PICTURE_HEIGHT, getPictureHeight());
            json.put(PARAM_KEY_PICTURE_WIDTH, getPictureWidth());
            // stored in the flattened form that parseParamJson reads back
            json.put(PARAM_KEY_FACE_AREA, getFaceArea() == null ? null : getFaceArea().flattenToString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Reads the five keys in order: soften strength, options, height, width, face area. All of
     * them sit in one try block, so the first missing or non-numeric key stops the rest, and the
     * later fields keep their old values. For example, JSON written while the face area was null
     * has no faceArea key: the four ints are applied and the rectangle stays unchanged.
     */
    @Override
    public void parseParamJson(String paramJson) {
        JSONObject json = null;
        try {
            // Text that is not valid JSON throws here, before any setter runs, so no field
            // changes.
            json = new JSONObject(paramJson);
            setSoftenStrength(json.getInt(PARAM_KEY_SOFTEN_STRENGTH_LEVEL));
            setOptions(json.getInt(PARAM_KEY_OPTIONS));
            setPictureHeight(json.getInt(PARAM_KEY_PICTURE_HEIGHT));
            setPictureWidth(json.getInt(PARAM_KEY_PICTURE_WIDTH));
            // Rect.unflattenFromString returns null when the text does not match the flattened
            // form, which sets the face area to null, and the next build then fails on it.
            setFaceArea(Rect.unflattenFromString(json.getString(PARAM_KEY_FACE_AREA)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
