/*
 * Routes the strategy reply back into the manager, applying service info through applyServiceInfo
 * with the context captured when the request was made. Errors and success flags are ignored.
 */
package us.renbenix.bigdata;

import android.content.Context;

import us.renbenix.bigdata.error.ErrorType;
import us.renbenix.bigdata.listener.BDListener;

class ServiceInfoListener implements BDListener {

    final BigDataManager manager;
    final Context context;

    ServiceInfoListener(BigDataManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    @Override
    public void onError(Throwable throwable, ErrorType type) {
    }

    @Override
    public void onServiceInfo(BDServiceInfo info) {
        manager.applyServiceInfo(context, info);
    }

    @Override
    public void onSuccess(boolean state) {

    }
}
