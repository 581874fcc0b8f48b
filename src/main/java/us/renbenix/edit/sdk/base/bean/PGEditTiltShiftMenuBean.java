/*
 * Holds the settings of one tilt-shift shape and turns them into renderer commands. setEffect
 * picks the shape and fills the effect keys, and until it runs those keys are null, so the
 * commands read "Effect=null". setCircleValue keeps the round settings, setLineValue the line
 * settings and the strong setters the strength, all stored as given with no range check.
 */
package us.renbenix.edit.sdk.base.bean;

import android.content.Context;

import us.renbenix.edit.sdk.base.effect.EffectType;

/**
 * A tilt-shift shape (none, round or line) with its commands and its current settings. A pass
 * blurs first ("first" command), then mixes the blur with the picture; the preview ("pre") uses
 * the mix alone. Round keeps a centre and two radii, line a point and a degree, width and
 * progress, all relative to the picture; the strength is one of Values, shown as Tags.
 */
public class PGEditTiltShiftMenuBean extends PGEditMenuBean {
    /**
     * Values and Tags are parallel, so index i of one matches index i of the other; the default
     * index 2 gives strength "0.6" shown as "3".
     */
    public static final float[] Values = {0.2f, 0.4f, 0.6f, 0.8f, 1.0f};
    public static final String[] Tags = {"1", "2", "3", "4", "5"};

    private String firstEffectKey;
    private String effectKey;
    private String key;
    private String param1Key;
    private String param2Key;
    /**
     * Parameter name for the strength, the same for every shape, unlike the keys setEffect fills.
     */
    private String strongKey = "Strong";
    private String strongValue = String.valueOf(Values[2]);
    private String strongTag = Tags[2];
    /**
     * Returned by getFirstMaxSize as the largest size the blur pass is made at; nothing here
     * changes it.
     */
    private int firstMaxSize = 800;

    /**
     * Round defaults are a centred circle with inner radius 0.15 and outer radius 0.3, so the
     * inner radius starts smaller than the outer.
     */
    private float centerX = 0.5f, centerY = 0.5f, insideCircleR = 0.15f, outsideCircleR = 0.3f;
    /**
     * Line defaults pass through the centre at 0 degrees, with width 0.2 and progress 0.5.
     */
    private float param1X = 0.5f, param1Y = 0.5f, param2Degree = 0f, param2Width = 0.2f, param2Progress = 0.5f;

    public PGEditTiltShiftMenuBean(Context context) {
        super(context);
    }

    @Override
    public void setEffect(Enum effect) {
        super.setEffect(effect);
        // Round and line each set only the keys their shape uses: round sets key, line sets
        // param1Key and param2Key.
        if (effect == EffectType.round) {
            firstEffectKey = "TiltShiftCircle_BBlur";
            effectKey = "TiltShiftCircle_Single";
            key = "tiltShiftCircleParam";
        } else if (effect == EffectType.line) {
            firstEffectKey = "TiltShiftLine_BBlur";
            effectKey = "TiltShiftLine_Single";
            param1Key = "tiltShiftLineParam1";
            param2Key = "tiltShiftLineParam2";
        } else {
            firstEffectKey = "Normal";
            effectKey = "Normal";
        }
    }

    public String getFirstEffectKey() { return firstEffectKey; }
    public String getEffectKey() { return effectKey; }
    public String getPreEffectKey() { return effectKey; }
    public String getKey() { return key; }
    public String getParam1Key() { return param1Key; }
    public String getParam2Key() { return param2Key; }
    public String getStrongKey() { return strongKey; }

    /**
     * Each command is "Effect=" plus a key; a round shape gives "Effect=TiltShiftCircle_BBlur"
     * here and "Effect=TiltShiftCircle_Single" from getGpuCmd and getPreGpuCmd.
     */
    public String getFirstGpuCmd() { return "Effect=" + firstEffectKey; }
    public String getGpuCmd() { return "Effect=" + effectKey; }
    /**
     * The same command whatever the shape.
     */
    public String getFastGpuCmd() { return "Effect=FastSharpen_AutoFit"; }
    public String getPreGpuCmd() { return "Effect=" + effectKey; }
    public int getFirstMaxSize() { return firstMaxSize; }

    public String getStrongValue() { return strongValue; }
    /**
     * Nothing keeps strongValue and strongTag at the same index of Values and Tags, so set both
     * together.
     */
    public void setStrongValue(String strongValue) { this.strongValue = strongValue; }
    public String getStrongTag() { return strongTag; }
    public void setStrongTag(String strongTag) { this.strongTag = strongTag; }

    public float getCenterX() { return centerX; }
    public float getCenterY() { return centerY; }
    public float getInsideCircleR() { return insideCircleR; }
    public float getOutsideCircleR() { return outsideCircleR; }

    public void setCircleValue(float centerX, float centerY, float insideCircleR, float outsideCircleR) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.insideCircleR = insideCircleR;
        this.outsideCircleR = outsideCircleR;
    }

    public float getParam1X() { return param1X; }
    public float getParam1Y() { return param1Y; }
    public float getParam2Degree() { return param2Degree; }
    public float getParam2Width() { return param2Width; }
    public float getParam2Progress() { return param2Progress; }

    public void setLineValue(float x, float y, float degree, float width, float progress) {
        this.param1X = x;
        this.param1Y = y;
        this.param2Degree = degree;
        this.param2Width = width;
        this.param2Progress = progress;
    }
}
