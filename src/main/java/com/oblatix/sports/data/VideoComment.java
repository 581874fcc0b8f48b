package com.oblatix.sports.data;

/**
 * One comment on a cloud video, as the comment list shows it. VideoCommentMgr fills it from
 * the API's comment records; a reply carries the user and text it answers.
 */
public class VideoComment {
    public String commentId;
    public String videoId;
    public String userId;
    public String remarkFrom;
    public String nickname;
    public String avatarPath;
    public long addTime;
    /** Paging cursor: the list asks for comments created before the last one shown. */
    public long createTime;
    public String status;
    public String content;
    public String replyUserName;
    public String replyContent;
}
