/*
 * Turns headset plug broadcasts into a boolean for the observer, and gives a direct query of the
 * current wired state.
 */
package com.jd.lib.avsdk.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.jd.lib.avsdk.audio.AutoAudioManagerObserver;

/**
 * Wired headset plugs (ACTION_HEADSET_PLUG, registered at run time by AutoAudioManager), passed on
 * to the observer.
 */
public class JDRtcHeadSetPlugReceiver extends BroadcastReceiver {
    private final AutoAudioManagerObserver observer;

    public JDRtcHeadSetPlugReceiver(AutoAudioManagerObserver observer) {
        this.observer = observer;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (AudioManager.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            // A state of 1 means plugged in. A missing extra defaults to 0, which reads as
            // unplugged.
            observer.onDeviceChange(intent.getIntExtra("state", 0) == 1);
        }
    }

    public static boolean isWiredHeadsetOn(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Returns false when the audio service is not available.
        return am != null && am.isWiredHeadsetOn();
    }
}
