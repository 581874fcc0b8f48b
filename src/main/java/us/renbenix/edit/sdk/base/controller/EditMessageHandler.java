/*
 * Runs the main edit controller's UI work for message codes posted from background tasks such as
 * LoadPhotoTask and the undo and redo loaders. The cases cover load and save failures, showing the
 * first photo and its compare surface, swapping in undo or redo bitmaps, reloading, and finishing
 * a save. Codes not listed here are ignored.
 */
package us.renbenix.edit.sdk.base.controller;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import us.renbenix.edit.sdk.base.PGEditTools;

class EditMessageHandler extends Handler {
    final PGEditController controller;

    EditMessageHandler(PGEditController controller) {
        this.controller = controller;
    }

    @Override
    public void dispatchMessage(Message msg) {
        // The switch runs inside dispatchMessage, so each case executes on the thread this handler
        // is bound to, separate from the task that sent the message.
        switch (msg.what) {
            case PGEditController.FAIL_FOR_SDCARD:
                // saving the source photo failed
                controller.mEditView.hideProgress();
                controller.mEditView.toastFailForSdCard(controller.mContext, PGEditTools.hasSD());
                break;
            case PGEditController.SET_COMPARE_PHOTO:
                controller.showFirstGLSurfaceView();
                controller.refreshStep();
                break;
            case PGEditController.SET_FIRST_SHOW_PHOTO:
                controller.showFirstImageViewPhoto();
                break;
            case PGEditController.SHOW_FIRST_FAIL:
                // the source photo could not be loaded
                controller.mEditView.hideProgress();
                controller.mEditView.toastFirstFail(controller.mContext);
                break;
            // msg.obj is the bitmap decoded from the step's image file by LoadUndoStepTask or
            // LoadRedoStepTask.
            case PGEditController.SHOW_PHOTO_FOR_STEP:
                // undo / redo step bitmap loaded
                controller.mEditView.setImageViewPhoto((Bitmap) msg.obj);
                controller.refreshStep();
                // The old source is held in temp and the new bitmap is installed before temp is
                // recycled, so sourceBitmap never points at a freed bitmap.
                Bitmap temp = controller.mBitmapManager.sourceBitmap;
                controller.mBitmapManager.sourceBitmap = (Bitmap) msg.obj;
                temp.recycle();
                // Drops the message's reference to the bitmap, which sourceBitmap now owns.
                msg.obj = null;
                // The fit is recomputed from the new bitmap, so the image view layout follows this
                // step's dimensions rather than the previous ones.
                controller.mPhotoSizeManager.fitToImage(controller.mBitmapManager.sourceBitmap.getWidth(), controller.mBitmapManager.sourceBitmap.getHeight());
                controller.mEditView.setImageViewLayoutParam(controller.mPhotoSizeManager.getFittedWidth(), controller.mPhotoSizeManager.getFittedHeight());
                break;
            case PGEditController.RELOAD_PHOTO:
                // When a menu is open and not dismissed, the reload goes through that menu's
                // confirm. Otherwise the first surface view is shown again.
                if (controller.mCurrentMenuController != null && !controller.mCurrentMenuController.isDismissed()) {
                    controller.mCurrentMenuController.onConfirm();
                } else {
                    controller.showFirstGLSurfaceView();
                }
                break;
            case PGEditController.SAVE_PHOTO_SUCCESS_FINISH:
                controller.savePhotoSuccessFinish(msg);
                break;
            case PGEditController.MAKE_PHOTO_FAIL:
                controller.mEditView.hideProgress();
                controller.mEditView.toastMakePhotoFail(controller.mContext);
                break;
            case PGEditController.SHOW_FIRST_FAIL_FOR_SDCARD:
                controller.mEditView.hideProgress();
                controller.mEditView.toastFailForSdCard(controller.mContext, PGEditTools.hasSD());
                break;
        }
    }
}
