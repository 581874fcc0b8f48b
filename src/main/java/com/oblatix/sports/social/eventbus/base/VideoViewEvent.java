package com.oblatix.sports.social.eventbus.base;

/**
 * postVideoView fills both fields from its arguments without changing them.
 */
public class VideoViewEvent {

    public String  videoId;
    public boolean isView;

}
