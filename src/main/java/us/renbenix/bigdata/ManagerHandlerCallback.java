/*
 * Runs the manager's deferred actions on the handler's thread. Message 0 is the delayed upload
 * posted by startUploadCycle, and message 1 is the exit-service start posted by stop.
 */
package us.renbenix.bigdata;

import android.os.Handler;
import android.os.Message;

import us.renbenix.common.log.L;

class ManagerHandlerCallback implements Handler.Callback {

    final BigDataManager manager;

    ManagerHandlerCallback(BigDataManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Until init has stored a context, messages are dropped; returning true marks every
        // message as handled.
        if (manager.context == null) {
            L.i("log handleMessage mContext is null");
            return true;
        }
        switch (msg.what) {
            case 0: {
                L.i("log startNewTimer-------------------------mDelayUpTime upload");
                manager.upload(manager.context);
                break;
            }
            case 1: {
                manager.startUploadService(manager.context);
                break;
            }
            default:
                break;
        }
        return true;
    }
}
