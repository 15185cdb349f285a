/*
 * Checks incoming calls on the call screen. A voice invite rings, shows the caller's name and is
 * answered. An invite still rings when no window controller is set. A video invite is rejected by
 * hanging up. A camera denied at the prompt rejects the invite with a camera-closed state. Invites
 * come from EngineControl, and the screen is opened from the intent the SDK starts.
 */
package com.jd.lib.avsdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.SoundPool;

import com.jd.jdrtc.ConferenceMember;
import com.jd.jdrtc.EngineControl;
import com.jd.lib.avsdk.JDRtcSdk;
import com.jd.lib.avsdk.R;
import com.jd.lib.avsdk.sdk.RtcConstant;
import com.jd.lib.avsdk.utils.RingToneUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest extends CallScreenBase {

    /**
     * The caller's display name travels in the NAME extra, which the screen shows.
     */
    private JDConferenceActivity ring(boolean video) {
        ConferenceMember from = new ConferenceMember();
        from.set_member_id("caller");
        from.set_member_app("app");
        EngineControl.incomingCall(from, video, Collections.singletonMap("NAME", "王先生"));
        settle();
        return openScreen();
    }

    /**
     * Reads the SDK's ringtone SoundPool through reflection; the test expects null once ringing
     * has stopped.
     */
    private SoundPool ringtone() throws Exception {
        Field field = RingToneUtil.class.getDeclaredField("ringtoneSound");
        field.setAccessible(true);
        return (SoundPool) field.get(RingToneUtil.getInstance(app));
    }

    @Test
    public void voiceInviteRingsAndIsAnswered() throws Exception {
        JDConferenceActivity screen = ring(false);
        // The test expects callState 7 while the invite rings and 1 once it is answered.
        assertEquals(7, manager().getState().callState);
        assertTrue(shown(R.id.cl_bottom_call_in_panel));
        assertFalse(shown(R.id.iv_call_in_open_camera));
        assertEquals("邀请你进行语音通话", text(R.id.tv_video_call_state));
        assertEquals("王先生", text(R.id.tv_audio_user_name));
        SoundPool ringtone = ringtone();
        assertNotNull(ringtone);
        // Reports the ringtone resource as loaded, after which the test expects it to have been
        // played.
        shadowOf(ringtone).notifyResourceLoaded(R.raw.avsdk_call_dd_wait, true);
        assertTrue(shadowOf(ringtone).wasResourcePlayed(R.raw.avsdk_call_dd_wait));

        click(R.id.iv_call_in_answer);
        assertEquals(1, manager().getState().callState);
        assertTrue(shown(R.id.cl_audio_bottom_calling_panel));
        assertFalse(shown(R.id.cl_bottom_call_in_panel));
        assertNull(ringtone());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void inviteWithoutAWindowControllerOpensTheScreenAndRings() throws Exception {
        ReflectionHelpers.setField(JDRtcSdk.Sdk(), "windowController", null); // a host that sets none
        ring(false);
        assertEquals(7, manager().getState().callState);
        assertNotNull(ringtone());
    }

    @Test
    public void videoInviteIsRejected() {
        JDConferenceActivity screen = ring(true);
        assertTrue(shown(R.id.iv_call_in_open_camera));
        assertEquals("邀请你进行视频通话", text(R.id.tv_video_call_state));
        click(R.id.iv_call_in_hang_up);
        // On failure, the message lists every call made to EngineControl.
        assertTrue(EngineControl.calls().toString(),
                EngineControl.calls().stream().anyMatch(c -> c.startsWith("ConferenceReplyMyState") && c.contains("Reject")));
        assertTrue(routes.contains(100));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cameraDeniedAtThePromptRejectsTheInvite() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        JDConferenceActivity screen = ring(true);
        // The screen's first requested permission must be the camera.
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, asked[0]);
        // Robolectric does not answer permission prompts, so the denial is delivered to the screen
        // directly.
        screen.onRequestPermissionsResult(RtcConstant.RTC_PERMISSION_REQUEST_CODE, asked, new int[]{PackageManager.PERMISSION_DENIED});
        settle();
        assertEquals("您尚未开启相机权限请在设置中打开", lastToast());
        // The test expects route 116 and a camera-closed reply to the engine after the denial.
        assertTrue(routes.contains(116));
        assertTrue(EngineControl.calls().toString(), EngineControl.calls().stream().anyMatch(
                c -> c.startsWith("ConferenceReplyMyState") && c.contains("KMemberPermissionCameraClosed")));
        assertTrue(screen.isFinishing());
    }
}
