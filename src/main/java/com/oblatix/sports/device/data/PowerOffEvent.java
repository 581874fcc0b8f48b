package com.oblatix.sports.device.data;

/**
 * Posted when the camera reports Notify_Power_Off: the S5 camera screen hears it as the camera
 * shutting down.
 */
public class PowerOffEvent extends CameraShutdownEvent {
    public boolean powerOff;

    public PowerOffEvent(boolean powerOff) {
        super(powerOff);
        this.powerOff = powerOff;
    }
}
