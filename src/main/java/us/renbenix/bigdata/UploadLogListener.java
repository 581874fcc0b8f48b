/*
 * Listener for uploads started by upload. Success and finish only log, while an error asks
 * BDLogFileManager to handle the failed upload and stops the repeating alarm.
 */
package us.renbenix.bigdata;

import us.renbenix.bigdata.error.ErrorType;
import us.renbenix.bigdata.listener.BDListener;
import us.renbenix.common.log.L;

class UploadLogListener implements BDListener {

    final BigDataManager manager;

    UploadLogListener(BigDataManager manager) {
        this.manager = manager;
    }

    @Override
    public void onError(Throwable throwable, ErrorType type) {
        L.d("uploadFile onError");
        BDLogFileManager.getInstance().handleUploadFailure();
        // Cancelling both the alarm and the PendingIntent stops further BDAlarmReceiver broadcasts
        // after a failed upload.
        if (manager.timerIntent != null && manager.alarmManager != null) {
            L.d("log startNewTimer-------------------------cancel");
            manager.alarmManager.cancel(manager.timerIntent);
            manager.timerIntent.cancel();
        }
    }

    @Override
    public void onServiceInfo(BDServiceInfo info) {
        L.d("uploadFile onFinish");

    }

    @Override
    public void onSuccess(boolean state) {
        L.d(state ? "uploadFile success" : "uploadFile doing");

    }
}
