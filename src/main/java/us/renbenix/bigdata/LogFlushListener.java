/*
 * Responds to BDLogManager's upload trigger: on a true trigger under the batchInQuantum strategy,
 * it uploads through the manager using the init context.
 */
package us.renbenix.bigdata;

import us.renbenix.bigdata.log.BDLogManager;
import us.renbenix.bigdata.log.UploadStateListener;

class LogFlushListener implements UploadStateListener {

    final InitRunnable initTask;

    LogFlushListener(InitRunnable initTask) {
        this.initTask = initTask;
    }

    @Override
    public void onUploadTrigger(boolean state) {
        if (state) {
            final String type = BDLogManager.getInstance().getUploadType();
            if (UploadStrategy.batchInQuantum.name().equals(type)) {
                initTask.manager.upload(initTask.context);
            }
        }
    }
}
