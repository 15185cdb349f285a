// Stand-in for the native RTC engine's Java layer (com.jd.jdrtc), which can't be had with its native library:
// a conference id, the pair (app id, conference number).
package com.jd.jdrtc;

public class ConferenceId {
  private String appId = "";
  private String number = "";

  public ConferenceId() {
  }

  public ConferenceId Clone() {
    ConferenceId id = new ConferenceId();
    id.set_app_id(app_id());
    id.set_conference_number(conference_number());
    return id;
  }

  public void Reset() {
    appId = "";
    number = "";
  }

  public String app_id() {
    return appId;
  }

  public String conference_number() {
    return number;
  }

  public void set_app_id(String value) {
    appId = value == null ? "" : value;
  }

  public void set_conference_number(String value) {
    number = value == null ? "" : value;
  }

  public boolean empty() {
    return number.isEmpty();
  }

  public String to_string() {
    return appId + ":" + number;
  }
}
