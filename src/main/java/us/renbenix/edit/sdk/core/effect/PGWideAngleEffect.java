/*
 * Wide-angle distortion effect that holds a strength, a radius and a center, and emits PGEft
 * entries whose commands are all "FishEyeDisort". buildParamJson writes strength and radius, but
 * parseParamJson reads back only strength, so a round trip does not restore the radius. The make
 * entry carries only strength. The render entry also carries radius and center, so mCenter must be
 * set before buildRenderEft, or reading mCenter.x throws NullPointerException.
 */
package us.renbenix.edit.sdk.core.effect;

import android.graphics.PointF;

import org.json.JSONException;
import org.json.JSONObject;

import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.model.PGParam;

public class PGWideAngleEffect extends PGAbsEffect {


    private static final String PARAM_KEY_STRENGTH = "strength";
    private static final String PARAM_KEY_RADIUS = "radius";
    private static final String PARAM_KEY_CENTER = "center";
    private double mStrength;
    private PointF mCenter;
    private int mRadius;


    public double getStrength() {
        return this.mStrength;
    }

    public void setStrength(double mStrength) {
        this.mStrength = mStrength;
    }

    public int getRadius() {
        return this.mRadius;
    }

    public void setRadius(int mRadius) {
        this.mRadius = mRadius;
    }

    public PointF getCenter() {
        return this.mCenter;
    }

    public void setCenter(PointF mCenter) {
        this.mCenter = mCenter;
    }

    @Override
    public void parseParamJson(String pJson) {
        JSONObject effectObj;
        try {
            effectObj = new JSONObject(pJson);
            setStrength(effectObj.getDouble(PARAM_KEY_STRENGTH));
        } catch (JSONException pE) {
            pE.printStackTrace();
        }
    }

    @Override
    public String buildParamJson() {
        JSONObject output = new JSONObject();
        try {
            // JSONObject.put with a double throws JSONException for NaN or infinity; the exception
            // is caught below and the strength is then left out of the output.
            output.put(PARAM_KEY_STRENGTH, getStrength());
            output.put(PARAM_KEY_RADIUS, getRadius());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return output.toString();
    }

    @Override
    public PGEft buildMakeEft() {
        PGEft out = new PGEft();
        PGParam param = new PGParam();
        param.key = PARAM_KEY_STRENGTH;
        param.cmd = "FishEyeDisort";
        param.value = String.valueOf(mStrength);
        // The params map is keyed by the param key, so each of "strength", "radius" and "center"
        // appears once per entry.
        out.params.put(param.key, param);
        out.preCmd = "FishEyeDisort";
        out.gpuCmd = "FishEyeDisort";
        return out;
    }

    @Override
    public PGEft buildRenderEft() {
        PGEft out = new PGEft();
        // A new PGParam is made for each key so that map entries never share one instance.
        PGParam param = new PGParam();
        param.key = PARAM_KEY_STRENGTH;
        param.cmd = "FishEyeDisort";
        param.value = String.valueOf(mStrength);
        out.params.put(param.key, param);

        param = new PGParam();
        param.key = PARAM_KEY_RADIUS;
        param.cmd = "FishEyeDisort";
        param.value = String.valueOf(mRadius);
        out.params.put(param.key, param);

        param = new PGParam();
        param.key = PARAM_KEY_CENTER;
        param.cmd = "FishEyeDisort";
        // The center is formatted as "x, y"; for example, PointF(0.5, 0.5) gives "0.5, 0.5".
        param.value = this.mCenter.x + ", " + this.mCenter.y;
        out.params.put(param.key, param);
        out.preCmd = "FishEyeDisort";
        out.gpuCmd = "FishEyeDisort";
        return out;
    }
}
