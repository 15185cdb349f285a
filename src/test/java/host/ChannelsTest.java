/*
 * Starts a fresh FlutterHost for every test and calls the location, call_phone and mumei channels,
 * checking each reply. The fix helper enables a provider on the shadow LocationManager and gives
 * it a last known location that is a set number of milliseconds old. The location test shows the
 * reply choosing among cached fixes by age and accuracy, and giving zeros when there is no fix or
 * no permission. The phone test checks the dial intent and, without the permission, the request
 * for it.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** The location, call_phone and mumei channels, called as the Dart side calls them. */
@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {
    private FlutterHost host;

    @Before
    public void start() throws Exception {
        // A new host per test, so permissions denied in one test do not leak into the next.
        host = FlutterHost.start();
    }

    private void fix(String provider, double lat, double lon, float accuracy, long ageMillis) {
        Location fix = new Location(provider);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(accuracy);
        // The fix's time is set back by ageMillis, so the plugin sees it as that old.
        fix.setTime(System.currentTimeMillis() - ageMillis);
        LocationManager manager = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
        // The provider is enabled as well as given the fix.
        shadowOf(manager).setProviderEnabled(provider, true);
        shadowOf(manager).setLastKnownLocation(provider, fix);
    }

    @Test
    public void locationRepliesTheBestCachedFixOrZero() throws Exception {
        assertTrue(((String) host.call("location", "getPlatformVersion", null).value).startsWith("Android "));
        // No provider has a fix yet, so both coordinates come back as 0.0.
        Map<?, ?> none = (Map<?, ?>) host.call("location", "location", null).value;
        assertEquals(0.0, none.get("latitude"));
        assertEquals(0.0, none.get("longitude"));

        // A fresher and more accurate network fix beats an older gps fix.
        fix(LocationManager.GPS_PROVIDER, 39.9042, 116.4074, 30, 60_000);
        // The network fix is 10 s old against the gps fix's 60 s, only 50 s apart, so its better
        // accuracy of 15 m against 30 m decides.
        fix(LocationManager.NETWORK_PROVIDER, 31.2304, 121.4737, 15, 10_000);
        Map<?, ?> best = (Map<?, ?>) host.call("location", "location", null).value;
        assertEquals(31.2304, best.get("latitude"));
        assertEquals(121.4737, best.get("longitude"));

        // A fix over two minutes newer wins even when it is less accurate.
        fix(LocationManager.GPS_PROVIDER, 22.5431, 114.0579, 500, 0);
        // The gps fix is 0 s old and the network fix 300 s old, five minutes apart, so gps wins
        // despite 500 m against 15 m.
        fix(LocationManager.NETWORK_PROVIDER, 31.2304, 121.4737, 15, 300_000);
        assertEquals(22.5431, ((Map<?, ?>) host.call("location", "location", null).value).get("latitude"));

        // Without a location permission the reply is 0.0 too.
        shadowOf(host.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals(0.0, ((Map<?, ?>) host.call("location", "location", null).value).get("latitude"));
    }

    @Test
    public void callPhoneCallsWithPermissionAndAsksWithout() throws Exception {
        // CALL_PHONE is granted from the manifest, so the reply is true and an ACTION_CALL intent
        // for tel:10086 is started.
        assertEquals(true, host.call("call_phone", "callPhone", "{\"phone\":\"10086\"}").value);
        Intent call = host.nextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10086", call.getDataString());

        shadowOf(host.app).denyPermissions(android.Manifest.permission.CALL_PHONE);
        FlutterHost.Reply reply = host.call("call_phone", "callPhone", "{\"phone\":\"10086\"}");
        // Without the permission the reply is still a success, but with a null value, and the host
        // activity asks for the permission with request code 100.
        assertEquals("success", reply.kind);
        assertNull(reply.value);
        assertEquals(100, shadowOf(host.activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void mumeiGivesTheDeviceIdAndVersionTime() throws Exception {
        // getUuid returns the ANDROID_ID that FlutterHost.start wrote into the settings.
        assertEquals(FlutterHost.ANDROID_ID, host.call("pellavel_plugin/mumei", "getUuid", null).value);
        assertEquals("2307252251", host.call("pellavel_plugin/mumei", "getVersionTime", null).value);
        // An unknown method on the channel gets a notImplemented reply.
        assertEquals("notImplemented", host.call("pellavel_plugin/mumei", "getSomethingElse", null).kind);
    }
}
