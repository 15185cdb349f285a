/*
 * Drives the SDK against EngineControl and checks what it reports back: registration success and
 * refusal, signal loss and reconnection, unregistration, network events reaching the info
 * interface, and two call paths where the peer rejects for lack of a microphone or both members
 * sync in. Each test gets its own instance id. Callbacks land in one list of event strings that
 * the tests search or compare in order. Engine work is awaited through EngineControl.await, and
 * main-looper work is pumped by waitFor.
 */
package com.jd.lib.avsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.jd.jdrtc.ConferenceMember;
import com.jd.jdrtc.EngineControl;
import com.jd.jdrtc.MediaEvent;
import com.jd.jdrtc.MemberDevicePermissionStatus;
import com.jd.jdrtc.MemberParticipateStatus;
import com.jd.jdrtc.MemberStatus;
import com.jd.jdrtc.MemberStatusList;
import com.jd.lib.avsdk.event.JDRtcInfoInterface;
import com.jd.lib.avsdk.model.RtcInfo;
import com.jd.lib.avsdk.model.UserInfo;
import com.jd.lib.avsdk.sdk.ConnectionCallback;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class JDRtcSdkTest {
    /**
     * Counts instances across tests, so each test's id (sdk1, then sdk2, and so on) is new.
     */
    private static int count;
    /**
     * Holds one string per callback; copy-on-write lets callbacks add entries while a test
     * searches the list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private String id;

    /**
     * Polls up to 500 times, idling the main looper and sleeping 10 ms each round, so it gives up
     * after about five seconds of sleep and then fails on the final assert.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Before
    public void setUp() {
        // Sets the SDK up again before each test, with a callback that turns every connection
        // event into a string in events.
        JDRtcSdk.init(new JDRtcSdk.Builder(RuntimeEnvironment.getApplication())
                .setServerAddress("127.0.0.1").setServerPort("2000")
                .setCallback(new ConnectionCallback() {
                    @Override
                    public void onRegisterSuccess() {
                        events.add("registered");
                    }

                    @Override
                    public void onRegisterFailureWithInfo(int code, String info) {
                        events.add("refused " + code + " " + info);
                    }

                    @Override
                    public void onSignalConnected() {
                        events.add("connected");
                    }

                    @Override
                    public void onSignalDisconnected() {
                        events.add("disconnected");
                    }

                    @Override
                    public void onError(int code, String message) {
                    }

                    @Override
                    public void onHandle(int state, RtcInfo info) {
                        events.add("handle " + state);
                    }
                }));
        id = "sdk" + ++count;
        JDRtcSdk.initInstance(id, "android", "001");
    }

    /**
     * Registers this user and blocks until EngineControl has run the request, so its callbacks
     * have fired by the time the method returns.
     */
    private void register() {
        UserInfo me = new UserInfo();
        me.setPin("me");
        me.setAppId("app");
        JDRtcSdk.registerByInstance(me, "token", id);
        EngineControl.await();
    }

    @Test
    public void registerReportsSuccess() {
        register();
        assertTrue(events.contains("registered"));
        assertTrue(JDRtcSdk.QueryRegistStatus("me", "app", id));
    }

    @Test
    public void refusedRegisterReportsFailure() {
        // Must come before register, so EngineControl answers this registration with code 401.
        EngineControl.refuseRegister(401, "bad token");
        register();
        assertTrue(events.contains("refused 401 bad token"));
        assertFalse(JDRtcSdk.QueryRegistStatus("me", "app", id));
    }

    @Test
    public void signalDropAndReconnect() throws Exception {
        register();
        // Clears the registration events so that the first entry after the drop is the disconnect.
        events.clear();
        EngineControl.signalDrop();
        EngineControl.await();
        assertEquals("disconnected", events.get(0));
        JDRtcSdk.reconnectSignalByInstance(id);
        // Reconnection completes asynchronously, so the test polls instead of awaiting the engine.
        waitFor(() -> events.contains("connected"));
    }

    @Test
    public void unRegisterLogsOut() throws Exception {
        register();
        JDRtcSdk.unRegisterByInstance(id);
        // Unregistration runs off the test thread; the test waits for the connection to be
        // disabled before it checks the logout and the status.
        waitFor(() -> EngineControl.calls().contains("SetConnectEnable false"));
        assertTrue(EngineControl.calls().contains("Logout"));
        assertFalse(EngineControl.registered());
        assertFalse(JDRtcSdk.QueryRegistStatus("me", "app", id));
    }

    @Test
    public void networkEventsReachRtcInfoInterface() throws Exception {
        JDRtcSdk.setRtcInfoCallBack(new JDRtcInfoInterface() {
            @Override
            public void onCallUnRegister() {
            }

            @Override
            public void onNetWorkError(int type) {
                events.add("error " + type);
            }

            @Override
            public void onNetWorkRecover() {
                events.add("recover");
            }

            @Override
            public void onApplyConferenceSuccess(String conferenceId) {
            }

            @Override
            public void onApplyConferenceError() {
            }

            @Override
            public void onTransRecord(Activity activity, String conferenceId) {
            }
        }, id);
        register();
        // The test expects an unstable network to be reported as error 2, a disconnect as error 1,
        // and then a recovery, in that order.
        EngineControl.networkEvent(MediaEvent.kMediaEvent_NetworkNotstable);
        EngineControl.networkEvent(MediaEvent.kMediaEvent_Disconnect);
        EngineControl.networkEvent(MediaEvent.kMediaEvent_NetworkRecover);
        waitFor(() -> events.contains("recover"));
        // Starting the sublist at the first error 2 skips the events recorded during registration.
        assertEquals(List.of("error 2", "error 1", "recover"), events.subList(events.indexOf("error 2"), events.size()));
    }

    /**
     * Registers, calls the peer, waits for a conference id, invites, then waits until
     * EngineControl holds a current conference; returns the manager for further steps.
     */
    private JDConferenceManager dialPeer() throws Exception {
        register();
        UserInfo peer = new UserInfo();
        peer.setPin("peer");
        peer.setAppId("app");
        JDRtcSdk.callByInstance(peer, 0, id, new HashMap<>());
        JDConferenceManager manager = JDConferenceManager.getInstance(id);
        waitFor(() -> !manager.getCurConferenceId().empty());
        manager.invite(); // as the call screen does once permitted
        waitFor(() -> EngineControl.current() != null);
        return manager;
    }

    @Test
    public void peerRejectingForLackOfMicEndsThisInstancesDialingCall() throws Exception {
        // Records each route's type field so the test can count how often each route was sent.
        JDRtcSdk.setIRouterCallBack((o, arg) -> events.add("route " + ((JSONObject) arg).optInt("type")), id);
        dialPeer();
        EngineControl.peerRejectWithPermission(MemberDevicePermissionStatus.KMemberPermissionMicClosed);
        // The test treats onHandle state 10 as the sign that the rejected call has ended.
        waitFor(() -> events.contains("handle 10"));
        // The peer's entry (behind this user's) is handled once: one mic route (117), one reject route (120).
        assertEquals(1, Collections.frequency(events, "route 117"));
        assertEquals(1, Collections.frequency(events, "route 120"));
    }

    @Test
    public void peerInSyncedAheadOfThisUsersEntryConnectsTheCall() throws Exception {
        JDConferenceManager manager = dialPeer();
        // Builds MemberStatusList and MemberStatus through reflection and sets each status's mps
        // field directly to participating.
        MemberStatusList list = ReflectionHelpers.callConstructor(MemberStatusList.class);
        for (String pin : new String[]{"peer", "me"}) { // this user's entry last
            MemberStatus status = ReflectionHelpers.callConstructor(MemberStatus.class,
                    ReflectionHelpers.ClassParameter.from(ConferenceMember.class, new ConferenceMember(pin, "app")));
            ReflectionHelpers.setField(status, "mps", MemberParticipateStatus.kMemberParticipateIn);
            list.add(status);
        }
        // Feeds the sync straight to the manager for the current conference; the test expects
        // callState 1 once the peer is in.
        manager.onConferenceSyncState(manager.getCurConferenceId(), list, 0);
        waitFor(() -> manager.getState().callState == 1);
    }
}
