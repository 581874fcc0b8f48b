package com.videogo.restful.bean.req.vod;

import com.videogo.restful.annotation.JsonParam;
import com.videogo.restful.bean.BaseInfo;

/**
 * One chunk of a file upload with setters only. offset, curSize and totalSize are longs, so sizes
 * beyond the int range fit.
 */
public class UploadVideoBytes extends BaseInfo {
    /**
     * The annotation name is "Filedata", with a capital F and a lower-case d, unlike the camelCase
     * names beside it.
     */
    @JsonParam(value = "Filedata")
    private byte[] fileData;
    @JsonParam(value = "fileName")
    private String fileName;
    @JsonParam(value = "checksum")
    private String checksum;
    @JsonParam(value = "curSize")
    private long curSize;
    @JsonParam(value = "offset")
    private long offset;
    @JsonParam(value = "totalSize")
    private long totalSize;

    public void setOffset(long offset2) {
        this.offset = offset2;
    }

    public void setFileData(byte[] fileData2) {
        this.fileData = fileData2;
    }

    public void setTotalSize(long totalSize2) {
        this.totalSize = totalSize2;
    }

    public void setFileName(String fileName2) {
        this.fileName = fileName2;
    }

    public void setCurSize(long curSize2) {
        this.curSize = curSize2;
    }

    public void setChecksum(String checksum2) {
        this.checksum = checksum2;
    }
}
