/*
 * Holds file bytes together with a file name, a checksum and three long values: offset, curSize
 * and totalSize. The class has setters only, and each field carries a JsonParam value.
 */
package com.videogo.restful.bean.req.vod;

import com.videogo.restful.annotation.JsonParam;
import com.videogo.restful.bean.BaseInfo;

public class UploadVideoBytes extends BaseInfo {
    /**
     * The setter stores the array reference as passed, so later changes to the caller's array show
     * up here. The annotation value is capitalised as Filedata.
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

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public void setFileData(byte[] fileData) {
        this.fileData = fileData;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setCurSize(long curSize) {
        this.curSize = curSize;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }
}
