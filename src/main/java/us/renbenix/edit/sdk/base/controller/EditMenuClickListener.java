/*
 * Forwards every click on an edit menu view to the main edit controller's menuClick.
 */
package us.renbenix.edit.sdk.base.controller;

import android.view.View;

class EditMenuClickListener implements View.OnClickListener {
    final PGEditController controller;

    EditMenuClickListener(PGEditController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        controller.menuClick(v);
    }
}
