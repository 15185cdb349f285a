/*
 * Drives the flutter_living_plugin channel through FlutterHost the way Dart does, with
 * EngineControl answering as the server and the peer, and reads back what the plugin sends to
 * Dart. toDart scans host.toDart from just past the last match, so each expected message is
 * consumed once and in order. screen builds the JDConferenceActivity the plugin started and keeps
 * its controller so closeScreens can destroy it. callFlow runs as one ordered sequence: init and
 * register, a reconnecting call with in-call events and record dialogs, a second call stopped from
 * Dart, the waiting screen, and unregistering. closeScreens then resets two static fields by
 * reflection.
 */
package com.pellavel.flutter_living_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jd.jdrtc.ConferenceMember;
import com.jd.jdrtc.EngineControl;
import com.jd.jdrtc.MediaEvent;
import com.jd.lib.avsdk.ForegroundCallbacks;
import com.jd.lib.avsdk.ui.JDConferenceActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import host.FlutterHost;

/**
 * The living channel driven as Dart drives it, with the engine stand-in playing the server and the peer. The
 * plugin's state is static and initSdk runs once per process, so the SDK jobs are one flow, in order.
 */
@RunWith(RobolectricTestRunner.class)
public class LivingFlutterPluginTest {
    private FlutterHost host;
    /**
     * Index into host.toDart just past the last consumed message; toDart never looks before it.
     */
    private int seen;
    /**
     * Every conference screen built by screen(), kept so closeScreens can tear each one down.
     */
    private final List<ActivityController<JDConferenceActivity>> screens = new ArrayList<>();

    @After
    public void closeScreens() throws Exception {
        for (ActivityController<JDConferenceActivity> screen : screens) {
            // Each controller goes through pause, stop and destroy in that order.
            screen.pause().stop().destroy();
        }
        // Later tests in this process start the foreground tracker on their own Application and use the
        // plugin's default instance.
        Field tracker = ForegroundCallbacks.class.getDeclaredField("instance");
        tracker.setAccessible(true);
        tracker.set(null, null);
        Field instance = LivingFlutterPlugin.class.getDeclaredField("instanceId");
        instance.setAccessible(true);
        instance.set(null, "im.cct");
    }

    private String call(String method, String json) throws Exception {
        // String.valueOf turns the reply into text such as "success: true" or "notImplemented",
        // and turns a null reply into "null".
        return String.valueOf(host.call("flutter_living_plugin", method, json));
    }

    /** The arguments of the next message to Dart with this method, after those already seen. */
    private String toDart(String method) throws Exception {
        // Up to 100 passes with 50 ms of settling between them, about 5 s in total, before failing
        // with the full message list.
        for (int tries = 0; tries < 100; tries++) {
            for (int i = seen; i < host.toDart.size(); i++) {
                if (host.toDart.get(i).startsWith("flutter_living_plugin " + method + " ")) {
                    // Messages between the old index and this match are skipped for every method,
                    // not only for this one.
                    seen = i + 1;
                    // Returns only the arguments, which are the text after "flutter_living_plugin
                    // <method> ".
                    return host.toDart.get(i).substring(("flutter_living_plugin " + method + " ").length());
                }
            }
            host.settle(50);
        }
        throw new AssertionError("no " + method + " in " + host.toDart);
    }

    private JDConferenceActivity screen() throws Exception {
        // Settles before and after building, so that both the start request and the screen's own
        // posted setup have run.
        host.settle(100);
        Intent intent = host.nextStartedActivity();
        // Fails unless the next started activity is JDConferenceActivity.
        assertEquals(JDConferenceActivity.class.getName(), intent.getComponent().getClassName());
        screens.add(Robolectric.buildActivity(JDConferenceActivity.class, intent).setup());
        host.settle(100);
        return screens.get(screens.size() - 1).get();
    }

    private static String texts(View view) {
        // A TextView yields its text plus a | separator, a group yields its children's texts in
        // order, and any other view yields nothing.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    private String recordDialog(int type) throws Exception {
        assertEquals("success: true", call("changeLiving2Record", "{\"dialogType\":" + type + "}"));
        host.settle(50);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Flattens the dialog's whole view tree to text, so callers only need to check that a
        // phrase appears.
        return texts(dialog.getWindow().getDecorView());
    }

    @Test
    public void badCallsGetOneReply() throws Exception {
        host = FlutterHost.start();
        assertEquals("notImplemented", call("getVersion", null));
        // A known method that cannot proceed still answers once, with false.
        assertEquals("success: false", call("continueWait", "{\"callType\":\"1\"}"));
    }

    @Test
    public void callFlow() throws Exception {
        host = FlutterHost.start();
        // initSdk, then a second one that keeps the first settings (instance, app id).
        assertEquals("success: true", call("initSdk", "{\"instanceId\":\"im.living\",\"server\":\"127.0.0.1\",\"port\":\"2000\","
                + "\"clientVersion\":\"001\",\"clientType\":\"android\",\"appId\":\"app1\"}"));
        assertEquals("success: true", call("initSdk", "{\"instanceId\":\"im.other\",\"appId\":\"app2\"}"));
        assertEquals("success: true", call("registerLiving", "{\"name\":\"Li\",\"subName\":\"agent\",\"avatar\":\"\",\"token\":\"tk\",\"localPin\":\"me1\"}"));
        // The connected message must come before registration, because toDart consumes messages in
        // sequence.
        toDart("onSignalConnected");
        toDart("onRegisterSuccess");
        // ChangeUserApp with app1 shows that the first initSdk's app id survived the second call.
        assertTrue(EngineControl.calls().contains("ChangeUserApp app1 me1"));

        // The signal drops; startLiving reconnects first and calls 500 ms later.
        EngineControl.signalDrop();
        toDart("onSignalDisconnected");
        // Marks where this call's engine commands start, so the order check ignores earlier ones.
        int before = EngineControl.calls().size();
        assertEquals("success: true", call("startLiving", "{\"merchantId\":\"m1\",\"taskTypeId\":\"t2\",\"taskId\":\"o3\",\"userId\":\"u4\","
                + "\"gpsDesc\":\"here\",\"supportRecord\":1,\"timeOut\":60,\"callType\":1,\"remotePin\":\"pin@app\"}"));
        // Moves the main looper past the 500 ms delay so the delayed start can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        JDConferenceActivity screen = screen();
        List<String> calls = EngineControl.calls().subList(before, EngineControl.calls().size());
        // The reconnect must be issued before the video call start for the conference that
        // EngineControl currently holds.
        assertTrue(calls.toString(), calls.indexOf("ReConnectSignal") < calls.indexOf("ConferenceVideoCallStart " + EngineControl.current().conference_number()));
        Map<String, String> infos = EngineControl.lastStartInfos();
        // Each start info comes from one startLiving field: merchantId becomes consignorId,
        // taskTypeId becomes productId, taskId becomes orderId, gpsDesc becomes waterMark, and
        // supportRecord 1 becomes true.
        assertEquals("m1 t2 o3 u4 60 here true true", String.join(" ", infos.get("consignorId"), infos.get("productId"), infos.get("orderId"),
                infos.get("userId"), infos.get("timeOut"), infos.get("waterMark"), infos.get("supportRecord"), infos.get("timeOutSwitch")));
        ConferenceMember callee = EngineControl.lastStartMembers().get(0);
        // remotePin pin@app is split at the @ into member id pin and app app.
        assertEquals("pin app", callee.member_id() + " " + callee.member_app());
        EngineControl.peerAnswer();
        // Skips update messages until one whose arguments contain type 108; the body is empty
        // because toDart itself advances.
        while (!toDart("update").contains("\"type\":108")) {
            // the router's earlier updates (registered, ...)
        }

        // SDK events during the call.
        EngineControl.networkEvent(MediaEvent.kMediaEvent_NetworkNotstable);
        // NetworkNotstable reaches Dart as netWorkError with type 2.
        assertEquals("{type=2}", toDart("netWorkError"));
        EngineControl.networkEvent(MediaEvent.kMediaEvent_NetworkRecover);
        toDart("onNetWorkRecover");
        EngineControl.peerMessage(new ConferenceMember("pin", "app"), "hi");
        // A peer message is passed on with the member id, the app and the raw body text.
        assertEquals("{member_id=pin, member_app=app, body_json_str=hi}", toDart("OnMsgFromPeer_Message"));

        // The record dialogs: 0 asks, 2 confirms, 1 switches to record at once.
        assertTrue(recordDialog(0).contains("长时间无人接听"));
        assertTrue(recordDialog(2).contains("是否确认转为录播"));
        assertEquals("success: true", call("changeLiving2Record", "{\"dialogType\":1}"));
        // The switch to record reports a living id that starts with the app id app1 and a colon.
        assertTrue(toDart("living2Record").startsWith("{livingId=app1:"));
        assertTrue(toDart("onHandle").endsWith("code=10}"));

        // A second call, stopped from Dart.
        assertEquals("success: true", call("startLiving", "{\"remotePin\":\"pin@app\"}"));
        screen();
        EngineControl.peerAnswer();
        toDart("update");
        assertEquals("success: true", call("stopLiving", "{}"));
        String handled = toDart("onHandle");
        assertTrue(handled, handled.contains("\"thatPin\":\"pin\"") && handled.endsWith("code=0}"));
        // Stopping from Dart leaves the engine with no current conference.
        assertNull(EngineControl.current());

        // continueWait opens the waiting screen; then unregister.
        assertEquals("success: true", call("continueWait", "{\"callType\":1}"));
        screen = screen();
        assertEquals("正在为您呼叫医生...", ((TextView) screen.findViewById(com.jd.lib.avsdk.R.id.tv_video_call_state_waiting)).getText().toString());
        assertEquals("success: true", call("unRegisterByInstance", "{}"));
        host.settle(100);
        // Checked after settling, so the unregister has reached the engine first.
        assertFalse(EngineControl.registered());
        // An instance without a manager: stopLiving fails, with one reply.
        assertEquals("success: true", call("unRegisterByInstance", "{\"instanceId\":\"gone\"}"));
        assertEquals("success: false", call("stopLiving", "{}"));
    }
}
