/*
 * Creates a meeting through JDConferenceManager.meetingCall and follows it on MeetingActivity as
 * EngineControl reports members joining, leaving and rejecting. create is shared by the other
 * meeting tests: it opens the screen and waits until the tiles read the two invitees followed by
 * self, so callers start from a settled screen. Tiles are compared as one comma-joined string, in
 * the order tiles returns them.
 */
package com.jd.lib.meeting;

import static com.jd.lib.meeting.MeetingTestKit.member;
import static com.jd.lib.meeting.MeetingTestKit.tiles;
import static com.jd.lib.meeting.MeetingTestKit.user;
import static com.jd.lib.meeting.MeetingTestKit.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.jd.jdrtc.EngineControl;
import com.jd.lib.avsdk.JDConferenceManager;
import com.jd.lib.avsdk.R;
import com.jd.lib.avsdk.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CreateMeetingTest {

    /** "me" creates a meeting with Bob and Cat; returns the meeting screen once both tiles show. */
    static MeetingActivity create(String id) throws InterruptedException {
        // The user list holds only the two invitees, yet the expected tiles also include "Me".
        JDConferenceManager.getInstance(id).meetingCall(new ArrayList<UserInfo>(Arrays.asList(user("b", "Bob"), user("c", "Cat"))),
                "topic", "Me", "", null, null);
        MeetingActivity screen = MeetingTestKit.openMeeting();
        waitFor(() -> tiles(screen).equals("Bob,Cat,Me"));
        return screen;
    }

    @Test
    public void membersJoinLeaveAndReject() throws Exception {
        String id = MeetingTestKit.register();
        MeetingActivity screen = create(id);
        assertEquals(Arrays.asList(member("b").to_string(), member("c").to_string()), names(EngineControl.invites()));
        // Until an invitee joins, its tile shows loading and the clock shows the waiting text
        // instead of a time.
        assertTrue(MeetingTestKit.loading(screen, "Bob"));
        TextView time = screen.findViewById(R.id.meeting_time);
        assertEquals("等待接听", time.getText().toString());

        EngineControl.memberJoin(member("b"), false);
        waitFor(() -> !MeetingTestKit.loading(screen, "Bob"));
        // Once someone joins, the clock changes to two digits, a colon and two digits.
        waitFor(() -> time.getText().toString().matches("\\d\\d:\\d\\d"));

        EngineControl.memberLeave(member("b"));
        waitFor(() -> tiles(screen).equals("Cat,Me"));

        EngineControl.memberReject(member("c"));
        waitFor(() -> tiles(screen).equals("Me"));
        // The rejection toast uses a custom view, so its text is read from meeting_toast_text.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.meeting_toast_text);
        assertEquals("Cat暂时无法接听", toast.getText().toString());
        // Nobody else is left: two seconds later the meeting hangs up by itself.
        assertFalse(screen.isFinishing());
        // The room must reach HANGUP_SUCCESS after the first 2000 of idle time; the screen is
        // checked as finishing only after a further 1000.
        MeetingTestKit.idleFor(2000);
        waitFor(() -> MeetingTestKit.room(id).getCurrentState() == RoomClient.State.HANGUP_SUCCESS);
        MeetingTestKit.idleFor(1000);
        assertTrue(screen.isFinishing());
    }

    /**
     * Converts members to their to_string form so they can be compared as plain strings with
     * member(...).to_string().
     */
    static ArrayList<String> names(java.util.List<com.jd.jdrtc.ConferenceMember> members) {
        ArrayList<String> names = new ArrayList<>();
        for (com.jd.jdrtc.ConferenceMember m : members) {
            names.add(m.to_string());
        }
        return names;
    }
}
