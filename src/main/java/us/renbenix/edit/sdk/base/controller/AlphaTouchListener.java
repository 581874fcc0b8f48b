/*
 * Makes the controller's preview view invisible while a finger is down, and sets it back to the
 * controller's scale value as its alpha when the touch ends or is cancelled. It does this with
 * zero-length alpha animations that keep their end state.
 */
package us.renbenix.edit.sdk.base.controller;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;

class AlphaTouchListener implements View.OnTouchListener {
   final PGEditEffectMenuController controller;

   AlphaTouchListener(PGEditEffectMenuController controller) {
      this.controller = controller;
   }

   @Override
   public boolean onTouch(View v, MotionEvent event) {
      AlphaAnimation animation = null;
      // Other actions, such as ACTION_MOVE, leave animation null, so whatever alpha was last
      // applied stays in effect.
      switch (event.getAction()) {
         case MotionEvent.ACTION_DOWN:
            animation = new AlphaAnimation(0f, 0f);
            break;
         case MotionEvent.ACTION_UP:
         case MotionEvent.ACTION_CANCEL:
            animation = new AlphaAnimation(0f, controller.scale);
            break;
      }
      if (animation != null) {
         animation.setDuration(0);
         animation.setFillAfter(true);
         animation.setFillBefore(false);
         controller. previewView. startAnimation(animation);
      }
      // Returning true claims the gesture, so the move, up and cancel events that follow
      // ACTION_DOWN keep arriving here.
      return true;
   }
}
