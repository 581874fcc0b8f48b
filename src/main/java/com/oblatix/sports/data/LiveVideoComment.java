package com.oblatix.sports.data;

/**
 * Built from SquareCommentInfo. extraText holds info.getGmtCreate().
 */
public class LiveVideoComment extends VideoComment {
    /**
     * 额外信息
     */
    public String extraText;
}
