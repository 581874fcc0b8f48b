/*
 * Callback through which an update check reports its result code, the remote version it found and
 * whether the package is already downloaded.
 */
package com.oblatix.sports.app.update;

import com.videogo.restful.bean.resp.RemoteVersion;

public interface UpdateCheckListener {
    void onUpdateChecked(int code, RemoteVersion remoteVersion, boolean apkDownloaded);
}
