// Stand-in for the native RTC engine's Java layer (com.jd.jdrtc), which can't be had with its native library:
// one key/value pair of call infos, member infos or server notifies.
package com.jd.jdrtc;

public class KeyValuePair {
  private String key = "";
  private String value = "";

  public KeyValuePair() {
  }

  public String getKey_() {
    return key;
  }

  public String getValue_() {
    return value;
  }

  public void setKey_(String value) {
    key = value == null ? "" : value;
  }

  public void setValue_(String value) {
    this.value = value == null ? "" : value;
  }
}
