/*
 * Holds skin-whitening settings and turns them into a PGEft. The make path uses the
 * "Portrait_Skin_Full" command with a one-point curve, a constant strength and a white level
 * reduced by 0.1. The render path uses "SkinSoft2" with a two-point curve and the white level
 * unchanged. buildParamJson and parseParamJson save and restore all three fields under the private
 * key constants.
 */
package us.renbenix.edit.sdk.core.effect;

import org.json.JSONException;
import org.json.JSONObject;

import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.model.PGParam;

public class PGFaceWhiteningEffect extends PGAbsEffect {

    private static final String PARAM_KEY_SKIN_LEVEL = "skinLevel"; //美白级别
    private static final String PARAM_KEY_WHITE_LEVEL = "whiteLevel"; //磨皮强度
    private static final String PARAM_KEY_STRONG_LEVEL = "strongLevel"; //亮度强度

    public PGFaceWhiteningEffect() {
        // Only the inherited effect key is set here; the three levels start at Java's default of
        // 0.
        mEffectKey = "C360_Face_Whitening";
    }
    private int mSkinLevel;
    private float mWhiteLevel;
    private float mStrongLevel;

    /***
     * 美白级别
     */
    public void setSkinLevel(int value) {
        mSkinLevel = value;
    }

    /***
     * 美白级别
     */
    public int getSkinLevel() {
        return mSkinLevel;
    }

    /***
     * 磨皮强度
     */
    public void setWhiteLevel(float value) {
        mWhiteLevel = value;
    }

    /***
     * 磨皮强度
     */
    public float getWhiteLevel() {
        return mWhiteLevel;
    }

    /***
     * 亮度强度
     */
    public void setStrongLevel(float value) {
        mStrongLevel = value;
    }

    /***
     * 亮度强度
     */
    public float getStrongLevel() {
        return mStrongLevel;
    }

    @Override
    public PGEft buildMakeEft() {
        PGEft pgEft = new PGEft();
        pgEft.preCmd = "Portrait_Skin_Full";
        pgEft.gpuCmd = "Portrait_Skin_Full";

        PGParam curveParam = new PGParam();
        curveParam.key = "Curve0";
        curveParam.cmd = "Portrait_Skin_Full";
        // The skin level is written into the curve text as an integer, for example 60 gives
        // "<A>127=60</A>".
        curveParam.value = "<A>127=" + mSkinLevel + "</A>";
        pgEft.params.put(curveParam.key, curveParam);


        PGParam strongParam = new PGParam();
        strongParam.key = "Strong";
        strongParam.cmd = "Portrait_Skin_Full";
        // Strong is sent as the constant "0.7" on this path.
        strongParam.value = "0.7";
        pgEft.params.put(strongParam.key, strongParam);

        PGParam whiteLevelParam = new PGParam();
        whiteLevelParam.key = "whiteLevel";
        whiteLevelParam.cmd = "Portrait_Skin_Full";
        // The make path sends 0.1 less than the stored level, so 0.5f becomes "0.4", and a stored
        // level below 0.1 goes out negative.
        whiteLevelParam.value = String.valueOf(mWhiteLevel - 0.1f);
        pgEft.params.put(whiteLevelParam.key, whiteLevelParam);

        return pgEft;
    }

    @Override
    public PGEft buildRenderEft() {
        PGEft pgEft = new PGEft();
        pgEft.preCmd = "SkinSoft2";
        pgEft.gpuCmd = "SkinSoft2";
        PGParam curveParam = new PGParam();
        curveParam.key = "Curve0";
        curveParam.cmd = "SkinSoft2";
        // The render curve puts a 10=0 point before the 127 point, so a skin level of 60 gives
        // "<A>10=0, 127=60</A>".
        curveParam.value = "<A>10=0, 127=" + mSkinLevel + "</A>";
        pgEft.params.put(curveParam.key, curveParam);
        PGParam whiteLevelParam = new PGParam();
        whiteLevelParam.key = "whiteLevel";
        whiteLevelParam.cmd = "SkinSoft2";
        // Unlike the make path, the white level is sent as stored, without the 0.1 reduction.
        whiteLevelParam.value = String.valueOf(mWhiteLevel);
        pgEft.params.put(whiteLevelParam.key, whiteLevelParam);
        return pgEft;
    }

    @Override
    public String buildParamJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(PARAM_KEY_WHITE_LEVEL, getWhiteLevel());
            json.put(PARAM_KEY_STRONG_LEVEL, getStrongLevel());
            json.put(PARAM_KEY_SKIN_LEVEL, getSkinLevel());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Reads the skin, white and strong levels in that order inside one try block, so a missing key
     * leaves that field and every later one unchanged. The doubles are narrowed to float.
     */
    @Override
    public void parseParamJson(String paramJson) {
        JSONObject json = null;
        try {
            json = new JSONObject(paramJson);
            setSkinLevel(json.getInt(PARAM_KEY_SKIN_LEVEL));
            setWhiteLevel((float) json.getDouble(PARAM_KEY_WHITE_LEVEL));
            setStrongLevel((float) json.getDouble(PARAM_KEY_STRONG_LEVEL));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
