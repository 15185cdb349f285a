/*
 * Tests the member selection screen that JDRtcSdk.startSelectMeetingMember opens for result. open
 * takes the request the host activity started, tick lays out the list and clicks a named row, and
 * confirm clicks the confirm button and returns the MemberData stored under result_list. The first
 * test checks that a search narrows the adapter and that the confirm label counts the picks. The
 * second test searches with no candidates, then closes and destroys the screen, and checks that
 * the room client still handles a later invite and peer hangup by itself.
 */
package com.jd.lib.meeting;

import static com.jd.lib.meeting.MeetingTestKit.user;
import static com.jd.lib.meeting.MeetingTestKit.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jd.jdrtc.EngineControl;
import com.jd.lib.avsdk.JDRtcSdk;
import com.jd.lib.avsdk.R;
import com.jd.lib.avsdk.model.UserInfo;
import com.jd.lib.meeting.model.MemberData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class MemberSelectTest {

    /** Opens the selection screen the host asked for through JDRtcSdk. */
    static MemberSelectActivity open(Activity host) {
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        // Fails unless the SDK started the screen with request code 201.
        assertEquals(201, request.requestCode);
        return Robolectric.buildActivity(MemberSelectActivity.class, request.intent).setup().get();
    }

    static void tick(MemberSelectActivity screen, String name) {
        RecyclerView list = screen.findViewById(R.id.member_select_list);
        // A RecyclerView creates child rows only after measure and layout. The fixed 1080 by 2000
        // box decides which rows exist as children, and a row outside it is reported as not
        // listed.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only rows currently laid out are searched, matched on the text of their textview.
            if (name.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.textview)).getText())) {
                // The click goes to the row's item_layout view.
                list.getChildAt(i).findViewById(R.id.item_layout).performClick();
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** Confirms and returns the picks the screen hands back. */
    static MemberData confirm(MemberSelectActivity screen) {
        screen.findViewById(R.id.member_select_confirm).performClick();
        // Confirming must finish the screen with RESULT_OK before the result intent is read.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        // A missing extra gives null here, which the caller would then hit when reading the member
        // list.
        return result.getParcelableExtra("result_list");
    }

    @Test
    public void selectsTwoOfThreeBySearchAndTick() throws Exception {
        String id = MeetingTestKit.register();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MemberData candidates = new MemberData();
        candidates.setMemberList(new ArrayList<>(Arrays.asList(user("a", "Ann"), user("b", "Bob"), user("c", "Cat"))));
        JDRtcSdk.startSelectMeetingMember(host, candidates, id);
        MemberSelectActivity screen = open(host);
        RecyclerView list = screen.findViewById(R.id.member_select_list);
        assertEquals(3, list.getAdapter().getItemCount());
        Button confirm = screen.findViewById(R.id.member_select_confirm);
        // The confirm label carries the pick count, starting at 0.
        assertEquals("确定(0)", confirm.getText().toString());

        ((EditText) screen.findViewById(R.id.member_select_search)).setText("Bo");
        list = screen.findViewById(R.id.member_select_list);
        assertEquals(1, list.getAdapter().getItemCount());
        tick(screen, "Bob");
        tick(screen, "Cat");
        assertEquals("确定(2)", confirm.getText().toString());

        MemberData picked = confirm(screen);
        StringBuilder names = new StringBuilder();
        for (UserInfo u : picked.getMemberList()) {
            // Appends each name followed by its select state, so "Bob1Cat1" means both picks came
            // back in this order with state 1.
            names.append(u.getName()).append(u.getSelectState());
        }
        assertEquals("Bob1Cat1", names.toString());
    }

    @Test
    public void searchWithoutMembersAndAClosedScreenLeaveInvitesAlone() throws Exception {
        String id = MeetingTestKit.register();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty MemberData gives the screen no candidates for the search to filter.
        JDRtcSdk.startSelectMeetingMember(host, new MemberData(), id);
        ActivityController<MemberSelectActivity> screen = Robolectric.buildActivity(MemberSelectActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup();
        ((EditText) screen.get().findViewById(R.id.member_select_search)).setText("Bo");
        screen.get().findViewById(R.id.member_select_back).performClick();
        // Fully destroying the screen means that only the room client is left to handle the later
        // invite.
        screen.pause().stop().destroy();
        // An invite cancelled before it is answered is released, not handed to the closed screen.
        EngineControl.incomingMeeting(MeetingTestKit.member("o"), false, new HashMap<String, String>());
        // The room must reach RECEIVE_INVITING first so that the hangup arrives while the invite
        // is still pending.
        waitFor(() -> MeetingTestKit.room(id).getCurrentState() == RoomClient.State.RECEIVE_INVITING);
        EngineControl.peerHangup();
        waitFor(() -> MeetingTestKit.room(id).getCurrentState() == RoomClient.State.HANGUP_SUCCESS);
    }
}
