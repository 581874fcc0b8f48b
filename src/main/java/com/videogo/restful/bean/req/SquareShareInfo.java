package com.videogo.restful.bean.req;

import com.videogo.restful.bean.BaseInfo;

/**
 * Describes one shared item. The int fields category, duration, playCount, shareStatus and
 * sortOrder default to 0, and the strings start null.
 */
public class SquareShareInfo extends BaseInfo {
    private int category;
    private String coverUrl;
    private int duration;
    /**
     * extra is a String here, whereas GetVodListParams.extra is an Object.
     */
    private String extra;
    private String imageUrl;
    private String link;
    private int playCount;
    private int shareStatus;
    private String shareId;
    private String source;
    /**
     * sortOrder has a setter but no getter, so this class can only write it.
     */
    private int sortOrder;
    private String summary;
    private String title;
    private String videoId;

    public int getDuration() {
        return this.duration;
    }

    public void setDuration(int duration2) {
        this.duration = duration2;
    }

    public int getPlayCount() {
        return this.playCount;
    }

    public void setSortOrder(int sortOrder2) {
        this.sortOrder = sortOrder2;
    }

    public void setVideoId(String videoId2) {
        this.videoId = videoId2;
    }

    public String getVideoId() {
        return this.videoId;
    }

    public void setPlayCount(int playCount2) {
        this.playCount = playCount2;
    }

    public String getShareId() {
        return this.shareId;
    }

    public void setShareId(String shareId2) {
        this.shareId = shareId2;
    }

    public void setCategory(int category2) {
        this.category = category2;
    }

    public String getCoverUrl() {
        return this.coverUrl;
    }

    public void setCoverUrl(String coverUrl2) {
        this.coverUrl = coverUrl2;
    }

    public void setShareStatus(int shareStatus2) {
        this.shareStatus = shareStatus2;
    }

    public void setTitle(String title2) {
        this.title = title2;
    }

    public String getTitle() {
        return this.title;
    }

    public void setLink(String link2) {
        this.link = link2;
    }

    public String getLink() {
        return this.link;
    }

    public void setImageUrl(String imageUrl2) {
        this.imageUrl = imageUrl2;
    }

    public void setSummary(String summary2) {
        this.summary = summary2;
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

    public void setSource(String source2) {
        this.source = source2;
    }

    public void setExtra(String extra2) {
        this.extra = extra2;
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
