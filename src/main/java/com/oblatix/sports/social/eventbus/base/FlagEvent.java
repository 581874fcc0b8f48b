package com.oblatix.sports.social.eventbus.base;

/**
 * Description: 标记事件
 * 
 */
public class FlagEvent {
    /**
     * flag is false until the sender assigns it.
     */
    public boolean flag;
}
