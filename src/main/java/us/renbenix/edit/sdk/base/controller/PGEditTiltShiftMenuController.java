/*
 * Controls the tilt-shift menu, whose items are round, line or none. It overlays a
 * PGEditTiltShiftView for placing the focus area and an ImageView for the rendered preview, and
 * renders previews through renderTiltShift. Geometry comes from the view and strength from the
 * seek bar, both merged with currentBean. Saving runs through applyEffect, PhotoSaveRenderer and
 * processMakePhoto, and then applyResult, which swaps the source bitmap and posts ApplyPhotoTask.
 * Seek-bar cancel restores the circle, line and strength fields saved on the controller into
 * currentBean.
 */
package us.renbenix.edit.sdk.base.controller;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

import us.renbenix.androidsdk.PGRendererMethod;
import us.renbenix.edit.sdk.base.PGEditSharedPreferences;
import us.renbenix.edit.sdk.base.PGEditTools;
import us.renbenix.edit.sdk.base.bean.MakePhotoBean;
import us.renbenix.edit.sdk.base.bean.PGEditTiltShiftMenuBean;
import us.renbenix.edit.sdk.base.bean.TiltShiftMakePhotoBean;
import us.renbenix.edit.sdk.base.effect.EffectType;
import us.renbenix.edit.sdk.base.manager.EditHistory;
import us.renbenix.edit.sdk.base.rendererMethod.BaseRendererMethod;
import us.renbenix.edit.sdk.base.rendererMethod.ErrorCallback;
import us.renbenix.edit.sdk.base.rendererMethod.GLSurfaceViewInputBitmapRendererMethodProxy;
import us.renbenix.edit.sdk.base.rendererMethod.MakePhotoProcess;
import us.renbenix.edit.sdk.base.rendererMethod.TiltShiftGLSurfaceViewRendererMethodProxy;
import us.renbenix.edit.sdk.base.view.IMenuItemView;
import us.renbenix.edit.sdk.base.view.IPGEditTiltShiftSeekBarView;
import us.renbenix.edit.sdk.base.view.IPGEditTiltShiftSeekBarViewListener;
import us.renbenix.edit.sdk.base.view.IPGEditView;
import us.renbenix.edit.sdk.base.view.PGEditTiltShiftView;

/**
 * 移轴（光圈）效果菜单的控制类
 */
public class PGEditTiltShiftMenuController extends PGEditBaseMenuController implements IPGEditTiltShiftSeekBarViewListener {
	
    /** 圆形 X */
    float circleCenterX;
    /** 圆形 Y */
    float circleCenterY;
    /** 圆形内部半径 */
    float circleInsideRadius;
    /** 圆形外部半径 */
    float circleOutsideRadius;
    /** 线性 X */
    float line1X;
    /** 线性 Y */
    float line1Y;
    /** 线性 Degree */
    float line2Degree;
    /** 线性 Width */
    float line2Width;
    /** 线性 Progress */
    float line2Progress;
    
    /**
     * The source bitmap that applyResult replaces, kept instead of being freed.
     */
    Bitmap backupBitmap;
    
    // 当前Menu item的类型区分：圆形(Round)、线性(Line)、无(None)
    Enum effect;
    /**
     * strongTag and strongValue hold the strength to restore into currentBean when the seek bar is
     * cancelled.
     */
    String strongTag;
    String strongValue;

	// view
	IMenuItemView pendingItemView;
	/**
	 * currentItemView is the underlined menu item; onConfirmBtnClick moves the underline to
	 * pendingItemView.
	 */
	IMenuItemView currentItemView;
	/**
	 * Drives every render and bean built here; it is set by populateSecondMenu to the first item's
	 * tag, so most methods need that call first.
	 */
	PGEditTiltShiftMenuBean currentBean;
	/**
	 * Last geometry handed to renderTiltShift on seek stop, laid out as [[x,y,inR,outR]] for round
	 * or [[x,y],[degree,width,progress]] for line.
	 */
	float[][] values;
	private View.OnClickListener clickListener;
	private final IPGEditTiltShiftSeekBarView seekBarView;
	
	PGEditTiltShiftView tiltShiftView;
	ImageView tiltShiftImageView;

	/**
	 * onConfirm posts message 1 with a map holding the geometry under "values".
	 */
	Handler handler = new TiltShiftPreviewHandler(this);

	// listener
    PGEditTiltShiftView.TiltShiftViewListener tiltShiftViewListener = new TiltShiftMoveListener(this);
	
    /**
     * The shared renderer returned by createRendererMethod; the constructor binds it to
     * glRendererProxy and makePhotoBean.
     */
    private BaseRendererMethod rendererMethod = new BaseRendererMethod();
	// 渲染模型
    private GLSurfaceViewInputBitmapRendererMethodProxy glRendererProxy = new GLSurfaceViewInputBitmapRendererMethodProxy();
    
    /**
     * Preview bean of the shared proxy; onCancelBtnClick clears its params and resets its command.
     */
    MakePhotoBean makePhotoBean;

    /**
     * Renderer, proxy and bean are linked before the seek bar is created, so the shared renderer
     * is ready before any render call.
     */
    public PGEditTiltShiftMenuController(Activity activity, IPGEditView editView) {
    	rendererMethod.setProxy(glRendererProxy);
    	makePhotoBean = new MakePhotoBean();
    	glRendererProxy.setPhotoBean(makePhotoBean);
    	
        seekBarView = editView.createEditTiltShiftSeekBarView();
        seekBarView.initView(activity);
        seekBarView.setListener(this);
    }
    
    /**
     * Joins the values with commas, e.g. (0.5f, 0.25f) gives "0.5,0.25". It needs at least one
     * value because the trailing comma is always removed.
     */
    String formatValues(float ... values) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            sb.append(values[i]).append(",");
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }
    
    /**
     * Shows the new bitmap, then recycles the one the old drawable held. A bitmap passed in is
     * owned by the view until the next call, and passing null just frees the current one.
     */
    void setDisplayBitmap(Bitmap newBitmap) {
        Drawable oldDrawable = tiltShiftImageView.getDrawable();
        tiltShiftImageView.setImageBitmap(newBitmap);
        if (oldDrawable != null && oldDrawable instanceof BitmapDrawable) {
            Bitmap oldBitmap = ((BitmapDrawable) oldDrawable).getBitmap();
            if (oldBitmap != null) { oldBitmap.recycle(); }
        }
    }
    
    /**
     * Builds a fresh renderer and tilt-shift proxy on each call and renders the source bitmap at
     * the fitted size straight to the view. Null params give commands and strength only; arrays of
     * the wrong length are skipped silently.
     */
    void renderTiltShift(float[][] params, ErrorCallback callback) {
        BaseRendererMethod rendererMethod = new BaseRendererMethod();
        TiltShiftGLSurfaceViewRendererMethodProxy proxy = new TiltShiftGLSurfaceViewRendererMethodProxy();
        rendererMethod.setProxy(proxy);
        proxy.setBitmap(bitmapManager.sourceBitmap);
        proxy.setViewSize(photoSizeManager.getFittedWidth(), photoSizeManager.getFittedHeight());

        TiltShiftMakePhotoBean tmpBean= new TiltShiftMakePhotoBean();
        tmpBean.setFirstMaxMakeSize(currentBean.getFirstMaxSize());
        
        if (null != params) {
            if (currentBean.getEffect() == EffectType.round) {
                // Round needs exactly four values; the same string feeds both the first pass and
                // the main pass.
                if (params[0].length == 4) { // 0 - center_x, 1- center_y, 2- in_radius, 3 - out_radius
                    tmpBean.setFirstParams(currentBean.getFirstEffectKey(), currentBean.getKey(), formatValues(params[0][0], params[0][1], params[0][2], params[0][3]));
                    tmpBean.setParams(currentBean.getEffectKey(), currentBean.getKey(), formatValues(params[0][0], params[0][1], params[0][2], params[0][3]));
                }
            } else if (currentBean.getEffect() == EffectType.line) {
                // 0 - [0] - center_x, [1] - center_y;  1 - [0] - degree, [1] - width, [2] - progress
                if (params[0].length == 2 && params[1].length == 3) {
                    // Line needs a 2-value point and a 3-value angle, width and progress; each
                    // becomes its own key on both passes.
                    tmpBean.setFirstParams(currentBean.getFirstEffectKey(), currentBean.getParam1Key(), formatValues(new float[]{params[0][0], params[0][1]}));
                    tmpBean.setFirstParams(currentBean.getFirstEffectKey(), currentBean.getParam2Key(), formatValues(params[1][0], params[1][1], params[1][2]));
                    
                    tmpBean.setParams(currentBean.getEffectKey(), currentBean.getParam1Key(), formatValues(new float[]{params[0][0], params[0][1]}));
                    tmpBean.setParams(currentBean.getEffectKey(), currentBean.getParam2Key(), formatValues(params[1][0], params[1][1], params[1][2]));
                }
            }
        }        
        proxy.setPhotoBean(tmpBean);

        StringBuilder sb = new StringBuilder();
        // The first pass uses only the bean's first command, while the main pass chains the fast
        // command and the main command with "|".
        sb.append(currentBean.getFirstGpuCmd());
        tmpBean.setFirstGpuCmd(sb.toString());
        
        sb = new StringBuilder();
        sb.append(currentBean.getFastGpuCmd()).append("|").append(currentBean.getGpuCmd());
        tmpBean.setGpuCmd(sb.toString());
        
        // 设置强度
        if (currentBean.getStrongValue() != null) {
            // Strength is added to both passes only once one has been chosen.
            tmpBean.setParams(currentBean.getEffectKey(), currentBean.getStrongKey(), currentBean.getStrongValue());
            tmpBean.setFirstParams(currentBean.getFirstEffectKey(), currentBean.getStrongKey(), currentBean.getStrongValue());
        }
        proxy.setCallback(callback);
        
        sdkManager.renderToView(rendererMethod);
    }
    
    /**
     * Writes the full-size result to a new file path from the history, rotated by the source
     * photo's stored rotation. Parameters come from createMakePhotoBean, which uses currentBean's
     * saved geometry, and the local bean hides the makePhotoBean field. PhotoSaveCallback receives
     * the same path.
     */
    final void processMakePhoto(EditHistory editHistory, EditCompleteListener callback) {
        BaseRendererMethod rendererMethod;
        String maskPath = editHistory.createFilePath();
        TiltShiftMakePhotoBean makePhotoBean = (TiltShiftMakePhotoBean) createMakePhotoBean();

        final int rotateDegree = PGEditTools.getRotatedDegree(editHistory.getSourcePhoto().getPath());
        makePhotoBean.setRotate(rotateDegree);

        rendererMethod = MakePhotoProcess.createTiltShift(editHistory.getSourcePhoto().getPath(), maskPath, makePhotoBean, currentBean.getFirstMaxSize(), 
        		new PhotoSaveCallback(this, maskPath, editHistory, callback));
        sdkManager.renderToImage(rendererMethod);
    }
    
    private void hideSeekBar() {
    	seekBarView.hideWithAnimation();
	}

	// ---------------- Override start ---------------------- //
    
    @Override
    protected View.OnClickListener getMenuClickListener() {
        // Created on first use and reused afterwards.
        if (clickListener == null) {
        	clickListener = new MenuItemClickListener(this);
        }
        return clickListener;
    }
    
    @Override
    protected void applyResult(final Bitmap bitmap, final EditCompleteListener callback) {
        // The old source is kept as backupBitmap before the new result takes its place; the UI
        // update runs on the main thread.
        backupBitmap = bitmapManager.sourceBitmap;
        bitmapManager.sourceBitmap = bitmap;
        activity.runOnUiThread(new ApplyPhotoTask(this, callback));
    }

    @Override
    public void applyEffect(EditHistory editHistory, EditCompleteListener callback) {
        // canShowMenu closes the menu and returns false for the none effect, so applying with
        // nothing chosen saves nothing.
        if(canShowMenu()) {
            editView.showProgress();
            sdkManager.renderToImage(new PhotoSaveRenderer(this, editHistory, callback));
        }
    }
    
	@Override
	protected PGRendererMethod createRendererMethod() {
		return rendererMethod;
	}
	
    @Override
    protected MakePhotoBean createMakePhotoBean() {
        // Mirrors renderTiltShift but reads geometry from currentBean's stored values. The none
        // effect gets commands and optional strength only.
        TiltShiftMakePhotoBean tmpBean = new TiltShiftMakePhotoBean();
        tmpBean.setFirstMaxMakeSize(currentBean.getFirstMaxSize());
        if (currentBean.getEffect() == EffectType.round) {
            tmpBean.setFirstParams(currentBean.getFirstEffectKey(), currentBean.getKey(), 
                    formatValues(currentBean.getCenterX(), currentBean.getCenterY(), currentBean.getInsideCircleR(), currentBean.getOutsideCircleR()));
            
            tmpBean.setParams(currentBean.getEffectKey(), currentBean.getKey(), 
                    formatValues(currentBean.getCenterX(), currentBean.getCenterY(), currentBean.getInsideCircleR(), currentBean.getOutsideCircleR()));
        } else if (currentBean.getEffect() == EffectType.line) {
        	tmpBean.setFirstParams(currentBean.getFirstEffectKey(), currentBean.getParam1Key(), formatValues(new float[]{currentBean.getParam1X(), currentBean.getParam1Y()}));
        	tmpBean.setFirstParams(currentBean.getFirstEffectKey(), currentBean.getParam2Key(), formatValues(currentBean.getParam2Degree(), currentBean.getParam2Width(), currentBean.getParam2Progress()));
            
        	tmpBean.setParams(currentBean.getEffectKey(), currentBean.getParam1Key(), formatValues(new float[]{currentBean.getParam1X(), currentBean.getParam1Y()}));
        	tmpBean.setParams(currentBean.getEffectKey(), currentBean.getParam2Key(), formatValues(currentBean.getParam2Degree(), currentBean.getParam2Width(), currentBean.getParam2Progress()));
        }

        tmpBean.setFirstGpuCmd(currentBean.getFirstGpuCmd());
        StringBuilder sb = new StringBuilder();
        sb.append(currentBean.getFastGpuCmd()).append("|").append(currentBean.getGpuCmd());
        tmpBean.setGpuCmd(sb.toString());
        
        // 设置强度
        if (currentBean.getStrongValue() != null) {
            tmpBean.setParams(currentBean.getEffectKey(), currentBean.getStrongKey(), currentBean.getStrongValue());
            tmpBean.setFirstParams(currentBean.getFirstEffectKey(), currentBean.getStrongKey(), currentBean.getStrongValue());
        }
        return tmpBean;
    }
    
    @Override
    public void cancelMenu() {
    	// In simple menu mode the whole activity closes, and the overlay cleanup below is skipped.
    	markDismissed();
		if(PGEditSharedPreferences.MENU_MODE_SIMPLE == PGEditSharedPreferences.getMenuMode(context)) {
            activity.finish();
            return;
		}
		
		restoreTopLayout();
		
		// 隐藏二级菜单
		hideSecondMenu();
		
		// 移除光圈view, UI
        editView.getCompareGLSurfaceView().removeView(tiltShiftView);
        editView.getCompareGLSurfaceView().removeView(tiltShiftImageView);
        // Recycles the last preview bitmap before the compare view comes back.
        setDisplayBitmap(null);
        editView.getCompareGLSurfaceView().showCompareView();
        // The reset runs after the image view's pending layout, through post.
        editView.getCompareGLSurfaceView().getImageView().post(new ResetCompareViewTask(this));
        glRendererProxy.setBitmap(null);
    }
    
    @Override
    public void onConfirm() {
        // Round and line send their geometry through the handler as message 1 under "values"; none
        // renders directly.
        if (currentBean.getEffect() == EffectType.round) { // 圆形
            Map<String, float[][]> params = new HashMap<String, float[][]>();
            params.put("values", new float[][]{{currentBean.getCenterX(), currentBean.getCenterY(), currentBean.getInsideCircleR(), currentBean.getOutsideCircleR()}});
            
            handler.obtainMessage(1, params).sendToTarget();
        } else if (currentBean.getEffect() == EffectType.none) {
        	runRenderer();
        } else if (currentBean.getEffect() == EffectType.line) { // 线性, 光圈
            Map<String, float[][]> params = new HashMap<String, float[][]>();
            // 0 - [0] - center_x, [1] - center_y;  1 - [0] - degree, [1] - width, [2] - progress
            params.put("values", new float[][]{
                    new float[]{currentBean.getParam1X(), currentBean.getParam1Y()}, 
                    new float[]{currentBean.getParam2Degree(), currentBean.getParam2Width(), currentBean.getParam2Progress()}
                });
            handler.obtainMessage(1, params).sendToTarget();
        }
    }
    
    @Override
    public void showMenu() {
        super.showMenu();
        // The menu opens with the source rendered at the fitted size, finished by
        // RenderCompleteCallback2.
        renderBitmap(bitmapManager.sourceBitmap, new RenderCompleteCallback2(this), photoSizeManager.getFittedWidth(), photoSizeManager.getFittedHeight());
    }
    
	// ---------------- Override end ---------------------- //

    @Override
    protected void onSecondMenuShown() {
    	// 设置合适的尺寸
		glRendererProxy.setBitmap(bitmapManager.sourceBitmap);
    	// The shared proxy gets the source bitmap and fitted size before the overlays are added.
    	glRendererProxy.setViewSize(photoSizeManager.getFittedWidth(), photoSizeManager.getFittedHeight());
    	
        editView.getCompareGLSurfaceView().setStopTouchListener();
        // view
        tiltShiftView = new PGEditTiltShiftView(context);
        // The view gets both the surface size and the bitmap size, which it needs to relate touch
        // positions to image positions.
        tiltShiftView.setWidthHeight(editView.getCompareGLSurfaceView().getWidth(), editView.getCompareGLSurfaceView().getHeight(), 
                bitmapManager.sourceBitmap.getWidth(), bitmapManager.sourceBitmap.getHeight());
        editView.getCompareGLSurfaceView().addView(tiltShiftView);

        tiltShiftImageView = new ImageView(context);
        // The preview view copies the compare image view's layout params so the two stay aligned.
        tiltShiftImageView.setLayoutParams(editView.getCompareGLSurfaceView().getImageView().getLayoutParams());
        editView.getCompareGLSurfaceView().addView(tiltShiftImageView);
    }

	@Override
	protected boolean canShowMenu() {
		// Returning false after cancelMenu means a none selection closes the menu instead of
		// applying.
		if (currentBean.getEffect() == EffectType.none) {
			cancelMenu();
			return false;
		}
		
		return true;
	}
	
    @Override
    protected void populateSecondMenu() {
        super.populateSecondMenu();
        // Only the first child is underlined and made current; with no children, currentBean keeps
        // its old value.
        final int count = editView.getSecondHorizontalLayout().getLinearContainer().getChildCount();
        for (int i = 0; i < count; i++) {
            IMenuItemView itemView = (IMenuItemView) editView.getSecondHorizontalLayout().getLinearContainer().getChildAt(i);
            if (i == 0) {
                itemView.showDownLine();
                currentItemView = itemView;
                
                currentBean = (PGEditTiltShiftMenuBean) itemView.getTag();    
            }
        }
    }

	@Override
	protected float getItemWidthRatio() {
		// Menu items here use a width ratio of 3.
		return 3f;
	}
	
	@Override
	public void dismiss() {
		// Back closes an open seek bar first. Otherwise it closes the menu, but only when no
		// render is in progress.
		if (seekBarView.isSeekBarVisible()) {
			seekBarView.cancel();						
		} else if (! editView.isInProgressing()) {
            cancelMenu();
        }
	}
	
	// ---------------- ISeekBarListener start ---------------------- //
	
	@Override
    public void onSeekValueChanged(String seekType, int seekValue) {
        
    }

    @Override
    public void onSeekStopped(String seekType, int seekValue) {
        // seekValue indexes both the Values and Tags tables, so it must be in their range. The
        // stored strength string is re-rendered with the last geometry and no callback.
        float value = PGEditTiltShiftMenuBean.Values[seekValue];
        currentBean.setStrongValue(String.valueOf(value));
        currentBean.setStrongTag(PGEditTiltShiftMenuBean.Tags[seekValue]);
            
        renderTiltShift(values, null);
    }
    
    @Override
    public void onCancelBtnClick() {
    	// Restores the saved strength and the saved geometry into currentBean.
    	hideSeekBar();
		
        currentBean.setStrongValue(strongValue);
        currentBean.setStrongTag(strongTag);
        if (currentBean.getEffect() == EffectType.round) {
            currentBean.setCircleValue(circleCenterX, circleCenterY, circleInsideRadius, circleOutsideRadius);
        } else if (currentBean.getEffect() == EffectType.line) {
            currentBean.setLineValue(line1X, line1Y, line2Degree, line2Width, line2Progress);
        }
        // Clears the preview params, then looks for the first item whose effect matches the saved
        // effect and makes it current again with its pre command. Round and line re-arm the
        // overlay; none renders at once and detaches the overlay listener.
        int childCount = editView.getSecondHorizontalLayout().getLinearContainer().getChildCount();
        makePhotoBean.clearAllParams();
        for (int i = 0; i < childCount; i++) {
            PGEditTiltShiftMenuBean bean = (PGEditTiltShiftMenuBean) ((IMenuItemView) editView.getSecondHorizontalLayout()
                    .getLinearContainer().getChildAt(i)).getTag();
            // Only the first matching item is used because of the break.
            if (bean.getEffect() == effect) {
                if (effect == EffectType.round) {
                	currentBean = bean;
                	makePhotoBean.setGpuCmd(currentBean.getPreGpuCmd());
                	
                	tiltShiftView.setTilfShiftViewListener(tiltShiftViewListener);
                    tiltShiftView.initCircleTiltShift(new float[]{currentBean.getCenterX(), currentBean.getCenterY(), currentBean.getInsideCircleR(), currentBean.getOutsideCircleR()});
                } else if (effect == EffectType.line) {
                	currentBean = bean;
                	makePhotoBean.setGpuCmd(currentBean.getPreGpuCmd());
                	
                	tiltShiftView.setTilfShiftViewListener(tiltShiftViewListener);
                    tiltShiftView.initLineTiltShift(new float[]{currentBean.getParam1X(), currentBean.getParam1Y()}, 
                            new float[]{currentBean.getParam2Degree(), currentBean.getParam2Width(), currentBean.getParam2Progress()});
                } else if (effect == EffectType.none) {
                	currentBean = bean;
                	makePhotoBean.setGpuCmd(currentBean.getPreGpuCmd());
                	
                	runRenderer();
                    if (tiltShiftView != null) {
                        tiltShiftView.setTilfShiftViewListener(null);
                    }
                    
                }
                break;
            }
        }
    }
    
    @Override
    public void onConfirmBtnClick() {
		// The underline and the strength label move from the current item to the pending one.
		// currentItemView becomes pendingItemView even when that is null.
		hideSeekBar();

        if (currentItemView != null) {
            currentItemView.hideDownLine();
            currentItemView.setValue(null);
        }
        if (pendingItemView != null) {
            pendingItemView.showDownLine();
            pendingItemView.setValue(currentBean.getStrongTag());
        }
        currentItemView = pendingItemView;
    }

	@Override
	public void onEffectBackClick() {
		
	}
}
