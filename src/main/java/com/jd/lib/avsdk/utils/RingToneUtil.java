/*
 * Process-wide singleton that plays two sounds. One is a looping wait ringtone on the voice-call
 * stream; the other is a one-shot hang-up ding on the notification stream. Each sound has its own
 * SoundPool, created and loaded on the first play. That first play starts from the load-complete
 * listener, and later plays reuse the loaded sample until the matching release method unloads it
 * and drops the pool. The pause methods stop playback but keep the pool.
 */
package com.jd.lib.avsdk.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.jd.lib.avsdk.R;

public class RingToneUtil {

    private static final String TAG = "RingToneUtil";
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile RingToneUtil ringToneUtil;
    private final Context mContext;

    private int ringtoneId;
    private SoundPool ringtoneSound;

    private int dingId;
    private SoundPool hangUpSound;
    private AudioManager mAudioManager;

    private RingToneUtil(Context context) {
        // Holds the application context so the singleton keeps no Activity alive.
        mContext = context.getApplicationContext();
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Only the first call's context is used; contexts passed later are ignored.
     */
    public static RingToneUtil getInstance(Context context) {
        if (ringToneUtil == null) {
            synchronized (RingToneUtil.class) {
                if (ringToneUtil == null) {
                    ringToneUtil = new RingToneUtil(context);
                }
            }
        }
        return ringToneUtil;
    }

    public void pauseHangUp() {
        if (hangUpSound != null) {
            // autoPause pauses every active stream in that pool.
            hangUpSound.autoPause();
        }
    }

    public void pauseRingTone() {
        if (ringtoneSound != null) {
            ringtoneSound.autoPause();
        }
    }

    public void playHangUpRing() {
        if (mAudioManager != null) {
            // Puts the audio mode back to normal, leaving any call mode, before the ding plays.
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
        }
        if (hangUpSound == null) {
            hangUpSound = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);
            dingId = hangUpSound.load(mContext, R.raw.avsdk_call_dd_ding, 1);
            hangUpSound.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId,
                                           int status) {
                    // Calling playHangUpRing again once loading ends finds hangUpSound set, so it
                    // takes the play branch.
                    playHangUpRing();
                }
            });
        } else {
            hangUpSound.play(dingId, 1.0f, 1.0f, 0, 0, 1.0f);
        }
    }

    public void playRingtone(boolean incomingCallRing) {
        if (ringtoneSound == null) {
            ringtoneSound = new SoundPool(1, AudioManager.STREAM_VOICE_CALL, 0);
            ringtoneId = ringtoneSound.load(mContext, R.raw.avsdk_call_dd_wait, 1);
            ringtoneSound.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId,
                                           int status) {
                    // A loop count of -1 repeats until the pool is paused or released.
                    soundPool.play(ringtoneId, 1.0f, 1.0f, 0, -1, 1.0f);
                }
            });
        } else {
            ringtoneSound.play(ringtoneId, 1.0f, 1.0f, 0, -1, 1.0f);
        }
    }

    public void releaseHangUp() {
        if (hangUpSound != null) {
            hangUpSound.unload(dingId);
            // After release the field is nulled, so the next playHangUpRing builds a new pool and
            // reloads the sample.
            hangUpSound.release();
            hangUpSound = null;
        }
    }

    public void releaseRingtone() {
        if (ringtoneSound != null) {
            ringtoneSound.unload(ringtoneId);
            ringtoneSound.release();
            ringtoneSound = null;
        }
    }

}
