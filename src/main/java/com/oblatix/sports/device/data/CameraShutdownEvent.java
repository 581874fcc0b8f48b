package com.oblatix.sports.device.data;

/**
 * Tells the S5 camera screen that the camera is shutting down.
 */
public class CameraShutdownEvent {
    public boolean shutdown;

    public CameraShutdownEvent(boolean shutdown) {
        this.shutdown = shutdown;
    }
}
