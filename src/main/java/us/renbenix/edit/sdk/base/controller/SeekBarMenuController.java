/*
 * Drives the slider-based adjustment menu, where each adjustment is described by a
 * PGEditLightzoneMenuBean. Live slider moves edit the shared previewBean, which the input-bitmap
 * proxy renders, while confirmed values are kept per adjustment in the photoBeans slots.
 * createMakePhotoBean joins the filled slots into one bean for the final result, and applyResult
 * swaps in the rendered bitmap on the UI thread. lightzoneMenuBean, seekValue and the two GPU
 * command strings must hold the current item before the slider callbacks run.
 */
package us.renbenix.edit.sdk.base.controller;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import us.renbenix.androidsdk.PGRendererMethod;
import us.renbenix.edit.sdk.base.PGEditSharedPreferences;
import us.renbenix.edit.sdk.base.effect.EffectType;
import us.renbenix.edit.sdk.base.bean.MakePhotoBean;
import us.renbenix.edit.sdk.base.bean.PGEditLightzoneMenuBean;
import us.renbenix.edit.sdk.base.bean.ParamsBean;
import us.renbenix.edit.sdk.base.rendererMethod.BaseRendererMethod;
import us.renbenix.edit.sdk.base.rendererMethod.GLSurfaceViewInputBitmapRendererMethodProxy;
import us.renbenix.edit.sdk.base.view.IMenuItemView;
import us.renbenix.edit.sdk.base.view.IPGEditSeekBarView;
import us.renbenix.edit.sdk.base.view.IPGEditSeekBarViewListener;
import us.renbenix.edit.sdk.base.view.IPGEditView;

public class SeekBarMenuController extends PGEditBaseMenuController implements IPGEditSeekBarViewListener {

    IMenuItemView menuItemView;
	private View.OnClickListener clickListener;
	private ImageView compareImageView;

    /**
     * One committed bean per adjustment, indexed by the menu bean's index; a slot is null while
     * that adjustment sits at its default.
     */
    MakePhotoBean[] photoBeans = new MakePhotoBean[6];

    PGEditLightzoneMenuBean lightzoneMenuBean;

	private BaseRendererMethod rendererMethod = new BaseRendererMethod();
	GLSurfaceViewInputBitmapRendererMethodProxy inputBitmapProxy = new GLSurfaceViewInputBitmapRendererMethodProxy();

    /**
     * Value the item had when the slider opened; cancel restores it.
     */
    float seekValue;

    /**
     * For enhance and skin, the preview uses defaultGpuCmd at the default value and activeGpuCmd
     * otherwise.
     */
    String defaultGpuCmd;
    String activeGpuCmd;
    Bitmap originalBitmap;
    MakePhotoBean previewBean;
    final IPGEditSeekBarView seekBarView;

    public SeekBarMenuController(Activity activity, IPGEditView editorView) {
        rendererMethod.setProxy(inputBitmapProxy);
		// The preview bean is created once, given to the proxy here, and then changed in place by
		// the slider callbacks.
		previewBean = new MakePhotoBean();
		inputBitmapProxy.setPhotoBean(previewBean);
        seekBarView = editorView.createEditSeekBarView();
        seekBarView.initView(activity);
        seekBarView.setListener(this);
    }



	/**
	 * Shows an empty label at the default, otherwise the value in steps: value 30 with step 10
	 * shows 3.
	 */
	private void updateValueText(float value) {
        if(lightzoneMenuBean.getDef() == value){
            menuItemView.setValue("");
        }else{
            menuItemView.setValue(String.valueOf(Math.round(value/lightzoneMenuBean.getStep())));
        }
	}

    private void hideSeekBar() {
        seekBarView.hideWithAnimation();
    }

    @Override
    protected View.OnClickListener getMenuClickListener() {
        if(clickListener==null){
            clickListener = new ApplyMenuItemClickListener(this);
        }
        return clickListener;
    }

    /**
     * Keeps the old source in originalBitmap and swaps in the rendered one before handing off to
     * the UI thread.
     */
    @Override
    protected void applyResult(Bitmap bitmap, EditCompleteListener callback) {
		originalBitmap = bitmapManager.sourceBitmap;
		bitmapManager.sourceBitmap = bitmap;
		activity.runOnUiThread(new ImageLoadedRunnable(this,callback));
    }

    @Override
    protected PGRendererMethod createRendererMethod() {
        return rendererMethod;
    }

    /**
     * Walks the six slots in order, joining the GPU command of each filled slot with | and copying
     * its parameters into one bean; commands A in slot 0 and B in slot 2 give A|B.
     */
    @Override
    protected MakePhotoBean createMakePhotoBean() {
		MakePhotoBean mergedBean = new MakePhotoBean();
        StringBuilder sb = new StringBuilder();
        for(int i = 0;i<photoBeans.length;i++){
            if(photoBeans[i]!=null){
                sb.append(photoBeans[i].getGpuCmd()).append("|");
                for (ParamsBean params:photoBeans[i].getParamsMap().values()) {
					mergedBean.setParams(params.getEffectKey(),params.getKey(),params.getValue());
                }
            }
        }
        // Drop the trailing separator
        sb.delete(sb.length() - 1, sb.length());
        mergedBean.setGpuCmd(sb.toString());
		return mergedBean;
    }

	/**
	 * Simple mode finishes the activity; otherwise it restores the menus, removes the overlay
	 * image added in onSecondMenuShown, shows the compare view again, posts the preview restore
	 * and clears the proxy's input bitmap.
	 */
	@Override
	public void cancelMenu() {
		markDismissed();

        if(PGEditSharedPreferences.MENU_MODE_SIMPLE==PGEditSharedPreferences.getMenuMode(context)){
            activity.finish();
            return;
        }

        restoreTopLayout();
		hideSecondMenu();

		editView.getCompareGLSurfaceView().removeView(compareImageView);
		compareImageView.setImageBitmap(null);

		editView.getCompareGLSurfaceView().showCompareView();
		editView.getCompareGLSurfaceView().getImageView().post(new CompareLayoutRunnable2(this));

		inputBitmapProxy.setBitmap(null);
	}

	/**
	 * Renders through runRenderer once an item has been chosen; otherwise it re-renders the source
	 * at the fitted size.
	 */
	@Override
	public void onConfirm() {
    	if(lightzoneMenuBean!=null){
			runRenderer();
			return;
		}
		renderBitmap(bitmapManager.sourceBitmap, null,photoSizeManager.getFittedWidth(),photoSizeManager.getFittedHeight());
	}


    @Override
    public void showMenu() {
        super.showMenu();
        renderBitmap(bitmapManager.sourceBitmap, new SeekBarRenderCallback(this),photoSizeManager.getFittedWidth(),photoSizeManager.getFittedHeight());
    }

    @Override
    protected void onSecondMenuShown() {
        inputBitmapProxy.setBitmap(bitmapManager.sourceBitmap);
        inputBitmapProxy.setViewSize(photoSizeManager.getFittedWidth(), photoSizeManager.getFittedHeight());

        compareImageView = new ImageView(context);
        compareImageView.setLayoutParams(editView.getCompareGLSurfaceView().getImageView().getLayoutParams());
        compareImageView.setImageBitmap(bitmapManager.sourceBitmap);
        editView.getCompareGLSurfaceView().addView(compareImageView, 0);
    }

    /**
     * Allowed only if at least one slot holds a committed adjustment; otherwise the menu is
     * cancelled.
     */
    @Override
    protected boolean canShowMenu() {
        boolean needShow = false;
        for(int i = 0;i<photoBeans.length;i++){
            if(photoBeans[i]!=null){
                needShow = true;
                break;
            }
        }
        if(!needShow){
            cancelMenu();
        }
        return needShow;
    }

	/**
	 * An open slider is cancelled, not confirmed; otherwise the menu closes unless progress is
	 * showing.
	 */
	@Override
	public void dismiss() {
		if (seekBarView.isSeekBarVisible()) {
			seekBarView.cancel();
			return;
		}
		if (!editView.isInProgressing()) {
			cancelMenu();
		}
	}

	@Override
	public void onCancelBtnClick() {
		hideSeekBar();
        // Resets the item and the preview to the value it had when the slider opened, using the
        // same enhance and skin command choice as onSeekValueChanged.
        lightzoneMenuBean.setValue(seekValue);
        if(lightzoneMenuBean.getEffect() == EffectType.enhance ||
                lightzoneMenuBean.getEffect() == EffectType.skin){
            if(seekValue == lightzoneMenuBean.getDef()){
                previewBean.setGpuCmd(defaultGpuCmd);
                lightzoneMenuBean.clearParams(previewBean);
            }else{
                previewBean.setGpuCmd(activeGpuCmd);
                lightzoneMenuBean.setParams(previewBean,seekValue);
            }
        }else{
            lightzoneMenuBean.setParams(previewBean, seekValue);
        }
        updateValueText(seekValue);
		runRenderer();
	}


	@Override
	public void onConfirmBtnClick() {
		hideSeekBar();
        // Commits the value. At the default the slot is cleared, so the merged result leaves this
        // adjustment out. Otherwise the slot is created on first use with the item's GPU command,
        // and its parameters are set.
        int index = lightzoneMenuBean.getIndex();
        if(lightzoneMenuBean.getDef() == lightzoneMenuBean.getValue()){
            photoBeans[index] = null;
        }else{
            if(photoBeans[index] == null){
                photoBeans[index] = new MakePhotoBean();
                photoBeans[index].setGpuCmd(lightzoneMenuBean.getGpuCmd());
            }
            lightzoneMenuBean.setParams(photoBeans[index], lightzoneMenuBean.getValue());
        }
        updateValueText(lightzoneMenuBean.getValue());
	}

	@Override
	public void onEffectBackClick() {

	}

	@Override
	public void onSeekValueChanged(float value, float seekBarStep) {
        lightzoneMenuBean.setValue(value);
		runRenderer();
		editView.getValueAutoHideTextView().setTextForShow(String.valueOf(Math.round(value/seekBarStep)));
        editView.getNameAutoHideTextView().setTextForShow(lightzoneMenuBean.getName());
        // Enhance and skin swap the whole preview command; at the default value they use
        // defaultGpuCmd with the parameters cleared.
        if(lightzoneMenuBean.getEffect() == EffectType.enhance ||
           lightzoneMenuBean.getEffect() == EffectType.skin){

            if(value == lightzoneMenuBean.getDef()){
                previewBean.setGpuCmd(defaultGpuCmd);
                lightzoneMenuBean.clearParams(previewBean);
            }else{
                previewBean.setGpuCmd(activeGpuCmd);
                lightzoneMenuBean.setParams(previewBean, value);
            }
        }else{
            lightzoneMenuBean.setParams(previewBean, value);
        }

	}
}
