/*
 * Both methods return void: the host acts on the invite data and must put the avatar into the
 * given ImageView itself.
 */
package com.jd.lib.meeting.event;

import android.widget.ImageView;

import org.json.JSONObject;

/**
 * Set by the host: the USERDATA of an incoming meeting invite, and avatar loading in client-call
 * mode.
 */
public interface MeetingInfoInterface {
    void onMeetingInviteInfo(JSONObject userData);

    void onMemberAvatarLoad(String pin, String appId, ImageView target);
}
