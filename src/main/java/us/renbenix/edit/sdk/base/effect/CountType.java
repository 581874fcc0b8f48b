package us.renbenix.edit.sdk.base.effect;

/**
 * The editor's top-level menus, in menu order. Each is one licensed function (the name the
 * licence's function list holds) and has the second-level items given here.
 */
public enum CountType {
    effectClass("effect"),
    lightzoneClass("lightzone", EffectType.enhance, EffectType.brightness, EffectType.contrast,
            EffectType.saturation, EffectType.sharpness, EffectType.skin),
    cropClass("crop", EffectType.cropFree, EffectType.crop11, EffectType.crop23, EffectType.crop34,
            EffectType.crop916, EffectType.crop618),
    rotateClass("rotate", EffectType.rotateLeft, EffectType.rotateRight, EffectType.rotateX,
            EffectType.rotateY),
    frameClass("frame"),
    lightingClass("lighting"),
    tiltshiftClass("tiltshift", EffectType.none, EffectType.round, EffectType.line);

    private final String functionName;
    private final EffectType[] childEffects;

    CountType(String functionName, EffectType... childEffects) {
        this.functionName = functionName;
        this.childEffects = childEffects.length == 0 ? null : childEffects;
    }

    public String getFunctionName() {
        return functionName;
    }

    public EffectType[] getChildEffects() {
        return childEffects;
    }
}
