/*
 * Drives the lighting menu, which lists lighting packages or their effects; a tapped effect is
 * turned into a MakePhotoBean that the input-bitmap proxy renders over the source bitmap. The
 * helper listeners and runnables in this package reach back into its package-private fields.
 * applyEffect must run before the slider or random buttons are used, because it fills
 * opacityParam, angleParam, effectDispInfo and makePhotoBean. When the slider is confirmed,
 * opacity and angle are stored per effect in cachedValues, and later applies and slider openings
 * read them first. applyResult swaps in the rendered bitmap and leaves the rest to a UI-thread
 * runnable.
 */
package us.renbenix.edit.sdk.base.controller;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import us.renbenix.androidsdk.PGRendererMethod;
import us.renbenix.edit.sdk.base.PGEditSharedPreferences;
import us.renbenix.edit.sdk.base.bean.MakePhotoBean;
import us.renbenix.edit.sdk.base.rendererMethod.BaseRendererMethod;
import us.renbenix.edit.sdk.base.rendererMethod.GLSurfaceViewInputBitmapRendererMethodProxy;
import us.renbenix.edit.sdk.base.view.IPGEditRandomSeekBarView;
import us.renbenix.edit.sdk.base.view.IPGEditRandomSeekBarViewListener;
import us.renbenix.edit.sdk.base.view.IPGEditView;
import us.renbenix.edit.sdk.core.PGEditCoreAPI;
import us.renbenix.edit.sdk.core.effect.PGLightingEffect;
import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.model.PGEftDispInfo;
import us.renbenix.edit.sdk.core.model.PGEftPkgDispInfo;
import us.renbenix.edit.sdk.core.model.PGParam;
import us.renbenix.edit.sdk.core.model.PGTexturePkg;
import us.renbenix.edit.sdk.core.utils.SystemUtils;

public class LightingMenuController extends PGEditBaseMenuController implements IPGEditRandomSeekBarViewListener {

    /**
     * Null until the first effect is applied; canShowMenu and onConfirm use that to tell whether
     * anything was chosen. Each applyEffect replaces it.
     */
    private MakePhotoBean makePhotoBean;
    private View.OnClickListener pkgClickListener;
    View.OnClickListener effectClickListener = new EffectItemClickListener(this);
    View.OnClickListener seekClickListener = new SeekShowClickListener(this);

    private BaseRendererMethod rendererMethod = new BaseRendererMethod();
    private GLSurfaceViewInputBitmapRendererMethodProxy inputBitmapProxy = new GLSurfaceViewInputBitmapRendererMethodProxy();
    private Random random;
    private ImageView compareImageView;

    /**
     * Opacity and texture-angle parameters of the current effect, read from its engine description
     * by applyEffect.
     */
    PGParam opacityParam;
    private PGParam angleParam;
    boolean inEffectMenu;
    PGEftPkgDispInfo effectPkgDispInfo;
    PGEftDispInfo effectDispInfo;
    /**
     * Confirmed slider values as Float, keyed by the effect key joined with the parameter key, so
     * each effect keeps its own opacity and angle for as long as this controller lives.
     */
    Map cachedValues;
    /**
     * Values loaded by the last applyEffect; onCancelBtnClick puts them back.
     */
    private float angleValue;
    private float opacityValue;
    /**
     * Angle range counted in whole steps, used by onRandomBtnClick.
     */
    private int maxIndex;
    private int minIndex;
    /**
     * Previous source bitmap, held from applyResult until ImageUpdateRunnable recycles it.
     */
    Bitmap originalBitmap;
    final IPGEditRandomSeekBarView seekBarView;

    public LightingMenuController(Activity activity, IPGEditView editView) {

        rendererMethod.setProxy(inputBitmapProxy);
        random = new Random();
        cachedValues = new HashMap();
        seekBarView = editView.createEditRandomSeekBarView();
        seekBarView.initView(activity);
        seekBarView.setListener(this);
    }

    void applyEffect(View v) {
        if (editView.getCompareGLSurfaceView().getImageView().getVisibility() == View.VISIBLE) {
            editView.getCompareGLSurfaceView().hideCompareView();
        }

        effectDispInfo = (PGEftDispInfo) v.getTag();

        PGLightingEffect effect = new PGLightingEffect();

        effect.setEffectKey(effectDispInfo.eft_key);

        PGEft engineEffect = effect.buildMakeEft();

        opacityParam = engineEffect.params.get("Opacity");
        angleParam = engineEffect.params.get("textureAngle");

        // Angle bounds as step counts: for example, min 0, max 360 and step 30 give minIndex 0 and
        // maxIndex 12.
        minIndex = Math.round(Float.parseFloat(angleParam.min) / Float.parseFloat(angleParam.step));
        maxIndex = Math.round(Float.parseFloat(angleParam.max) / Float.parseFloat(angleParam.step));

        makePhotoBean = new MakePhotoBean();

        makePhotoBean.setGpuCmd(engineEffect.gpuCmd);

        PGTexturePkg texturePkg = engineEffect.texture;
        // The texture is set only when the effect has a texture package whose first entry is
        // present.
        if (texturePkg != null && texturePkg.textures != null && texturePkg.textures.get(0) != null) {
            makePhotoBean.setTextureIndex(texturePkg.textures.get(0).index);
            makePhotoBean.setTexturePath(texturePkg.firstTexturePath());
        }

        inputBitmapProxy.setPhotoBean(makePhotoBean);
        float value;
        // A confirmed value from cachedValues wins over the parameter's default value; the angle
        // below is chosen the same way.
        Float cache = (Float) cachedValues.get(effectDispInfo.eft_key + opacityParam.key);
        if (cache != null) {
            makePhotoBean.setParams(opacityParam.cmd, opacityParam.key, String.valueOf(cache));
            value = cache;
        } else {
            makePhotoBean.setParams(opacityParam.cmd, opacityParam.key, opacityParam.value);
            value = Float.parseFloat(opacityParam.value);
        }

        opacityValue = value;

        Float angle = (Float) cachedValues.get(effectDispInfo.eft_key + angleParam.key);
        if (angle != null) {
            makePhotoBean.setParams(angleParam.cmd, angleParam.key, String.valueOf(angle));
            value = angle;
        } else {
            makePhotoBean.setParams(angleParam.cmd, angleParam.key, angleParam.value);
            value = Float.parseFloat(angleParam.value);
        }
        angleValue = value;

        runRenderer();
    }

    final void changeSecondBottomLayout() {
        editView.changeSecondBottomLayoutWithAnimation();
    }

    private void resetSecondBottomLayout() {
        editView.resetSecondBottomLayoutWithAnimation();
    }

    private void hideSeekBar() {
        seekBarView.hideWithAnimation();
    }

    /**
     * Leaves the effect row, so a later dismiss cancels the menu instead of stepping back.
     */
    private void backSecondMenu() {
        inEffectMenu = false;
        editView.backSecondMenuWithAnimation();
    }

    final void showEffectBack() {
        editView.showEffectBackWithAnimation();
    }

    private void hideEffectBack() {
        editView.hideEffectBackWithAnimation();
    }

    @Override
    protected View.OnClickListener getMenuClickListener() {
        if (pkgClickListener == null) {
            pkgClickListener = new EffectPkgClickListener(this);
        }
        return pkgClickListener;
    }

    /**
     * Swaps the rendered bitmap in as the source and keeps the old one in originalBitmap, so that
     * on the UI thread ImageUpdateRunnable can show the new bitmap before recycling the old one.
     */
    @Override
    protected void applyResult(Bitmap bitmap, EditCompleteListener callback) {
        originalBitmap = bitmapManager.sourceBitmap;
        bitmapManager.sourceBitmap = bitmap;
        activity.runOnUiThread(new ImageUpdateRunnable(this, callback));
    }

    @Override
    protected PGRendererMethod createRendererMethod() {
        return rendererMethod;
    }

    @Override
    protected MakePhotoBean createMakePhotoBean() {
        return makePhotoBean;
    }

    /**
     * Marks the menu dismissed first; in simple mode that ends the activity. Otherwise it restores
     * the top and second menus, removes the overlay image added by onSecondMenuShown, shows the
     * compare view again and clears the proxy's input bitmap.
     */
    @Override
    public void cancelMenu() {
        markDismissed();

        if (PGEditSharedPreferences.MENU_MODE_SIMPLE == PGEditSharedPreferences.getMenuMode(context)) {
            activity.finish();
            return;
        }

        restoreTopLayout();
        hideSecondMenu();

        editView.getCompareGLSurfaceView().removeView(compareImageView);
        compareImageView.setImageBitmap(null);

        editView.getCompareGLSurfaceView().showCompareView();
        // Posting to the view defers the resize and re-render to the UI thread's queue, after this
        // method has returned.
        editView.getCompareGLSurfaceView().getImageView().post(new CompareLayoutRunnable(this));

        editView.getThirdHorizontalLayout().setVisibility(View.GONE);
        editView.getEffectBackView().setVisibility(View.GONE);
        editView.getBackMainView().setVisibility(View.VISIBLE);
        editView.getSecondHorizontalLayout().setVisibility(View.VISIBLE);
        inputBitmapProxy.setBitmap(null);
    }

    /**
     * With an effect chosen it renders through runRenderer; otherwise it re-renders the unchanged
     * source at the fitted size with no callback.
     */
    @Override
    public void onConfirm() {
        if (makePhotoBean != null) {
            runRenderer();
            return;
        }
        renderBitmap(bitmapManager.sourceBitmap, null, photoSizeManager.getFittedWidth(), photoSizeManager.getFittedHeight());
    }

    @Override
    public void showMenu() {
        super.showMenu();
        // Once this first render succeeds, the callback posts the layout work to the UI thread.
        renderBitmap(bitmapManager.sourceBitmap, new LightingRenderCallback(this), photoSizeManager.getFittedWidth(), photoSizeManager.getFittedHeight());
    }

    /**
     * Feeds the current source and fitted size to the proxy and places an ImageView of the source
     * at child index 0 of the compare view; cancelMenu removes it again.
     */
    @Override
    protected void onSecondMenuShown() {
        inputBitmapProxy.setBitmap(bitmapManager.sourceBitmap);
        inputBitmapProxy.setViewSize(photoSizeManager.getFittedWidth(), photoSizeManager.getFittedHeight());

        editView.getCompareGLSurfaceView().setGlSurfaceViewDownHideTouchListener();

        compareImageView = new ImageView(context);
        compareImageView.setLayoutParams(editView.getCompareGLSurfaceView().getImageView().getLayoutParams());
        compareImageView.setImageBitmap(bitmapManager.sourceBitmap);
        editView.getCompareGLSurfaceView().addView(compareImageView, 0);
    }

    /**
     * Showing is allowed only once an effect has been applied; otherwise the menu is cancelled.
     */
    @Override
    protected boolean canShowMenu() {
        if (makePhotoBean != null) {
            return true;
        }
        cancelMenu();
        return false;
    }

    @Override
    protected void populateSecondMenu() {

        editView.getSecondHorizontalLayout().setVisibility(View.VISIBLE);
        List<PGEftPkgDispInfo> list = PGEditCoreAPI.loadLightingPkgs();

        // A single package shows its effects directly in the second menu
        if (list.size() == 1) {
            PGEftPkgDispInfo pkgDispInfo = list.get(0);
            List<PGEftDispInfo> effects = PGEditCoreAPI.loadEffects(pkgDispInfo.eft_pkg_key);
            editView.addSecondLightingChildViews(effects, 0.0F, new SecondItemClickListener(this), seekClickListener, "pg_sdk_edit_effect_scroll");
            return;
        }
        // With several packages the row lists packages, and tapping one opens its effects in the
        // third row.
        editView.addSecondEffectTypeChildViews(list, 0.0F, getMenuClickListener());
    }

    /**
     * Back is handled in order: an open slider is confirmed and kept; inside a package it steps
     * back to the package row; at top level it cancels the menu. Only the slider case runs while
     * progress is shown.
     */
    @Override
    public void dismiss() {
        if (seekBarView.isSeekBarVisible()) {
            seekBarView.confirm();
            return;
        }
        if (inEffectMenu) {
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
    public void onCancelBtnClick() {
        // Restores the angle and opacity recorded by the last applyEffect, undoing any slider
        // moves and random angles made since then.
        hideSeekBar();

        makePhotoBean.setParams(angleParam.cmd, angleParam.key, String.valueOf(angleValue));
        makePhotoBean.setParams(opacityParam.cmd, opacityParam.key, String.valueOf(opacityValue));

        runRenderer();
    }

    @Override
    public void onChangeSecondBottomLayoutWithAnimationFinish() {
        // A language tag such as en-US becomes en_US before the package name lookup;
        // effectPkgDispInfo was set by the package click that started the animation.
        String language = SystemUtils.getLanguage();
        editView.getSecondBottomName().setText(effectPkgDispInfo.getName(language.replace("-", "_")));
    }

    /**
     * Keeps the current opacity and angle in cachedValues under this effect's keys, so the next
     * apply or slider opening starts from them.
     */
    @Override
    public void onConfirmBtnClick() {
        hideSeekBar();

        String opacityStringValue = makePhotoBean.getParamsBean(opacityParam.cmd, opacityParam.key).getValue();

        String angleStringValue = makePhotoBean.getParamsBean(angleParam.cmd, angleParam.key).getValue();

        cachedValues.put(effectDispInfo.eft_key + opacityParam.key, Float.parseFloat(opacityStringValue));
        cachedValues.put(effectDispInfo.eft_key + angleParam.key, Float.parseFloat(angleStringValue));
    }

    @Override
    public void onEffectBackClick() {
        dismiss();
    }

    /**
     * For example, with minIndex 0, maxIndex 12 and step 30, nextInt(13) gives 0 to 12, so the
     * angle is one of 0, 30, and so on up to 360, both bounds included.
     */
    @Override
    public void onRandomBtnClick() {
        // Picks a random step count for the texture angle
        float value = (random.nextInt((maxIndex + 1) - minIndex) + minIndex) * Integer.parseInt(angleParam.step);

        makePhotoBean.setParams(angleParam.cmd, angleParam.key, String.valueOf(value));
        runRenderer();
    }

    @Override
    public void onResetSecondBottomLayoutWithAnimationFinish() {
        editView.getSecondBottomName().setText(menuBean.getName());
    }

    @Override
    public void onSeekValueChanged(float value, float seekBarStep) {

        // Opacity is stored rounded to a whole number, so 37.6 becomes 38; the label shows the
        // value divided by the step, so 50 with step 10 shows 5. The name is always shown in
        // en_US.
        makePhotoBean.setParams(opacityParam.cmd, opacityParam.key, String.valueOf(Math.round(value)));
        editView.getNameAutoHideTextView().setTextForShow(effectDispInfo.getName("en_US"));
        editView.getValueAutoHideTextView().setTextForShow(String.valueOf(Math.round(value / seekBarStep)));
        runRenderer();
    }
}
