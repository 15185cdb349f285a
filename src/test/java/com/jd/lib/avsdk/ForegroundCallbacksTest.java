/*
 * Checks that when every activity has stopped and a meeting invite arrives, starting an activity
 * again relaunches the meeting screen with the ringtone flag set. The test registers the plugin's
 * SDK instance with EngineControl and installs the plugin's foreground listener. It then moves a
 * shown activity to the background, delivers the invite, discards the invite's own launch and
 * restarts the activity.
 */
package com.jd.lib.avsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.jd.jdrtc.ConferenceMember;
import com.jd.jdrtc.EngineControl;
import com.jd.lib.avsdk.model.UserInfo;
import com.jd.lib.meeting.MeetingActivity;
import com.jd.lib.meeting.RoomClient;
import com.pellavel.flutter_living_plugin.LivingFlutterPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ForegroundCallbacksTest {

    @Test
    public void startAfterAllStoppedBringsBackTheRingingMeeting() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JDRtcSdk.init(new JDRtcSdk.Builder(app).setServerAddress("127.0.0.1"));
        String id = "im.cct"; // the living plugin's instance
        // Drops any manager an earlier test left under this id, so initInstance builds a fresh
        // one.
        JDRtcSdk.managerMap.remove(id);
        JDRtcSdk.initInstance(id, "android", "001");
        UserInfo me = new UserInfo();
        me.setPin("me");
        me.setAppId("app");
        JDRtcSdk.registerByInstance(me, "token", id);
        EngineControl.await();
        ForegroundCallbacks.init(app).setListener(new LivingFlutterPlugin.ForegroundListener());

        ActivityController<Activity> shown = Robolectric.buildActivity(Activity.class).setup();
        shown.pause().stop();
        EngineControl.incomingMeeting(new ConferenceMember("boss", "app"), false, Map.of("NAME", "Boss"));
        RoomClient room = JDConferenceManager.getInstance(id).getRoomClient();
        // Waits until the room client records a launch time, which shows the invite was handled.
        JDRtcSdkTest.waitFor(() -> room.inviteLaunchTime > 0);
        ShadowApplication shadow = shadowOf(app);
        while (shadow.getNextStartedActivity() != null) {
            // the invite's own launch
        }

        // Only this restart may start the meeting screen again, since the queue of started
        // activities was emptied above.
        shown.start();
        Intent relaunch = shadow.getNextStartedActivity();
        assertEquals(MeetingActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue(relaunch.getBooleanExtra("PLAY_RINGTONE_IN_ACTIVITY", false));
    }
}
