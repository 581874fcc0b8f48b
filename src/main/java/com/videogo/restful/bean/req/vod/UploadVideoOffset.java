/*
 * Carries only a file name, which is null until set and has no getter.
 */
package com.videogo.restful.bean.req.vod;

import com.videogo.restful.annotation.JsonParam;
import com.videogo.restful.bean.BaseInfo;

public class UploadVideoOffset extends BaseInfo {
    @JsonParam(value = "fileName")
    private String fileName;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
