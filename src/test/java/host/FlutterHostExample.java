package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.jd.jdrtc.EngineControl;

import s3store.S3Store;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

/**
 * The start: plays the app's Flutter engine and the device under Robolectric. Run it with
 * {@code mvn -q test -Dtest=FlutterHostExample -Dscript=examples/<file>}. Each script line is
 * {@code <channel> <method> [json arguments]}, sent as the Dart side would, or one of:
 * {@code grant|deny <PERMISSION>}, {@code fix <provider> <lat> <lon> <accuracy m> <age s>},
 * {@code show}, {@code tap <view id name>}, {@code screenshot <file.png>}, {@code wait <ms>},
 * {@code engine <EngineControl method> [args]} (the RTC server or peer acts; a member is "pin@app"),
 * {@code s3store <accessKey> <secretKey> [bucket ...]} (starts the local S3-compatible store; its address
 * replaces $S3STORE in later lines), {@code file <path> <size>} (writes that many random bytes).
 * Every reply and every message to Dart is printed, and so is each activity the code starts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlutterHostExample {
    private FlutterHost host;
    private Activity front;
    private int printed;
    private S3Store s3store;

    @Test
    public void run() throws Exception {
        String script = System.getProperty("script", "examples/channels.txt");
        host = FlutterHost.start();
        front = host.activity;
        for (String line : Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (s3store != null) {
                line = line.replace("$S3STORE", s3store.url());
            }
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            step(line.split("\\s+", 3));
            host.settle(50);
            startActivities();
            List<String> toDart = host.toDart;
            for (; printed < toDart.size(); printed++) {
                System.out.println("=> " + toDart.get(printed));
            }
        }
    }

    private void step(String[] w) throws Exception {
        switch (w[0]) {
            case "grant":
                shadowOf(host.app).grantPermissions("android.permission." + w[1]);
                return;
            case "deny":
                shadowOf(host.app).denyPermissions("android.permission." + w[1]);
                return;
            case "fix": {
                String[] v = (w[1] + " " + w[2]).split("\\s+");
                Location fix = new Location(v[0]);
                fix.setLatitude(Double.parseDouble(v[1]));
                fix.setLongitude(Double.parseDouble(v[2]));
                fix.setAccuracy(Float.parseFloat(v[3]));
                fix.setTime(System.currentTimeMillis() - Long.parseLong(v[4]) * 1000);
                LocationManager manager = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
                shadowOf(manager).setProviderEnabled(v[0], true);
                shadowOf(manager).setLastKnownLocation(v[0], fix);
                return;
            }
            case "show":
                printTexts(front.getWindow().getDecorView());
                return;
            case "tap": {
                int id = host.app.getResources().getIdentifier(w[1], "id", host.app.getPackageName());
                View view = front.findViewById(id);
                System.out.println(view != null && view.performClick() ? "tapped " + w[1] : "no clickable view " + w[1]);
                return;
            }
            case "screenshot": {
                View root = front.getWindow().getDecorView();
                Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(w[1])) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("saved " + w[1]);
                return;
            }
            case "wait":
                host.settle(Long.parseLong(w[1]));
                return;
            case "s3store": {
                String[] v = w[2].split("\\s+");
                s3store = S3Store.start(w[1], v[0], Arrays.copyOfRange(v, 1, v.length));
                return;
            }
            case "file": {
                byte[] bytes = new byte[Integer.parseInt(w[2])];
                new java.util.Random().nextBytes(bytes);
                Files.write(Paths.get(w[1]), bytes);
                return;
            }
            case "engine":
                engine(w[1], w.length > 2 ? w[2] : "");
                return;
            default:
                FlutterHost.Reply reply = host.call(w[0], w[1], w.length > 2 ? w[2] : null);
                System.out.println("<- " + (reply == null ? "no reply" : reply));
        }
    }

    /** Calls the engine stand-in's control method of that name, each word converted to its parameter's type. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void engine(String name, String args) throws Exception {
        for (java.lang.reflect.Method m : EngineControl.class.getMethods()) {
            String[] a = args.isEmpty() ? new String[0] : args.split("\\s+", Math.max(m.getParameterCount(), 1));
            if (!m.getName().equals(name) || a.length != m.getParameterCount()) {
                continue;
            }
            Object[] v = new Object[a.length];
            for (int i = 0; i < a.length; i++) {
                Class t = m.getParameterTypes()[i];
                v[i] = t == String.class ? a[i] : t == int.class ? (Object) Integer.valueOf(a[i]) : t == boolean.class ? (Object) Boolean.valueOf(a[i])
                        : t.isEnum() ? Enum.valueOf(t, a[i]) : t == java.util.Map.class ? FlutterHost.toMap(new org.json.JSONObject(a[i]))
                        : t.getConstructor(String.class, String.class).newInstance((Object[]) a[i].split("@", 2));
            }
            Object result = m.invoke(null, v);
            if (result != null) {
                System.out.println("engine " + name + ": " + result);
            }
            return;
        }
        System.out.println("no engine method " + name + " for " + args);
    }

    /** Creates, as the device would, each activity of this app that the code started. */
    @SuppressWarnings("unchecked")
    private void startActivities() throws Exception {
        for (Intent intent = host.nextStartedActivity(); intent != null; intent = host.nextStartedActivity()) {
            System.out.println("started " + intent);
            if (intent.getComponent() != null) {
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                front = Robolectric.buildActivity(type, intent).setup().get();
            }
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
