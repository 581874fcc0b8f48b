package com.oblatix.sports.social.eventbus.base;

/**
 * Description:文本事件
 * 
 */
public class TextEvent {
    public String text = null;
    
    /**
     * text may be null; the constructor stores it without any check.
     */
    public TextEvent(String text){
        this.text = text;
    }
}
