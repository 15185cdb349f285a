/*
 * Fakes a connected Wi-Fi network under Robolectric and checks the two JSON payloads the shared
 * info object builds. Type 1 must have a non-empty uid, mac and add keys, and a net value of wifi.
 * Type 2 must reuse that uid as machineCode and carry the device model, the OS release, the
 * current time and a token derived from that time.
 */
package app.report.config;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.weltetia.jdma.entrance.TokenUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class CommonInfoTest {

    @Test
    public void buildsBothPayloads() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes Wi-Fi the connected active network, so the payload's net field should read wifi.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        CommonInfo info = CommonInfo.getInstance(context);

        JSONObject base = info.buildPayload(context, 1);
        String uid = base.getString("uid");
        assertFalse(uid.isEmpty());
        assertTrue(base.has("mac"));
        assertTrue(base.has("add"));
        assertEquals("wifi", base.getString("net"));

        JSONObject login = info.buildPayload(context, 2);
        assertEquals(uid, login.getString("machineCode"));
        assertEquals(Build.MODEL, login.getString("machineType"));
        assertEquals(Build.VERSION.RELEASE, login.getString("osVersion"));
        String curTime = login.getString("curTime");
        // curTime is epoch milliseconds held as a string; allowing a minute of difference
        // tolerates a slow run.
        assertTrue(Math.abs(System.currentTimeMillis() - Long.parseLong(curTime)) < 60000);
        assertEquals(TokenUtil.createToken(curTime), login.getString("token"));
        assertEquals(32, login.getString("token").length());
    }
}
