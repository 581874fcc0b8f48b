/*
 * Turns comment records from the VideoGoNetSDK into VideoComment objects from two sources:
 * on-demand video comments (type 1) and square comments (type 2). getComments picks the request by
 * type, and each fetch maps every record in the SDK's order. Square records become
 * LiveVideoComment, which also carries extraText. toVideoComment applies the same two mappings to
 * a single record of either kind. A failed fetch comes back as a null list rather than an
 * exception.
 */
package com.oblatix.sports.data;

import com.videogo.restful.VideoGoNetSDK;
import com.videogo.restful.bean.req.GetSquareComment;
import com.videogo.restful.bean.resp.SquareCommentInfo;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.vod.GetVodCommentList;

import java.util.ArrayList;
import java.util.List;

public class VideoCommentMgr {
    /**
     * Picks the mapping by runtime type, and null or any other object returns null. A nested reply
     * copies only the replied user's name and nickname.
     */
    public static VideoComment toVideoComment(Object object) {
        VideoComment comment = null;

        if (object instanceof GetVodCommentList.VodCommentInfo) {
            comment = new VideoComment();
            GetVodCommentList.VodCommentInfo info = ((GetVodCommentList.VodCommentInfo) object);
            comment.commentId = info.commentId;
            comment.videoId = info.topicId;
            comment.userId = info.reviewerUserId;
            comment.userName = info.reviewer;
            comment.nickname = info.nickname;
            comment.avatarUrl = info.avatarPath;
            comment.addTime = info.createTime;
            comment.content = info.content;
            if (info.replyUserComment != null) {
                comment.replyUserName = info.replyUserComment.reviewer;
                comment.replyNickname = info.replyUserComment.nickname;
            }
        } else if (object instanceof SquareCommentInfo) {
            // Square comments get no userId. videoId is the numeric square id as text, so for
            // example 17 becomes "17".
            comment = new LiveVideoComment();
            SquareCommentInfo info = ((SquareCommentInfo) object);
            comment.commentId = info.getCommentId();
            comment.videoId = String.valueOf(info.getSquareId());
            comment.userName = info.getRemarkFrom();
            comment.nickname = info.getNickname();
            comment.avatarUrl = info.getAvatarPath();
            ((LiveVideoComment) comment).extraText = info.getGmtCreate();
            comment.addTime = info.getAddTime();
            comment.content = info.getContent();
            if (info.getReplyRemark() != null) {
                comment.replyUserName = info.getReplyRemark().getRemarkFrom();
                comment.replyNickname = info.getReplyRemark().getNickname();
            }
        }

        return comment;
    }


    /**
     * param must match type: GetVodCommentListParams for 1 and GetSquareComment for 2. Otherwise
     * the cast throws ClassCastException. Any other type returns null.
     */
    public static List<VideoComment> getComments(int type, Object param) {
        switch (type) {
            case 1:
                return getVodComments((GetVodCommentList.GetVodCommentListParams) param);
            case 2:
                return getSquareComments((GetSquareComment) param);
            default:
                return null;
        }
    }

    private static List<VideoComment> getSquareComments(GetSquareComment param) {
        VideoGoNetSDK sdk = VideoGoNetSDK.getInstance();
        List<VideoComment> arrayList = null;
        try {
            // If the SDK throws, arrayList is still null. Callers get null for a failure but an
            // empty list when the request succeeds with no comments.
            List<SquareCommentInfo> list = sdk.getSquareComments(param).getComments();
            arrayList = new ArrayList<VideoComment>();
            for (SquareCommentInfo info : list) {
                // Same field mapping as the square branch of toVideoComment, including extraText
                // from getGmtCreate.
                LiveVideoComment comment = new LiveVideoComment();
                comment.commentId = info.getCommentId();
                comment.videoId = String.valueOf(info.getSquareId());
                comment.userName = info.getRemarkFrom();
                comment.nickname = info.getNickname();
                comment.avatarUrl = info.getAvatarPath();
                comment.extraText = info.getGmtCreate();
                comment.addTime = info.getAddTime();
                comment.content = info.getContent();
                if (info.getReplyRemark() != null) {
                    comment.replyUserName = info.getReplyRemark().getRemarkFrom();
                    comment.replyNickname = info.getReplyRemark().getNickname();
                }
                arrayList.add(comment);
            }
        } catch (VideoGoNetSDKException e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    private static List<VideoComment> getVodComments(GetVodCommentList.GetVodCommentListParams param) {
        VideoGoNetSDK sdk = VideoGoNetSDK.getInstance();
        List<VideoComment> arrayList = null;
        try {
            // Same rule as getSquareComments: null on an SDK failure, an empty list when there are
            // no comments, and otherwise one VideoComment per record in the SDK's order.
            List<GetVodCommentList.VodCommentInfo> list = sdk.getVodCommentList(param);
            arrayList = new ArrayList<VideoComment>();
            for (GetVodCommentList.VodCommentInfo info : list) {
                VideoComment comment = new VideoComment();
                comment.commentId = info.commentId;
                comment.videoId = info.topicId;
                comment.userId = info.reviewerUserId;
                comment.userName = info.reviewer;
                comment.nickname = info.nickname;
                comment.avatarUrl = info.avatarPath;
                comment.addTime = info.createTime;
                comment.content = info.content;
                if (info.replyUserComment != null) {
                    comment.replyUserName = info.replyUserComment.reviewer;
                    comment.replyNickname = info.replyUserComment.nickname;
                }
                arrayList.add(comment);
            }
        } catch (VideoGoNetSDKException e) {
            e.printStackTrace();
        }
        return arrayList;

    }


}
