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
     * A VodCommentInfo becomes a VideoComment. A SquareCommentInfo becomes a LiveVideoComment.
     * Anything else, including null, gives null. The square form has no userId or status.
     */
    public static VideoComment toVideoComment(Object object) {
        VideoComment comment = null;

        if (object instanceof GetVodCommentList.VodCommentInfo) {
            comment = new VideoComment();
            GetVodCommentList.VodCommentInfo info = ((GetVodCommentList.VodCommentInfo) object);
            comment.commentId = info.a;
            comment.videoId = info.b;
            comment.userId = info.c;
            comment.remarkFrom = info.d;
            comment.nickname = info.f;
            comment.avatarPath = info.j;
            comment.addTime = info.i;
            comment.status = info.e;
            comment.content = info.h;
            // Reply fields are set only when a reply object exists. Otherwise they keep their
            // defaults.
            if (info.g != null) {
                comment.replyUserName = info.g.d;
                comment.replyContent = info.g.f;
            }
        } else if (object instanceof SquareCommentInfo) {
            comment = new LiveVideoComment();
            SquareCommentInfo info = ((SquareCommentInfo) object);
            comment.commentId = info.getCommentId();
            comment.videoId = String.valueOf(info.getSquareId());
            comment.remarkFrom = info.getRemarkFrom();
            comment.nickname = info.getNickname();
            comment.avatarPath = info.getAvatarPath();
            ((LiveVideoComment) comment).extraText = info.getGmtCreate();
            comment.addTime = info.getAddTime();
            comment.content = info.getContent();
            if (info.getReplyRemark() != null) {
                comment.replyUserName = info.getReplyRemark().getRemarkFrom();
                comment.replyContent = info.getReplyRemark().getNickname();
            }
        }

        return comment;
    }


    /**
     * Type 1 expects GetVodCommentListParams and type 2 expects GetSquareComment. A mismatched
     * param throws ClassCastException. Other types return null.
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

    /**
     * Repeats the square branch of toVideoComment, so keep the two mappings in step. On an SDK
     * exception this returns null, not an empty list.
     */
    private static List<VideoComment> getSquareComments(GetSquareComment param) {
        VideoGoNetSDK sdk = VideoGoNetSDK.a();
        List<VideoComment> arrayList = null;
        try {
            List<SquareCommentInfo> list = sdk.a(param).b();
            arrayList = new ArrayList<VideoComment>();
            for (SquareCommentInfo info : list) {
                LiveVideoComment comment = new LiveVideoComment();
                comment.commentId = info.getCommentId();
                comment.videoId = String.valueOf(info.getSquareId());
                comment.remarkFrom = info.getRemarkFrom();
                comment.nickname = info.getNickname();
                comment.avatarPath = info.getAvatarPath();
                comment.extraText = info.getGmtCreate();
                comment.addTime = info.getAddTime();
                comment.content = info.getContent();
                if (info.getReplyRemark() != null) {
                    comment.replyUserName = info.getReplyRemark().getRemarkFrom();
                    comment.replyContent = info.getReplyRemark().getNickname();
                }
                arrayList.add(comment);
            }
        } catch (VideoGoNetSDKException e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    /**
     * Repeats the vod branch of toVideoComment. Null on SDK exception, so callers must tell null
     * apart from an empty list.
     */
    private static List<VideoComment> getVodComments(GetVodCommentList.GetVodCommentListParams param) {
        VideoGoNetSDK sdk = VideoGoNetSDK.a();
        List<VideoComment> arrayList = null;
        try {
            List<GetVodCommentList.VodCommentInfo> list = sdk.a(param);
            arrayList = new ArrayList<VideoComment>();
            for (GetVodCommentList.VodCommentInfo info : list) {
                VideoComment comment = new VideoComment();
                comment.commentId = info.a;
                comment.videoId = info.b;
                comment.userId = info.c;
                comment.remarkFrom = info.d;
                comment.nickname = info.f;
                comment.avatarPath = info.j;
                comment.addTime = info.i;
                comment.status = info.e;
                comment.content = info.h;
                if (info.g != null) {
                    comment.replyUserName = info.g.d;
                    comment.replyContent = info.g.f;
                }
                arrayList.add(comment);
            }
        } catch (VideoGoNetSDKException e) {
            e.printStackTrace();
        }
        return arrayList;

    }


}
