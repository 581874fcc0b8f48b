package com.oblatix.sports.social.eventbus.base;

/**
 * Posted when the camera's storage was formatted.
 */
public class CameraFormateEvent {
    public boolean formatted;
}
