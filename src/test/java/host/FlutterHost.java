/*
 * Hosts the app's plugins under Robolectric in place of a Flutter app. start builds the
 * application, an activity and a FlutterEngine, writes a fixed ANDROID_ID, grants the manifest's
 * permissions and attaches each plugin. A DartListener on the engine's DartExecutor files each
 * reply under its channel and method, and appends each call from native code to toDart. call
 * clears that key and sends the call. It then runs the main looper, its clock moved on by real
 * elapsed time, until a reply lands or 20 s pass. JSON argument text becomes plain maps and lists
 * through toMap and toValue.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import callphone.CallPhonePlugin;
import com.pellavel.flutter_living_plugin.LivingFlutterPlugin;
import com.project.pellavel.MumeiChannel;
import com.project.pellavel.jd_oss.JdOssPlugin;

import gpslocation.LocationPlugin;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.PluginRegistry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The Flutter engine's part, run under Robolectric: it attaches every plugin as Flutter's generated
 * registrant would, grants the manifest's permissions as a user would, sends calls as the Dart side
 * does and keeps every reply and every message that the native side sends to Dart.
 */
public final class FlutterHost {
    /**
     * start writes this value as the device id, and tests compare replies with it.
     */
    public static final String ANDROID_ID = "9774d56d682e549c";

    /**
     * One reply from the native side: its kind as the DartListener reports it (the tests see
     * success and notImplemented) and its value, which may be null.
     */
    public static final class Reply {
        public final String kind;
        public final Object value;

        Reply(String kind, Object value) {
            this.kind = kind;
            this.value = value;
        }

        @Override
        public String toString() {
            // Prints the kind alone when there is no value, otherwise "kind: value".
            return kind + (value == null ? "" : ": " + value);
        }
    }

    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * The activity is created and resumed up front, so plugins that need an activity, and
     * permission requests, have one.
     */
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final FlutterEngine engine = new FlutterEngine();
    /** Messages from native code to Dart, each as "channel method arguments". */
    public final List<String> toDart = new ArrayList<>();
    /**
     * Keyed by channel and method, so only the latest reply for each pair is kept.
     */
    private final Map<String, Reply> replies = new HashMap<>();
    /**
     * The wall-clock time up to which the main looper has last been moved on.
     */
    private long clock = System.currentTimeMillis();

    public static FlutterHost start() throws Exception {
        FlutterHost host = new FlutterHost();
        // The device's own id, which a device also answers under Settings.System (Robolectric doesn't forward it).
        Settings.Secure.putString(host.app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        Settings.System.putString(host.app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        // Permissions are granted before the plugins attach, so anything checked while attaching
        // already sees them.
        host.grantManifestPermissions();
        host.attachPlugins();
        return host;
    }

    /** Whether the app may draw over other apps: the user's "display over other apps" switch. */
    public static void allowOverlays(boolean allowed) {
        ShadowSettings.setCanDrawOverlays(allowed);
    }

    private FlutterHost() {
        engine.getDartExecutor().setDartListener(new DartExecutor.DartListener() {
            @Override
            public void onReply(String channel, String method, String kind, Object value) {
                // A later reply for the same channel and method overwrites the earlier one.
                replies.put(channel + " " + method, new Reply(kind, value));
            }

            @Override
            public void onInvoke(String channel, String method, Object arguments) {
                // The arguments are joined in their toString form, so null arguments show as null.
                toDart.add(channel + " " + method + " " + arguments);
            }
        });
    }

    void grantManifestPermissions() throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        // Every permission the manifest asks for is granted at once, as if the user had accepted
        // each.
        shadowOf(app).grantPermissions(info.requestedPermissions);
        // The overlay switch is on only when the manifest asks for SYSTEM_ALERT_WINDOW, since that
        // permission is a settings switch rather than a runtime grant.
        allowOverlays(java.util.Arrays.asList(info.requestedPermissions).contains(Manifest.permission.SYSTEM_ALERT_WINDOW));
    }

    private void attachPlugins() throws Exception {
        // One binding is shared by the plugins attached through onAttachedToEngine; the Registrar
        // serves those registered with registerWith, handing them the same activity, application
        // and engine messenger.
        FlutterPlugin.FlutterPluginBinding binding = new FlutterPlugin.FlutterPluginBinding(app, engine);
        PluginRegistry.Registrar registrar = new PluginRegistry.Registrar() {
            @Override
            public Activity activity() {
                return activity;
            }

            @Override
            public android.content.Context context() {
                return app;
            }

            @Override
            public BinaryMessenger messenger() {
                return engine.getDartExecutor();
            }
        };
        new LocationPlugin().onAttachedToEngine(binding);
        CallPhonePlugin.registerWith(registrar);
        MumeiChannel.Companion.registerWith(registrar);
        new JdOssPlugin().onAttachedToEngine(binding);
        LivingFlutterPlugin living = new LivingFlutterPlugin();
        living.onAttachedToEngine(binding);
        // The living plugin is also given the host activity, through an activity binding written
        // as a lambda.
        living.onAttachedToActivity(() -> activity);
    }

    /** Sends a call as the Dart side does and waits, running the main looper, for its one reply. */
    public Reply call(String channel, String method, String jsonArgs) throws Exception {
        String key = channel + " " + method;
        // A stale reply from an earlier call to the same pair is dropped first, so the loop waits
        // for this call's own reply.
        replies.remove(key);
        // Null or empty JSON text sends null arguments; otherwise the object becomes a Map of
        // plain Java values.
        engine.getDartExecutor().call(channel, method, jsonArgs == null || jsonArgs.isEmpty() ? null : toMap(new JSONObject(jsonArgs)));
        // After 20 s the loop gives up, and remove then returns null.
        long end = System.currentTimeMillis() + 20000;
        while (!replies.containsKey(key) && System.currentTimeMillis() < end) {
            runMainLooper();
            // It sleeps only while still waiting, which lets other threads post their results.
            if (!replies.containsKey(key)) {
                Thread.sleep(10);
            }
        }
        return replies.remove(key);
    }

    /** Runs the main looper for a while, with what other threads post to it and what falls due. */
    public void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // The do-while runs the looper at least once even for 0 ms, and the run after the loop
        // takes what arrived during the last sleep.
        do {
            runMainLooper();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        runMainLooper();
    }

    /** Runs the main looper's due tasks, its clock moved on by the real time passed, as on a device. */
    private void runMainLooper() {
        long now = System.currentTimeMillis();
        // idleFor runs the tasks that fall due within the real time since the last run; e.g. 30 ms
        // since clock runs tasks posted with delays up to 30 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock));
        clock = now;
    }

    /** The next activity intent that the code started, from the application or the host activity. */
    public Intent nextStartedActivity() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Starts made through the application are taken first, then those made through the host
        // activity.
        return intent != null ? intent : shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Builds a HashMap from the object's keys, converting nested objects and arrays through
     * toValue.
     */
    static Map<String, Object> toMap(JSONObject json) throws Exception {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, toValue(json.get(key)));
        }
        return map;
    }

    private static Object toValue(Object value) throws Exception {
        // JSONObject.NULL becomes Java null; numbers, strings and booleans pass through as the
        // JSON parser gave them.
        if (value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(toValue(((JSONArray) value).get(i)));
            }
            return list;
        }
        return value;
    }
}
