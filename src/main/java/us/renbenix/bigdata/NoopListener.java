/*
 * Listener given to the init request; it discards the error, service-info and success callbacks,
 * so init results leave the manager unchanged.
 */
package us.renbenix.bigdata;

import us.renbenix.bigdata.error.ErrorType;
import us.renbenix.bigdata.listener.BDListener;

class NoopListener implements BDListener {

    final BigDataManager manager;

    NoopListener(BigDataManager manager) {
        this.manager = manager;
    }

    @Override
    public void onError(Throwable throwable, ErrorType type) {
    }

    @Override
    public void onServiceInfo(BDServiceInfo info) {
    }

    @Override
    public void onSuccess(boolean state) {
    }
}
