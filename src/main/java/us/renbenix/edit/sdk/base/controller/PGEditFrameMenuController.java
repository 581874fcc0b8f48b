/*
 * Runs the frame menu. showMenu renders the current source with FrameRendererCallback, so the GL
 * surface appears only after that render succeeds. onSecondMenuShown gives the renderer proxy the
 * source bitmap and fitted size, and places a plain ImageView preview at the back of the compare
 * view. Tapping a tile builds currentPhotoBean and renders it through the proxy. applyResult swaps
 * in the new source and posts FrameBitmapRecycleRunnable to recycle the old one. cancelMenu either
 * finishes the activity in simple mode or removes the preview and posts FrameLayoutRunnable to
 * restore the plain layout.
 */
package us.renbenix.edit.sdk.base.controller;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

import us.renbenix.androidsdk.PGRendererMethod;
import us.renbenix.edit.sdk.base.PGEditSharedPreferences;
import us.renbenix.edit.sdk.base.bean.MakePhotoBean;
import us.renbenix.edit.sdk.base.rendererMethod.BaseRendererMethod;
import us.renbenix.edit.sdk.base.rendererMethod.GLSurfaceViewInputBitmapRendererMethodProxy;
import us.renbenix.edit.sdk.base.view.IMenuItemView;
import us.renbenix.edit.sdk.core.PGEditCoreAPI;
import us.renbenix.edit.sdk.core.model.PGEftDispInfo;
import us.renbenix.edit.sdk.core.model.PGEftPkgDispInfo;
import us.renbenix.edit.sdk.core.utils.SystemUtils;

public class PGEditFrameMenuController extends PGEditBaseMenuController {



    /**
     * Set by the click listeners from the tapped view's tag.
     */
    PGEftDispInfo   selectedEffect ;

    /**
     * Null until a frame tile or item is tapped; canShowMenu and onConfirm branch on it, and
     * createMakePhotoBean returns it unchanged.
     */
    MakePhotoBean currentPhotoBean;

    /**
     * Used for the effect tiles added when there is exactly one frame package.
     */
    private   View.OnClickListener         effectClickListener         = new FrameEffectClickListener(this);
    /**
     * Created on first use in getMenuClickListener, so every package item shares one instance.
     */
    private View.OnClickListener itemClickListener;

    /**
     * The last tapped package item, which FrameItemSelectListener collapses when another one is
     * tapped.
     */
    IMenuItemView selectedItemView;

    private BaseRendererMethod rendererMethod = new BaseRendererMethod();
    GLSurfaceViewInputBitmapRendererMethodProxy rendererMethodProxy = new GLSurfaceViewInputBitmapRendererMethodProxy();

    private   ImageView                    previewImageView            ;

   {

      // Instance initializer: it runs after the field initializers above, so both objects already
      // exist when the proxy is attached to the renderer method.
      rendererMethod. setProxy(rendererMethodProxy) ;

   }
   /**
    * Source bitmap replaced by the last applyResult, held until FrameBitmapRecycleRunnable
    * recycles it and clears this field.
    */
   Bitmap previousBitmap;

    @Override
    protected View.OnClickListener getMenuClickListener() {
      if(itemClickListener==null){
         itemClickListener = new FrameItemSelectListener(this) ;
      }
        return itemClickListener;
    }

   @Override
   protected void applyResult(Bitmap bitmap,EditCompleteListener callback){
      // The swap happens on the calling thread; the old bitmap is recycled later on the UI thread,
      // after the image view has been given the new source.
      previousBitmap = bitmapManager.sourceBitmap ;
      bitmapManager.sourceBitmap = bitmap ;
      activity.runOnUiThread( new FrameBitmapRecycleRunnable( this , callback ) );

   }

   @Override
    protected PGRendererMethod createRendererMethod() {
        return rendererMethod;
    }

    @Override
    protected MakePhotoBean createMakePhotoBean() {
        // Returns null when no frame has been chosen yet.
        return    currentPhotoBean;
    }

    @Override
    public void cancelMenu() {
         markDismissed();
        // in simple mode the whole editor closes with the menu
        if (PGEditSharedPreferences.MENU_MODE_SIMPLE== PGEditSharedPreferences.getMenuMode(context) ) {
            activity. finish() ;
        }else{
            restoreTopLayout();
            hideSecondMenu();

            // Removes the preview that onSecondMenuShown inserted and drops its bitmap reference.
            editView.getCompareGLSurfaceView() . removeView( previewImageView ) ;
            previewImageView. setImageBitmap( null ) ;

            editView.getCompareGLSurfaceView()  . showCompareView();
            // Posting defers FrameLayoutRunnable to a later UI-thread pass, after the compare view
            // has been shown again.
            editView.getCompareGLSurfaceView()  .getImageView(). post( new FrameLayoutRunnable( this ) );
            // Drops the proxy's reference to the source; onSecondMenuShown sets it again the next
            // time the menu opens.
            rendererMethodProxy . setBitmap( null ) ;

        }

    }

    @Override
    public void onConfirm() {
        // With a frame chosen, the chosen effect is rendered; otherwise the unmodified source is
        // rendered at the fitted size with no callback.
        if( currentPhotoBean!=null ){
           runRenderer();
        }else{
            renderBitmap( bitmapManager.sourceBitmap , null , photoSizeManager.getFittedWidth() , photoSizeManager.getFittedHeight() );
        }

    }

    @Override
    public void onEffectBackClick() {

    }

    @Override
    public void showMenu() {
        super. showMenu();
        // super.showMenu runs first, then this initial render passes FrameRendererCallback, so the
        // GL surface is revealed only after the render succeeds.
        renderBitmap( bitmapManager.sourceBitmap ,  new FrameRendererCallback( this ) , photoSizeManager.getFittedWidth() , photoSizeManager.getFittedHeight() );
    }

    @Override
    protected void onSecondMenuShown() {
       // Later renders from tile taps use this full source bitmap and the fitted view size.
       rendererMethodProxy . setBitmap( bitmapManager.sourceBitmap ) ;
      rendererMethodProxy .  setViewSize( photoSizeManager.getFittedWidth() , photoSizeManager.getFittedHeight() );
      editView. getCompareGLSurfaceView(). setGlSurfaceViewDownHideTouchListener( ) ;
        {

            // A plain ImageView showing the source, with the same layout params as the compare
            // image view. It is inserted at index 0, so it is drawn beneath the compare view's
            // other children.
            previewImageView = new ImageView(context);
            previewImageView. setLayoutParams( editView. getCompareGLSurfaceView() . getImageView(). getLayoutParams()) ;
            previewImageView. setImageBitmap( bitmapManager.sourceBitmap );
            editView. getCompareGLSurfaceView() .addView( previewImageView ,0 );

        }


    }

    @Override
    protected boolean canShowMenu() {
        // Returns true only once a frame has been chosen; otherwise it cancels the menu as a side
        // effect, which in simple mode finishes the activity.
        if( currentPhotoBean!=null ){
           return true ;
        }
        cancelMenu();
        return false;
    }

    @Override
    protected void populateSecondMenu() {
                editView.getSecondHorizontalLayout().setVisibility(View.VISIBLE);
                List<PGEftPkgDispInfo> framePkgLst = PGEditCoreAPI.loadFramePkgs();

                // With exactly one package, its effects are shown directly as tiles wired to
                // effectClickListener. With any other count, including zero, one item per package
                // is created with the shared item listener.
                if (framePkgLst.size() == 1) {
                    List<PGEftDispInfo> effectLst = PGEditCoreAPI.loadEffects(framePkgLst.get(0).eft_pkg_key);
                    editView.addSecondFrameChildViews(effectLst, 0, effectClickListener, "pg_sdk_edit_effect_check", framePkgLst.get(0).getColor());
                } else {
                    for (PGEftPkgDispInfo pkg : framePkgLst) {
                        IMenuItemView child = editView.createEditEffectMenuItemView();
                        child.setIconForImageUrl(pkg.getIconFileUrl(context));
                        // The language code has '-' replaced by '_' before the name lookup, so a
                        // value such as en-US is passed as en_US.
                        child.setNameText(pkg.getName( SystemUtils.getLanguage().replace("-", "_")));
                        child.enableDivider(true);
                        child.setTag(pkg);
                        child.setOnClickListener(getMenuClickListener());
                    }


                }
    }

   @Override
   public void dismiss() {
      // A dismiss request made while a job is in progress is ignored, so the menu is not torn down
      // mid-run.
      if(!editView.isInProgressing())
         cancelMenu();
   }
}
