package us.renbenix.edit.sdk.base.bean;

import java.util.LinkedHashMap;
import java.util.Map;

import us.renbenix.androidsdk.PGRect;

/**
 * What one render pass makes of a picture: the renderer command ("Effect=X" or a chain "A|B"),
 * the effects' parameters, the turn, mirror and crop, the longest side of the result, an
 * optional texture, and parameters of the command itself (such as EffectOpacity).
 */
public class MakePhotoBean {
    private static final String EFFECT_PREFIX = "Effect=";

    private String gpuCmd;
    private int rotate;
    private boolean mirrorX;
    private boolean mirrorY;
    private PGRect pgRect;
    private int dstMaxWH;
    private int textureIndex = -1;
    private String texturePath;
    private final Map<String, ParamsBean> paramsMap = new LinkedHashMap<String, ParamsBean>();
    private final Map<String, String> gpuParamsMap = new LinkedHashMap<String, String>();

    public String getGpuCmd() {
        return gpuCmd;
    }

    public void setGpuCmd(String gpuCmd) {
        this.gpuCmd = gpuCmd;
    }

    public int getRotate() {
        return rotate;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    public boolean getMirrorX() {
        return mirrorX;
    }

    public void setMirrorX(boolean mirrorX) {
        this.mirrorX = mirrorX;
    }

    public boolean getMirrorY() {
        return mirrorY;
    }

    public void setMirrorY(boolean mirrorY) {
        this.mirrorY = mirrorY;
    }

    public PGRect getPGRect() {
        return pgRect;
    }

    public void setPGRect(PGRect pgRect) {
        this.pgRect = pgRect;
    }

    /** Longest side of the made picture; 0 keeps its size. */
    public int getDstMaxWH() {
        return dstMaxWH;
    }

    public boolean hasTexture() {
        return textureIndex >= 0 && texturePath != null;
    }

    public int getTextureIndex() {
        return textureIndex;
    }

    public void setTextureIndex(int textureIndex) {
        this.textureIndex = textureIndex;
    }

    public String getTexturePath() {
        return texturePath;
    }

    public void setTexturePath(String texturePath) {
        this.texturePath = texturePath;
    }

    /** Sets (or replaces) the value of parameter key of effect effectKey. */
    public void setParams(String effectKey, String key, String value) {
        paramsMap.put(effectKey + "|" + key, new ParamsBean(effectKey, key, value));
    }

    public ParamsBean getParamsBean(String effectKey, String key) {
        return paramsMap.get(effectKey + "|" + key);
    }

    public Map<String, ParamsBean> getParamsMap() {
        return paramsMap;
    }

    public void clearAllParams() {
        paramsMap.clear();
    }

    /** A parameter of the command itself, such as EffectOpacity. */
    public void setGpuParams(String key, String value) {
        gpuParamsMap.put(key, value);
    }

    public Map<String, String> getGpuParamsMap() {
        return gpuParamsMap;
    }

    /** The command's effect name (the command without "Effect="), when it has parameters of its own. */
    public String getEffectKey() {
        if (gpuParamsMap.isEmpty() || gpuCmd == null) {
            return null;
        }
        return gpuCmd.startsWith(EFFECT_PREFIX) ? gpuCmd.substring(EFFECT_PREFIX.length()) : gpuCmd;
    }

    /** The command's own parameters as "k=v;k2=v2", or null without any. */
    public String getParams() {
        if (gpuParamsMap.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : gpuParamsMap.entrySet()) {
            if (sb.length() > 0) sb.append(';');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }
}
