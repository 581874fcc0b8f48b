/*
 * Holds six colour adjustment values for the "LightZ_Base" GPU command and converts them three
 * ways: into a PGEft for making or rendering, into a JSON string, and back from JSON. Both PGEft
 * builders produce the same command with one PGParam per value, keyed by the parameter name.
 * setParamValue and the named setters write the same fields. The Min, Max, Step and NoEffect
 * getters return fixed constants that no setter enforces.
 */
package us.renbenix.edit.sdk.core.effect;

import org.json.JSONException;
import org.json.JSONObject;

import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.model.PGParam;

public class PGAdvanceEffect extends PGAbsEffect {

    /**
     * GPUCMD
     */
    private static final String GPU_CMD = "LightZ_Base";

    /**
     * 色温
     */
    private static final String TEMPERATURE = "Temperature";

    /**
     * 色调
     */
    private static final String HUE = "Hue";

    /**
     * 曝光
     */
    private static final String EXPOSURE = "Exposure";

    /**
     * 对比度
     */
    private static final String CONTRAST = "Contrast";

    /**
     * 鲜艳度
     */
    private static final String VIBRANCE = "Vibrance";

    /**
     * 饱和度
     */
    private static final String SATURATION = "Saturation";

    /**
     * 色温参数
     */
    private float mTemperature;

    /**
     * 色调参数
     */
    private float mHue;

    /**
     * 曝光度参数
     */
    private float mExposure;

    /**
     * 对比度参数
     */
    private float mContrast;

    /**
     * 鲜艳度参数
     */
    private float mVibrance;

    /**
     * 饱和度参数
     */
    private float mSaturation;


    /**
     * 基础滤镜
     */
    public PGAdvanceEffect() {
        // The effect key is the same string as the GPU command placed in every PGEft built here.
        mEffectKey = GPU_CMD;
    }

    /**
     * Fields start at 0.0f, so a fresh instance yields "0.0" for all six params, matching the
     * NoEffect values; a value such as 12.5f is written as "12.5".
     */
    private PGEft buildEft() {
        PGEft eft = new PGEft();
        eft.gpuCmd = GPU_CMD;
        // preCmd copies gpuCmd; cpuCmd is not assigned here.
        eft.preCmd = eft.gpuCmd;

        PGParam temperature = new PGParam();
        temperature.key = TEMPERATURE;
        temperature.cmd = GPU_CMD;
        temperature.value = String.valueOf(mTemperature);
        // Params are keyed by name alone, since all six share one command.
        eft.params.put(temperature.key, temperature);

        PGParam hue = new PGParam();
        hue.key = HUE;
        hue.cmd = GPU_CMD;
        hue.value = String.valueOf(mHue);
        eft.params.put(hue.key, hue);

        PGParam exposure = new PGParam();
        exposure.key = EXPOSURE;
        exposure.cmd = GPU_CMD;
        exposure.value = String.valueOf(mExposure);
        eft.params.put(exposure.key, exposure);

        PGParam contrast = new PGParam();
        contrast.key = CONTRAST;
        contrast.cmd = GPU_CMD;
        contrast.value = String.valueOf(mContrast);
        eft.params.put(contrast.key, contrast);

        PGParam vibrance = new PGParam();
        vibrance.key = VIBRANCE;
        vibrance.cmd = GPU_CMD;
        vibrance.value = String.valueOf(mVibrance);
        eft.params.put(vibrance.key, vibrance);

        PGParam saturation = new PGParam();
        saturation.key = SATURATION;
        saturation.cmd = GPU_CMD;
        saturation.value = String.valueOf(mSaturation);
        eft.params.put(saturation.key, saturation);

        return eft;
    }

    @Override
    public PGEft buildMakeEft() {
        return buildEft();
    }

    @Override
    public String buildParamJson() {
        // JSONObject.put rejects NaN and infinite doubles with JSONException; the catch only
        // prints it, so the returned string then holds just the keys put before the failing one.
        JSONObject jsonObject = new JSONObject();
        try {
            // The JSON keys are the same names used as PGParam keys in the PGEft.
            jsonObject.put(TEMPERATURE, getTemperature());
            jsonObject.put(HUE, getHue());
            jsonObject.put(EXPOSURE, getExposure());
            jsonObject.put(CONTRAST, getContrast());
            jsonObject.put(VIBRANCE, getVibrance());
            jsonObject.put(SATURATION, getSaturation());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    @Override
    public PGEft buildRenderEft() {
        // Builds the same PGEft as buildEft without calling it, so a parameter added to one method
        // has to be added to the other for make and render output to match.
        PGEft eft = new PGEft();
        eft.gpuCmd = GPU_CMD;
        eft.preCmd = eft.gpuCmd;

        PGParam temperature = new PGParam();
        temperature.key = TEMPERATURE;
        temperature.cmd = GPU_CMD;
        temperature.value = String.valueOf(mTemperature);
        eft.params.put(temperature.key, temperature);

        PGParam hue = new PGParam();
        hue.key = HUE;
        hue.cmd = GPU_CMD;
        hue.value = String.valueOf(mHue);
        eft.params.put(hue.key, hue);

        PGParam exposure = new PGParam();
        exposure.key = EXPOSURE;
        exposure.cmd = GPU_CMD;
        exposure.value = String.valueOf(mExposure);
        eft.params.put(exposure.key, exposure);

        PGParam contrast = new PGParam();
        contrast.key = CONTRAST;
        contrast.cmd = GPU_CMD;
        contrast.value = String.valueOf(mContrast);
        eft.params.put(contrast.key, contrast);

        PGParam vibrance = new PGParam();
        vibrance.key = VIBRANCE;
        vibrance.cmd = GPU_CMD;
        vibrance.value = String.valueOf(mVibrance);
        eft.params.put(vibrance.key, vibrance);

        PGParam saturation = new PGParam();
        saturation.key = SATURATION;
        saturation.cmd = GPU_CMD;
        saturation.value = String.valueOf(mSaturation);
        eft.params.put(saturation.key, saturation);

        return eft;
    }

    /**
     * Copies only the six adjustment values; a null argument throws NullPointerException at the
     * first getter call.
     */
    public void copyValue(PGAdvanceEffect pgAdvanceEffect) {
        this.setTemperature(pgAdvanceEffect.getTemperature());
        this.setHue(pgAdvanceEffect.getHue());
        this.setExposure(pgAdvanceEffect.getExposure());
        this.setContrast(pgAdvanceEffect.getContrast());
        this.setVibrance(pgAdvanceEffect.getVibrance());
        this.setSaturation(pgAdvanceEffect.getSaturation());
    }

    public float getContrast() {
        return mContrast;
    }

    public float getExposure() {
        return mExposure;
    }

    public float getHue() {
        return mHue;
    }

    public float getSaturation() {
        return mSaturation;
    }

    public float getTemperature() {
        return mTemperature;
    }

    public float getVibrance() {
        return mVibrance;
    }

    /**
     * Vibrance, contrast, hue, saturation and temperature run from -100 to 100 in steps of 1,
     * which is 200 steps; exposure runs from -5 to 5 in steps of 0.05, also 200 steps.
     */
    public float getMaxVibrance() {
        return 100.0f;
    }

    public float getMinVibrance() {
        return -100.0f;
    }

    public float getMaxContrast() {
        return 100.0f;
    }

    public float getMinContrast() {
        return -100.0f;
    }

    public float getMaxExposure() {
        return 5.0f;
    }

    public float getMinExposure() {
        return -5.0f;
    }

    public float getMaxHue() {
        return 100.0f;
    }

    public float getMinHue() {
        return -100.0f;
    }

    public float getMaxSaturation() {
        return 100.0f;
    }

    public float getMinSaturation() {
        return -100.0f;
    }

    public float getMaxTemperature() {
        return 100.0f;
    }

    public float getMinTemperature() {
        return -100.0f;
    }

    /**
     * Every neutral value is 0, which equals the fields' default.
     */
    public float getNoEffectContrast() {
        return 0.0f;
    }

    public float getNoEffectExposure() {
        return 0.0f;
    }

    public float getNoEffectHue() {
        return 0.0f;
    }

    public float getNoEffectTemperature() {
        return 0.0f;
    }

    public float getNoEffectSaturation() {
        return 0.0f;
    }

    public float getNoEffectVibrance() {
        return 0.0f;
    }

    public float getStepContrast() {
        return 1.0f;
    }

    public float getStepExposure() {
        return 0.05f;
    }

    public float getStepHue() {
        return 1.0f;
    }

    public float getStepSaturation() {
        return 1.0f;
    }

    public float getStepTemperature() {
        return 1.0f;
    }

    public float getStepVibrance() {
        return 1.0f;
    }

    @Override
    public void parseParamJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);

            // The double is narrowed to float, so digits beyond float precision are lost.
            float temperature = (float)jsonObject.getDouble(TEMPERATURE);
            setTemperature(temperature);

            float hue = (float)jsonObject.getDouble(HUE);
            setHue(hue);

            float exposure = (float)jsonObject.getDouble(EXPOSURE);
            setExposure(exposure);

            float contrast = (float)jsonObject.getDouble(CONTRAST);
            setContrast(contrast);

            float vibrance = (float)jsonObject.getDouble(VIBRANCE);
            setVibrance(vibrance);

            float saturation = (float)jsonObject.getDouble(SATURATION);
            setSaturation(saturation);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setContrast(float contrast) {
        mContrast = contrast;
    }

    public void setExposure(float exposure) {
        mExposure = exposure;
    }

    public void setHue(float hue) {
        mHue = hue;
    }

    @Override
    public void setParamValue(String key, float value) {
        if (TEMPERATURE.equals(key)) {
            mTemperature = value;
        } else if (HUE.equals(key)) {
            mHue = value;
        } else if (EXPOSURE.equals(key)) {
            mExposure = value;
        } else if (CONTRAST.equals(key)) {
            mContrast = value;
        } else if (VIBRANCE.equals(key)) {
            mVibrance = value;
        } else if (SATURATION.equals(key)) {
            mSaturation = value;
        }
    }

    public void setSaturation(float saturation) {
        mSaturation = saturation;
    }

    public void setTemperature(float temperature) {
        mTemperature = temperature;
    }

    public void setVibrance(float vibrance) {
        mVibrance = vibrance;
    }
}
