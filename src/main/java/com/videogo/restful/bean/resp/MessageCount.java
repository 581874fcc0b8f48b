package com.videogo.restful.bean.resp;

/**
 * Unread messages by type, as /vod/api/message/unreadCount answers: 1 comments, 2 replies to the
 * user's comments, 4 likes, 5 new followers, 6 to 8 notices, 20 to 25 the device's own messages.
 */
public class MessageCount {

    /** The types the message screens ask for. */
    public static final String TYPES = "1,2,4,5,6,7,8";

    public int count1;
    public int count2;
    public int count3;
    public int count4;
    public int count5;
    public int count6;
    public int count7;
    public int count8;
    public int count20;
    public int count21;
    public int count22;
    public int count23;
    public int count24;
    public int count25;

    /** The type list to ask the count for (TYPES). */
    public static String createParams() {
        return TYPES;
    }

    /** Same as createParams. */
    public static String e() {
        return createParams();
    }

    public int getCommentCount() {
        return count1 + count2;
    }

    public int getFavourCount() {
        return count4;
    }

    /** Likes are what the "praise" tab shows. */
    public int getPraiseCount() {
        return getFavourCount();
    }

    public int getNoticeCount() {
        return count5 + count6 + count7 + count8;
    }

    public int getTotalCount() {
        return getCommentCount() + getFavourCount() + getNoticeCount();
    }

    /** Same as getTotalCount. */
    public int a() {
        return getTotalCount();
    }
}
