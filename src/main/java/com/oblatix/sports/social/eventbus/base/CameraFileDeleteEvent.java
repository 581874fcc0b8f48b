package com.oblatix.sports.social.eventbus.base;

/**
 * Posted after files were deleted on the camera, so camera albums reload.
 */
public class CameraFileDeleteEvent {
}
