/*
 * Success callback for the render started in PGEditFrameMenuController.showMenu. On success it
 * moves the view updates onto the UI thread by posting FrameRenderReadyRunnable through the
 * activity.
 */
package us.renbenix.edit.sdk.base.controller;

import us.renbenix.edit.sdk.base.rendererMethod.SuccessCallback;

class FrameRendererCallback  implements SuccessCallback {
    final PGEditFrameMenuController controller;

    FrameRendererCallback( PGEditFrameMenuController controller ) {
        this.controller = controller;
    }


    @Override
    public void onSuccess() {
        controller.activity.runOnUiThread( new FrameRenderReadyRunnable(this) );
    }

    @Override
    public void onError() {

    }
}
