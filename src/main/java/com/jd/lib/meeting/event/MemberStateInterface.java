/*
 * One callback per member transition, most given the affected UserInfo; handleToOffline also gets
 * the old mps value, while handleVoice and handleSelf take no member.
 */
package com.jd.lib.meeting.event;

import com.jd.lib.avsdk.model.UserInfo;

/**
 * Member transitions found by RoomClient on each state sync; called on RoomClient's executor.
 */
public interface MemberStateInterface {
    void handleVideo(UserInfo item);

    void handleToOnline(UserInfo item);

    void handleToOffline(UserInfo item, int oldMps);

    void handleAddNew(UserInfo item);

    void handleVoice(boolean isAnswer);

    void handleSelf();
}
