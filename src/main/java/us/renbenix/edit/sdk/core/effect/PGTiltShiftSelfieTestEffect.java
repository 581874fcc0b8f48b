/*
 * Holds the geometry of four ellipses plus a max blur value for a tilt-shift selfie effect, and
 * turns that state into two outputs: PGEft parameter bundles for the engine and a JSON string for
 * saving. buildMakeEft and buildRenderEft both read the same seventeen float fields and emit the
 * same six parameters. The only difference between them is the StandLength figure inside the
 * guassFrame string, 350 in one and 200 in the other. buildParamJson and parseParamJson use the
 * same seventeen snake_case keys, so a string from the first can be passed to the second to
 * restore every field. The public setters write fields directly with no range checks.
 */
package us.renbenix.edit.sdk.core.effect;

import org.json.JSONException;
import org.json.JSONObject;

import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.model.PGParam;

public class PGTiltShiftSelfieTestEffect extends PGAbsEffect {

    /**
     * These keys are used only by buildParamJson and parseParamJson. The engine parameter names in
     * the eft builders are separate literals, so renaming a key here changes the saved JSON format
     * but not what the engine receives.
     */
    private static final String PARAM_KEY_BOTTOM_BLUR_CENTER_X = "bottom_blur_center_x";
    private static final String PARAM_KEY_BOTTOM_BLUR_CENTER_Y = "bottom_blur_center_y";
    private static final String PARAM_KEY_BOTTOM_BLUR_LONG_AXIS = "bottom_blur_long_axis";
    private static final String PARAM_KEY_BOTTOM_BLUR_SHORT_AXIS = "bottom_blur_short_axis";
    private static final String PARAM_KEY_BOTTOM_NO_BLUR_CENTER_X = "bottom_no_blur_center_x";
    private static final String PARAM_KEY_BOTTOM_NO_BLUR_CENTER_Y = "bottom_no_blur_center_y";
    private static final String PARAM_KEY_BOTTOM_NO_BLUR_LONG_AXIS = "bottom_no_blur_long_axis";
    private static final String PARAM_KEY_BOTTOM_NO_BLUR_SHORT_AXIS = "bottom_no_blur_short_axis";

    //max blur
    private static final String PARAM_KEY_MAX_BLUR = "max_blur";

    private static final String PARAM_KEY_TOP_BLUR_CENTER_X = "top_blur_center_x";
    private static final String PARAM_KEY_TOP_BLUR_CENTER_Y = "top_blur_center_y";
    private static final String PARAM_KEY_TOP_BLUR_LONG_AXIS = "top_blur_long_axis";
    private static final String PARAM_KEY_TOP_BLUR_SHORT_AXIS = "top_blur_short_axis";

    private static final String PARAM_KEY_TOP_NO_BLUR_CENTER_X = "top_no_blur_center_x";
    private static final String PARAM_KEY_TOP_NO_BLUR_CENTER_Y = "top_no_blur_center_y";
    private static final String PARAM_KEY_TOP_NO_BLUR_LONG_AXIS = "top_no_blur_long_axis";
    private static final String PARAM_KEY_TOP_NO_BLUR_SHORT_AXIS = "top_no_blur_short_axis";
    /**
     * Each ellipse has four fields: center x, center y, long axis and short axis. None of the
     * seventeen fields has an initializer, so a fresh instance holds 0.0f everywhere and builds
     * ellipse strings of "0.0, 0.0, 0.0, 0.0".
     */
    private float mBottomBlurEllipseCenterX;
    private float mBottomBlurEllipseCenterY;
    private float mBottomBlurEllipseLongAxis;
    private float mBottomBlurEllipseShortAxis;
    private float mBottomNoBlurEllipseCenterX;
    private float mBottomNoBlurEllipseCenterY;
    private float mBottomNoBlurEllipseLongAxis;
    private float mBottomNoBlurEllipseShortAxis;
    /**
     * One float feeds both outputs: the engine parameter maxBlur and the saved key max_blur.
     */
    private float mMaxBlur;
    private float mTopBlurEllipseCenterX;
    private float mTopBlurEllipseCenterY;
    private float mTopBlurEllipseLongAxis;
    private float mTopBlurEllipseShortAxis;
    private float mTopNoBlurEllipseCenterX;
    private float mTopNoBlurEllipseCenterY;
    private float mTopNoBlurEllipseLongAxis;
    private float mTopNoBlurEllipseShortAxis;

    /**
     * Creates a new PGEft on each call and fills it from the current fields, so later setter calls
     * do not affect an eft already returned. effectKey and effectName are fixed literals here, not
     * taken from the inherited mEffectKey.
     */
    @Override
    public PGEft buildMakeEft() {
        PGEft pgEft = new PGEft();
        pgEft.effectKey = "TiltShift_Selfie";
        pgEft.effectName = "TiltShiftEllipse_SelfShotsTest";
        {
            PGParam param = new PGParam();
            param.paramName = "guassFrame";
            param.effectName = "TiltShiftEllipse_SelfShotsTest";
            // This fixed string does not depend on any field. It is the only value that differs
            // from buildRenderEft, which uses StandLength 200 instead of 350.
            param.value = "<PyramidLevel>4</PyramidLevel><StandLength>350</StandLength><StandAmount>5</StandAmount>";
            // paramMap is keyed by paramName, so each of the six blocks adds a distinct entry.
            // Reusing a name would silently replace the earlier entry.
            pgEft.paramMap.put(param.paramName, param);
        }
        {
            PGParam param = new PGParam();
            param.paramName = "tiltShiftEllipse1Param";
            param.effectName = "TiltShiftEllipse_SelfShotsTest";
            // Joins the four top no-blur values with comma and space, in the order center x,
            // center y, long axis, short axis. For example, 0.5f, 0.3f, 0.4f and 0.2f become "0.5,
            // 0.3, 0.4, 0.2".
            param.value = mTopNoBlurEllipseCenterX + ", " + mTopNoBlurEllipseCenterY + ", " + mTopNoBlurEllipseLongAxis +  ", " + mTopNoBlurEllipseShortAxis;
            pgEft.paramMap.put(param.paramName, param);
        }
        {
            PGParam param = new PGParam();
            // The numbered slots map as follows: 1 top no-blur, 2 top blur, 3 bottom no-blur, 4
            // bottom blur. This mapping must stay identical in buildRenderEft.
            param.paramName = "tiltShiftEllipse2Param";
            param.effectName = "TiltShiftEllipse_SelfShotsTest";
            param.value = mTopBlurEllipseCenterX + ", " + mTopBlurEllipseCenterY + ", " + mTopBlurEllipseLongAxis +  ", " + mTopBlurEllipseShortAxis;
            pgEft.paramMap.put(param.paramName, param);
        }
        {
            PGParam param = new PGParam();
            param.paramName = "tiltShiftEllipse3Param";
            param.effectName = "TiltShiftEllipse_SelfShotsTest";
            param.value = mBottomNoBlurEllipseCenterX + ", " + mBottomNoBlurEllipseCenterY + ", " + mBottomNoBlurEllipseLongAxis +  ", " + mBottomNoBlurEllipseShortAxis;
            pgEft.paramMap.put(param.paramName, param);
        }
        {
            PGParam param = new PGParam();
            param.paramName = "tiltShiftEllipse4Param";
            param.effectName = "TiltShiftEllipse_SelfShotsTest";
            // The bottom blur ellipse goes to slot 4 in the same four-value order as the other
            // slots.
            param.value = mBottomBlurEllipseCenterX  + ", " + mBottomBlurEllipseCenterY + ", " + mBottomBlurEllipseLongAxis +  ", " + mBottomBlurEllipseShortAxis;
            pgEft.paramMap.put(param.paramName, param);
        }
        {
            PGParam param = new PGParam();
            param.paramName = "maxBlur";
            param.effectName = "TiltShiftEllipse_SelfShotsTest";
            // String.valueOf gives "0.8" for 0.8f, and "NaN" or "Infinity" if such a value was
            // set, since nothing is checked here.
            param.value = String.valueOf(mMaxBlur);
            pgEft.paramMap.put(param.paramName, param);
        }
        return pgEft;
    }
    /**
     * Writes all seventeen fields through their getters into one flat JSON object, grouped as top
     * no-blur, top blur, bottom no-blur, bottom blur, then max_blur. org.json's put rejects NaN
     * and infinite numbers with JSONException. The catch only prints the trace, so in that case
     * the returned string holds just the keys written before the failing one.
     */
    @Override
    public String buildParamJson() {
        JSONObject object = new JSONObject();
        try {
            object.put(PARAM_KEY_TOP_NO_BLUR_CENTER_X,getTopNoBlurEllipseCenterX());
            object.put(PARAM_KEY_TOP_NO_BLUR_CENTER_Y,getTopNoBlurEllipseCenterY());
            object.put(PARAM_KEY_TOP_NO_BLUR_LONG_AXIS,getTopNoBlurEllipseLongAxis());
            object.put(PARAM_KEY_TOP_NO_BLUR_SHORT_AXIS,getTopNoBlurEllipseShortAxis());

            object.put(PARAM_KEY_TOP_BLUR_CENTER_X,getTopBlurEllipseCenterX());
            object.put(PARAM_KEY_TOP_BLUR_CENTER_Y,getTopBlurEllipseCenterY());
            object.put(PARAM_KEY_TOP_BLUR_LONG_AXIS,getTopBlurEllipseLongAxis());
            object.put(PARAM_KEY_TOP_BLUR_SHORT_AXIS,getTopBlurEllipseShortAxis());

            object.put(PARAM_KEY_BOTTOM_NO_BLUR_CENTER_X,getBottomNoBlurEllipseCenterX());
            object.put(PARAM_KEY_BOTTOM_NO_BLUR_CENTER_Y,getBottomNoBlurEllipseCenterY());
            object.put(PARAM_KEY_BOTTOM_NO_BLUR_LONG_AXIS,getBottomNoBlurEllipseLongAxis());
            object.put(PARAM_KEY_BOTTOM_NO_BLUR_SHORT_AXIS,getBottomNoBlurEllipseShortAxis());

            object.put(PARAM_KEY_BOTTOM_BLUR_CENTER_X,getBottomBlurEllipseCenterX());
            object.put(PARAM_KEY_BOTTOM_BLUR_CENTER_Y,getBottomBlurEllipseCenterY());
            object.put(PARAM_KEY_BOTTOM_BLUR_LONG_AXIS,getBottomBlurEllipseLongAxis());
            object.put(PARAM_KEY_BOTTOM_BLUR_SHORT_AXIS,getBottomBlurEllipseShortAxis());

            // max_blur is written last, so a bad value in any earlier field also leaves it out of
            // the output.
            object.put(PARAM_KEY_MAX_BLUR,getMaxBlur());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Emits the same six parameters in the same order as buildMakeEft, but builds them inline
     * rather than sharing code. Any change to one builder must be repeated in the other.
     */
    @Override
    public PGEft buildRenderEft() {
        PGEft pgEft = new PGEft();
        pgEft.effectKey = "TiltShift_Selfie";
        pgEft.effectName = "TiltShiftEllipse_SelfShotsTest";
        {
            PGParam param = new PGParam();
            param.paramName = "guassFrame";
            param.effectName = "TiltShiftEllipse_SelfShotsTest";
            // Identical to the make string except StandLength is 200 here.
            param.value = "<PyramidLevel>4</PyramidLevel><StandLength>200</StandLength><StandAmount>5</StandAmount>";
            pgEft.paramMap.put(param.paramName, param);
        }
        {
            PGParam param = new PGParam();
            param.paramName = "tiltShiftEllipse1Param";
            param.effectName = "TiltShiftEllipse_SelfShotsTest";
            param.value = mTopNoBlurEllipseCenterX + ", " + mTopNoBlurEllipseCenterY + ", " + mTopNoBlurEllipseLongAxis +  ", " + mTopNoBlurEllipseShortAxis;
            pgEft.paramMap.put(param.paramName, param);
        }
        {
            PGParam param = new PGParam();
            param.paramName = "tiltShiftEllipse2Param";
            param.effectName = "TiltShiftEllipse_SelfShotsTest";
            param.value = mTopBlurEllipseCenterX + ", " + mTopBlurEllipseCenterY + ", " + mTopBlurEllipseLongAxis +  ", " + mTopBlurEllipseShortAxis;
            pgEft.paramMap.put(param.paramName, param);
        }
        {
            PGParam param = new PGParam();
            param.paramName = "tiltShiftEllipse3Param";
            param.effectName = "TiltShiftEllipse_SelfShotsTest";
            param.value = mBottomNoBlurEllipseCenterX + ", " + mBottomNoBlurEllipseCenterY + ", " + mBottomNoBlurEllipseLongAxis +  ", " + mBottomNoBlurEllipseShortAxis;
            pgEft.paramMap.put(param.paramName, param);
        }
        {
            PGParam param = new PGParam();
            param.paramName = "tiltShiftEllipse4Param";
            param.effectName = "TiltShiftEllipse_SelfShotsTest";
            param.value = mBottomBlurEllipseCenterX  + ", " + mBottomBlurEllipseCenterY + ", " + mBottomBlurEllipseLongAxis +  ", " + mBottomBlurEllipseShortAxis;
            pgEft.paramMap.put(param.paramName, param);
        }
        {
            PGParam param = new PGParam();
            param.paramName = "maxBlur";
            param.effectName = "TiltShiftEllipse_SelfShotsTest";
            param.value = String.valueOf(mMaxBlur);
            pgEft.paramMap.put(param.paramName, param);
        }
        return pgEft;
    }

    /**
     * buildParamJson reads every field through these getters, while the eft builders read the
     * fields directly. An override of a getter in a subclass would therefore change only the JSON
     * output.
     */
    public float getBottomBlurEllipseCenterX() {
        return mBottomBlurEllipseCenterX;
    }

    public float getBottomBlurEllipseCenterY() {
        return mBottomBlurEllipseCenterY;
    }

    public float getBottomBlurEllipseLongAxis() {
        return mBottomBlurEllipseLongAxis;
    }

    public float getBottomBlurEllipseShortAxis() {
        return mBottomBlurEllipseShortAxis;
    }

    public float getBottomNoBlurEllipseCenterX() {
        return mBottomNoBlurEllipseCenterX;
    }

    public float getBottomNoBlurEllipseCenterY() {
        return mBottomNoBlurEllipseCenterY;
    }

    public float getBottomNoBlurEllipseLongAxis() {
        return mBottomNoBlurEllipseLongAxis;
    }

    public float getBottomNoBlurEllipseShortAxis() {
        return mBottomNoBlurEllipseShortAxis;
    }

    public float getMaxBlur() {
        return mMaxBlur;
    }

    public float getTopBlurEllipseCenterX() {
        return mTopBlurEllipseCenterX;
    }

    public float getTopBlurEllipseCenterY() {
        return mTopBlurEllipseCenterY;
    }

    public float getTopBlurEllipseLongAxis() {
        return mTopBlurEllipseLongAxis;
    }

    public float getTopBlurEllipseShortAxis() {
        return mTopBlurEllipseShortAxis;
    }

    public float getTopNoBlurEllipseCenterX() {
        return mTopNoBlurEllipseCenterX;
    }

    public float getTopNoBlurEllipseCenterY() {
        return mTopNoBlurEllipseCenterY;
    }

    public float getTopNoBlurEllipseLongAxis() {
        return mTopNoBlurEllipseLongAxis;
    }

    public float getTopNoBlurEllipseShortAxis() {
        return mTopNoBlurEllipseShortAxis;
    }

    /**
     * Reads the seventeen keys back in the order buildParamJson writes them, narrowing each double
     * to float through its setter. getDouble throws JSONException on a missing or non-numeric key,
     * and the catch only prints it. Fields set before the failing key keep their new values and
     * the rest keep their old ones. For example, JSON lacking top_blur_center_x updates only the
     * four top no-blur fields. Malformed JSON fails in the constructor and changes nothing.
     */
    @Override
    public void parseParamJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            setTopNoBlurEllipseCenterX((float) object.getDouble(PARAM_KEY_TOP_NO_BLUR_CENTER_X));
            setTopNoBlurEllipseCenterY((float) object.getDouble(PARAM_KEY_TOP_NO_BLUR_CENTER_Y));
            setTopNoBlurEllipseLongAxis((float) object.getDouble(PARAM_KEY_TOP_NO_BLUR_LONG_AXIS));
            setTopNoBlurEllipseShortAxis((float) object.getDouble(PARAM_KEY_TOP_NO_BLUR_SHORT_AXIS));

            setTopBlurEllipseCenterX((float) object.getDouble(PARAM_KEY_TOP_BLUR_CENTER_X));
            setTopBlurEllipseCenterY((float) object.getDouble(PARAM_KEY_TOP_BLUR_CENTER_Y));
            setTopBlurEllipseLongAxis((float) object.getDouble(PARAM_KEY_TOP_BLUR_LONG_AXIS));
            setTopBlurEllipseShortAxis((float) object.getDouble(PARAM_KEY_TOP_BLUR_SHORT_AXIS));

            setBottomNoBlurEllipseCenterX((float) object.getDouble(PARAM_KEY_BOTTOM_NO_BLUR_CENTER_X));
            setBottomNoBlurEllipseCenterY((float) object.getDouble(PARAM_KEY_BOTTOM_NO_BLUR_CENTER_Y));
            setBottomNoBlurEllipseLongAxis((float) object.getDouble(PARAM_KEY_BOTTOM_NO_BLUR_LONG_AXIS));
            setBottomNoBlurEllipseShortAxis((float) object.getDouble(PARAM_KEY_BOTTOM_NO_BLUR_SHORT_AXIS));

            setBottomBlurEllipseCenterX((float) object.getDouble(PARAM_KEY_BOTTOM_BLUR_CENTER_X));
            setBottomBlurEllipseCenterY((float) object.getDouble(PARAM_KEY_BOTTOM_BLUR_CENTER_Y));
            setBottomBlurEllipseLongAxis((float) object.getDouble(PARAM_KEY_BOTTOM_BLUR_LONG_AXIS));
            setBottomBlurEllipseShortAxis((float) object.getDouble(PARAM_KEY_BOTTOM_BLUR_SHORT_AXIS));

            // max_blur is read last, so any earlier failure leaves mMaxBlur unchanged.
            setMaxBlur((float) object.getDouble(PARAM_KEY_MAX_BLUR));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * These setters store the value as given, with no clamping. parseParamJson routes every loaded
     * value through them.
     */
    public void setBottomBlurEllipseCenterX(float bottomBlurEllipseCenterX) {
        mBottomBlurEllipseCenterX = bottomBlurEllipseCenterX;
    }

    public void setBottomBlurEllipseCenterY(float bottomBlurEllipseCenterY) {
        mBottomBlurEllipseCenterY = bottomBlurEllipseCenterY;
    }

    public void setBottomBlurEllipseLongAxis(float bottomBlurEllipseLongAxis) {
        mBottomBlurEllipseLongAxis = bottomBlurEllipseLongAxis;
    }

    public void setBottomBlurEllipseShortAxis(float bottomBlurEllipseShortAxis) {
        mBottomBlurEllipseShortAxis = bottomBlurEllipseShortAxis;
    }

    public void setBottomNoBlurEllipseCenterX(float bottomNoBlurEllipseCenterX) {
        mBottomNoBlurEllipseCenterX = bottomNoBlurEllipseCenterX;
    }

    public void setBottomNoBlurEllipseCenterY(float bottomNoBlurEllipseCenterY) {
        mBottomNoBlurEllipseCenterY = bottomNoBlurEllipseCenterY;
    }

    public void setBottomNoBlurEllipseLongAxis(float bottomNoBlurEllipseLongAxis) {
        mBottomNoBlurEllipseLongAxis = bottomNoBlurEllipseLongAxis;
    }

    public void setBottomNoBlurEllipseShortAxis(float bottomNoBlurEllipseShortAxis) {
        mBottomNoBlurEllipseShortAxis = bottomNoBlurEllipseShortAxis;
    }

    /**
     * Accepts any float. A NaN or infinite value here later stops buildParamJson at max_blur,
     * while the eft builders still emit it as text.
     */
    public void setMaxBlur(float maxBlur) {
        mMaxBlur = maxBlur;
    }

    public void setTopBlurEllipseCenterX(float topBlurEllipseCenterX) {
        mTopBlurEllipseCenterX = topBlurEllipseCenterX;
    }

    public void setTopBlurEllipseCenterY(float topBlurEllipseCenterY) {
        mTopBlurEllipseCenterY = topBlurEllipseCenterY;
    }

    public void setTopBlurEllipseLongAxis(float topBlurEllipseLongAxis) {
        mTopBlurEllipseLongAxis = topBlurEllipseLongAxis;
    }

    public void setTopBlurEllipseShortAxis(float topBlurEllipseShortAxis) {
        mTopBlurEllipseShortAxis = topBlurEllipseShortAxis;
    }

    public void setTopNoBlurEllipseCenterX(float topNoBlurEllipseCenterX) {
        mTopNoBlurEllipseCenterX = topNoBlurEllipseCenterX;
    }

    public void setTopNoBlurEllipseCenterY(float topNoBlurEllipseCenterY) {
        mTopNoBlurEllipseCenterY = topNoBlurEllipseCenterY;
    }

    public void setTopNoBlurEllipseLongAxis(float topNoBlurEllipseLongAxis) {
        mTopNoBlurEllipseLongAxis = topNoBlurEllipseLongAxis;
    }

    public void setTopNoBlurEllipseShortAxis(float topNoBlurEllipseShortAxis) {
        mTopNoBlurEllipseShortAxis = topNoBlurEllipseShortAxis;
    }
}
