/*
 * Checks that calls minimise into an overlay window and come back. Voice and video calls are
 * answered, then minimised with the zoom button or by the home-press broadcast, and the overlay is
 * found through Robolectric's window-manager shadow. Tapping the overlay sends route 501, reopens
 * the screen with the matching panel and removes the overlay.
 */
package com.jd.lib.avsdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.jd.jdrtc.EngineControl;
import com.jd.lib.avsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/** Minimising a call floats it in a window over other apps; tapping the window brings the screen back. */
@RunWith(RobolectricTestRunner.class)
public class FloatingWindowTest extends CallScreenBase {

    /**
     * Idles the main looper for 300 ms of virtual time so delayed window adds and removals run,
     * then keeps only attached views of the application-overlay type.
     */
    private List<View> overlays() {
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return windows.getViews().stream().filter(v -> v.isAttachedToWindow() || v.getParent() != null)
                .filter(v -> ((WindowManager.LayoutParams) v.getLayoutParams()).type
                        == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY).collect(Collectors.toList());
    }

    /**
     * Touches down and then up 50 ms later at 10,10 inside the window view itself, which the test
     * expects to count as a tap.
     */
    private void tap(View window) {
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        settle();
    }

    /**
     * Expects the zoom button to finish the screen and send route 500, then destroys the screen as
     * the system would and expects exactly one overlay to remain.
     */
    private View minimise(JDConferenceActivity screen) {
        click(R.id.zoom_in_view);
        assertTrue(screen.isFinishing());
        assertTrue(routes.contains(500));
        controller.pause().stop().destroy();
        List<View> windows = overlays();
        assertEquals(1, windows.size());
        return windows.get(0);
    }

    @Test
    public void voiceCallFloatsAsTheVoiceWindowAndComesBack() {
        dial(0);
        EngineControl.peerAnswer();
        settle();
        View window = minimise(controller.get());
        // The window shows this call's time, not the waiting text of another instance.
        String state = ((TextView) window.findViewById(R.id.call_state_tv)).getText().toString();
        // Minutes and seconds, such as 00:05.
        assertTrue(state, state.matches("\\d\\d:\\d\\d"));

        tap(window);
        assertTrue(routes.contains(501));
        openScreen();
        assertTrue(shown(R.id.cl_audio_bottom_calling_panel));
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void videoCallFloatsAsTheVideoWindowAndComesBack() {
        dial(1);
        EngineControl.peerAnswer();
        settle();
        View window = minimise(controller.get());
        assertTrue(window.findViewById(R.id.window_surface) != null);

        tap(window);
        assertTrue(routes.contains(501));
        openScreen();
        assertTrue(shown(R.id.cl_video_bottom_calling_panel));
        assertTrue(shown(R.id.surface_video_foreground));
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void homePressMinimisesTheCall() {
        JDConferenceActivity screen = dial(0);
        EngineControl.peerAnswer();
        settle();
        // The system sends this broadcast when Home is pressed.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        settle();
        assertTrue(screen.isFinishing());
        assertFalse(overlays().isEmpty());
    }
}
