/*
 * Holds one int serverType, 0 until set, exposed through a getter, a setter and a JsonParam value
 * of the same name.
 */
package com.videogo.restful.bean.req.vod;

import com.videogo.restful.annotation.JsonParam;
import com.videogo.restful.bean.BaseInfo;

public class UploadVideoDomainPorts extends BaseInfo {
    @JsonParam(value = "serverType")
    private int serverType;

    public int getServerType() {
        return this.serverType;
    }

    public void setServerType(int serverType) {
        this.serverType = serverType;
    }
}
