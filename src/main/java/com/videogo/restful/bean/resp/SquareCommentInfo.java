/*
 * Holds one comment read from JSON, with the JSON key named on each field. Values are exposed only
 * through getters, since no setter exists.
 */
package com.videogo.restful.bean.resp;

import com.videogo.restful.annotation.JsonField;

@JsonField
public class SquareCommentInfo {

    @JsonField(name = "id")
    private String commentId;

    @JsonField(name = "squareId")
    private int squareId;

    @JsonField(name = "remarkFrom")
    private String remarkFrom;

    @JsonField(name = "addTime")
    private long addTime;

    @JsonField(name = "nickname")
    private String nickname;

    @JsonField(name = "content")
    private String content;

    @JsonField(name = "gmtCreate")
    private String gmtCreate;

    @JsonField(name = "avatarPath")
    private String avatarPath;

    /**
     * Has the same type as the enclosing class, so a comment can carry the comment it replies to,
     * and that one its own, as deep as the JSON nests them.
     */
    @JsonField(name = "replyRemark")
    private SquareCommentInfo replyRemark;

    public String getCommentId() {
        return commentId;
    }

    public int getSquareId() {
        return squareId;
    }

    public String getRemarkFrom() {
        return remarkFrom;
    }

    public String getContent() {
        return content;
    }

    public String getGmtCreate() {
        return gmtCreate;
    }

    public String getAvatarPath() {
        return avatarPath;
    }

    public SquareCommentInfo getReplyRemark() {
        return replyRemark;
    }

    public String getNickname() {
        return nickname;
    }

    public long getAddTime() {
        return addTime;
    }
}
