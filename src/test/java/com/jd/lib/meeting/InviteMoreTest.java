/*
 * Follows the add-member path. The add button calls the host's MemberAddInterface, which here
 * builds the candidate list and passes it to JDRtcSdk.startAddMeetingMember, opening a selection
 * screen for a result. The test ticks the one new user, returns the selection as the result of the
 * screen's own request, and expects exactly one more invite and a new tile.
 */
package com.jd.lib.meeting;

import static com.jd.lib.meeting.MeetingTestKit.member;
import static com.jd.lib.meeting.MeetingTestKit.tiles;
import static com.jd.lib.meeting.MeetingTestKit.user;
import static com.jd.lib.meeting.MeetingTestKit.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jd.jdrtc.EngineControl;
import com.jd.lib.avsdk.JDRtcSdk;
import com.jd.lib.avsdk.R;
import com.jd.lib.avsdk.model.UserInfo;
import com.jd.lib.meeting.event.MemberAddInterface;
import com.jd.lib.meeting.model.MemberData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InviteMoreTest {

    @Test
    public void addButtonInvitesTheNewPickOnly() throws Exception {
        final String id = MeetingTestKit.register();
        // The host answers the add button with the present members greyed plus Dan.
        JDRtcSdk.setMemberAddCallBack(new MemberAddInterface() {
            @Override
            public void onRouterCallback(JSONObject msg) {
            }

            @Override
            public void onAddMember(Activity activity, MemberData current) {
                List<UserInfo> candidates = new ArrayList<>();
                for (UserInfo present : current.getMemberList()) {
                    if (!"me".equals(present.getPin())) {
                        // Present members other than self are marked with selectState 3 and kept
                        // in the list, and only one new user is appended, so a correct result
                        // invites exactly one person.
                        present.selectState = 3;
                        candidates.add(present);
                    }
                }
                candidates.add(user("d", "Dan"));
                MemberData data = new MemberData();
                data.setMemberList(candidates);
                JDRtcSdk.startAddMeetingMember(activity, data, id);
            }
        }, id);
        MeetingActivity screen = CreateMeetingTest.create(id);
        EngineControl.memberJoin(member("b"), false);
        waitFor(() -> !MeetingTestKit.loading(screen, "Bob"));

        screen.findViewById(R.id.meeting_add_member).performClick();
        // The pending request is peeked rather than taken, which leaves it for
        // MemberSelectTest.open; its intent is reused below to deliver the result.
        ShadowActivity.IntentForResult request = shadowOf(screen).peekNextStartedActivityForResult();
        MemberSelectActivity select = MemberSelectTest.open(screen);
        MemberSelectTest.tick(select, "Dan");
        // The selection returned by MemberSelectTest.confirm travels under the result_list extra.
        Intent result = new Intent().putExtra("result_list", MemberSelectTest.confirm(select));
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, result);

        // Three invites in total: the two from create plus one. The third must be the new user, so
        // members already present are not invited again.
        waitFor(() -> EngineControl.invites().size() == 3);
        assertEquals(member("d").to_string(), EngineControl.invites().get(2).to_string());
        waitFor(() -> tiles(screen).equals("Bob,Cat,Dan,Me"));
        EngineControl.memberJoin(member("d"), false);
        waitFor(() -> !MeetingTestKit.loading(screen, "Dan"));
    }
}
