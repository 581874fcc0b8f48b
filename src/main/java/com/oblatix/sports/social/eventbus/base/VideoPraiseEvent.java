package com.oblatix.sports.social.eventbus.base;

/**
 * postVideoPraise fills all three fields from its arguments.
 */
public class VideoPraiseEvent {

    public String  videoId;
    public String  userId;
    public boolean isPraise;

}
