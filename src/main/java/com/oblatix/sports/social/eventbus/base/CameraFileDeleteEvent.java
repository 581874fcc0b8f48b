package com.oblatix.sports.social.eventbus.base;

/**
 * Posted after a file was deleted on the camera, so the camera albums reload.
 */
public class CameraFileDeleteEvent {
}
