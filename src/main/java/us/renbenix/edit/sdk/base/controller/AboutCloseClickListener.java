/*
 * Click handler that dismisses the about dialog it was built with when that dialog's close button
 * is tapped.
 */
package us.renbenix.edit.sdk.base.controller;

import android.view.View;

class AboutCloseClickListener implements View.OnClickListener {
    final PGEditAboutDialog dialog;

    AboutCloseClickListener(PGEditAboutDialog dialog) {
        this.dialog = dialog;
    }


    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
