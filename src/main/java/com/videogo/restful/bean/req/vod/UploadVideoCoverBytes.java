/*
 * Pairs cover image bytes with a video id. setFileData keeps the caller's array reference rather
 * than copying it.
 */
package com.videogo.restful.bean.req.vod;

import com.videogo.restful.annotation.JsonParam;
import com.videogo.restful.bean.BaseInfo;

public class UploadVideoCoverBytes extends BaseInfo {
    @JsonParam(value = "Filedata")
    private byte[] fileData;
    @JsonParam(value = "videoId")
    private String videoId;

    public void setFileData(byte[] fileData) {
        this.fileData = fileData;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }
}
