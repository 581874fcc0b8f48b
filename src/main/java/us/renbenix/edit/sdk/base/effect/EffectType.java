package us.renbenix.edit.sdk.base.effect;

/**
 * The items of the editor's second-level menus: lightzone adjustments, crop ratios, rotations and
 * tilt-shift shapes.
 */
public enum EffectType {
    enhance, brightness, contrast, saturation, sharpness, skin,
    cropFree, crop11, crop23, crop34, crop916, crop618,
    rotateLeft, rotateRight, rotateX, rotateY,
    none, round, line
}
