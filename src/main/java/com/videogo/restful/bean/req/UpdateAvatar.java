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

    public void setData(String data) {
        this.data = data;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

}
