/*
 * Each test dials, has EngineControl end the call from the peer's side, and passes assertEnded the
 * route code and the number that must begin the host's first handled entry.
 */
package com.jd.lib.avsdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jd.jdrtc.EngineControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The peer ends an outgoing call: the route tells how, the screen closes and the host hears of it. */
@RunWith(RobolectricTestRunner.class)
public class PeerEndsCallTest extends CallScreenBase {

    /**
     * Every check comes after settle(): the route, a finishing screen, callState back at 0, and
     * the state prefix, where the trailing space keeps 1 from matching 10.
     */
    private void assertEnded(JDConferenceActivity screen, int route, int state) {
        settle();
        assertTrue(routes.toString(), routes.contains(route));
        assertTrue(screen.isFinishing());
        assertEquals(0, manager().getState().callState);
        assertTrue(handled.toString(), handled.get(0).startsWith(state + " "));
    }

    @Test
    public void peerRejects() {
        JDConferenceActivity screen = dial(0);
        EngineControl.peerReject();
        assertEnded(screen, 114, 5);
    }

    @Test
    public void peerDoesNotAnswerInTime() {
        JDConferenceActivity screen = dial(1);
        EngineControl.peerTimeout();
        assertEnded(screen, 104, 6);
    }

    @Test
    public void peerHangsUpDuringTheCall() {
        JDConferenceActivity screen = dial(0);
        EngineControl.peerAnswer();
        settle();
        EngineControl.peerHangup();
        assertEnded(screen, 101, 1);
    }
}
