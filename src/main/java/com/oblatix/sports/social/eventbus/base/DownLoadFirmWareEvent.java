package com.oblatix.sports.social.eventbus.base;

/**
 * Progress of a firmware download: its status and percent done.
 */
public class DownLoadFirmWareEvent {
    public int status;
    public int progress;
}
