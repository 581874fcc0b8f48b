/*
 * A renderer action that asks the engine whether the "LightZ_HSL" effect can be set. It saves the
 * answer with PGSDKSharedPreferences and then marks the check as done, so the support value is
 * written before the checked mark.
 */
package us.renbenix.edit.sdk.core;

import android.content.Context;

import us.renbenix.androidsdk.PGRendererMethod;
import us.renbenix.edit.sdk.core.resource.SharedPreferences.PGSDKSharedPreferences;

class EffectPrefsRenderer extends PGRendererMethod {

    final PGEditCoreAPI api;
    final Context context;

    EffectPrefsRenderer(PGEditCoreAPI core, Context context) {
        this.api = core;
        this.context = context;
    }

    @Override
    public void rendererAction() {
        // setEffect's boolean result is stored as the device's support flag.
        boolean support = setEffect("Effect=LightZ_HSL");

        PGSDKSharedPreferences.setSupport(this.context, support);

        PGSDKSharedPreferences.setChecked(this.context);
    }
}
