/*
 * No-op BDListener that InitTask and TypeTask use when given a null listener, so their callback
 * runnables can call it directly.
 */
package us.renbenix.bigdata.listener;

import us.renbenix.bigdata.BDServiceInfo;
import us.renbenix.bigdata.error.ErrorType;

public class BDSimpleListener implements BDListener{
    @Override
    public void onError(Throwable error, ErrorType errorType) {

    }

    @Override
    public void onServiceInfo(BDServiceInfo info) {

    }

    @Override
    public void onSuccess(boolean result) {

    }
}
