/*
 * Bridges writer file rotations to the manager's upload listener, forwarding only when the
 * rotation allows upload and a listener is set.
 */
package us.renbenix.bigdata.log;

class LogManagerListener implements FileStateListener {

    final BDLogManager manager;

    LogManagerListener(BDLogManager manager){
        this.manager = manager;
    }
    @Override
    public void onFileRotated(boolean triggerUpload) {
        if(manager.uploadListener != null && triggerUpload){
            manager.uploadListener.onUploadTrigger(triggerUpload);
        }
    }
}
