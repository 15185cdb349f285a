/*
 * RoomClient calls handleLocalVideo when the local share changes, and asks for surfaces by
 * pin@appId key. A null result means there is no surface for that member.
 */
package com.jd.lib.meeting;

import org.webrtc.SurfaceViewRenderer;

/**
 * The meeting screen as RoomClient sees it: the local share state and the surfaces to render on.
 */
public interface ActivityInterface {
    void handleLocalVideo(boolean shareStatus, int videoShareId);

    SurfaceViewRenderer getLocalSurfaceView();

    SurfaceViewRenderer getSurfaceViewByPin(String pinApp);
}
