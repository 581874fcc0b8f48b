package us.renbenix.edit.sdk.base.bean;

import android.content.Context;

import us.renbenix.edit.sdk.base.effect.EffectType;

/**
 * A lightzone adjustment (brightness, contrast ...): its slot in the adjustment chain (its index
 * among the lightzone items, 0 to 5), the renderer command, the parameter it sets, and its range,
 * step, default and current value.
 */
public class PGEditLightzoneMenuBean extends PGEditMenuBean {
    private int index;
    private String gpuCmd;
    private String effectKey;
    private String paramKey;
    protected float min = -100f;
    protected float max = 100f;
    protected float def = 0f;
    protected float step = 1f;
    private float value;

    public PGEditLightzoneMenuBean(Context context) {
        super(context);
    }

    @Override
    public void setEffect(Enum effect) {
        super.setEffect(effect);
        EffectType type = (EffectType) effect;
        index = type.ordinal() - EffectType.enhance.ordinal();
        effectKey = "LightZ_" + type.name();
        gpuCmd = "Effect=" + effectKey;
        paramKey = "Strength";
        value = def;
    }

    public int getIndex() {
        return index;
    }

    public String getGpuCmd() {
        return gpuCmd;
    }

    public float getMin() {
        return min;
    }

    public float getMax() {
        return max;
    }

    public float getDef() {
        return def;
    }

    public float getStep() {
        return step;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    /** Puts this adjustment's value into the bean's parameters. */
    public void setParams(MakePhotoBean bean, float value) {
        bean.setParams(effectKey, paramKey, String.valueOf(value));
    }

    /** Takes this adjustment's parameter out of the bean. */
    public void clearParams(MakePhotoBean bean) {
        bean.getParamsMap().remove(effectKey + "|" + paramKey);
    }
}
