/*
 * A plain holder whose volatile fields make writes from one thread visible to others. intentTemp
 * and that are not volatile.
 */
package com.jd.lib.avsdk.event;

import android.content.Intent;

import com.jd.lib.avsdk.model.UserInfo;

/**
 * One manager's call state, changed in place and posted on EventBus. callState: 0 idle, 1 in
 * call, 2 connecting, 5 rejected, 6 answer timeout, 7 invited, 10 dialing, 11 waiting, 12 to
 * record. callType: 0 voice, 1 video. callTime counts seconds.
 */
public class JDRtcState {
    public volatile int callState;
    public volatile int callType;
    public volatile long callTime;
    public volatile boolean isRegisterSuccess;
    public volatile boolean isSmallWindow;
    public volatile boolean cancelWaiting;
    public volatile boolean needUpdateSurface;
    /**
     * Not volatile, so readers on other threads need their own ordering.
     */
    public Intent intentTemp;
    public UserInfo that;
}
