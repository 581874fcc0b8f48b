/*
 * Probes the renderer for the HSL effect once it is ready. If setEffect reports the effect
 * unavailable, the HSL menu is disabled. The check is recorded either way, and SDK teardown is
 * then posted to the handler.
 */
package us.renbenix.edit.sdk.base.controller;

import android.content.Context;
import android.os.Handler;

import us.renbenix.androidsdk.PGRendererMethod;
import us.renbenix.edit.sdk.base.PGEditSharedPreferences;
import us.renbenix.edit.sdk.base.manager.EditRendererHolder;

class InitRendererMethod extends PGRendererMethod {

    final PGEditController controller;
    final Context context;
    final Handler handler;
    final EditRendererHolder initializer;

    InitRendererMethod(PGEditController controller, Context context, Handler handler, EditRendererHolder initializer) {
        this.controller = controller;
        this.context = context;
        this.handler = handler;
        this.initializer = initializer;
    }

    @Override
    public void rendererAction() {
        boolean hasHsl = setEffect("Effect=LightZ_HSL");
        if (!hasHsl) {
            PGEditSharedPreferences.disableHslMenu(context);
        }
        // Marks the HSL check as done whether or not the effect was found.
        PGEditSharedPreferences.setHslChecked(context);
        // Posting moves destroySdk off this renderer call and onto the handler's thread, after
        // rendererAction has returned.
        handler.post(new InitCompleteTask(this));
    }
}
