/*
 * Forwards each rendered preview bitmap to the effect menu's renderHandler as message 1, so the
 * preview is updated on that handler's thread; errors are ignored.
 */
package us.renbenix.edit.sdk.base.controller;

import android.graphics.Bitmap;

import us.renbenix.edit.sdk.base.rendererMethod.BitmapCallback;

class PreviewRendererCallback implements BitmapCallback {
    final PGEditEffectMenuController effectMenu;

    PreviewRendererCallback(PGEditEffectMenuController effectMenu) {
        this.effectMenu = effectMenu;
    }

    @Override
    public void onBitmap(Bitmap b) {
        effectMenu.renderHandler.obtainMessage(1, b).sendToTarget();
    }

    @Override
    public void onError() {
    }
}
