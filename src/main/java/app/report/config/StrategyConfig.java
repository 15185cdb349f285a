/*
 * Holds the upload strategy: whether reporting is enabled, plus per-connection upload interval and
 * batch-size thresholds with fallback defaults. The constructor either seeds defaults from
 * CommonUtil or applies the given JSON through parseConfig, which can be called again later to
 * refresh the strategy. parseConfig is synchronized, the enabled flag is atomic and the maps are
 * concurrent, so the getters read without locking. Connection types missing from a map fall back
 * to defaultInterval or defaultSize.
 */
package app.report.config;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

import com.weltetia.jdma.entrance.CommonUtil;

public class StrategyConfig {
    /**
     * Set to the last config whose state was 0 or 1.
     */
    public volatile String configJson = "";
    private AtomicBoolean enabled = new AtomicBoolean(true);
    private Map<String, Long> intervalMap = new ConcurrentHashMap<String, Long>();
    private Map<String, Long> sizeMap = new ConcurrentHashMap<String, Long>();
    private String version = "";
    /**
     * In parseConfig this only ever grows, ending as the largest interval seen.
     */
    public long defaultInterval = CommonUtil.defaultInterval;
    /**
     * In parseConfig this is reset to the wifi size and then lowered, ending as the smallest size
     * in that config.
     */
    public long defaultSize = CommonUtil.defaultSize;
    /**
     * Set to the last config string that parsed as JSON, even when its state was rejected.
     */
    private String rawConfig = "";
    public AtomicInteger speedLimit = new AtomicInteger(30);

    /**
     * A null config does not match "" and goes to parseConfig, which returns at once; the maps
     * stay empty, so every lookup uses the CommonUtil defaults.
     */
    public StrategyConfig(String conf) {
        rawConfig = conf;
        if ("".equals(conf)) {
            resetDefaults();
        } else {
            parseConfig(conf);
        }
    }

    /**
     * When rawConfig is non-empty, it is applied again instead. Because thresholds change only for
     * a strictly newer version, re-applying the same string leaves them as they are. Reporting is
     * always re-enabled at the end.
     */
    private void resetDefaults() {
        if (TextUtils.isEmpty(rawConfig)) {
            intervalMap.put("wifi", CommonUtil.defaultWifiInterval);
            intervalMap.put("", CommonUtil.defaultInterval);
            intervalMap.put("", CommonUtil.defaultInterval);
            intervalMap.put("", CommonUtil.defaultInterval);

            sizeMap.put("wifi", CommonUtil.defaultWifiSize);
            sizeMap.put("", CommonUtil.defaultSize);
            sizeMap.put("", CommonUtil.defaultSize);
            sizeMap.put("", CommonUtil.defaultSize);

            defaultInterval = CommonUtil.defaultInterval;
            defaultSize = CommonUtil.defaultSize;
            version = "";
            configJson = "";
        } else {
            parseConfig(rawConfig);
        }
        setEnabled(true);
    }

    public long getSizeLimit(String conn) {
        // For example, a connection type with no entry returns defaultSize instead of a null
        // unboxing.
        return sizeMap.containsKey(conn) ? sizeMap.get(conn) : defaultSize;
    }

    public long getInterval(String conn) {
        return intervalMap.containsKey(conn) ? intervalMap.get(conn) : defaultInterval;
    }

    public boolean isEnabled() {
        return enabled.get();
    }

    /**
     * Applies a strategy config given as JSON.
     *
     * @param conf the config JSON
     * @return false if the config is not valid JSON or has an unknown state, true otherwise
     */

    public synchronized boolean parseConfig(String conf) {

        // empty config
        if (TextUtils.isEmpty(conf)) {
            // Returns true with nothing changed, not even rawConfig.
            return true;
        }

        // parse JSON
        JSONObject conObj = null;
        try {
            conObj = new JSONObject(conf);
        } catch (JSONException e) {
            e.printStackTrace();
            // Invalid JSON changes nothing and leaves rawConfig as it was.
            return false;
        }
        boolean result = true;
        // optInt returns 0 for a missing or non-numeric field, so such a config also disables
        // reporting; the thresholds are left untouched.
        if (conObj.optInt("") == 0) {
            configJson = conf;
            setEnabled(false);
        } else if (conObj.optInt("") == 1) {
            setEnabled(true);
            String newV = conObj.optString("");
            // Versions are compared as floats, and only a strictly newer one applies thresholds.
            // For example, with "1.2" stored, "1.10" parses as 1.1 and is ignored.
            if (!TextUtils.isEmpty(newV) && Float.parseFloat(newV) > (TextUtils.isEmpty(version) ? 0 : Float.parseFloat(version))) {
                version = newV;
                if (intervalMap == null) {
                    intervalMap = new HashMap<String, Long>();
                }
                String spd = conObj.optString("");
                CommonUtil.log("=======refreshStrategy====spd====", "=======refreshStrategy====spd====" + spd);
                if (!TextUtils.isEmpty(spd)) {
                    // The speed limit changes only when the field is present.
                    speedLimit.getAndSet(Integer.parseInt(spd));
                }
                // The existing wifi entry is passed to CommonUtil.toLong as its second argument.
                Long in = CommonUtil.toLong("".equals(conObj.optString("wifiInt")) ? "" : conObj.optString("wifiInt"), intervalMap.get("wifi"));
                intervalMap.put("wifi", in);
                // For example, a default of 10 and a wifi value of 30 give 30; a later config with
                // smaller values never lowers it.
                if (defaultInterval < in) {
                    defaultInterval = in;
                }

                in = CommonUtil.toLong("".equals(conObj.optString("")) ? "" : conObj.optString(""), intervalMap.get(""));
                intervalMap.put("", in);
                if (defaultInterval < in) {
                    defaultInterval = in;
                }

                in = CommonUtil.toLong(!"".equals(conObj.optString("")) ? conObj.optString("") : in + "", intervalMap.get(""));
                intervalMap.put("", in);
                if (defaultInterval < in) {
                    defaultInterval = in;
                }

                in = CommonUtil.toLong("".equals(conObj.optString("")) ? "" : conObj.optString(""), intervalMap.get(""));
                intervalMap.put("", in);
                if (defaultInterval < in) {
                    defaultInterval = in;
                }

                if (sizeMap == null) {
                    sizeMap = new HashMap<String, Long>();
                }
                Long sz = CommonUtil.toLong("".equals(conObj.optString("wifiSz")) ? "" : conObj.optString("wifiSz"), sizeMap.get("wifi"));
                sizeMap.put("wifi", sz);
                // For example, with a wifi size of 50 and other sizes of 20, 30 and 40,
                // defaultSize ends at 20.
                defaultSize = sz;

                String s = "".equals(conObj.optString("")) ? "" : conObj.optString("");
                // When its field is empty, the value from the line above is used instead.
                sz = CommonUtil.toLong(!"".equals(conObj.optString("")) ? conObj.optString("") : s, sizeMap.get(""));
                sizeMap.put("", sz);
                if (defaultSize > sz) {
                    defaultSize = sz;
                }

                sz = CommonUtil.toLong("".equals(conObj.optString("")) ? "" : conObj.optString(""), sizeMap.get(""));
                sizeMap.put("", sz);
                if (defaultSize > sz) {
                    defaultSize = sz;
                }

                sz = CommonUtil.toLong("".equals(conObj.optString("")) ? "" : conObj.optString(""), sizeMap.get(""));
                sizeMap.put("", sz);
                if (defaultSize > sz) {
                    defaultSize = sz;
                }
            }
            // Recorded even when the version was not newer and no threshold changed.
            configJson = conf;
        } else {
            // An unknown state keeps the current enabled flag and thresholds, but rawConfig is
            // still replaced below.
            result = false;
        }
        rawConfig = conf;
        return result;
    }


    public void setEnabled(boolean en) {
        this.enabled.getAndSet(en);
    }
}
