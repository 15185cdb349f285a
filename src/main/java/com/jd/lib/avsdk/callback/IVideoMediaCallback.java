/*
 * Video events keyed by session number. The source events also carry the id of the video added or
 * about to be removed.
 */
package com.jd.lib.avsdk.callback;

/**
 * Video media events, forwarded by ConferenceCallback.VideoCallback.
 */
public interface IVideoMediaCallback {
    void onMediaVideoJoined(int session);

    void onMediaVideoLeaved(int session, int reason);

    void onMediaVideoMyShare(boolean isOpen, int session);

    void onVideoSourceAdded(int session, long vid);

    void onVideoSourceRemoving(int session, long vid);
}
