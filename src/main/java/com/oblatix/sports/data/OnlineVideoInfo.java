package com.oblatix.sports.data;

import java.io.Serializable;

/**
 * One video of the cloud (on demand, type 1, or live, type 2) as the lists and players show it.
 * OnlineVideoMgr fills it from the API's video records, with full URLs.
 */
public class OnlineVideoInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public int videoType;
    public String videoId;
    /** Handed on with a new comment as the commented resource; no response fills it. */
    public String resourceId;
    /** The owner's user id, name, nickname and avatar. */
    public String userId;
    public String userName;
    public String nickName;
    public String avatarUrl;
    public long uploadTime;
    public long updateTime;
    /** When a followed user acted on the video (friend lists only). */
    public long actTime;
    public String coverUrl;
    public String title;
    public String description;
    public String shareUrl;
    public String playUrl;
    public String primaryPlayUrl;
    public String secondaryPlayUrl;
    public String tertiaryPlayUrl;
    public int viewCount;
    public int commentCount;
    public int praiseCount;
    /** Whether the current user likes the video. */
    public boolean isPraised;
    /** Review state of an uploaded video ("2" is approved). */
    public String reviewState;
    public String latitude;
    public String longitude;
    /** Length in seconds. */
    public int duration;
    /** Live videos only: the camera's serial and channel. */
    public String deviceSerial;
    public int channelNo;

    public String getUserId() {
        return userId;
    }
}
