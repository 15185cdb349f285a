/*
 * Checks the strategy config's life cycle. Built from an empty string it returns the default
 * intervals and sizes. A JSON state of one enables it and overrides the Wi-Fi values. A state of
 * zero disables it and is kept as the raw JSON. Unparsable text is refused.
 */
package app.report.config;

import static org.junit.Assert.*;

import com.weltetia.jdma.entrance.CommonUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StrategyConfigTest {

    @Test
    public void defaultsThenStateOneThenStateZeroThenInvalid() throws Exception {
        StrategyConfig config = new StrategyConfig("");
        assertEquals(CommonUtil.defaultWifiInterval, config.getInterval("wifi"));
        assertEquals(CommonUtil.defaultWifiSize, config.getSizeLimit("wifi"));
        // Any network name other than wifi falls back to the general defaults.
        assertEquals(CommonUtil.defaultInterval, config.getInterval("other"));
        assertEquals(CommonUtil.defaultSize, config.getSizeLimit("other"));

        // the state and version are read under the same hidden "" key
        String on = new JSONObject().put("", 1).put("wifiInt", 60).put("wifiSz", 50).toString();
        assertTrue(config.parseConfig(on));
        assertTrue(config.isEnabled());
        assertEquals(60, config.getInterval("wifi"));
        assertEquals(50, config.getSizeLimit("wifi"));

        String off = new JSONObject().put("", 0).toString();
        assertTrue(config.parseConfig(off));
        assertFalse(config.isEnabled());
        assertEquals(off, config.configJson);

        // parseConfig reports bad JSON by returning false rather than throwing.
        assertFalse(config.parseConfig("{not json"));
    }
}
