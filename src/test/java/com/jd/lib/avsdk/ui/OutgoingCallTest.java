/*
 * Drives outgoing voice and video calls through JDConferenceActivity and checks what reaches
 * EngineControl, the manager state, the views, and the handled and routes lists inherited from
 * CallScreenBase. dial(0) starts a voice call and dial(1) a video call; the handled entry tells
 * them apart by "type":0 or "type":1. Peer actions are triggered on EngineControl, and assertions
 * about the connected state always come after settle(). The permission tests answer the runtime
 * prompt by calling onRequestPermissionsResult directly, with the request code and the permissions
 * the screen asked for.
 */
package com.jd.lib.avsdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jd.jdrtc.EngineControl;
import com.jd.lib.avsdk.JDRtcSdk;
import com.jd.lib.avsdk.R;
import com.jd.lib.avsdk.sdk.ImageLoaderInterface;
import com.jd.lib.avsdk.sdk.RtcConstant;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class OutgoingCallTest extends CallScreenBase {

    @Test
    public void voiceCallDialsAnswersMutesAndHangsUp() throws Exception {
        JDConferenceActivity screen = dial(0);
        assertTrue(shown(R.id.cl_bottom_call_out_panel));
        assertEquals("正在等待对方接受邀请…", text(R.id.tv_video_call_state));
        // The call log is the failure message, so a missing ConferenceStart prints every recorded
        // call.
        assertTrue(EngineControl.calls().toString(), EngineControl.calls().stream().anyMatch(c -> c.startsWith("ConferenceStart")));

        EngineControl.peerAnswer();
        settle();
        assertEquals(1, manager().getState().callState);
        assertTrue(shown(R.id.cl_audio_bottom_calling_panel));
        assertFalse(shown(R.id.cl_bottom_call_out_panel));
        assertEquals("通话中", lastToast());
        // The sleep lets real time pass one second. The pattern accepts 00:01 through 00:09, so it
        // rejects both a clock stuck at 00:00 and one that has run too far.
        Thread.sleep(1200);
        settle();
        assertTrue(text(R.id.tv_audio_time), text(R.id.tv_audio_time).matches("00:0[1-9]"));
        // The video row, which the code also shows, lies under the voice row: a finger on its camera button hits the voice row.
        boolean sharing = EngineControl.sharing();
        fingerTap(R.id.iv_video_calling_open_camera);
        assertEquals(sharing, EngineControl.sharing());
        assertEquals(R.drawable.jd_rtc_close_camera_normal, icon(R.id.iv_video_calling_open_camera));

        click(R.id.iv_audio_calling_mute);
        assertTrue(EngineControl.muted());
        assertEquals(R.drawable.jd_rtc_mute_selected, icon(R.id.iv_audio_calling_mute));
        // The speaker state is read rather than assumed, so the test holds whichever way audio
        // starts; the expected icon is then chosen from that starting value.
        boolean speaker = manager().isSpeakerphoneOn();
        click(R.id.iv_audio_calling_hands_free);
        assertEquals(!speaker, manager().isSpeakerphoneOn());
        assertEquals(speaker ? R.drawable.jd_rtc_hands_free_normal : R.drawable.jd_rtc_hands_free_selected,
                icon(R.id.iv_audio_calling_hands_free));

        click(R.id.iv_audio_calling_hang_up);
        assertTrue(screen.isFinishing());
        assertEquals(1, handled.size());
        // The single handled entry must start with 1 and a space, then contain the peer's pin and
        // then type 0, in that order, since the pattern fixes their sequence.
        assertTrue(handled.get(0), handled.get(0).matches("1 .*\"thatPin\":\"peer\".*\"type\":0.*"));
        assertTrue(EngineControl.calls().toString(), EngineControl.calls().stream().anyMatch(c -> c.startsWith("ConferenceLeave")));
    }
    /**
     * In a video call the camera toggle also enables and disables the switch-camera button, and
     * switching cameras flips the local view's mirror.
     */
    @Test
    public void videoCallShowsBothVideosTogglesCameraSwitchesAndSwaps() {
        JDConferenceActivity screen = dial(1);
        EngineControl.peerAnswer();
        drain();
        // The small video shows as the call connects, before the peer's video is announced.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Runs main-looper tasks one at a time and stops at the first point where the small video
        // is visible or the remote camera is reported open, so the state between those two events
        // can be checked; an idle looper also ends the loop.
        while (!main.isIdle() && !shown(R.id.surface_video_foreground) && !manager().isRemoteCameraOpened()) {
            main.runOneTask();
        }
        assertTrue(shown(R.id.surface_video_foreground));
        assertFalse(manager().isRemoteCameraOpened());
        settle();
        assertEquals(1, manager().getState().callState);
        assertTrue(shown(R.id.cl_video_bottom_calling_panel));
        assertTrue(shown(R.id.surface_video_background));
        // The small video (the peer's) shows once connected.
        assertTrue(shown(R.id.surface_video_foreground));
        assertTrue(EngineControl.sharing());

        click(R.id.iv_video_calling_open_camera);
        assertFalse(EngineControl.sharing());
        assertEquals(R.drawable.jd_rtc_close_camera_selected, icon(R.id.iv_video_calling_open_camera));
        assertFalse(screen.findViewById(R.id.iv_video_calling_switch_camera).isEnabled());
        // The second toggle is issued only after one second of looper time, and it must turn
        // sharing back on and re-enable the switch button.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        click(R.id.iv_video_calling_open_camera);
        assertTrue(EngineControl.sharing());
        assertEquals(R.drawable.jd_rtc_close_camera_normal, icon(R.id.iv_video_calling_open_camera));
        assertTrue(screen.findViewById(R.id.iv_video_calling_switch_camera).isEnabled());

        View local = screen.findViewById(R.id.surface_video_background);
        // The scale is captured before the switch, so the check only needs the switch to negate
        // it: 1 becomes -1 and -1 becomes 1.
        float mirror = local.getScaleX();
        click(R.id.iv_video_calling_switch_camera);
        assertEquals(-mirror, local.getScaleX(), 0f);

        boolean localInFront = manager().isLocalRenderOnFront();
        click(R.id.surface_video_foreground);
        assertEquals(!localInFront, manager().isLocalRenderOnFront());

        click(R.id.iv_video_calling_hang_up);
        assertTrue(screen.isFinishing());
        assertTrue(handled.toString(), handled.get(0).matches("1 .*\"type\":1.*"));
    }
    @Test
    public void microphoneDeniedAtThePromptEndsTheCall() {
        // Only the microphone is denied, so the first permission the prompt asks for must be
        // RECORD_AUDIO.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        JDConferenceActivity screen = dial(0);
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.RECORD_AUDIO, asked[0]);
        // Denying at the prompt must end the call with route 115 before any ConferenceStart is
        // recorded.
        screen.onRequestPermissionsResult(RtcConstant.RTC_PERMISSION_REQUEST_CODE, asked, new int[]{PackageManager.PERMISSION_DENIED});
        settle();
        assertEquals("您尚未开启录音权限请在设置中打开", lastToast());
        assertTrue(routes.contains(115));
        assertTrue(screen.isFinishing());
        assertFalse(EngineControl.calls().stream().anyMatch(c -> c.startsWith("ConferenceStart")));
    }

    @Test
    public void cameraAndMicrophoneGrantedTogetherInviteOnce() {
        // With both permissions denied, a video dial asks for two at once; granting both in one
        // result must produce exactly one ConferenceStart, not one per permission.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        JDConferenceActivity screen = dial(1);
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        assertEquals(2, asked.length);
        screen.onRequestPermissionsResult(RtcConstant.RTC_PERMISSION_REQUEST_CODE, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        settle();
        assertEquals(1, EngineControl.calls().stream().filter(c -> c.startsWith("ConferenceStart")).count());
    }

    @Test
    public void earLockIsLetGoWhilePausedAndTakenAgainOnResume() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The proximity sensor, with a maximum range of 5, is registered before dialling. The
        // event value 0 sent below is the reading named near.
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(proximity).setMaximumRange(5);
        shadowOf(sensors).addSensor(proximity);
        JDConferenceActivity screen = dial(0);
        EngineControl.peerAnswer();
        settle();
        SensorEvent near = SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[]{0}).build();
        shadowOf(sensors).sendSensorEventToListeners(near);
        PowerManager.WakeLock lock = ReflectionHelpers.getField(screen, "mWakeLock");
        assertTrue(lock.isHeld());
        // Pausing must release the lock. After resume, a fresh near event is sent before the lock
        // is expected to be held again; resume alone is not checked to take it.
        controller.pause();
        assertFalse(lock.isHeld());
        controller.resume();
        shadowOf(sensors).sendSensorEventToListeners(near);
        assertTrue(lock.isHeld());
    }

    @Test
    public void newIntentUpdatesEachViewOnce() {
        List<String> loads = new ArrayList<>();
        // A recording loader replaces the SDK's private imageLoaderInterface, so every image load
        // is counted by its URL.
        ReflectionHelpers.setField(JDRtcSdk.Sdk(), "imageLoaderInterface", (ImageLoaderInterface) (view, url) -> loads.add(url));
        dial(0);
        // Loads from the first dial are cleared so that only those caused by the new intent count.
        loads.clear();
        // The new intent copies the current one, so the only change is that the screen receives it
        // again.
        controller.newIntent(new Intent(controller.get().getIntent()));
        settle();
        assertEquals(2, loads.size()); // the peer's avatar in the voice and the video rows
    }
}
