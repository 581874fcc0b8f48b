/*
 * Callback contract that InitTask and TypeTask drive through posted runnables, for errors, fetched
 * service info and success.
 */
package us.renbenix.bigdata.listener;

import us.renbenix.bigdata.BDServiceInfo;
import us.renbenix.bigdata.error.ErrorType;

public interface BDListener {

    void onError(Throwable error, ErrorType errorType);

    void onServiceInfo(BDServiceInfo info);

    void onSuccess(boolean result);
}
