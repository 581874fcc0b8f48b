package us.renbenix.edit.sdk.base.bean;

/**
 * One parameter of one renderer effect: effect key, parameter key and value. The renderer takes
 * it as "key=value" for the effect.
 */
public class ParamsBean {
    private final String effectKey;
    private final String key;
    private final String value;

    public ParamsBean(String effectKey, String key, String value) {
        this.effectKey = effectKey;
        this.key = key;
        this.value = value;
    }

    public String getEffectKey() {
        return effectKey;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getParams() {
        return key + "=" + value;
    }
}
