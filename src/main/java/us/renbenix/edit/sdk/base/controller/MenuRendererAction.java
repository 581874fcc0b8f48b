/*
 * Renderer method whose rendererAction hands work to the UI thread. It posts a MenuApplyRunnable
 * built from this instance, which carries the controller, the edit history and the completion
 * listener.
 */
package us.renbenix.edit.sdk.base.controller;

import us.renbenix.androidsdk.PGRendererMethod;
import us.renbenix.edit.sdk.base.manager.EditHistory;

class MenuRendererAction extends PGRendererMethod {

   final PGEditBaseMenuController controller;

   final EditHistory history;
   final EditCompleteListener listener;

   MenuRendererAction(PGEditBaseMenuController controller, EditHistory history, EditCompleteListener listener) {
      this.controller = controller;
      this.history = history;
      this.listener = listener;

   }

   @Override
   public void rendererAction() {
      controller.activity. runOnUiThread( new MenuApplyRunnable( this ) );

   }
}
