/*
 * Shared base for the call-screen tests. Before each test it initialises the SDK with notification
 * texts, a window controller and recording callbacks, registers a fresh instance, grants
 * permissions and allows overlays. After each test it tears down the screen and hangs up. Tests
 * dial or receive a call, open the screen from the intent the SDK started, then click, tap and
 * read views, calling settle after each step so pending work finishes before they assert.
 */
package com.jd.lib.avsdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jd.jdrtc.EngineControl;
import com.jd.lib.avsdk.JDConferenceManager;
import com.jd.lib.avsdk.JDRtcSdk;
import com.jd.lib.avsdk.R;
import com.jd.lib.avsdk.event.JDRtcInfoInterface;
import com.jd.lib.avsdk.model.RtcInfo;
import com.jd.lib.avsdk.model.UserInfo;
import com.jd.lib.avsdk.sdk.ConnectionCallback;
import com.jd.lib.avsdk.sdk.IWindowController;
import com.pellavel.flutter_living_plugin.PluginResourceIds;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Starts the SDK as the host app does (init, initInstance, registerByInstance on the engine
 * stand-in) and drives the call screen that the SDK opens.
 */
abstract class CallScreenBase {
    /**
     * Numbers instances across tests, so each gets a new id such as ui1, then ui2.
     */
    private static int count;
    final Application app = RuntimeEnvironment.getApplication();
    /** "state rtcInfo-json" for each ConnectionCallback.onHandle. */
    final List<String> handled = new CopyOnWriteArrayList<>();
    /** The route codes sent to the router observer. */
    final List<Integer> routes = new CopyOnWriteArrayList<>();
    /** The conference ids handed to JDRtcInfoInterface.onTransRecord. */
    final List<String> transRecords = new CopyOnWriteArrayList<>();
    /**
     * The instance id this test registered; manager() looks it up.
     */
    String id;
    /**
     * Set by openScreen and null until then, which closeScreen checks.
     */
    ActivityController<JDConferenceActivity> controller;

    @Before
    public void startSdk() {
        // The window controller always reports the app as being in the background and every vendor
        // as chatting; its notify and dismiss do nothing.
        JDRtcSdk.init(new JDRtcSdk.Builder(app).setServerAddress("127.0.0.1").setServerPort("2000")
                .notificationTitle("星河视讯").notificationConnecting("等待接听...").notificationConnected("接听中...")
                .notificationDrawableId(PluginResourceIds.notificationDrawable)
                .setiWindowController(new IWindowController() {
                    public void notify(Intent intent) {
                    }

                    public boolean isChattingVendor(String vendorId) {
                        return true;
                    }

                    public boolean isInBackground() {
                        return true;
                    }

                    public void dismiss() {
                    }
                })
                .setCallback(new ConnectionCallback() {
                    public void onError(int code, String message) {
                    }

                    public void onHandle(int state, RtcInfo info) {
                        // Serialises the RtcInfo with Gson so tests can match its fields as text.
                        handled.add(state + " " + new Gson().toJson(info));
                    }
                }));
        id = "ui" + ++count;
        JDRtcSdk.initInstance(id, "android", "001");
        JDRtcSdk.setRtcInfoCallBack(new JDRtcInfoInterface() {
            public void onCallUnRegister() {
            }

            public void onNetWorkError(int type) {
            }

            public void onNetWorkRecover() {
            }

            public void onApplyConferenceSuccess(String conferenceId) {
            }

            public void onApplyConferenceError() {
            }

            public void onTransRecord(Activity activity, String conferenceId) {
                transRecords.add(conferenceId);
            }
        }, id);
        // Keeps only each route's type field.
        JDRtcSdk.setIRouterCallBack((o, arg) -> routes.add(((JSONObject) arg).optInt("type")), id);
        UserInfo me = new UserInfo();
        me.setPin("me");
        me.setAppId("app");
        me.setName("Me");
        JDRtcSdk.registerByInstance(me, "token", id);
        // Lets registration finish before permissions are granted and the test starts.
        settle();
        // Granted up front so the screen does not prompt; a test that needs a prompt denies a
        // permission again.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        // Allows drawing over other apps so the floating call window can be added.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void closeScreen() {
        // Skips a screen the test already destroyed, as after minimising, so its lifecycle is not
        // driven twice.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        // Hangs up whatever call the test left, so it does not carry into the next test.
        JDConferenceManager.getInstance(id).hangupSafe(null, 0, -1);
        settle();
    }

    JDConferenceManager manager() {
        return JDConferenceManager.getInstance(id);
    }

    static UserInfo peer() {
        UserInfo peer = new UserInfo();
        peer.setPin("peer");
        peer.setAppId("app");
        peer.setName("李医生");
        return peer;
    }

    /** Lets the engine, the manager's executor and the main looper run until all are quiet. */
    void settle() {
        // Runs four rounds because work on one side can queue work on another, such as an engine
        // callback posting a main-thread update.
        for (int i = 0; i < 4; i++) {
            drain();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for the engine thread and the manager's executor, leaving the main looper's tasks queued. */
    void drain() {
        try {
            // Reaches the manager's private executor through reflection.
            Field field = JDConferenceManager.class.getDeclaredField("mExecutor");
            field.setAccessible(true);
            // Waits for the engine first, then up to 10 seconds for an empty task submitted behind
            // the executor's queued work.
            EngineControl.await();
            ((ExecutorService) field.get(manager())).submit(() -> { }).get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            // A timeout or reflection failure fails the test as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    /** Opens the call screen from the intent that the SDK sent, as the system would. */
    JDConferenceActivity openScreen() {
        // Takes the next activity the SDK started; the assertions reject a missing intent or one
        // that opens another screen.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no call screen started", intent);
        assertEquals(JDConferenceActivity.class.getName(), intent.getComponent().getClassName());
        // Builds the screen from that intent and drives it through its lifecycle until visible.
        controller = Robolectric.buildActivity(JDConferenceActivity.class, intent).setup();
        settle();
        return controller.get();
    }

    /** Dials the peer and opens the dialing screen. */
    JDConferenceActivity dial(int type) {
        // Type 0 is a voice call and 1 a video call, as the floating-window tests use them.
        JDRtcSdk.callByInstance(peer(), type, id);
        settle();
        return openScreen();
    }

    boolean shown(int viewId) {
        return controller.get().findViewById(viewId).getVisibility() == View.VISIBLE;
    }

    String text(int viewId) {
        return ((TextView) controller.get().findViewById(viewId)).getText().toString();
    }

    int icon(int viewId) {
        // Returns the resource id the ImageView's drawable was created from, so tests compare
        // icons by id.
        return shadowOf(((ImageView) controller.get().findViewById(viewId)).getDrawable()).getCreatedFromResId();
    }

    void click(int viewId) {
        controller.get().findViewById(viewId).performClick();
        settle();
    }
    /** A finger's touch down and up at the middle of that view, wherever the screen sends it. */
    void fingerTap(int viewId) {
        View view = controller.get().findViewById(viewId);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The tap point is the view's centre in window coordinates: a view at 100,200 that is 80
        // by 40 is tapped at 140,220.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View root = controller.get().getWindow().getDecorView();
        // Sent to the decor view rather than to the view itself, so the screen's own touch
        // handling chooses the target; the up follows the down 10 ms later.
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** The text of the latest toast, plain or drawn with the SDK's own layout. */
    static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        // A toast built with a custom view has no plain text, so its text is gathered from that
        // view's TextViews.
        return toast.getView() == null ? ShadowToast.getTextOfLatestToast() : texts(toast.getView());
    }

    /**
     * Concatenates TextView texts depth-first in child order; a view that is neither a TextView
     * nor a group adds nothing.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }
}
