package com.videogo.restful.bean.resp;

import com.videogo.restful.annotation.JsonField;

/** 一条动态信息*/
@JsonField(name = "FriendVideoInfo")
public class FriendDynamicsVideoInfo {
    /** 用户ID*/
    @JsonField(alternateNames = "userId")
    public String userId;

    /** 行为创建时间*/
    @JsonField(alternateNames = "actTime")
    public long actTime;

    /** 是否点赞*/
    @JsonField(alternateNames = "hasStatfavour")
    public boolean hasStatFavour;

    /** 一条基础视频*/
    @JsonField(alternateNames = "videoRecord")
    public BaseVideoInfo videoRecord;
}
