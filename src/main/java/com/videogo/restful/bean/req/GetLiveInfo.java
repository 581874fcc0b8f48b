/*
 * Carries one public camera id, null until assigned, on BaseInfo.
 */
package com.videogo.restful.bean.req;

import com.videogo.restful.bean.BaseInfo;

public class GetLiveInfo extends BaseInfo {
    public String cameraId;
}
