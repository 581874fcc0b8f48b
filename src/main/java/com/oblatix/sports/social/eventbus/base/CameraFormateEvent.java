package com.oblatix.sports.social.eventbus.base;

/**
 * Posted after the camera's card was formatted.
 */
public class CameraFormateEvent {
    public boolean formatted = false;
}
