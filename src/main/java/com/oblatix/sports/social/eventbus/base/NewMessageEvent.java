package com.oblatix.sports.social.eventbus.base;

/**
 * A new message or notice (isNew) or the clearing of one: its type, the push's notice type and the
 * bottom tab that shows it.
 */
public class NewMessageEvent {
    public int messageType;
    public int noticeType;
    public int tabIndex;
    public boolean isNew;
}
