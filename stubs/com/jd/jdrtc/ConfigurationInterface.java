// Stand-in for the native RTC engine's Java layer (com.jd.jdrtc), which can't be had with its native library:
// the engine's settings, kept as key/value items. The engine fills the client app and user name items itself
// (EndpointInterface.ChangeUserApp).
package com.jd.jdrtc;

import java.util.HashMap;
import java.util.Map;

public class ConfigurationInterface {
  private final Map<String, String> items = new HashMap<>();

  ConfigurationInterface() {
  }

  public static ConfigurationInterface Create() {
    return new ConfigurationInterface();
  }

  public synchronized void SetConfigItem(String key, String value) {
    items.put(key, value);
  }

  public synchronized String GetConfigItem(String key) {
    String value = items.get(key);
    return value == null ? "" : value;
  }
}
