/*
 * A lifecycle listener with no state of its own; the flag passed to closeMeeting decides which
 * side releases the call.
 */
package com.jd.lib.meeting.event;

/**
 * Meeting-wide events from RoomClient. closeMeeting(true) means RoomClient has already released;
 * with false the listener has to hang up.
 */
public interface MeetingStateInterface {
    void startMeeting();

    void onTimeCallback(String time);

    void closeMeeting(boolean fromRemoved);

    void joinVideoSuccess();
}
