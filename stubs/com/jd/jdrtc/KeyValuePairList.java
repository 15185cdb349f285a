// Stand-in for the native RTC engine's Java layer (com.jd.jdrtc), which can't be had with its native library:
// a list of key/value pairs, which the project drains from the back.
package com.jd.jdrtc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class KeyValuePairList {
  private final ArrayList<KeyValuePair> items = new ArrayList<>();

  public KeyValuePairList() {
  }

  public long size() {
    return items.size();
  }

  public KeyValuePair get(int i) {
    return items.get(i);
  }

  public void add(KeyValuePair x) {
    items.add(x);
  }

  public KeyValuePair back() {
    return items.get(items.size() - 1);
  }

  public void pop_back() {
    items.remove(items.size() - 1);
  }

  /** A copy with copied pairs, so draining it leaves this list as it is. */
  KeyValuePairList copy() {
    KeyValuePairList list = new KeyValuePairList();
    for (KeyValuePair pair : items) {
      list.add(of(pair.getKey_(), pair.getValue_()));
    }
    return list;
  }

  static KeyValuePair of(String key, String value) {
    KeyValuePair pair = new KeyValuePair();
    pair.setKey_(key);
    pair.setValue_(value);
    return pair;
  }

  static KeyValuePairList of(Map<String, String> map) {
    KeyValuePairList list = new KeyValuePairList();
    if (map != null) {
      for (Map.Entry<String, String> e : map.entrySet()) {
        list.add(of(e.getKey(), e.getValue()));
      }
    }
    return list;
  }

  Map<String, String> toMap() {
    Map<String, String> map = new LinkedHashMap<>();
    for (KeyValuePair pair : items) {
      map.put(pair.getKey_(), pair.getValue_());
    }
    return map;
  }
}
