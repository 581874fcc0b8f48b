/*
 * Callback that receives the previous and current network type after a change.
 */
package com.sina.sinalivesdk.refactor.push;

public interface NetworkChangeListener {
    void onNetworkTypeChanged(int prev, int current);
}
