/*
 * Ends a meeting from both sides and checks what JDRtcSdk reports afterwards for the registered
 * id. A local hang-up must record ConferenceLeaveWithMode with the conference number and 1, and
 * must leave the member data empty. A removal by the server must also close the floating window
 * opened by zooming in, set the state to HANGUP_SUCCESS and clear EngineControl.current().
 */
package com.jd.lib.meeting;

import static com.jd.lib.meeting.MeetingTestKit.member;
import static com.jd.lib.meeting.MeetingTestKit.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.jd.jdrtc.EngineControl;
import com.jd.lib.avsdk.JDRtcSdk;
import com.jd.lib.avsdk.R;
import com.jd.lib.meeting.model.MemberData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class MeetingEndTest {

    @Test
    public void hangUpLeavesAndTheHostSeesItEnded() throws Exception {
        String id = MeetingTestKit.register();
        MeetingActivity screen = CreateMeetingTest.create(id);
        EngineControl.memberJoin(member("b"), false);
        // Waits for three members so there is a live meeting to leave; the conference number is
        // read while current() still returns it.
        waitFor(() -> JDRtcSdk.getCurrentMemberData(id).getMemberList().size() == 3);
        String conference = EngineControl.current().conference_number();

        screen.findViewById(R.id.meeting_hangup).performClick();
        TextView time = screen.findViewById(R.id.meeting_time);
        // Both the state and the clock text must change before moving on; the screen is checked as
        // finishing only after a further 1000 of idle time.
        waitFor(() -> JDRtcSdk.getCurrentState(id) == RoomClient.State.HANGUP_SUCCESS && "通话已结束".contentEquals(time.getText()));
        MeetingTestKit.idleFor(1000);
        assertTrue(screen.isFinishing());
        assertTrue(EngineControl.calls().contains("ConferenceLeaveWithMode " + conference + " 1"));
        MemberData data = JDRtcSdk.getCurrentMemberData(id);
        assertTrue(data.getMemberList().isEmpty());
    }

    @Test
    public void endedByTheServerClosesTheWindow() throws Exception {
        String id = MeetingTestKit.register();
        // Overlays are allowed first, so that zooming in can show the floating window that
        // isWindowShowing reports.
        ShadowSettings.setCanDrawOverlays(true);
        MeetingActivity screen = IncomingInviteTest.invited(new String[1]);
        screen.findViewById(R.id.meeting_invite_accept).performClick();
        waitFor(() -> JDRtcSdk.getCurrentState(id) == RoomClient.State.JOIN_VIDEO_ROOM_SUCCESS);
        screen.findViewById(R.id.meeting_zoom_in).performClick();
        assertTrue(JDRtcSdk.isWindowShowing(id));

        EngineControl.conferenceRemove();
        // The window is gone once MeetingWindowTest.window() returns null; the remaining getters
        // are checked only after that.
        waitFor(() -> MeetingWindowTest.window() == null);
        assertFalse(JDRtcSdk.isWindowShowing(id));
        assertEquals(RoomClient.State.HANGUP_SUCCESS, JDRtcSdk.getCurrentState(id));
        assertTrue(JDRtcSdk.getCurrentMemberData(id).getMemberList().isEmpty());
        assertNull(EngineControl.current());
    }
}
