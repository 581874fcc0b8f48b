/*
 * Abstraction over the blocking init request that InitTask calls; true means initialization
 * succeeded.
 */
package us.renbenix.bigdata.webapi.init;

public interface InitRequester {
    boolean requestInit(String url);
}
