/*
 * start puts the audio manager in communication mode, applies the requested speaker state and
 * registers one headset receiver. stop unregisters the receiver, turns the speaker off and returns
 * to normal mode. speakerOn keeps what the caller asked for. The speaker is actually on only when
 * that wish holds and no wired headset is in. The observer hears each plug change after the
 * routing has been updated.
 */
package com.jd.lib.avsdk.audio;

import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.jd.lib.avsdk.event.JDRtcHeadSetPlugReceiver;

/**
 * Audio routing for a call: communication mode while started, the speaker as asked, but off while
 * a wired headset is in. Headset plugs are watched from start to stop.
 */
public class AutoAudioManager {
    private final Context context;
    private final AudioManager audioManager;
    private final AutoAudioManagerObserver observer;
    private JDRtcHeadSetPlugReceiver receiver;
    /**
     * The caller's wish, kept even while a headset holds the speaker off.
     */
    private boolean speakerOn;

    public AutoAudioManager(Context context, AutoAudioManagerObserver observer) {
        // The receiver is registered and unregistered on the application context, so it is not
        // tied to any one activity.
        this.context = context.getApplicationContext();
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.observer = observer;
    }

    public synchronized void start(boolean speakerOn) {
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        speaker(speakerOn);
        // Only one receiver is registered, however often start is called.
        if (receiver == null) {
            receiver = new JDRtcHeadSetPlugReceiver(new AutoAudioManagerObserver() {
                @Override
                public void onDeviceChange(boolean wiredOn) {
                    // Re-applies the saved wish. Unplugging while speakerOn is true turns the
                    // speaker back on, and plugging in turns it off.
                    audioManager.setSpeakerphoneOn(!wiredOn && AutoAudioManager.this.speakerOn);
                    observer.onDeviceChange(wiredOn);
                }
            });
            context.registerReceiver(receiver, new IntentFilter(AudioManager.ACTION_HEADSET_PLUG));
        }
    }

    public synchronized void stop() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
        // The speaker goes off, but speakerOn keeps its last value.
        audioManager.setSpeakerphoneOn(false);
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    public synchronized void speaker(boolean on) {
        speakerOn = on;
        audioManager.setSpeakerphoneOn(on && !audioManager.isWiredHeadsetOn());
    }

    /**
     * Reads the device's real state, which differs from speakerOn while a headset is in.
     */
    public boolean isSpeakerOn() {
        return audioManager.isSpeakerphoneOn();
    }
}
