package com.oblatix.sports.device.data;

/**
 * Posted by the firmware upload screen; exit asks the camera screens to close.
 */
public class UpgradeStateEvent {
    public boolean exit;

    public UpgradeStateEvent(boolean exit) {
        this.exit = exit;
    }
}
