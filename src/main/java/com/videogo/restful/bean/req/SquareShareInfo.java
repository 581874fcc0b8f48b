/*
 * Describes a shared item through private string and int fields, each written by a plain setter
 * that does no checks. Strings start null and ints start at 0. sortOrder is the only field with a
 * setter but no getter, so code outside the class cannot read it back once set.
 */
package com.videogo.restful.bean.req;

import com.videogo.restful.bean.BaseInfo;

public class SquareShareInfo extends BaseInfo {
    private int category;
    private String coverUrl;
    private int duration;
    /**
     * A String here, whereas GetVodListParams.extra is typed Object.
     */
    private String extra;
    private String imageUrl;
    private String link;
    /**
     * An int, so negative values are accepted and counts above 2147483647 cannot be held.
     */
    private int playCount;
    private int shareStatus;
    private String shareId;
    private String source;
    private int sortOrder;
    private String summary;
    private String title;
    private String videoId;

    public int getDuration() {
        return this.duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getPlayCount() {
        return this.playCount;
    }

    /**
     * Has no matching getter; the stored value is visible only inside the class or through
     * BaseInfo-level handling.
     */
    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoId() {
        return this.videoId;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public String getShareId() {
        return this.shareId;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getCoverUrl() {
        return this.coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setShareStatus(int shareStatus) {
        this.shareStatus = shareStatus;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLink() {
        return this.link;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getCategory() {
        return this.category;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public String getSummary() {
        return this.summary;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getSource() {
        return this.source;
    }

    public String getExtra() {
        return this.extra;
    }

    public int getShareStatus() {
        return this.shareStatus;
    }
}
