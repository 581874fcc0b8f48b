package com.videogo.restful.bean.req;

import com.videogo.restful.bean.BaseInfo;

/**
 * commentType defaults to 0. content and picUrl stay null unless set, and nothing here requires
 * either one.
 */
public class SaveSquareComment extends BaseInfo {
    private int commentType;
    private String content;
    private String picUrl;

    public int getCommentType() {
        return this.commentType;
    }

    public void setCommentType(int commentType) {
        this.commentType = commentType;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPicUrl() {
        return this.picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    /** The comment's type, sent first (see SaveSquareCommentReq). */
    public void setType(int type) {
        setCommentType(type);
    }

    /** The ids the comment is on, sent in the last slot (see SaveSquareCommentReq). */
    public void setIds(String ids) {
        setPicUrl(ids);
    }
}
