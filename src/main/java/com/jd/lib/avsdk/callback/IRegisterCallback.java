/*
 * Reports the two outcomes of registering: success, or failure with an engine code and its
 * message.
 */
package com.jd.lib.avsdk.callback;

/**
 * Register results, reported by ConferenceCallback from the engine's register callbacks.
 */
public interface IRegisterCallback {
    void onRegisterSuccess();

    void onRegisterFailureWithInfo(int code, String info);
}
