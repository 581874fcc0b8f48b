/*
 * Holds an eagerly created singleton that wraps the VideoGoNetSDK instance. getRemoteVersion
 * always asks the SDK afresh instead of returning the stored value. setRemoteVersion stores a
 * version after a successful check and ignores null, so a stored version is never cleared.
 */
package com.oblatix.sports.app.update;

import com.videogo.restful.VideoGoNetSDK;
import com.videogo.restful.bean.resp.RemoteVersion;
import com.videogo.restful.exception.VideoGoNetSDKException;

public class VersionManager {

    private static VersionManager instance = new VersionManager();

    private VideoGoNetSDK sdk = null;
    private RemoteVersion remoteVersion = null;

    private VersionManager() {
        sdk = VideoGoNetSDK.getInstance();
    }

    public static VersionManager getInstance() {
        return instance;
    }

    public void setRemoteVersion(RemoteVersion rv) {
        if(rv != null)
            remoteVersion = rv;
    }

    public RemoteVersion getRemoteVersion() throws VideoGoNetSDKException {
        return sdk.checkVersion();
    }
}
