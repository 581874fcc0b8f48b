/*
 * Stores an integer opacity and angle and writes them into an effect template that
 * EftResourceManager returns for mEffectKey. Both build methods do the same thing: they fetch the
 * template and overwrite its "Opacity" and "textureAngle" parameters, but only the ones it
 * contains. buildParamJson and parseParamJson save and restore the same two values under the same
 * two keys.
 */
package us.renbenix.edit.sdk.core.effect;

import org.json.JSONException;
import org.json.JSONObject;

import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.model.PGParam;
import us.renbenix.edit.sdk.core.resource.EftResourceManager;

public class PGLightingEffect extends PGAbsEffect {

    /**
     * Opacity defaults to 100 and angle to 0. No setter clamps either value, so any int reaches
     * the template as its decimal string.
     */
    private int mOpacity = 100;
    private int mAngle = 0;


    @Override
    public PGEft buildMakeEft() {
        // The PGEft returned here is edited in place and handed back, so its params decide which
        // of the two values get applied.
        PGEft outEft = EftResourceManager.getInstance().getEft(mEffectKey);
        PGParam opacityParam = outEft.params.get("Opacity");
        if (opacityParam != null) {
            // An opacity of 100, for example, is written as the string "100".
            opacityParam.value = String.valueOf(mOpacity);
        }
        PGParam angleParam = outEft.params.get("textureAngle");
        if (angleParam != null) {
            angleParam.value = String.valueOf(mAngle);
        }
        return outEft;
    }

    @Override
    public String buildParamJson() {
        JSONObject jsonObj = new JSONObject();

        try {
            // With the defaults this produces {"Opacity":100,"textureAngle":0}.
            jsonObj.put("Opacity", getOpacity());
            jsonObj.put("textureAngle", getAngle());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }

    @Override
    public PGEft buildRenderEft() {
        // Same steps as buildMakeEft, so render and make use identical parameter values.
        PGEft outEft = EftResourceManager.getInstance().getEft(mEffectKey);
        PGParam opacityParam = outEft.params.get("Opacity");
        if (opacityParam != null) {
            opacityParam.value = String.valueOf(mOpacity);
        }
        PGParam angleParam = outEft.params.get("textureAngle");
        if (angleParam != null) {
            angleParam.value = String.valueOf(mAngle);
        }
        return outEft;
    }

    public int getAngle() {
        return mAngle;
    }

    public int getOpacity() {
        return mOpacity;
    }

    @Override
    public void parseParamJson(String paramJson) {
        try {
            JSONObject param = new JSONObject(paramJson);
            // getInt throws JSONException when a key is missing or not numeric, and the catch
            // swallows it. If "Opacity" parses but "textureAngle" fails, opacity is already
            // updated and the angle keeps its old value.
            setOpacity(param.getInt("Opacity"));
            setAngle(param.getInt("textureAngle"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setAngle(int mAngle) {
        this.mAngle = mAngle;
    }

    public void setOpacity(int mOpacity) {
        this.mOpacity = mOpacity;
    }


}
