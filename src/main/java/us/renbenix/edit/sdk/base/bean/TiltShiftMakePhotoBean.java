package us.renbenix.edit.sdk.base.bean;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A tilt-shift pass runs twice: first the blur (the "first" command, its parameters and the
 * largest size it is made at), then the mix of blur and picture (the inherited part).
 */
public class TiltShiftMakePhotoBean extends MakePhotoBean {
    private String firstGpuCmd;
    private int firstMaxMakeSize;
    private final Map<String, ParamsBean> firstParamsMap = new LinkedHashMap<String, ParamsBean>();

    public String getFirstGpuCmd() {
        return firstGpuCmd;
    }

    public void setFirstGpuCmd(String firstGpuCmd) {
        this.firstGpuCmd = firstGpuCmd;
    }

    public int getFirstMaxMakeSize() {
        return firstMaxMakeSize;
    }

    public void setFirstMaxMakeSize(int firstMaxMakeSize) {
        this.firstMaxMakeSize = firstMaxMakeSize;
    }

    public void setFirstParams(String effectKey, String key, String value) {
        firstParamsMap.put(effectKey + "|" + key, new ParamsBean(effectKey, key, value));
    }

    public Map<String, ParamsBean> getFirstParamsMap() {
        return firstParamsMap;
    }
}
