package com.oblatix.sports.social.messages;

/**
 * counts is the activity's own array, in tab order: favour, comment, notice.
 */
public class MessagesCountEvent {
    public int[] counts;
}
