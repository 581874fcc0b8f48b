package com.oblatix.sports.social.eventbus.base;

import com.oblatix.sports.data.VideoComment;

public class VideoCommentEvent {

    public String  videoId;
    public boolean isComment;
    /**
     * Null when sent through postCommentStatus; set only by postVideoComment.
     */
    public VideoComment comment;

}
