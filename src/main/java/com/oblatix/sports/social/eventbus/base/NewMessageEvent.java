package com.oblatix.sports.social.eventbus.base;

/**
 * isNew holds the isCleanUnReadData flag given to postNewMessage.
 */
public class NewMessageEvent {
    public int messageType;
    public int messageCount;
    public int unreadCount;
    public boolean isNew;
}
