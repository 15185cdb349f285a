/*
 * Declares only callbacks and getters. The member list is typed as a CopyOnWriteArrayList, so a
 * caller can iterate it while another thread adds or removes members, with no
 * ConcurrentModificationException.
 */
package com.jd.lib.meeting;

import com.jd.lib.avsdk.model.UserInfo;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.webrtc.EglBase;

/**
 * What RoomClient needs from its owner (JDConferenceManager): login and join results, the renders,
 * the member list and the room's EGL context.
 */
public interface RoomEvent {
    void onLogin(boolean success);

    void onRoomJoin();

    RoomRender getLocalRender();

    Map<String, RoomRender> getRemoteRenderMap();

    CopyOnWriteArrayList<UserInfo> getMemberDataList();

    EglBase getRoomEglBase();

    EglBase getRootEglBase();
}
