package com.oblatix.sports.social.eventbus.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.oblatix.sports.data.VideoComment;

import de.greenrobot.event.EventBus;

/**
 * Builds event objects and hands each to EventBus.getDefault().post, or sends a plain Android
 * broadcast that receivers match by action string and extra keys.
 */
public class EventBusUtils {

    /**
     * 发送固件下载进度
     *
     */
    public static void postDownloadFirmWare(int status, int progress) {
        DownLoadFirmWareEvent event = new DownLoadFirmWareEvent();
        event.status = status;
        event.progress = progress;
        EventBus.getDefault().post(event);
    }

    /**
     * 发送格式化的事件
     *
     */
    public static void postCameraFormat() {
        CameraFormateEvent event = new CameraFormateEvent();
        event.formatted = true;
        EventBus.getDefault().post(event);
    }

    /**
     * 发送connect变换的事件
     *
     */
    public static void postConnectChange(int state) {
        ConnectChangeEvent event = new ConnectChangeEvent();
        event.state = state;
        EventBus.getDefault().post(event);
    }

    /**
     * 发送新消息的事件
     * 
     */
    public static void postNewMessage(int messageType, int noticeType, int tabIndex, boolean isNew) {
        NewMessageEvent event = new NewMessageEvent();
        event.messageType = messageType;
        event.noticeType = noticeType;
        event.tabIndex = tabIndex;
        event.isNew = isNew;
        EventBus.getDefault().post(event);
    }

    /**
     * 发送关注的广播
     * 
     */
    public static void sendAttentionBroadcast(Context context, String userid, int relationship) {
        Intent intent = new Intent();
        // Receivers match on this exact action and these extra keys, so renaming either side stops
        // them matching.
        intent.setAction("com.oblatix.sports.social.broadcast.EventBusReceiver.attention");
        intent.putExtra("userId", userid);
        intent.putExtra("relationship", relationship);
        context.sendBroadcast(intent);
    }
    
    /**
     * 发送点赞的广播
     */
    public static void sendPraiseBroadcast(Context context, String videoId, String userId, boolean ispraise) {
        Intent intent = new Intent();
        intent.setAction("com.oblatix.sports.social.broadcast.EventBusReceiver.praise");
        intent.putExtra("videoId", videoId);
        intent.putExtra("userId", userId);
        // Extra keys are case-sensitive: the key is "ispraise", not the field name isPraise.
        intent.putExtra("ispraise", ispraise);
        context.sendBroadcast(intent);
    }

    /**
     * 发送评论的广播
     * 
     */
    public static void sendCommentBroadcast(Context context, String videoId, boolean iscomment) {
        Intent intent = new Intent();
        intent.setAction("com.oblatix.sports.social.broadcast.EventBusReceiver.comment");
        intent.putExtra("videoId", videoId);
        intent.putExtra("iscomment", iscomment);
        context.sendBroadcast(intent);
    }
    
    /**
     * 发送评论的事件
     *
     */
    public static void postVideoComment(Context context, String videoId, boolean iscomment, VideoComment comment) {
        // Sets the same event type as postCommentStatus, but this one also carries the comment
        // object.
        VideoCommentEvent event = new VideoCommentEvent();
        event.videoId = videoId;
        event.isComment = iscomment;
        event.comment = comment;
        EventBus.getDefault().post(event);
    }

    /**
     * 发送选取封面的事件
     */
    public static void postPickCover(Bitmap bitmap) {
        PickPublishVideoCoverEvent event = new PickPublishVideoCoverEvent();
        // The Bitmap reference is stored as is, so every receiver gets this same instance.
        event.cover = bitmap;
        EventBus.getDefault().post(event);
    }
    
    /**
     * 关系改变 事件
     */
    public static void postRelationShip(Context context, String userId, int relationship) {
        ReLationShipEvent event = new ReLationShipEvent();
        event.userId = userId;
        event.relationship = relationship;
        EventBus.getDefault().post(event);
    }


    /**
     * 发送点赞的事件
     *
     */
    public static void postVideoPraise(Context context, String videoId, String userId, boolean ispraise) {
        VideoPraiseEvent event = new VideoPraiseEvent();
        event.videoId = videoId;
        event.isPraise = ispraise;
        event.userId = userId;
        EventBus.getDefault().post(event);
    }

    /**
     * 发送评论的事件
     *
     */
    public static void postCommentStatus(Context context, String videoId, boolean iscomment) {
        // comment is left null here, so VideoCommentEvent handlers must accept a null comment.
        VideoCommentEvent event = new VideoCommentEvent();
        event.videoId = videoId;
        event.isComment = iscomment;
        EventBus.getDefault().post(event);
    }
    
    /**
     * 发送view的广播
     *
     */
    public static void sendViewBroadcast(Context context, String videoId, boolean isView) {
        Intent intent = new Intent();
        intent.setAction("com.oblatix.sports.social.broadcast.EventBusReceiver.view");
        intent.putExtra("videoId", videoId);
        // The key "isview" is all lowercase, unlike the isView field of VideoViewEvent.
        intent.putExtra("isview", isView);
        context.sendBroadcast(intent);
        
        
    }
    
    /**
     * 发送浏览的事件
     *
     */
    public static void postVideoView(Context context, String videoId, boolean isView) {
        VideoViewEvent event = new VideoViewEvent();
        event.videoId = videoId;
        event.isView = isView;
        EventBus.getDefault().post(event);
    }
}
