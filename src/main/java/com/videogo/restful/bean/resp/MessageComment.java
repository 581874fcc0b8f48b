package com.videogo.restful.bean.resp;

/**
 * A comment message and the video it is on.
 */
public class MessageComment {
    public String id;
    public String content;
    public int objectType;
    public String videoCoverUrl;
    public String ownerAvatar;
    public String nickname;
    public String videoFileUrl;
    public String videoId;
}
