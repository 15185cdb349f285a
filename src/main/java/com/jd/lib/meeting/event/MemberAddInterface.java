/*
 * The Activity given to onAddMember is the one the host's answer call needs, and MemberData
 * carries the members already in the meeting.
 */
package com.jd.lib.meeting.event;

import android.app.Activity;

import com.jd.lib.meeting.model.MemberData;

import org.json.JSONObject;

/**
 * Set by the host: every routed meeting message, and the meeting screen's add button, which the
 * host answers with JDRtcSdk.startAddMeetingMember(activity, candidates, instanceId).
 */
public interface MemberAddInterface {
    void onRouterCallback(JSONObject msg);

    void onAddMember(Activity activity, MemberData current);
}
