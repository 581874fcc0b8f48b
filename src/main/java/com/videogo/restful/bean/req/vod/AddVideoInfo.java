package com.videogo.restful.bean.req.vod;

import com.videogo.restful.annotation.JsonParam;
import com.videogo.restful.bean.BaseInfo;

/**
 * Setters only, so nothing in this class reads the fields back.
 */
public class AddVideoInfo extends BaseInfo {
    /**
     * Only transformed has an annotation name that differs from its field name ("isTransformed").
     * Keep each pair in step when renaming.
     */
    @JsonParam(value = "hasCover")
    private int hasCover = 1;
    @JsonParam(value = "latitude")
    private String latitude;
    @JsonParam(value = "longitude")
    private String longitude;
    @JsonParam(value = "memo")
    private String memo;
    @JsonParam(value = "publicType")
    private int publicType;
    @JsonParam(value = "subCategory")
    private int subCategory;
    @JsonParam(value = "tags")
    private String tags;
    @JsonParam(value = "title")
    private String title;
    @JsonParam(value = "isTransformed")
    private int transformed;
    @JsonParam(value = "videoId")
    private String videoId;

    public void setSubCategory(int subCategory2) {
        this.subCategory = subCategory2;
    }

    public void setVideoId(String videoId2) {
        this.videoId = videoId2;
    }

    public void setPublicType(int publicType2) {
        this.publicType = publicType2;
    }

    public void setTitle(String title2) {
        this.title = title2;
    }

    public void setTransformed(int transformed2) {
        this.transformed = transformed2;
    }

    public void setMemo(String memo2) {
        this.memo = memo2;
    }

    public void setLongitude(String longitude2) {
        this.longitude = longitude2;
    }

    public void setHasCover(int hasCover2) {
        this.hasCover = hasCover2;
    }

    public void setTags(String tags2) {
        this.tags = tags2;
    }

    public void setLatitude(String latitude2) {
        this.latitude = latitude2;
    }
}
