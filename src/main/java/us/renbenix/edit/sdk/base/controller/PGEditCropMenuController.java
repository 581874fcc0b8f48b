/*
 * Crop menu controller. showMenu creates the crop view, sized from the preview calculator, before
 * the base menu is shown. The crop view goes into the center layout once the menu animation ends,
 * and the first crop item is selected automatically. Applying needs a crop rectangle, which goes
 * on the photo bean as a PGRect. The cropped bitmap becomes the source, and the earlier one is
 * kept in originalBitmap.
 */
package us.renbenix.edit.sdk.base.controller;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.View;

import us.renbenix.androidsdk.PGRect;
import us.renbenix.androidsdk.PGRendererMethod;
import us.renbenix.edit.sdk.base.PGEditSharedPreferences;
import us.renbenix.edit.sdk.base.bean.MakePhotoBean;
import us.renbenix.edit.sdk.base.view.PGEditCropView;

public class PGEditCropMenuController extends PGEditBaseMenuController {

    PGEditCropView cropView;

    View selectedView;

    Bitmap originalBitmap;
    private View.OnClickListener clickListener;

    @Override
    protected View.OnClickListener getMenuClickListener() {
        // Created lazily once and reused, so the automatic first click and later taps share the
        // same listener.
        if (clickListener == null) {
            clickListener = new CropMenuClickListener(this);
        }
        return clickListener;
    }

    @Override
    protected void applyResult(Bitmap bitmap, EditCompleteListener listener) {
        originalBitmap = bitmapManager.sourceBitmap;
        bitmapManager.sourceBitmap = bitmap;
        activity.runOnUiThread(new ImageLoadedRunnable2(this, listener));
    }

    @Override
    protected PGRendererMethod createRendererMethod() {
        return null;
    }

    @Override
    protected MakePhotoBean createMakePhotoBean() {
        MakePhotoBean bean = new MakePhotoBean();
        bean.setGpuCmd("Effect=Normal");
        RectF rectF = cropView.getCropRectF();
        // With no crop rectangle there is no bean to render; canShowMenu stops applyEffect in that
        // case.
        if (rectF == null) {
            return null;
        }
        bean.setPGRect(new PGRect(rectF.left, rectF.top, rectF.right, rectF.bottom));
        return bean;
    }

    @Override
    public void cancelMenu() {
        markDismissed();
        // Simple mode means crop was the only menu and opened by itself, so cancelling leaves the
        // editor instead of returning to a menu list.
        if (PGEditSharedPreferences.MENU_MODE_SIMPLE == PGEditSharedPreferences.getMenuMode(context)) {
            activity.finish();
            return;
        }
        editView.getCenterLayout().removeView(cropView);
        restoreTopLayout();
        hideSecondMenu();
    }

    @Override
    public void onConfirm() {

    }

    @Override
    public void onEffectBackClick() {
        dismiss();
    }

    @Override
    public void showMenu() {
        // Created before super.showMenu, because canShowMenu and onSecondMenuShown use the crop
        // view.
        cropView = new PGEditCropView(context);
        cropView.setWidthHeight(photoSizeManager.getScreenWidth(), photoSizeManager.getAreaHeight()
                , photoSizeManager.getFittedWidth(), photoSizeManager.getFittedHeight(), photoSizeManager.getDisplayMetrics());
        super.showMenu();
    }

    @Override
    protected void onSecondMenuShown() {
        editView.getCenterLayout().addView(cropView);
    }

    @Override
    protected boolean canShowMenu() {
        // No rectangle cancels the menu and returns false, so applyEffect neither shows progress
        // nor renders.
        if (cropView.getCropRectF() == null) {
            cancelMenu();
            return false;
        }
        return true;
    }

    @Override
    protected void populateSecondMenu() {
        super.populateSecondMenu();
        // Once the base has added the items, the first one is clicked programmatically so a crop
        // mode starts selected.
        View view = editView.getSecondHorizontalLayout().getItemView(0);
        getMenuClickListener().onClick(view);
    }

    @Override
    public void dismiss() {
        // Ignored while progress is showing, so a running apply is not torn down; otherwise it
        // cancels, which also removes the crop view.
        if (!editView.isInProgressing()) {
            cancelMenu();
        }
    }
}
