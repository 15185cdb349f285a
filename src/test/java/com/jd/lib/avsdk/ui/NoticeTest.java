/*
 * Checks the ongoing-call notification and the one-time permission-settings dialog through
 * Robolectric shadows. notice() is the shared lookup: it requires exactly one posted notification
 * with the fixed title and small icon, so each step of the call only has to check its text. The
 * second test overwrites the static Build.MANUFACTURER and restores it in finally, because a
 * static field outlives the test and would otherwise leak into later tests.
 */
package com.jd.lib.avsdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.widget.TextView;

import com.jd.jdrtc.EngineControl;
import com.jd.lib.avsdk.JDRtcSdk;
import com.jd.lib.avsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest extends CallScreenBase {

    /**
     * Fails unless exactly one notification is posted, so a stray second notification, or one
     * already cancelled, shows up here rather than as a wrong-text failure in the caller.
     */
    private Notification notice() {
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, all.size());
        Notification notice = all.get(0);
        assertEquals("星河视讯", notice.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(0x7f08007d, notice.getSmallIcon().getResId());
        return notice;
    }

    @Test
    public void callShowsConnectingThenConnectedNotice() {
        dial(0);
        assertEquals("等待接听...", notice().extras.getString(Notification.EXTRA_TEXT));
        EngineControl.peerAnswer();
        settle();
        assertEquals("接听中...", notice().extras.getString(Notification.EXTRA_TEXT));
        click(R.id.iv_audio_calling_hang_up);
        // Hanging up must remove the notification entirely, not just change its text.
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().isEmpty());
    }

    @Test
    public void permissionConfigShowsItsDialogOnce() {
        String maker = Build.MANUFACTURER;
        // The dialog's message depends on the maker, so the field is set by reflection before
        // permissionConfig runs; the message asserted below is the resource for this maker.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Meizu");
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            JDRtcSdk.permissionConfig(activity, Color.RED);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertNotNull(dialog);
            assertTrue(dialog.isShowing());
            TextView setting = dialog.findViewById(R.id.btn_setting);
            assertEquals(Color.RED, setting.getCurrentTextColor());
            assertEquals(app.getString(R.string.avsdk_permission_config_meizu_message),
                    ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
            // One click on the settings button must both dismiss the dialog and start an activity,
            // which getNextStartedActivity then finds.
            setting.performClick();
            assertFalse(dialog.isShowing());
            assertNotNull(shadowOf(activity).getNextStartedActivity());

            // A second call with the same activity must not show a dialog again: whatever dialog
            // is now the latest must not be showing.
            JDRtcSdk.permissionConfig(activity, Color.RED);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", maker);
        }
    }
}
