/*
 * Runs a text script against a FlutterHost line by line, playing both the Dart side and the
 * device. Each line is trimmed, gets $S3STORE replaced once a store is running, is skipped when
 * blank or starting with #, and is split into at most three words for step. After every step the
 * main looper runs for 50 ms. Then the app's started activities are built, finishing ones are
 * destroyed with their results handed back, and new messages to Dart are printed. front follows
 * the topmost screen, which show, tap, pick and screenshot act on.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import com.jd.jdrtc.EngineControl;
import com.jd.lib.avsdk.JDConferenceManager;
import com.jd.lib.avsdk.JDRtcSdk;
import com.jd.lib.avsdk.model.UserInfo;
import com.jd.lib.meeting.model.MemberData;

import s3store.S3Store;

import java.io.FileOutputStream;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The start: plays the app's Flutter engine and the device under Robolectric. Run it with
 * {@code mvn -q test -Dtest=FlutterHostExample -Dscript=examples/<file>}. Each script line is
 * {@code <channel> <method> [json arguments]}, sent as the Dart side would, or one of:
 * {@code grant|deny <PERMISSION>}, {@code fix <provider> <lat> <lon> <accuracy m> <age s>},
 * {@code show} (the front screen's texts, then each floating window's), {@code tap <view id name>} (a shown
 * view), {@code tap window} (a finger on the floating window), {@code pick <list id> <row from 0> <view id>}
 * (taps that view in that row of a RecyclerView), {@code home} (the Home key), {@code screenshot <file.png>},
 * {@code wait <ms>}, {@code engine <EngineControl method> [args]} (the RTC server or peer acts; a member is
 * "pin@app"), {@code sdk select <instanceId> pin@app:Name,...} (the host app asks the SDK's member screen to
 * pick from those users), {@code sdk meeting <instanceId> pin@app:Name,... <topic>} (the host app starts a
 * meeting with them), {@code s3store <accessKey> <secretKey> [bucket ...]} (starts the local S3-compatible
 * store; its address replaces $S3STORE in later lines), {@code file <path> <size>} (writes that many random
 * bytes). Every reply and every message to Dart is printed, and so is each activity the code starts, each
 * one that finishes (it is then destroyed, as on a device) and the result of one started for a result.
 * The main looper's clock moves on with real time, so delayed work runs when it falls due.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlutterHostExample {
    private FlutterHost host;
    /**
     * The newest started screen, or the host activity when none is left.
     */
    private Activity front;
    /**
     * How many toDart messages have been printed; after each step printing carries on from here.
     */
    private int printed;
    /**
     * Set by an s3store line; while it is null, $S3STORE is left as written.
     */
    private S3Store s3store;
    /** The started activities, oldest first, each with the activity that asked for its result (or null). */
    private final List<Screen> screens = new ArrayList<>();

    /**
     * A started activity's controller, the activity to hand its result to when it was started for
     * a result, and the request code that goes with that result.
     */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Activity caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    @Test
    public void run() throws Exception {
        // The script path comes from the script system property, with examples/channels.txt by
        // default.
        String script = System.getProperty("script", "examples/channels.txt");
        host = FlutterHost.start();
        front = host.activity;
        for (String line : Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8)) {
            line = line.trim();
            // The replacement comes before the comment check and applies to every line once the
            // store has started.
            if (s3store != null) {
                line = line.replace("$S3STORE", s3store.url());
            }
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // At most three parts, so a channel line keeps its whole JSON, spaces included, in
            // words[2].
            step(line.split("\\s+", 3));
            // Each line gets 50 ms of looper time, so delayed and cross-thread work can finish
            // before activities are checked.
            host.settle(50);
            // Activities are built before finished ones are closed, so one that starts and
            // finishes within the same step is still closed.
            startActivities();
            closeFinished();
            List<String> toDart = host.toDart;
            for (; printed < toDart.size(); printed++) {
                System.out.println("=> " + toDart.get(printed));
            }
        }
    }

    private void step(String[] words) throws Exception {
        // A line whose first word is no command is a channel call: words[0] is the channel,
        // words[1] the method and words[2] the JSON arguments.
        switch (words[0]) {
            case "grant":
            case "deny":
                if (words[0].equals("grant")) {
                    // The short name gets the prefix, so grant CAMERA grants
                    // android.permission.CAMERA.
                    shadowOf(host.app).grantPermissions("android.permission." + words[1]);
                } else {
                    shadowOf(host.app).denyPermissions("android.permission." + words[1]);
                }
                // SYSTEM_ALERT_WINDOW also flips the overlay setting, which is what overlay checks
                // read.
                if (words[1].equals("SYSTEM_ALERT_WINDOW")) {
                    FlutterHost.allowOverlays(words[0].equals("grant"));
                }
                return;
            case "home":
                // The Home key is sent the way the system reports it, as the close-system-dialogs
                // broadcast with the reason homekey.
                host.app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
                return;
            case "fix": {
                // Splitting stopped at three parts, so the rest is rejoined and split again into
                // provider, latitude, longitude, accuracy and age.
                String[] args = (words[1] + " " + words[2]).split("\\s+");
                Location fix = new Location(args[0]);
                fix.setLatitude(Double.parseDouble(args[1]));
                fix.setLongitude(Double.parseDouble(args[2]));
                fix.setAccuracy(Float.parseFloat(args[3]));
                // The age is in seconds here, so 90 sets the fix time 90000 ms in the past.
                fix.setTime(System.currentTimeMillis() - Long.parseLong(args[4]) * 1000);
                LocationManager manager = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
                shadowOf(manager).setProviderEnabled(args[0], true);
                shadowOf(manager).setLastKnownLocation(args[0], fix);
                return;
            }
            case "show":
                // The front screen's texts first, then each floating window's, indented one level
                // deeper.
                printTexts(front.getWindow().getDecorView(), "  ");
                for (View window : floatingWindows()) {
                    System.out.println("  floating window:");
                    printTexts(window, "    ");
                }
                return;
            case "tap":
                if (words[1].equals("window")) {
                    List<View> windows = floatingWindows();
                    if (windows.isEmpty()) {
                        System.out.println("no floating window");
                    } else {
                        // The last floating window in the list is the one tapped.
                        fingerTap(windows.get(windows.size() - 1));
                        System.out.println("tapped window");
                    }
                } else {
                    // getIdentifier gives 0 for a name that is not in the app's package.
                    tap(front.findViewById(id(words[1])), words[1]);
                }
                return;
            case "pick": {
                // words[2] holds the row position and the view's id name.
                String[] args = words[2].split("\\s+");
                RecyclerView list = front.findViewById(id(words[1]));
                // A missing list and a row not laid out yet both give null and print as no row.
                RecyclerView.ViewHolder row = list == null ? null : list.findViewHolderForAdapterPosition(Integer.parseInt(args[0]));
                if (row == null) {
                    System.out.println("no row " + args[0] + " in " + words[1]);
                } else {
                    tap(row.itemView.findViewById(id(args[1])), args[1] + " in row " + args[0]);
                }
                return;
            }
            case "sdk": {
                // args[0] is the instance id, args[1] the user list and args[2] the rest of the
                // line as the topic, spaces included.
                String[] args = words[2].split("\\s+", 3);
                if (words[1].equals("select")) {
                    MemberData candidates = new MemberData();
                    candidates.setMemberList(users(args[1]));
                    // The member picker is started from the host activity, so its start is seen by
                    // startActivities after this step.
                    JDRtcSdk.startSelectMeetingMember(host.activity, candidates, args[0]);
                } else {
                    // Any word other than select starts a meeting; without a topic null is passed.
                    JDConferenceManager.getInstance(args[0]).meetingCall(users(args[1]), args.length > 2 ? args[2] : null, null, null, null, null);
                }
                return;
            }
            case "screenshot": {
                View root = front.getWindow().getDecorView();
                // The bitmap is at least 1×1, because createBitmap rejects a zero width or height,
                // as a layout not yet measured would give.
                Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(words[1])) {
                    // PNG is lossless, so the quality of 100 has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("saved " + words[1]);
                return;
            }
            case "wait":
                host.settle(Long.parseLong(words[1]));
                return;
            case "s3store": {
                String[] args = words[2].split("\\s+");
                // words[1] is the access key, args[0] the secret key and the rest bucket names,
                // possibly none.
                s3store = S3Store.start(words[1], args[0], Arrays.copyOfRange(args, 1, args.length));
                return;
            }
            case "file": {
                byte[] bytes = new byte[Integer.parseInt(words[2])];
                // A new Random each time, so the file's content differs between runs.
                new java.util.Random().nextBytes(bytes);
                Files.write(Paths.get(words[1]), bytes);
                return;
            }
            case "engine":
                // The rest of the line, or an empty string, is handed on as the method's
                // arguments.
                engine(words[1], words.length > 2 ? words[2] : "");
                return;
            default:
                // call waits up to 20 s; a null reply prints as no reply.
                FlutterHost.Reply reply = host.call(words[0], words[1], words.length > 2 ? words[2] : null);
                System.out.println("<- " + (reply == null ? "no reply" : reply));
        }
    }

    private int id(String name) {
        return host.app.getResources().getIdentifier(name, "id", host.app.getPackageName());
    }

    /** Clicks the view as a user would: only when it is shown. */
    private static void tap(View view, String name) {
        // A view that exists but is hidden is not clicked; a null view falls to the else branch
        // and prints as no clickable view.
        if (view != null && !view.isShown()) {
            System.out.println(name + " is not shown");
        } else {
            // performClick is false when no click listener ran, which also prints as no clickable
            // view.
            System.out.println(view != null && view.performClick() ? "tapped " + name : "no clickable view " + name);
        }
    }

    /** A finger's touch down and up at the middle of the view. */
    private static void fingerTap(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        // A down and an up 50 ms apart at the same point, in the view's own coordinates, reach its
        // touch handling as one tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The windows drawn over other apps that are up, as the SDK's floating call and meeting windows. */
    private List<View> floatingWindows() {
        // Robolectric's window manager shadow lists every view added to a window, and only
        // overlay-type windows are kept.
        ShadowWindowManagerImpl windows = Shadow.extract(host.app.getSystemService(Context.WINDOW_SERVICE));
        List<View> floating = new ArrayList<>();
        for (View view : windows.getViews()) {
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                floating.add(view);
            }
        }
        return floating;
    }

    /** Users from "pin@app:Name,...". */
    private static ArrayList<UserInfo> users(String list) {
        ArrayList<UserInfo> users = new ArrayList<>();
        // Each comma-separated entry is pin@app:Name; e.g. u1@a:Ann gives pin u1, app a and name
        // Ann, and without :Name the name is null.
        for (String entry : list.split(",")) {
            String[] memberAndName = entry.split(":", 2);
            String[] pinApp = memberAndName[0].split("@", 2);
            UserInfo user = new UserInfo();
            user.setPin(pinApp[0]);
            user.setAppId(pinApp[1]);
            user.setName(memberAndName.length > 1 ? memberAndName[1] : null);
            users.add(user);
        }
        return users;
    }

    /**
     * Calls the engine stand-in's control method of that name, each word converted to its parameter's type;
     * the words left over make a trailing array parameter (ConferenceMember...).
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void engine(String name, String args) throws Exception {
        // Methods are tried in getMethods order, and the first with this name and a fitting word
        // count is called.
        for (java.lang.reflect.Method method : EngineControl.class.getMethods()) {
            int count = method.getParameterCount();
            // A plain method splits into at most count words, so its last parameter keeps its
            // spaces; e.g. count 2 and "a b c" give a and "b c". The minimum of 1 makes text given
            // to a no-argument method one word, which then fails the count. Var-arg methods split
            // fully.
            String[] words = args.isEmpty() ? new String[0] : args.split("\\s+", method.isVarArgs() ? -1 : Math.max(count, 1));
            // A var-arg method needs its fixed parameters and takes any number of words, none
            // included, for the array; others need exactly count words.
            if (!method.getName().equals(name) || (method.isVarArgs() ? words.length < count - 1 : words.length != count)) {
                continue;
            }
            Object[] values = new Object[count];
            for (int i = 0; i < count; i++) {
                Class type = method.getParameterTypes()[i];
                if (method.isVarArgs() && i == count - 1) {
                    // The trailing array takes every word from position i on, each converted to
                    // the component type; e.g. with count 2 and words a b c, the array holds b and
                    // c.
                    values[i] = Array.newInstance(type.getComponentType(), words.length - i);
                    for (int j = i; j < words.length; j++) {
                        Array.set(values[i], j - i, value(type.getComponentType(), words[j]));
                    }
                } else {
                    values[i] = value(type, words[i]);
                }
            }
            // The receiver is null, so only static control methods can be called.
            Object result = method.invoke(null, values);
            if (result != null) {
                // Null results, as from void methods, print nothing.
                System.out.println("engine " + name + ": " + describe(result));
            }
            return;
        }
        // Reached when no method has that name or none fits the word count.
        System.out.println("no engine method " + name + " for " + args);
    }

    /** The engine's values as their to_string() gives them. */
    private static String describe(Object result) throws Exception {
        // A list is described item by item, each item through to_string when it has one.
        if (result instanceof List) {
            List<String> all = new ArrayList<>();
            for (Object item : (List<?>) result) {
                all.add(describe(item));
            }
            return all.toString();
        }
        try {
            return (String) result.getClass().getMethod("to_string").invoke(result);
        } catch (NoSuchMethodException e) {
            // Values without a to_string method print through String.valueOf.
            return String.valueOf(result);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object value(Class type, String word) throws Exception {
        // Strings are kept as they are, int and boolean parsed, enums found by constant name and a
        // Map built from JSON text. Any other type is built by its (String, String) constructor
        // from the word split at the first @, e.g. u1@a gives u1 and a.
        return type == String.class ? word : type == int.class ? (Object) Integer.valueOf(word) : type == boolean.class ? (Object) Boolean.valueOf(word)
                : type.isEnum() ? Enum.valueOf(type, word) : type == java.util.Map.class ? FlutterHost.toMap(new org.json.JSONObject(word))
                : type.getConstructor(String.class, String.class).newInstance((Object[]) word.split("@", 2));
    }

    /** Creates, as the device would, each activity of this app that the code started. */
    @SuppressWarnings("unchecked")
    private void startActivities() throws Exception {
        // Every pending start from the application and the host activity is taken before
        // returning.
        for (Intent intent = host.nextStartedActivity(); intent != null; intent = host.nextStartedActivity()) {
            System.out.println("started " + intent);
            // Intents with no component are only printed; nothing is built for them.
            if (intent.getComponent() != null) {
                // Only the host activity's for-result log is peeked, and its head is taken only
                // when it is this very intent, so that log is used up in step with the starts.
                ShadowActivity.IntentForResult request = shadowOf(host.activity).peekNextStartedActivityForResult();
                boolean logged = request != null && request.intent == intent;
                if (logged) {
                    shadowOf(host.activity).getNextStartedActivityForResult();
                }
                // Started for a result (the SDK asks with 201); Robolectric logs plain starts with -1, a PendingIntent's with 0.
                boolean forResult = logged && request.requestCode > 0;
                // The component's class is loaded and built through create, start and resume with
                // the intent, so the activity can read its extras.
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                // The caller is the screen that was in front when the start was seen.
                Activity caller = front;
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
                screens.add(new Screen(controller, forResult ? caller : null, forResult ? request.requestCode : 0));
                front = controller.get();
            }
        }
    }

    /** Destroys, as the device would, each started activity that is finishing; hands its result to its caller. */
    private void closeFinished() {
        // Every finishing screen is closed in this one pass, not just the top one.
        for (Iterator<Screen> it = screens.iterator(); it.hasNext(); ) {
            Screen screen = it.next();
            Activity activity = screen.controller.get();
            if (!activity.isFinishing()) {
                continue;
            }
            if (screen.caller != null) {
                // The result code and data that the finishing activity set.
                int code = shadowOf(activity).getResultCode();
                Intent data = shadowOf(activity).getResultIntent();
                StringBuilder result = new StringBuilder("result " + code);
                // A member picker returns its picks as MemberData under result_list, and each pick
                // prints as pin@app:name.
                Object picked = data == null ? null : data.getParcelableExtra("result_list");
                if (picked instanceof MemberData) {
                    for (UserInfo user : ((MemberData) picked).getMemberList()) {
                        result.append(" ").append(user.getPin()).append("@").append(user.getAppId()).append(":").append(user.getName());
                    }
                }
                System.out.println(result);
                // A caller that is already destroyed gets no result.
                if (!screen.caller.isDestroyed()) {
                    shadowOf(screen.caller).callOnActivityResult(screen.requestCode, code, data);
                }
            }
            // An activity that is already destroyed is not taken through pause, stop and destroy
            // again.
            if (!activity.isDestroyed()) {
                screen.controller.pause().stop().destroy();
            }
            System.out.println("closed " + activity.getClass().getSimpleName());
            it.remove();
        }
        // The newest remaining screen comes to the front, or the host activity when all are
        // closed.
        front = screens.isEmpty() ? host.activity : screens.get(screens.size() - 1).controller.get();
    }

    private static void printTexts(View view, String indent) {
        // A view that is not VISIBLE is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only texts that are not empty are printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        // Children print at the same indent, depth-first in child order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
