/*
 * Receives a meeting invite through EngineControl.incomingMeeting and checks the invite screen,
 * then accepting, rejecting, and accepting directly on the room before any screen exists. invited
 * is shared with other tests: it builds the invite extras, stores the conference number in the
 * caller's one-element array, opens the screen and checks the invite layout. The array lets the
 * helper hand back the conference number along with the screen it returns.
 */
package com.jd.lib.meeting;

import static com.jd.lib.meeting.MeetingTestKit.member;
import static com.jd.lib.meeting.MeetingTestKit.tiles;
import static com.jd.lib.meeting.MeetingTestKit.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jd.jdrtc.ConferenceId;
import com.jd.jdrtc.EngineControl;
import com.jd.lib.avsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class IncomingInviteTest {

    /** Olga invites "me" to her meeting, where Xia is already in; returns the invite screen. */
    static MeetingActivity invited(String[] conference) throws InterruptedException {
        Map<String, String> infos = new HashMap<>();
        infos.put("NAME", "Olga");
        infos.put("SUB_NAME", "Clinic");
        // USERDATA lists three users, including self as "me", yet the invite member list below
        // must show 2 entries, so one of the three is left out.
        infos.put("USERDATA", "{\"users\":[{\"userPin\":\"o\",\"name\":\"Olga\"},{\"userPin\":\"x\",\"name\":\"Xia\"},"
                + "{\"userPin\":\"me\",\"name\":\"Me\"}]}");
        ConferenceId id = EngineControl.incomingMeeting(member("o"), true, infos, member("x"));
        // Stored for the callers' checks of ConferenceStart and ConferenceRejectInvite, both of
        // which contain the conference number.
        conference[0] = id.conference_number();
        MeetingActivity screen = MeetingTestKit.openMeeting();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.meeting_invite_layout).getVisibility());
        assertEquals("Olga", ((TextView) screen.findViewById(R.id.meeting_invite_name)).getText().toString());
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.meeting_invite_member_list)).getAdapter().getItemCount());
        return screen;
    }

    @Test
    public void acceptJoinsTheMeeting() throws Exception {
        String id = MeetingTestKit.register();
        String[] conference = new String[1];
        MeetingActivity screen = invited(conference);
        screen.findViewById(R.id.meeting_invite_accept).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.meeting_main_layout).getVisibility());
        waitFor(() -> MeetingTestKit.room(id).getCurrentState() == RoomClient.State.JOIN_VIDEO_ROOM_SUCCESS);
        // Accepting must start the conference under that number, with an empty bracket list after
        // it.
        assertTrue(EngineControl.calls().contains("ConferenceStart " + conference[0] + " []"));
        // Only the number of tiles is checked here, not their names.
        waitFor(() -> tiles(screen).split(",").length == 3);
        TextView time = screen.findViewById(R.id.meeting_time);
        waitFor(() -> time.getText().toString().matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void rejectTellsTheEngineAndCloses() throws Exception {
        String id = MeetingTestKit.register();
        String[] conference = new String[1];
        MeetingActivity screen = invited(conference);
        screen.findViewById(R.id.meeting_invite_reject).performClick();
        // After the screen finishes, rejecting must also have been sent to the engine and must
        // leave the room in HANGUP_SUCCESS.
        waitFor(screen::isFinishing);
        assertTrue(EngineControl.calls().contains("ConferenceRejectInvite " + conference[0]));
        assertEquals(RoomClient.State.HANGUP_SUCCESS, MeetingTestKit.room(id).getCurrentState());
    }

    @Test
    public void joinBeforeAnyListenerStillTracksMembers() throws Exception {
        String id = MeetingTestKit.register();
        // No screen is opened and the extras are empty; the invite is accepted directly through
        // room(id).acceptMeetingInviteAsync once the room reaches RECEIVE_INVITING.
        EngineControl.incomingMeeting(member("o"), true, new HashMap<String, String>(), member("x"));
        waitFor(() -> MeetingTestKit.room(id).getCurrentState() == RoomClient.State.RECEIVE_INVITING);
        MeetingTestKit.room(id).acceptMeetingInviteAsync();
        // The member list must still grow to three entries even though no MeetingActivity was ever
        // opened to listen.
        waitFor(() -> MeetingTestKit.room(id).getCurrentMemberDataList().getMemberList().size() == 3);
    }
}
