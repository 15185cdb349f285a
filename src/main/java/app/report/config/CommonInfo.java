/*
 * Collects device, OS, screen and app details once per process and turns them into a JSON payload
 * for reporting. getInstance builds the single instance lazily, so the Context given on the first
 * call fixes every value. Later calls reuse that instance whatever context they pass. The
 * constructor reads hardware details from DeviceInfo and Build, and restores the site, version,
 * build, channel and platform fields from a private SharedPreferences file. buildPayload picks one
 * of two field layouts from its sign argument and adds the network type read at call time.
 */
package app.report.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

import app.report.util.StringHelper;
import com.weltetia.jdma.entrance.CommonUtil;
import com.weltetia.jdma.entrance.DeviceInfo;
import com.weltetia.jdma.entrance.NetUtil;
import com.weltetia.jdma.entrance.TokenUtil;

public class CommonInfo {

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly constructed object.
     */
    private static volatile CommonInfo instance;
    private String appName = "";
    private String protocolVersion = "1.1";
    private volatile String deviceId = "";
    /**
     * Public and volatile, so other threads can read or replace it after construction.
     */
    public volatile String siteId = "";
    private String sdkVersion = "";
    private volatile String osPlant = "";
    private String osVersion = "";
    private String screenSize = "";
    private String deviceModel = "";
    private volatile String appVersion = "";
    private volatile String appVersionCode = "";
    private volatile String appBuild = "";
    private volatile String channelInfo = "";
    private String brand = "";
    private String deviceCode = "";
    private String macAddress = "";
    private String deviceSerial = "";
    private String ipAddress = "";

    private CommonInfo(Context context) {
        appName = "app";

        protocolVersion = "1.1";

        deviceId = DeviceInfo.getInstance(context).getDeviceId();

        sdkVersion = "1.3";

        // Keeps at most 12 characters; for example, a release string of "13.0.0.1234567890"
        // becomes "13.0.0.12345".
        osVersion = truncate(Build.VERSION.RELEASE, 12);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Height comes first, so a portrait 1080 by 2400 screen gives "2400*1080".
        screenSize = dm.heightPixels + "*" + dm.widthPixels;

        deviceModel = Build.MODEL;

        brand = Build.BRAND;

        deviceCode = DeviceInfo.getInstance(context).getDeviceCode();

        deviceSerial = DeviceInfo.getInstance(context).getDeviceSerial();

        macAddress = DeviceInfo.getInstance(context).getMacAddress();
        ipAddress = DeviceInfo.getInstance(context).getIpAddress();

        // Any value never saved to this preferences file falls back to an empty string.
        SharedPreferences pf = context.getSharedPreferences(
                "save_ma_init_commoninfo", Context.MODE_PRIVATE);
        siteId = pf.getString("common_ma_init_siteid", "");
        appBuild = pf.getString("common_ma_init_appbuild", "");
        appVersion = pf.getString("common_ma_init_appversion", "");
        appVersionCode = pf.getString("common_ma_init_appversionc", "");
        osPlant = pf.getString("common_ma_init_osplant", "");
        channelInfo = pf.getString("common_ma_init_channelinfo", "");
    }

    /**
     * Null or empty input returns "" without calling StringHelper.convert; any other value is
     * passed to it with "" as the second argument.
     */
    public static String processValue(String v) {
        return TextUtils.isEmpty(v) ? "" : StringHelper.convert(v, "");
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building an instance.
     */
    public static CommonInfo getInstance(Context context) {
        if (instance == null) {
            synchronized (CommonInfo.class) {
                if (instance == null) {
                    instance = new CommonInfo(context);
                }
            }
        }
        return instance;
    }

    /**
     * Null passes through unchanged, as does any string no longer than len. A negative len makes
     * substring throw; the exception is caught and the original string is returned.
     */
    public static String truncate(String s, int len) {
        try {
            if (s != null && s.length() > len) {
                s = s.substring(0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return s;
    }

    /**
     * A sign of 1 gives the full device and app profile, and any other value gives the second
     * layout. The timestamp is read once so the token and curTime in that layout come from the
     * same instant.
     */
    public JSONObject buildPayload(Context context, int sign) {
        JSONObject jsonObj = new JSONObject();

        try {
            String timestamp = CommonUtil.currentTime();
            if (1 == sign) {
                jsonObj.put("", appName);
                jsonObj.put("", protocolVersion);
                jsonObj.put("uid", deviceId);
                jsonObj.put("", siteId);
                jsonObj.put("", sdkVersion);
                jsonObj.put("", "android");
                jsonObj.put("", osVersion);
                jsonObj.put("", screenSize);
                jsonObj.put("", deviceModel);

                jsonObj.put("", brand);
                jsonObj.put("", deviceCode);
                jsonObj.put("", deviceSerial);
                jsonObj.put("mac", macAddress);
                jsonObj.put("add", ipAddress);

                jsonObj.put("", appVersion);
                jsonObj.put("", appVersionCode);
                jsonObj.put("", appBuild);
                jsonObj.put("", channelInfo);

                // The network type is queried on each call, so it tracks connection changes that
                // the cached fields would miss.
                jsonObj.put("net", NetUtil.getNetworkType(context));
            } else {
                // The token is derived from the same timestamp sent as curTime.
                String token = TokenUtil.createToken(timestamp);

                jsonObj.put("machineCode", deviceId);
                jsonObj.put("machineType", deviceModel);
                jsonObj.put("add", ipAddress);
                jsonObj.put("", deviceCode);
                jsonObj.put("", deviceSerial);
                jsonObj.put("mac", macAddress);
                jsonObj.put("", osPlant);
                jsonObj.put("osVersion", osVersion);
                jsonObj.put("app", appName);
                jsonObj.put("appVersion", appVersion);
                jsonObj.put("net", NetUtil.getNetworkType(context));
                jsonObj.put("curTime", timestamp);
                jsonObj.put("sdkVersion", sdkVersion);
                jsonObj.put("token", token);
                jsonObj.put("build", appBuild);
                jsonObj.put("", siteId);
            }

        } catch (JSONException e) {
            // On a JSON error, the object is still returned, holding whatever fields were added
            // before the failure; the result is never null.
            e.printStackTrace();
        }
        return jsonObj;
    }
}
