/*
 * Opens the opacity slider for the current effect and then renders again; it relies on applyEffect
 * having set opacityParam and effectDispInfo.
 */
package us.renbenix.edit.sdk.base.controller;

import android.view.View;

class SeekShowClickListener implements View.OnClickListener {
    final LightingMenuController controller;

    SeekShowClickListener(LightingMenuController controller) {
        this.controller = controller;
    }

    @Override
	public void onClick(View v) {
        // The range and the no-effect value are rounded to whole numbers, so 0.0 to 100.0 becomes
        // 0 to 100.
        int min = Math.round(Float.parseFloat(controller.opacityParam.min));

        int max = Math.round(Float.parseFloat(controller.opacityParam.max));

        int def = Math.round(Float.parseFloat(controller.opacityParam.noEffectValue));

        float seekStep = Float.parseFloat(controller.opacityParam.step);

        float value;
        // A confirmed value cached for this effect takes precedence over the parameter's default
        // starting value.
        Float cache = (Float) controller.cachedValues.get(controller.effectDispInfo.eft_key + controller.opacityParam.key);

        if (cache == null) {
            value = Float.parseFloat(controller.opacityParam.value);
        } else {
            value = cache;
        }

        controller.seekBarView.showValueSeekLayout(min, max, def, seekStep, value);
        controller.runRenderer();
    }
}
