/*
 * Base for a single edit-menu controller. The host passes in the activity, view, renderer holder,
 * bitmap manager and size calculator through setters before calling showMenu. Showing moves the
 * top area up, fills the second-level menu from the menu bean, and animates it in, and the view's
 * animation callbacks come back through the listener methods here. applyEffect queues an
 * off-screen render when the subclass allows it. processMakePhoto renders the current history step
 * into a new history file, and loadBitmapAndApply decodes a file, records it in the history and
 * hands the bitmap to the subclass.
 */
package us.renbenix.edit.sdk.base.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;

import us.renbenix.androidsdk.PGRendererMethod;
import us.renbenix.edit.sdk.base.PGEditTools;
import us.renbenix.edit.sdk.base.bean.MakePhotoBean;
import us.renbenix.edit.sdk.base.bean.PGEditMenuBean;
import us.renbenix.edit.sdk.base.manager.EditHistory;
import us.renbenix.edit.sdk.base.manager.EditRendererHolder;
import us.renbenix.edit.sdk.base.manager.PGEditBitmapManager;
import us.renbenix.edit.sdk.base.manager.PreviewSizeCalculator;
import us.renbenix.edit.sdk.base.rendererMethod.BaseRendererMethod;
import us.renbenix.edit.sdk.base.rendererMethod.GLSurfaceViewInputBitmapRendererMethodProxy;
import us.renbenix.edit.sdk.base.rendererMethod.MakePhotoProcess;
import us.renbenix.edit.sdk.base.rendererMethod.SuccessCallback;
import us.renbenix.edit.sdk.base.view.IPGEditView;
import us.renbenix.edit.sdk.base.view.IPGEditViewMenuListener;

public abstract class PGEditBaseMenuController implements IPGEditViewMenuListener {
    protected Context context;

    protected Activity activity;

    protected IPGEditView editView;

    protected DisplayMetrics displayMetrics;

    protected PGEditMenuBean menuBean;

    protected PGEditBitmapManager bitmapManager;

    protected PreviewSizeCalculator photoSizeManager;

    protected EditRendererHolder sdkManager;

    /**
     * Set only by markDismissed and never reset in this class, so once a controller is dismissed
     * it stays dismissed; the host's back handling reads it through isDismissed.
     */
    private boolean dismissed;

    protected abstract MakePhotoBean createMakePhotoBean();

    protected abstract View.OnClickListener getMenuClickListener();

    public abstract void onConfirm();

    public abstract void cancelMenu();

    public void attachActivity(Activity activity) {
        // Keeps the application context for non-UI use, while the activity itself is kept for
        // posting to the UI thread and finishing.
        this.context = activity.getApplicationContext();
        this.activity = activity;
    }

    /**
     * Decodes the file bounded by the calculator's maximum side and stores it as a history step.
     * applyResult runs only when that save succeeds; otherwise an SdCardFailTask is posted to the
     * UI thread and the bitmap is not applied.
     */
    void loadBitmapAndApply(String path, EditHistory stepManager, EditCompleteListener listener) {
        Bitmap sourceBitmap = PGEditTools.getBitmap(path, photoSizeManager.getMaxSide());
        boolean success = stepManager.saveBitmapWithEffect(sourceBitmap, path, null, null);
        if (success) {
            applyResult(sourceBitmap, listener);
        } else {
            activity.runOnUiThread(new SdCardFailTask(this));
        }
    }

    protected abstract PGRendererMethod createRendererMethod();

    protected abstract void applyResult(Bitmap bitmap, EditCompleteListener listener);

    void processMakePhoto(EditHistory stepManager, EditCompleteListener listener) {
        // The destination is a fresh history file path, and the source is the current step's
        // label, which is used here as that step's file path.
        final String dstPhotoPath = stepManager.createFilePath();
        final String photoPath = stepManager.getCurrentStep().getLabel();
        final MakePhotoBean photoBean = createMakePhotoBean();
        // The rotation read from the source file is put on the subclass's bean before the render
        // is built.
        applyRotation(photoPath, photoBean);
        // Renders at quality 100; MenuSaveCallback gets the destination path, history and listener
        // to continue once the file is written.
        BaseRendererMethod rendererMethod = MakePhotoProcess.createFromExif(photoPath, dstPhotoPath, photoBean
                , 100, new MenuSaveCallback(this, dstPhotoPath, stepManager, listener), null, null);
        sdkManager.renderToImage(rendererMethod);
    }

    /**
     * Shows a bitmap on the GL view unchanged, using the neutral "Effect=Normal" command at the
     * given view size, then reports to the callback.
     */
    protected void renderBitmap(Bitmap bitmap, SuccessCallback callback, int width, int height) {
        BaseRendererMethod rendererMethod = new BaseRendererMethod();
        GLSurfaceViewInputBitmapRendererMethodProxy proxy = new GLSurfaceViewInputBitmapRendererMethodProxy();
        rendererMethod.setProxy(proxy);
        MakePhotoBean makePhotoBean = new MakePhotoBean();
        makePhotoBean.setGpuCmd("Effect=Normal");
        proxy.setBitmap(bitmap);
        proxy.setViewSize(width, height);
        proxy.setPhotoBean(makePhotoBean);
        proxy.setCallback(callback);
        sdkManager.renderToView(rendererMethod);
    }

    public void setDisplayMetrics(DisplayMetrics displayMetrics) {
        this.displayMetrics = displayMetrics;
    }

    public void setMenuBean(PGEditMenuBean bean) {
        this.menuBean = bean;
    }

    public void setBitmapManager(PGEditBitmapManager bitmapManager) {
        this.bitmapManager = bitmapManager;
    }

    public void setPhotoSizeManager(PreviewSizeCalculator photoSizeManager) {
        this.photoSizeManager = photoSizeManager;
    }

    public void setSdkManager(EditRendererHolder sdkManager) {
        this.sdkManager = sdkManager;
    }

    /**
     * Registers this controller as the view's menu listener, so the animation callbacks below
     * reach whichever controller was wired last.
     */
    public void setEditView(IPGEditView editView) {
        this.editView = editView;
        this.editView.setMenuListener(this);
    }

    @Override
    public void onChangeSecondBottomLayoutWithAnimationFinish() {

    }

    @Override
    public void onResetSecondBottomLayoutWithAnimationFinish() {

    }


    /**
     * A subclass can veto the apply through canShowMenu, and then no progress is shown and nothing
     * is rendered.
     */
    public void applyEffect(EditHistory stepManager, EditCompleteListener listener) {
        if (canShowMenu()) {
            editView.showProgress();
            sdkManager.renderToImage(new MenuRendererAction(this,stepManager,listener));
        }
    }

    public void showMenu() {
        // Moves the top area first, fills the menu, then animates it in; populateSecondMenu is the
        // hook subclasses extend.
        editView.moveTopAndCenterToUpWithAnimation();
        populateSecondMenu();
        editView.showBottomSecondMenuWithAnimation();
        editView.getSecondBottomName().setText(menuBean.getName());
    }

    protected void restoreTopLayout() {
        editView.backTopAndCenterWithAnimation();
    }

    protected void hideSecondMenu() {
        editView.hideBottomSecondMenuWithAnimation();
    }

    /**
     * Called when the second menu's show animation has ended.
     */
    protected void onSecondMenuShown() {

    }


    @Override
    public void onShowSecondAnimationEnd() {
        // Subclasses use onSecondMenuShown to add views only after the menu has finished animating
        // in.
        onSecondMenuShown();
    }

    @Override
    public void onHideBottomSecondMenuWithAnimationFinish() {
        hideSecondMenuLayout();
    }

    protected void hideSecondMenuLayout() {
        // INVISIBLE rather than GONE, so the layout keeps its space.
        editView.getSecondMenusLayout().setVisibility(View.INVISIBLE);
    }


    protected void applyRotation(String photoPath, MakePhotoBean photoBean) {
        int degree = PGEditTools.getRotatedDegree(photoPath);
        photoBean.setRotate(degree);
    }


    protected boolean canShowMenu() {
        return true;
    }

    protected void populateSecondMenu() {
        editView.getSecondHorizontalLayout().setVisibility(View.VISIBLE);
        editView.addSecondChildViews(menuBean.getChildList(), getItemWidthRatio(), getMenuClickListener());
    }

    protected float getItemWidthRatio() {
        // Width ratio passed to addSecondChildViews for each item; subclasses may override it.
        return 3.5f;
    }


    public void dismiss() {
        // Marks the controller before the animations start, so a second back press while they run
        // takes the quit path instead of dismissing again.
        markDismissed();
        restoreTopLayout();
        hideSecondMenu();
    }

    protected void runRenderer() {
        // Renders the subclass's renderer method to the live view.
        sdkManager.renderToView(createRendererMethod());
    }

    public boolean isDismissed() {
        return dismissed;
    }

    public void markDismissed() {
        this.dismissed = true;
    }
}
