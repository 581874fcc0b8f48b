package com.videogo.restful.bean.resp;

import com.videogo.restful.annotation.JsonField;

/**
 * Where an upload to the cloud storage goes: the bucket and the object keys of the video and its
 * cover.
 */
public class UpLoadAliCloudFileInfoResp {

    @JsonField(name = "bucketName")
    private String bucketName;

    @JsonField(name = "videoKey")
    private String videoKey;

    @JsonField(name = "coverKey")
    private String coverKey;

    public String getBucketName() {
        return bucketName;
    }

    public String getVideoKey() {
        return videoKey;
    }

    public String getCoverKey() {
        return coverKey;
    }
}
