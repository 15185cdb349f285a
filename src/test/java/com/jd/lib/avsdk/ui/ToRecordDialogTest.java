/*
 * Walks the offers to switch a call to recording through MeetingDialog. dialogAfter advances the
 * main looper by a given number of seconds, then requires the latest dialog to be a showing
 * MeetingDialog with an exact message; press clicks a button and requires the dialog to close.
 * transRecords collects the conference ids handed over for recording, so its contents show whether
 * a switch was reported.
 */
package com.jd.lib.avsdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.jd.jdrtc.EngineControl;
import com.jd.jdrtc.MediaEvent;
import com.jd.lib.avsdk.JDRtcSdk;
import com.jd.lib.avsdk.R;
import com.jd.lib.avsdk.ui.dialog.MeetingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/** The dialogs that offer to turn a live call into a recording. */
@RunWith(RobolectricTestRunner.class)
public class ToRecordDialogTest extends CallScreenBase {

    /**
     * Passing 0 seconds checks a dialog opened directly by the previous press; larger values wait
     * out the screen's own timer.
     */
    private MeetingDialog dialogAfter(int seconds, String message) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is inspected, so the check concerns the newest dialog alone.
        assertTrue(dialog instanceof MeetingDialog && dialog.isShowing());
        assertEquals(message, ((TextView) dialog.findViewById(R.id.avsdk_meeting_dialog_message)).getText().toString());
        return (MeetingDialog) dialog;
    }

    private void press(Dialog dialog, int button) {
        dialog.findViewById(button).performClick();
        settle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void noAnswerForLongOffersRecordingAndConfirmIsReported() {
        // With timeOut set to "10" and timeOutSwitch set to "true", the offer is expected once ten
        // looper seconds have passed in dialogAfter(10, ...).
        HashMap<String, String> extra = new HashMap<>();
        extra.put("timeOut", "10");
        extra.put("timeOutSwitch", "true");
        // The call is placed with callByInstance instead of dial, so the screen is opened
        // separately with openScreen.
        JDRtcSdk.callByInstance(peer(), 0, id, extra);
        settle();
        JDConferenceActivity screen = openScreen();
        MeetingDialog offer = dialogAfter(10, "您发起的直播请求，长时间无人接听，请选择");
        assertEquals("转录播", ((TextView) offer.findViewById(R.id.avsdk_meeting_dialog_left)).getText().toString());
        press(offer, R.id.avsdk_meeting_dialog_left);
        MeetingDialog confirm = dialogAfter(0, "是否确认转为录播\n（选择后将无法更改）");
        // The conference id is read before the confirm press, after which the screen finishes.
        String conference = manager().getCurConferenceId().to_string();
        press(confirm, R.id.avsdk_meeting_dialog_right);
        assertEquals(Collections.singletonList(conference), transRecords);
        assertTrue(screen.isFinishing());
        assertTrue(handled.get(0).startsWith("10 "));
    }

    @Test
    public void serverGrantsRecordingMode() {
        JDConferenceActivity screen = dial(1);
        String conference = manager().getCurConferenceId().to_string();
        // A server notice of type "3" alone triggers the switch: no dialog, a toast, and the
        // conference id reported.
        EngineControl.serverNotify(Collections.singletonMap("type", "3"));
        settle();
        assertEquals("您已被授权转为录播模式", lastToast());
        assertEquals(Collections.singletonList(conference), transRecords);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void disconnectWhileDialingOffersRecordingOrRetry() {
        JDConferenceActivity screen = dial(0);
        EngineControl.networkEvent(MediaEvent.kMediaEvent_Disconnect);
        settle();
        MeetingDialog dialog = dialogAfter(30, "网络连接超时，请检查网络是否正常");
        // On the dialog shown while dialing, the right button keeps the screen open and leaves
        // callState at 10.
        press(dialog, R.id.avsdk_meeting_dialog_right);
        assertEquals(10, manager().getState().callState);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void disconnectDuringTheCallOffersToEndIt() {
        JDConferenceActivity screen = dial(0);
        EngineControl.peerAnswer();
        settle();
        EngineControl.networkEvent(MediaEvent.kMediaEvent_Disconnect);
        settle();
        MeetingDialog dialog = dialogAfter(30, "网络链接断连30s，是否重新发起");
        // During a connected call, the left button ends the call without reporting any recording
        // switch.
        press(dialog, R.id.avsdk_meeting_dialog_left);
        assertTrue(screen.isFinishing());
        assertTrue(transRecords.isEmpty());
    }
}
