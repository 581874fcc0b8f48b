package com.videogo.restful.bean.req;

import com.videogo.restful.bean.BaseInfo;

/**
 * A new avatar (UpdateAvatarReq): the image as Base64 text, sent as data, and its file name.
 */
public class UpdateAvatar extends BaseInfo {
    private String data;
    private String fileName;

    public String getData() {
        return data;
    }

    public void setType(String value) {
        this.data = value;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFilePath(String value) {
        this.fileName = value;
    }

}
