/*
 * Takes one boolean per plug change: true when plugged in, false when unplugged.
 */
package com.jd.lib.avsdk.audio;

/**
 * Told when a wired headset is plugged in or out while AutoAudioManager runs.
 */
public interface AutoAudioManagerObserver {
    void onDeviceChange(boolean wiredOn);
}
