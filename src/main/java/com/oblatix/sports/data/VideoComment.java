package com.oblatix.sports.data;

/**
 * One comment on a cloud video, as the comment list shows it. VideoCommentMgr fills it from
 * the API's comment records; a reply carries the name and nickname of the user it answers.
 */
public class VideoComment {
    public String commentId;
    public String videoId;
    /** Handed on with a reply as the commented resource; no response fills it. */
    public String resourceId;
    /** The commenting user's id, name, nickname and avatar. */
    public String userId;
    public String userName;
    public String nickname;
    public String avatarUrl;
    /** When the comment was made; the list pages back from the last one shown. */
    public long addTime;
    public String content;
    public String replyUserName;
    public String replyNickname;
}
