/*
 * Puts rendered preview bitmaps on the effect menu's preview overlay. It recycles the bitmap it
 * replaces and applies the current effect's saved opacity.
 */
package us.renbenix.edit.sdk.base.controller;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import us.renbenix.edit.sdk.base.manager.EditMenuManager;

class RenderResultHandler extends Handler {
    final PGEditEffectMenuController effectMenu;

    RenderResultHandler(PGEditEffectMenuController effectMenu) {
        this.effectMenu = effectMenu;
    }

    @Override
    public void dispatchMessage(Message msg) {
        // Only message 1, which PreviewRendererCallback sends, is handled; other messages are
        // ignored.
        switch (msg.what) {

            case 1: {
                if (effectMenu.progressIndicator != null) {
                    effectMenu.progressIndicator.onCancel();
                }
                Bitmap bitmap = (Bitmap) msg.obj;
                // Clearing obj drops the message's reference to the bitmap.
                msg.obj = null;

                if (effectMenu.previewView != null) {
                    final Drawable oldDrawable = effectMenu.previewView.getDrawable();
                    // The new bitmap is set before the old one is recycled, so the view never
                    // holds a recycled bitmap.
                    effectMenu.previewView.setImageBitmap(bitmap);

                    if (oldDrawable instanceof BitmapDrawable) {
                        final Bitmap oldBitmap = ((BitmapDrawable) oldDrawable).getBitmap();

                        if (oldBitmap != null) {
                            oldBitmap.recycle();
                        }
                    }
                    // Alpha comes from the saved opacity, which defaults to 100, so an effect that
                    // was never adjusted shows at 1.0.
                    effectMenu.seekBarView.setAlphaForImageView(effectMenu.previewView, EditMenuManager.getInstance().getInt(effectMenu.effectInfo.eft_key, 100) / 100f);
                }
                break;
            }
        }

    }
}
