package com.oblatix.sports.device.data;

/**
 * Posted when the camera reports Notify_Power_Off.
 */
public class PowerOffEvent {
    public boolean powerOff;

    public PowerOffEvent(boolean powerOff) {
        this.powerOff = powerOff;
    }
}
