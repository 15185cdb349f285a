/*
 * Exercises the floating meeting window. A received invite is minimised into a window held by the
 * window manager, a tap on that window reopens MeetingActivity and removes it, and after the call
 * is accepted, minimising again shows a remote speaker's video in the window. window() finds the
 * window by scanning the views held by Robolectric's window manager for the zoom layout id. tap
 * sends a down event and then an up event at the same point and time.
 */
package com.jd.lib.meeting;

import static com.jd.lib.meeting.MeetingTestKit.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.jd.lib.avsdk.JDConferenceManager;
import com.jd.lib.avsdk.JDRtcSdk;
import com.jd.lib.avsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class MeetingWindowTest {

    /** The floating meeting window's root, or null while none is shown. */
    static View window() {
        WindowManager manager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // Views are read fresh on every call, so once the window is removed this returns null
        // rather than a stale view.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews()) {
            if (view.getId() == R.id.meeting_zoom_layout) {
                return view;
            }
        }
        return null;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // A down and an up with identical timestamps at point 10,10 in the view, with no move in
        // between.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void minimiseShowsWaitingThenTheSpeakerAndTapComesBack() throws Exception {
        String id = MeetingTestKit.register();
        // The overlay permission is granted before the minimise click that adds the window.
        ShadowSettings.setCanDrawOverlays(true);
        MeetingActivity screen = IncomingInviteTest.invited(new String[1]);
        screen.findViewById(R.id.meeting_invite_zoom).performClick();
        // Minimising finishes the invite screen, which leaves the floating window as the only UI.
        assertTrue(screen.isFinishing());
        View window = window();
        assertEquals("等待接听", text(window, R.id.meeting_zoom_call_text));

        tap(window);
        screen = MeetingTestKit.openMeeting();
        // Reopening the meeting both removes the window and clears the SDK's window flag for this
        // instance.
        assertNull(window());
        assertFalse(JDRtcSdk.isWindowShowing(id));
        screen.findViewById(R.id.meeting_invite_accept).performClick();
        TextView time = screen.findViewById(R.id.meeting_time);
        // Timer text in mm:ss form, such as 00:03, shows that the accepted call is running.
        waitFor(() -> time.getText().toString().matches("\\d\\d:\\d\\d"));

        screen.findViewById(R.id.meeting_zoom_in).performClick();
        View shown = window();
        // Advances the main looper by 1.5 s so delayed work posted by the minimise can run before
        // polling for the video layout.
        MeetingTestKit.idleFor(1500);
        waitFor(() -> shown.findViewById(R.id.meeting_zoom_video_layout).getVisibility() == View.VISIBLE);
        View surface = shown.findViewById(R.id.meeting_zoom_video_surface);
        assertEquals(View.GONE, shown.findViewById(R.id.meeting_zoom_call_layout).getVisibility());
        // Either remote member may be the speaker, so the surface only has to be the render target
        // of x@app or of o@app.
        assertTrue(surface == JDConferenceManager.getInstance(id).getRemoteRenderMap().get("x@app").getTarget()
                || surface == JDConferenceManager.getInstance(id).getRemoteRenderMap().get("o@app").getTarget());
    }
}
