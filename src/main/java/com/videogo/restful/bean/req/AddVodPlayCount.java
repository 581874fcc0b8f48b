/*
 * Carries one public video id, null until assigned, on BaseInfo.
 */
package com.videogo.restful.bean.req;

import com.videogo.restful.bean.BaseInfo;

public class AddVodPlayCount extends BaseInfo {
    public String videoId;
}
