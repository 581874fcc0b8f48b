package com.videogo.restful.bean.resp;

import com.videogo.restful.annotation.JsonField;

/**
 * 基础视频的信息
 */
@JsonField(name = "BaseVideoInfo")
public class BaseVideoInfo {
    /**
     * 视频类型
     * */
    @JsonField(name = "videoType")
    public int videoType;

    /** 视频ID*/
    @JsonField(name = "videoId")
    public String videoId;

    /** 创建用户ID*/
    @JsonField(name = "ownerId")
    public String ownerId;

    /** 创建用户名*/
    @JsonField(name = "ownerName")
    public String ownerName;

    /** 昵称*/
    @JsonField(name = "nickname")
    public String nickname;

    /** 创建用户头像*/
    @JsonField(name = "ownerAvatar")
    public String ownerAvatar;

    /** 创建时间*/
    @JsonField(name = "addTime")
    public long addTime;

    /** 更新时间*/
    @JsonField(name = "updateTime")
    public long updateTime;

    /** 视频封面*/
    @JsonField(name = "videoCoverUrl")
    public String videoCoverUrl;

    /** 视频标题*/
    @JsonField(name = "title")
    public String title;

    /** 视频描述*/
    @JsonField(name = "memo")
    public String memo;

    /** 分享地址*/
    @JsonField(name = "shareUrl")
    public String shareUrl;

    /** 播放地址*/
    @JsonField(name = "playUrl")
    public String playUrl;

    /** 播放次数*/
    @JsonField(name = "statPlay")
    public int statPlay;

    /** 评论数*/
    @JsonField(name = "statComment")
    public int statComment;

    /** 点赞数*/
    @JsonField(name = "statfavour")
    public int statFavour;

    /** 视频状态 */
    @JsonField(name = "videoStatus")
    public String videoStatus;

    /** 视频摄像机经度*/
    @JsonField(name = "longitude")
    public String longitude;

    /** 视频摄像机纬度*/
    @JsonField(name = "latitude")
    public String latitude;

    /**视频长度*/
    @JsonField(name = "videoLength")
    public int videoLength;

    /** 视频标清*/
    @JsonField(name = "videoBqUrl")
    public String videoBqUrl;

    /** 视频高清*/
    @JsonField(name = "videoGqUrl")
    public String videoGqUrl;

    /** 视频超清*/
    @JsonField(name = "videoCqUrl")
    public String videoCqUrl;
}
