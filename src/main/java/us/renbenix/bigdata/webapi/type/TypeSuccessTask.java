/*
 * Runnable that reports fetched service info; a null info delivers nothing.
 */
package us.renbenix.bigdata.webapi.type;

import us.renbenix.bigdata.BDServiceInfo;

class TypeSuccessTask implements Runnable {

    final TypeTask task;
    final BDServiceInfo info;

    TypeSuccessTask(TypeTask task, BDServiceInfo info) {
        this.task = task;
        this.info = info;
    }

    @Override
    public void run() {
        if (info != null) {
            // onSuccess(true) is always called before onServiceInfo, so listeners see success
            // first.
            task.listener.onSuccess(true);
            task.listener.onServiceInfo(info);
        }
    }
}
