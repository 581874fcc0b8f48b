package com.videogo.restful.bean.resp;

/**
 * Unread messages by type, as /vod/api/message/unreadCount answers, numbered as the message list
 * reads them (messages_type_action): 1 comments, 2 replies to the user's comments, 6 likes; the
 * notices 4, 5, 7 (new followers), 8 and 20 to 23 (the system, firmware, page and video notices).
 */
public class MessageCount {

    /** The types the message screens ask for. */
    public static final String TYPES = "1,2,4,5,6,7,8,20,21,22,23";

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

    public int getCommentCount() {
        return count1 + count2;
    }

    public int getFavourCount() {
        return count6;
    }

    /** Likes are what the "praise" tab shows. */
    public int getPraiseCount() {
        return getFavourCount();
    }

    public int getNoticeCount() {
        return count4 + count5 + count7 + count8 + count20 + count21 + count22 + count23;
    }

    public int getTotalCount() {
        return getCommentCount() + getFavourCount() + getNoticeCount();
    }
}
