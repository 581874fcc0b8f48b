/*
 * Holds a shared mute flag and the system audio manager, which is fetched from the application
 * context when an instance is created.
 */
package com.oblatix.sports.common;

import android.media.AudioManager;

import com.oblatix.sports.app.DomorApplication;

public class MuteManager {
    private static MuteManager instance = null;
    public AudioManager audioManager = ((AudioManager) DomorApplication.getInstance().getContext().getSystemService("audio"));
    public boolean muted = false;
}
