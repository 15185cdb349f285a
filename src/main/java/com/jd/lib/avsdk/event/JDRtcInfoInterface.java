/*
 * Abstract callbacks the host overrides for registration, network loss and recovery, the results
 * of applying for a conference, and the record hand-off.
 */
package com.jd.lib.avsdk.event;

import android.app.Activity;

/**
 * Call events for the host app, set per instance with JDRtcSdk.setRtcInfoCallBack.
 */
public abstract class JDRtcInfoInterface {
    /** A call was attempted before register succeeded. */
    public abstract void onCallUnRegister();

    /** 1: disconnected, 2: unstable. */
    public abstract void onNetWorkError(int type);

    public abstract void onNetWorkRecover();

    public abstract void onApplyConferenceSuccess(String conferenceId);

    public abstract void onApplyConferenceError();

    /**
     * Receives the current activity together with the conference id.
     */
    public abstract void onTransRecord(Activity activity, String conferenceId);
}
