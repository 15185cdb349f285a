/*
 * Clicks the meeting screen's mic, speaker, camera and switch-camera controls, and checks both
 * EngineControl and each view's selected state. Engine effects are awaited with waitFor, while
 * each view's selection is read right after the wait or click. The second test turns the camera on
 * between accepting an invite and the video room join, and expects sharing to start once the join
 * succeeds.
 */
package com.jd.lib.meeting;

import static com.jd.lib.meeting.MeetingTestKit.member;
import static com.jd.lib.meeting.MeetingTestKit.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import com.jd.jdrtc.EngineControl;
import com.jd.lib.avsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MeetingControlsTest {

    @Test
    public void controlsReachTheEngineAndIconsFollow() throws Exception {
        String id = MeetingTestKit.register();
        MeetingActivity screen = CreateMeetingTest.create(id);
        EngineControl.memberJoin(member("b"), false);
        RoomClient room = MeetingTestKit.room(id);
        waitFor(() -> room.getCurrentState() == RoomClient.State.JOIN_VIDEO_ROOM_SUCCESS);
        View mic = screen.findViewById(R.id.meeting_mic);
        View speaker = screen.findViewById(R.id.meeting_speaker);
        View camera = screen.findViewById(R.id.meeting_camera);
        View switchLayout = screen.findViewById(R.id.meeting_switch_camera_layout);
        // Starting state: mic and speaker selected, camera not. The mic's selection is the
        // opposite of EngineControl.muted(), as the two toggles below show.
        assertTrue(mic.isSelected() && speaker.isSelected() && !camera.isSelected());

        mic.performClick();
        waitFor(EngineControl::muted);
        assertFalse(mic.isSelected());
        mic.performClick();
        waitFor(() -> !EngineControl.muted());
        assertTrue(mic.isSelected());

        boolean speakerOn = room.isSpeakerphoneOn();
        speaker.performClick();
        // The speakerphone state is read from the room right after the click, without waiting, and
        // the button's selection must match it.
        assertEquals(!speakerOn, room.isSpeakerphoneOn());
        assertEquals(room.isSpeakerphoneOn(), speaker.isSelected());

        // The camera permission is granted before the click. The switch-camera row is visible only
        // while the camera is on and is GONE again after it is turned off.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        camera.performClick();
        waitFor(EngineControl::sharing);
        assertTrue(camera.isSelected());
        assertEquals(View.VISIBLE, switchLayout.getVisibility());
        View selfSurface = screen.getLocalSurfaceView();
        // While the camera is on, the local view must reach scale -1; after switching cameras it
        // must reach 1. Both values are awaited rather than read at once.
        waitFor(() -> selfSurface.getScaleX() == -1f);
        screen.findViewById(R.id.meeting_switch_camera).performClick();
        waitFor(() -> selfSurface.getScaleX() == 1f);

        camera.performClick();
        waitFor(() -> !EngineControl.sharing());
        assertFalse(camera.isSelected());
        assertEquals(View.GONE, switchLayout.getVisibility());
    }

    @Test
    public void cameraTurnedOnBeforeTheVideoJoinIsShared() throws Exception {
        String id = MeetingTestKit.register();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MeetingActivity screen = IncomingInviteTest.invited(new String[1]);
        screen.findViewById(R.id.meeting_invite_accept).performClick();
        screen.findViewById(R.id.meeting_camera).performClick();
        // The join is awaited first, so the sharing that follows shows that the camera click made
        // before the join carried over to it.
        waitFor(() -> MeetingTestKit.room(id).roomJoinSuccess);
        waitFor(EngineControl::sharing);
        assertTrue(screen.findViewById(R.id.meeting_camera).isSelected());
    }
}
