/*
 * Describes a watermark drawn onto an image by a DrawObject module. buildMakeEft starts from the
 * effect that EftResourceManager returns for the "WaterMark" key and replaces its parameters with
 * the position, the scale and a fixed blend value. buildRenderEft instead carries the watermark
 * JSON and the size in the fields of a new effect.
 */
package us.renbenix.edit.sdk.core.effect;

import android.graphics.PointF;

import org.json.JSONObject;

import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.model.PGParam;
import us.renbenix.edit.sdk.core.resource.EftResourceManager;

/**
 * 水印效果配置
 */
public class PGSelfieWatermarkEffect extends PGAbsEffect {

    private PointF mPosition;
    private float mScale;
    private int mMaxLength;

    private int width, height;

    private String waterMarkJson;

    public PGSelfieWatermarkEffect()
    {
        mEffectKey = "WaterMark";
    }

    @Override
    public void parseParamJson(String json)
    {

    }

    @Override
    public String buildParamJson()
    {
        JSONObject jsonObject = new JSONObject();

        return jsonObject.toString();
    }

    public int getMaxLength() {
        return mMaxLength;
    }

    public PointF getPosition() {
        return mPosition;
    }

    public float getScale() {
        return mScale;
    }

    @Override
    public PGEft buildMakeEft()
    {
        PGEft eft = EftResourceManager.getInstance().getEft(mEffectKey);
        // Clears the parameters the fetched effect already holds, so it carries only the two added
        // below.
        eft.paramMap.clear();
        PGParam param = new PGParam();
        param.key = "objectPosition";
        param.moduleName = "DrawObject";
        // setPosition must be called first, or mPosition is null and this throws. Position (0.5,
        // 0.9) with scale 1.2 gives "0.5,0.9,1.2", with no spaces.
        param.value = mPosition.x + "," + mPosition.y + "," + mScale;
        eft.paramMap.put(param.key, param);

        param = new PGParam();
        param.key = "objectBlendParam";
        param.moduleName = "DrawObject";
        param.value = "1,1";
        eft.paramMap.put(param.key, param);
        return eft;
    }

    @Override
    public PGEft buildRenderEft()
    {
        PGEft eft = new PGEft();
        eft.effectKey = mEffectKey;
        eft.extraData = waterMarkJson;
        // Width and height travel as decimal strings in moduleName and moduleType, so 720 by 1280
        // becomes "720" and "1280".
        eft.moduleName = Integer.toString(width);
        eft.moduleType = Integer.toString(height);
        return eft;
    }

    public void setMaxLength(int maxLength) {
        this.mMaxLength = maxLength;
    }

    public void setPosition(PointF position) {
        this.mPosition = position;
    }

    public void setScale(float scale) {
        this.mScale = scale;
    }

}
