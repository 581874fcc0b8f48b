/*
 * Runs the rotate and mirror menu. It supplies no renderer method; instead createMakePhotoBean
 * reads the rotation and mirror flags from a PGEditRotateView that lies over the compare view
 * while the second menu is open. applyRotation adds the image file's own rotation to the requested
 * one. applyResult swaps in the new source and posts RotateLayoutRunnable. cancelMenu either
 * finishes the activity in simple mode or removes the overlay and restores the compare view.
 */
package us.renbenix.edit.sdk.base.controller;

import android.graphics.Bitmap;
import android.view.View;

import us.renbenix.androidsdk.PGRendererMethod;
import us.renbenix.edit.sdk.base.PGEditSharedPreferences;
import us.renbenix.edit.sdk.base.PGEditTools;
import us.renbenix.edit.sdk.base.bean.MakePhotoBean;
import us.renbenix.edit.sdk.base.view.PGEditRotateView;

public class PGEditRotateMenuController extends PGEditBaseMenuController {
   /**
    * Created anew each time the second menu is shown; createMakePhotoBean reads its state, so
    * onSecondMenuShown must have run first.
    */
   PGEditRotateView rotateView;
   /**
    * Holds the replaced source for RotateLayoutRunnable, which applyResult posts.
    */
   Bitmap previousBitmap;

   private View.OnClickListener itemClickListener;

   @Override
   protected View.OnClickListener getMenuClickListener() {
      if(itemClickListener==null){
         itemClickListener = new RotateMenuClickListener( this) ;
      }
      return itemClickListener;
   }


   @Override
   protected void applyResult(Bitmap bitmap,EditCompleteListener callback){
      previousBitmap = bitmapManager.sourceBitmap ;
      bitmapManager.sourceBitmap = bitmap ;
      activity.runOnUiThread( new RotateLayoutRunnable( this , callback ) );

   }


   @Override
   protected void applyRotation(String imagePath , MakePhotoBean photoBean){
      // Example: a file already rotated 90 plus a requested 270 gives 360, which is stored as 0.
      // Only exactly 360 is wrapped, so 90 plus 360 would be stored as 450.
      int oldRotate = PGEditTools.getRotatedDegree(imagePath) ;
      int newRotate  = oldRotate+  photoBean.getRotate() ;
      photoBean.setRotate( newRotate==360?0: newRotate );
   }


   @Override
   protected PGRendererMethod createRendererMethod() {
      // This menu describes its edit only through the MakePhotoBean built in createMakePhotoBean.
      return null;
   }

   @Override
   protected MakePhotoBean createMakePhotoBean() {
      MakePhotoBean bean = new MakePhotoBean();
      // The effect command is fixed; only the mirror and rotate values come from the rotate view's
      // current state.
      bean.setGpuCmd("Effect=Normal");
      bean.setMirrorX(rotateView.getState().isMirrorX());
      bean.setMirrorY(rotateView.getState().isMirrorY());
      bean.setRotate(rotateView.getState().getRotate());
      return bean;
   }

   @Override
   public void cancelMenu() {
      markDismissed();
      // in simple mode the whole editor closes with the menu
      if (PGEditSharedPreferences.MENU_MODE_SIMPLE == PGEditSharedPreferences.getMenuMode(context)) {
         activity.finish();
      } else {
         // Undoes onSecondMenuShown: the compare view and touch come back, the overlay is removed
         // and its bitmap reference is dropped.
         editView.getCompareGLSurfaceView().showCompareView();
         editView.getCompareGLSurfaceView() .openTouch();
         editView.getCompareGLSurfaceView(). removeView(rotateView);
         rotateView.setImageBitmap(null);

         restoreTopLayout();
         hideSecondMenu();

      }
   }


   @Override
   public void onConfirm() {

   }

   @Override
   public void onEffectBackClick() {

   }

   @Override
   protected void onSecondMenuShown() {
      rotateView = new PGEditRotateView(context);
      rotateView.init(photoSizeManager.getFittedHeight(), photoSizeManager.getFittedWidth(), photoSizeManager.getScreenWidth(), photoSizeManager.getAreaHeight());
      rotateView.setLayoutParams(editView. getCompareGLSurfaceView(). getImageView() . getLayoutParams());
      rotateView.setImageBitmap( bitmapManager.sourceBitmap );
      editView. getCompareGLSurfaceView(). addView(rotateView);

      // The compare view is hidden and its touch is closed, leaving display and gestures to the
      // rotate overlay while the menu is open.
      editView. getCompareGLSurfaceView(). hideCompareView();
      editView. getCompareGLSurfaceView(). closeTouch() ;
   }

   @Override
   protected float getItemWidthRatio() {
      return 4f ;
   }


   @Override
   public void dismiss() {
      // A dismiss request made while a job is in progress is ignored.
      if(!editView.isInProgressing())
         cancelMenu( );
   }
}
