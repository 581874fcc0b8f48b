/*
 * Runs the filter effect menu. It lists filter packages, or the effects of the package when there
 * is only one. It previews the chosen filter on an ImageView laid over the compare view, and a
 * seek bar sets the filter's opacity. showMenu gives rendererProxy the source bitmap and
 * rendererCallback. An effect tap builds photoBean and calls runRenderer, and the result comes
 * back through PreviewRendererCallback to RenderResultHandler. Opacity is saved per effect key in
 * EditMenuManager. Applying swaps bitmapManager.sourceBitmap and keeps the old one in
 * previousBitmap.
 */
package us.renbenix.edit.sdk.base.controller;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

import us.renbenix.androidsdk.PGRendererMethod;
import us.renbenix.edit.sdk.base.PGEditSDK;
import us.renbenix.edit.sdk.base.PGEditSharedPreferences;
import us.renbenix.edit.sdk.base.bean.MakePhotoBean;
import us.renbenix.edit.sdk.base.manager.EditHistory;
import us.renbenix.edit.sdk.base.manager.EditMenuManager;
import us.renbenix.edit.sdk.base.rendererMethod.BaseRendererMethod;
import us.renbenix.edit.sdk.base.rendererMethod.BitmapCallback;
import us.renbenix.edit.sdk.base.rendererMethod.InputBitmapRendererMethodProxy;
import us.renbenix.edit.sdk.base.view.EffectTypeMaskView;
import us.renbenix.edit.sdk.base.view.IMenuItemView;
import us.renbenix.edit.sdk.base.view.IPGEditSeekBarView;
import us.renbenix.edit.sdk.base.view.IPGEditSeekBarViewListener;
import us.renbenix.edit.sdk.base.view.IPGEditView;
import us.renbenix.edit.sdk.core.PGEditCoreAPI;
import us.renbenix.edit.sdk.core.model.PGEftDispInfo;
import us.renbenix.edit.sdk.core.model.PGEftPkgDispInfo;
import us.renbenix.edit.sdk.core.utils.SystemUtils;

public class PGEditEffectMenuController extends PGEditBaseMenuController implements IPGEditSeekBarViewListener {
    final IPGEditSeekBarView seekBarView;
    /**
     * Highlighted effect item. Its view is passed to addSecondEffectChildViews when the effect
     * list is rebuilt.
     */
    View selectedView;
    EffectTypeMaskView selectedMask;
    /**
     * When this is true, dismiss goes back to the package list instead of closing the menu.
     */
    boolean inSecondMenu;
    EffectTypeMaskView lastMask;
    PGEftDispInfo effectInfo;
    PGEftPkgDispInfo effectPkgInfo;
    float scale = 1.0f;
    MakePhotoBean photoBean;
    ImageView previewView;
    /**
     * Opacity saved for the current effect when the seek bar opened; onCancelBtnClick restores it.
     */
    int opacity;
    /**
     * This is created in the field initializer, so it is bound to the Looper of the thread that
     * constructs the controller, and render results are handled on that thread.
     */
    Handler renderHandler = new RenderResultHandler(this);
    View.OnClickListener effectClickListener = new SeekBarClickListener(this);
    private BitmapCallback rendererCallback = new PreviewRendererCallback(this);
    private BaseRendererMethod rendererMethod = new BaseRendererMethod();
    InputBitmapRendererMethodProxy rendererProxy = new InputBitmapRendererMethodProxy();
    private View.OnClickListener pkgClickListener;
    View.OnClickListener effectItemListener = new EffectItemClickListener2(this);
    MenuCallback progressIndicator;
    Bitmap previousBitmap;

    public PGEditEffectMenuController(Activity activity, IPGEditView editView) {
        // Links the renderer to the proxy before any render can run.
        rendererMethod.setProxy(rendererProxy);
        EditMenuManager.getInstance().initValueMap();
        seekBarView = editView.createEditSeekBarView();
        seekBarView.initView(activity);
        seekBarView.setListener(this);
    }

    final void showEffectBack() {
        editView.showEffectBackWithAnimation();
    }

    private void hideEffectBack() {
        editView.hideEffectBackWithAnimation();
    }

    final void changeSecondBottomLayout() {
        editView.changeSecondBottomLayoutWithAnimation();
    }

    private void resetSecondBottomLayout() {
        editView.resetSecondBottomLayoutWithAnimation();
    }

    private void removePreviewView() {
        // The view is detached first. Its bitmap, which is either the copy from showMenu or a
        // rendered result, is then cleared from the view before being recycled.
        editView.getCompareGLSurfaceView().removeView(previewView);

        if (previewView != null) {
            final Drawable oldDrawable = previewView.getDrawable();
            previewView.setImageBitmap(null);
            if (oldDrawable instanceof BitmapDrawable) {
                final Bitmap oldBitmap = ((BitmapDrawable) oldDrawable).getBitmap();

                if (oldBitmap != null) {
                    oldBitmap.recycle();
                }
            }
        }
    }

    private void backSecondMenu() {
        inSecondMenu = false;
        editView.backSecondMenuWithAnimation();
    }


    @Override
    protected View.OnClickListener getMenuClickListener() {
        // Created once and shared by every package item.
        if (pkgClickListener == null) {
            pkgClickListener = new ThirdEffectClickListener(this);
        }
        return pkgClickListener;
    }

    @Override
    protected void applyResult(Bitmap bitmap, EditCompleteListener holder) {
        // The old source is kept in previousBitmap before the swap. The UI-side work then runs in
        // EffectBitmapRunnable on the UI thread.
        previousBitmap = bitmapManager.sourceBitmap;
        bitmapManager.sourceBitmap = bitmap;
        activity.runOnUiThread(new EffectBitmapRunnable(this, holder));
    }

    @Override
    public void applyEffect(EditHistory stepManager, EditCompleteListener holder) {
        // An open seek bar is confirmed first so its opacity is stored before the base class
        // applies the effect.
        if (editView.isInProgressing()) {
            seekBarView.confirm();
        }
        super.applyEffect(stepManager, holder);
    }

    @Override
    protected PGRendererMethod createRendererMethod() {
        return rendererMethod;
    }

    @Override
    protected MakePhotoBean createMakePhotoBean() {
        return photoBean;
    }

    @Override
    public void cancelMenu() {
        markDismissed();
        // In simple menu mode the whole editor activity ends with the cancel result, and the view
        // cleanup below is skipped.
        if (PGEditSharedPreferences.MENU_MODE_SIMPLE == PGEditSharedPreferences.getMenuMode(context)) {
            activity.setResult(PGEditSDK.PG_EDIT_SDK_RESULT_CODE_CANCEL);
            activity.finish();
            return;
        }
        editView.quitMenu();
        this.removePreviewView();
        rendererProxy.setBitmap(null);
    }

    @Override
    public void onConfirm() {
        // computeFitSize returns the width then the height. The GL view is sized to it before
        // sourceBitmap is rendered at the same size.
        int[] whArr = photoSizeManager.computeFitSize(bitmapManager.sourceBitmap.getWidth(), bitmapManager.sourceBitmap.getHeight());
        editView.getCompareGLSurfaceView().setGLSurfaceViewLayoutParam(whArr[0], whArr[1]);
        this.renderBitmap(bitmapManager.sourceBitmap, null, whArr[0], whArr[1]);
    }

    @Override
    public void showMenu() {
        super.showMenu();
        // The proxy renders from sourceBitmap and delivers results to rendererCallback.
        rendererProxy.setBitmap(bitmapManager.sourceBitmap);
        rendererProxy.setCallback(rendererCallback);
        previewView = new ImageView(context);
        // The overlay gets a mutable ARGB_8888 copy, so recycling the overlay's bitmap never
        // touches sourceBitmap.
        previewView.setImageBitmap(bitmapManager.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true));
        previewView.setLayoutParams(editView.getCompareGLSurfaceView().getImageView().getLayoutParams());
        editView.getCompareGLSurfaceView().addView(previewView);
        previewView.setOnTouchListener(new AlphaTouchListener(this));
    }

    @Override
    protected boolean canShowMenu() {
        // photoBean is filled by EffectItemClickListener2. While it is null, the menu is cancelled
        // instead of shown.
        if (photoBean == null) {
            cancelMenu();
            return false;
        }
        return true;
    }


    @Override
    protected void populateSecondMenu() {
        editView.getSecondHorizontalLayout().setVisibility(View.VISIBLE);
        List<PGEftPkgDispInfo> effectPkgInfos = PGEditCoreAPI.loadFilterPkgs();
        // With exactly one package, its effects go straight into the second row with no package
        // level. With several packages, one item is made per package, and an empty list adds
        // nothing.
        if (effectPkgInfos.size() == 1) {
            List effects = PGEditCoreAPI.loadEffects(effectPkgInfos.get(0).eft_pkg_key);
            editView.addSecondEffectChildViews(effects, 0, effectItemListener, effectClickListener, "pg_sdk_edit_effect_scroll", selectedView);
            return;
        }

        for (PGEftPkgDispInfo effectPkgInfo : effectPkgInfos) {
            IMenuItemView menuItem = editView.createEditEffectMenuItemView();
            menuItem.setIconForImageUrl(effectPkgInfo.getIconFileUrl(context));
            // Language codes are turned into underscore form before the localized name is looked
            // up, so "zh-CN" becomes "zh_CN".
            menuItem.setNameText(effectPkgInfo.getName(SystemUtils.getLanguage().replace("-", "_")));
            menuItem.enableDivider(true);
            menuItem.setTag(effectPkgInfo);
            menuItem.setOnClickListener(getMenuClickListener());
        }
    }

    @Override
    public void dismiss() {
        // While the seek bar is open, dismiss only cancels the adjustment and the menu stays.
        if (editView.isInProgressing()) {
            seekBarView.cancel();
            return;
        }
        // Inside a package, dismissing returns to the package list and restores the bottom bar. At
        // the top level, it cancels the menu.
        if (inSecondMenu) {
            if (!editView.isInProgressing()) {
                backSecondMenu();
                hideEffectBack();
                resetSecondBottomLayout();
            }
        } else {
            if (!editView.isInProgressing()) {
                cancelMenu();
            }
        }
    }

    @Override
    protected void runRenderer() {
        sdkManager.renderToImage(createRendererMethod());
    }


    @Override
    public void onCancelBtnClick() {
        // Restores the preview alpha and EffectOpacity to the value saved when the seek bar
        // opened; for example, a saved 80 gives an alpha of 0.8.
        seekBarView.setAlphaForImageView(previewView, opacity / (float) 100);
        hideSeekBar();
        photoBean.setGpuParams("EffectOpacity", String.valueOf(opacity));
    }

    @Override
    public void onChangeSecondBottomLayoutWithAnimationFinish() {
        String language = SystemUtils.getLanguage();
        editView.getSecondBottomName().setText(effectPkgInfo.getName(language.replace("-", "_")));
    }

    @Override
    public void onConfirmBtnClick() {
        hideSeekBar();
        // This code writes EffectOpacity only as a whole-number string, from an int or Math.round,
        // so parseInt reads it back. The value becomes this effect's saved opacity.
        EditMenuManager.getInstance().putInt(effectInfo.eft_key, Integer.parseInt(photoBean.getGpuParamsMap().get("EffectOpacity")));
    }

    @Override
    public void onEffectBackClick() {
        editView.getEffectBackView().setClickable(false);
        dismiss();
    }

    @Override
    public void onResetSecondBottomLayoutWithAnimationFinish() {
        editView.getSecondBottomName().setText(menuBean.getName());
    }


    @Override
    public void onSeekValueChanged(float progress, float divide) {
        // The parameter stores the rounded value, the label shows progress divided by divide, and
        // alpha uses progress over 100. For example, progress 63.4 with divide 1 gives the
        // parameter "63", the label 63 and an alpha of 0.634.
        photoBean.setGpuParams("EffectOpacity", String.valueOf(Math.round(progress)));
        String language = SystemUtils.getLanguage();
        editView.getNameAutoHideTextView().setTextForShow(effectInfo.getName(language.replace("-", "_")));
        editView.getValueAutoHideTextView().setTextForShow(String.valueOf(Math.round(progress / divide)));
        seekBarView.setAlphaForImageView(previewView, progress / 100f);
    }

    public void showEffectMenu() {
        populateSecondMenu();
    }

    private void hideSeekBar() {
        seekBarView.hideWithAnimation();
    }
}
