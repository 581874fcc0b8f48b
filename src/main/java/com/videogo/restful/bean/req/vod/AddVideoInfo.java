/*
 * Holds video details written only through setters; no getters exist. Each field carries a
 * JsonParam annotation whose value matches the field name, except for transformed. hasCover starts
 * at 1, the other ints at 0, and the strings start null.
 */
package com.videogo.restful.bean.req.vod;

import com.videogo.restful.annotation.JsonParam;
import com.videogo.restful.bean.BaseInfo;

public class AddVideoInfo extends BaseInfo {
    /**
     * Defaults to 1, making it the only field here that does not start at its type's default
     * value.
     */
    @JsonParam(value = "hasCover")
    private int hasCover = 1;
    /**
     * Latitude and longitude are kept as strings exactly as given, with no parsing or range check.
     */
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
    /**
     * Annotated as isTransformed, although the field and its setter use the name transformed.
     */
    @JsonParam(value = "isTransformed")
    private int transformed;
    @JsonParam(value = "videoId")
    private String videoId;

    public void setSubCategory(int subCategory) {
        this.subCategory = subCategory;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setPublicType(int publicType) {
        this.publicType = publicType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTransformed(int transformed) {
        this.transformed = transformed;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setHasCover(int hasCover) {
        this.hasCover = hasCover;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }
}
