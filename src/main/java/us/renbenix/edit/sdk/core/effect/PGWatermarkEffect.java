/*
 * Holds a watermark setup and turns it into PGEft entries for making and for rendering.
 * setWaterMarkJson parses a wrapper JSON, keeps its "key" string in a field, and stores only the
 * serialized "waterControls" array with the texture size. setMarkItemsJson stores an items string
 * exactly as given. Both build methods copy that stored string into cpuCmd and the width and
 * height as decimal strings into gpuCmd and preCmd. The static newFromMarkItems builds a WaterMark
 * model on its own, without reading any field of the effect.
 */
package us.renbenix.edit.sdk.core.effect;

import android.graphics.PointF;
import android.util.Log;

import org.json.JSONObject;

import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.model.watermark.WaterMark;

public class PGWatermarkEffect extends PGAbsEffect {
    static final String TAG = "PGWaterMarkEffect";
    private String waterMarkJson;
    private String waterMarkKey;
    private int width;
    private int height;
    private int mMaxLength;
    private float mScale;
    private PointF mPosition;

    public PGWatermarkEffect() {
        this.mEffectKey = "WaterMark";
    }

    /**
     * Returns the "waterControls" array re-serialized as text and sets waterMarkKey as a side
     * effect. For {"key":"k","waterControls":[...]} it returns the array text and sets the key to
     * "k". On bad JSON or a missing field it prints the trace and returns "". In that case the key
     * may already have been updated if "key" parsed before the failure.
     */
    private String extractWaterItems(String waterMarkJson) {
        JSONObject obj;
        try {
            obj = new JSONObject(waterMarkJson);
            this.waterMarkKey = obj.getString("key");
            return obj.getJSONArray("waterControls").toString();
        } catch (Exception pE) {
            pE.printStackTrace();
            return "";
        }
    }

    /**
     * The key is set before parsing. If parseMarks throws, the exception is logged and setMarks is
     * skipped, but the WaterMark is still returned rather than null.
     */
    public static WaterMark newFromMarkItems(int sourceWidth, int sourceHeight, String waterMarkKey, String markItemsJson) {
        WaterMark waterMark = new WaterMark();
        waterMark.setKey(waterMarkKey);
        try {
            waterMark.setMarks(WaterMark.parseMarks(sourceWidth, sourceHeight, markItemsJson));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Failed newFromMarkItems()");
        }

        return waterMark;
    }

    /**
     * Expects the wrapper JSON, not the items array; the items are extracted here. Returns this so
     * calls can be chained.
     */
    public PGWatermarkEffect setWaterMarkJson(String waterMarkJson, int textureWidth, int textureHeight) {
        this.waterMarkJson = extractWaterItems(waterMarkJson);
        this.width = textureWidth;
        this.height = textureHeight;
        return this;
    }

    public String getWaterItemsJson() {
        return this.waterMarkJson;
    }

    /**
     * Takes the items text directly without parsing it, and leaves waterMarkKey unchanged.
     */
    public void setMarkItemsJson(int width, int height, String waterMarkJson) {
        this.waterMarkJson = waterMarkJson;
        this.width = width;
        this.height = height;
    }

    public int getMaxLength() {
        return this.mMaxLength;
    }

    public void setMaxLength(int mMaxLength) {
        this.mMaxLength = mMaxLength;
    }

    public float getScale() {
        return this.mScale;
    }

    public void setScale(float mScale) {
        this.mScale = mScale;
    }

    public PointF getPosition() {
        return this.mPosition;
    }

    public void setPosition(PointF mPosition) {
        this.mPosition = mPosition;
    }

    @Override
    public PGEft buildMakeEft() {
        PGEft eft = new PGEft();
        // Width and height travel as strings in gpuCmd and preCmd; for example, width 720 becomes
        // "720".
        eft.cpuCmd = this.waterMarkJson;
        eft.packageKey = this.mEffectKey;
        eft.gpuCmd = String.valueOf(this.width);
        eft.preCmd = String.valueOf(this.height);
        return eft;
    }

    @Override
    public PGEft buildRenderEft() {
        // Builds exactly the same fields as buildMakeEft, so make and render use identical
        // commands.
        PGEft eft = new PGEft();
        eft.packageKey = this.mEffectKey;
        eft.cpuCmd = this.waterMarkJson;
        eft.gpuCmd = String.valueOf(this.width);
        eft.preCmd = String.valueOf(this.height);
        return eft;
    }

    /**
     * Ignores its input; watermark state arrives only through the setters.
     */
    @Override
    public void parseParamJson(String pJson) {

    }

    @Override
    public String buildParamJson() {
        // Always returns "{}", so max length, scale and position are not written to the parameter
        // JSON.
        return new JSONObject().toString();
    }

}
