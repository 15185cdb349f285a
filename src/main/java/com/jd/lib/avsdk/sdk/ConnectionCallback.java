package com.jd.lib.avsdk.sdk;

import com.jd.lib.avsdk.model.RtcInfo;

import org.webrtc.Logging;

/**
 * ConnectionCallback
 *
 */
public abstract class ConnectionCallback {
    /**
     * Subclasses must implement only onError and onHandle. Every other callback defaults to doing
     * nothing or to writing a debug line under this tag.
     */
    private static final String TAG = "ConnectionCallback";

    /**
     * onSignalConnected
     */
    public void onSignalConnected() {
    }

    /**
     * onSignalDisconnected
     */
    public void onSignalDisconnected() {
    }

    /**
     * cancelWaiting
     */
    public void cancelWaiting() {
        Logging.d(TAG, "cancelWaiting");
    }

    /**
     * onPopWindowClose
     */
    public void onPopWindowClose() {
        Logging.d(TAG, "onPopWindowClose");
    }

    /**
     * onError
     *
     * @param errorCode    errorCode
     * @param errorMessage errorMessage
     */
    public abstract void onError(int errorCode, String errorMessage);

    /**
     * onHandle
     *
     * @param state       state
     * @param callingInfo callingInfo
     */
    public abstract void onHandle(int state, RtcInfo callingInfo);

    /**
     * onRegisterSuccess
     */
    public void onRegisterSuccess() {
        Logging.d(TAG, "onRegisterSuccess");
    }

    /**
     * onRegisterFailureWithInfo
     *
     * @param errorCode      errorCode
     * @param failureMessage failureMessage
     */
    public void onRegisterFailureWithInfo(int errorCode, String failureMessage) {
        // Only the method name is logged; errorCode and failureMessage are dropped.
        Logging.d(TAG, "onRegisterFailureWithInfo");
    }

    /**
     * OnMsgFromPeer_Message
     *
     * @param fromPin      fromPin
     * @param sigType      sigType
     * @param sigParameter sigParameter
     */
    public void OnMsgFromPeer_Message(String fromPin,
                                      String sigType,
                                      String sigParameter) {
        // Only the method name is logged; the peer's pin, signal type and parameter are dropped.
        Logging.d(TAG, "OnMsgFromPeer_Message");
    }
}
