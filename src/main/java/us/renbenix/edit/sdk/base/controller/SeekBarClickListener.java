/*
 * Opens the opacity seek bar for the current effect. It first saves the effect's stored opacity,
 * or 100 if none, in effectMenu.opacity so a cancel can restore it.
 */
package us.renbenix.edit.sdk.base.controller;

import android.view.View;

import us.renbenix.edit.sdk.base.manager.EditMenuManager;

class SeekBarClickListener implements View.OnClickListener {
    final PGEditEffectMenuController effectMenu;

    SeekBarClickListener(PGEditEffectMenuController effectMenu) {
        this.effectMenu = effectMenu;
    }

    @Override
    public void onClick(View v) {
        effectMenu.opacity = EditMenuManager.getInstance().getInt(effectMenu.effectInfo.eft_key, 100);
        effectMenu.seekBarView.showValueSeekLayout(effectMenu.previewView, 0, 100, 0, 1, effectMenu.opacity);
    }
}
