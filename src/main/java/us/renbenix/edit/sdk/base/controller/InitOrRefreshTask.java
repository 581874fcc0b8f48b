/*
 * Posts the first photo load on the first run and requests a reload on every later run.
 */
package us.renbenix.edit.sdk.base.controller;

class InitOrRefreshTask implements Runnable {

    final PGEditController controller;

    InitOrRefreshTask(PGEditController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        if (!controller.hasInit) {
            //first into ,need init
            controller.hasInit = true;
            // hasInit is already true at this point, so any later run goes to the reload branch
            // even if initPhoto is still loading.
            controller.initPhoto();
        } else {
            //having initialized ,will refresh now
            controller.mHandler.sendEmptyMessage(PGEditController.RELOAD_PHOTO);
        }
    }
}
