/*
 * Moves the step manager one step back and sends the decoded bitmap of that step to the UI handler
 * for display.
 */
package us.renbenix.edit.sdk.base.controller;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import us.renbenix.edit.sdk.base.manager.PGEditStepManager$PGEditStepBean;

class LoadUndoStepTask implements Runnable {

    final PGEditController controller;

    LoadUndoStepTask(PGEditController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        // Locking the controller keeps this task and LoadRedoStepTask from moving the step manager
        // at the same time.
        synchronized (controller) {
            PGEditStepManager$PGEditStepBean step = controller.mStepManager.undo();
            // A null step means there is nothing to undo, and no message is sent.
            if (step != null) {
                Bitmap bitmap = BitmapFactory.decodeFile(step.getImagePath());
                controller.mHandler.obtainMessage(PGEditController.SHOW_PHOTO_FOR_STEP, bitmap).sendToTarget();
            }
        }
    }
}
