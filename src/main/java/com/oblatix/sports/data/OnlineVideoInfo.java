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
    public String ownerId;
    public String ownerName;
    public String nickname;
    public String ownerAvatar;
    public long addTime;
    public long updateTime;
    /** When a followed user acted on the video (friend lists only). */
    public long actTime;
    public String videoCoverUrl;
    public String title;
    public String memo;
    public String shareUrl;
    public String playUrl;
    public String primaryPlayUrl;
    public String secondaryPlayUrl;
    public String tertiaryPlayUrl;
    public int statPlay;
    public int statComment;
    public int statFavor;
    /** Whether the current user likes the video. */
    public boolean hasStatFavor;
    public String status;
    public String latitude;
    public String longitude;
    public int videoLength;
    /** Live videos only: the camera's serial and channel. */
    public String subSerial;
    public int channelNo;
}
