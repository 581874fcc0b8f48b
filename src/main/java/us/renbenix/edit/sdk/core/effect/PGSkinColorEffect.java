/*
 * Holds one skin-whitening level and turns it either into JSON for storage or into a one-parameter
 * "SkinWhitening" effect. parseParamJson and buildParamJson round-trip the level under the
 * "whiteLevel" key. Both effect builders emit the same single parameter from the current level.
 */
package us.renbenix.edit.sdk.core.effect;

import org.json.JSONException;
import org.json.JSONObject;

import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.model.PGParam;

/**
 * 皮肤美白效果
 */
public class PGSkinColorEffect extends PGAbsEffect
{
    private static final String PARAM_KEY_WHITE_LEVEL = "whiteLevel";

    private float mWhiteLevel;

    @Override
    public void parseParamJson(String json)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(json);
            // The level is read as a double and narrowed to float. A missing key or malformed JSON
            // throws JSONException, which is caught and printed, and the previous level is kept.
            setWhiteLevel((float) jsonObject.getDouble(PARAM_KEY_WHITE_LEVEL));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public String buildParamJson()
    {
        JSONObject jsonObject = new JSONObject();

        try
        {
            // The float is widened to double, so 0.35f is written as 0.3499999940395355 and reads
            // back as 0.35f after the cast in parseParamJson. A NaN or infinite level makes put
            // throw, and the result is "{}".
            jsonObject.put(PARAM_KEY_WHITE_LEVEL, getWhiteLevel());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    @Override
    public PGEft buildMakeEft() {
        // Gives the same result as buildRenderEft, a new effect on each call.
        PGEft eft = new PGEft();
        eft.moduleType = "SkinWhitening";
        eft.moduleName = "SkinWhitening";
        PGParam param = new PGParam();
        param.key = "whiteLevel";
        param.moduleName = "SkinWhitening";
        param.value = String.valueOf(mWhiteLevel);
        eft.paramMap.put(param.key, param);
        return eft;
    }

    @Override
    public PGEft buildRenderEft()
    {
        PGEft eft = new PGEft();
        eft.moduleType = "SkinWhitening";
        eft.moduleName = "SkinWhitening";
        PGParam param = new PGParam();
        param.key = "whiteLevel";
        param.moduleName = "SkinWhitening";
        param.value = String.valueOf(mWhiteLevel);
        eft.paramMap.put(param.key, param);
        return eft;
    }

    public float getWhiteLevel()
    {
        return mWhiteLevel;
    }

    public void setWhiteLevel(float whiteLevel)
    {
        this.mWhiteLevel = whiteLevel;
    }
}
