// Stand-in for the native RTC engine's Java layer (com.jd.jdrtc), which can't be had with its native library:
// the request for a new conference id.
package com.jd.jdrtc;

public class ConferenceApplyRequest {
  String topic = "";
  String sid = "";
  ConferenceType type = ConferenceType.kConferenceSingle;
  ConferenceMediaType media = ConferenceMediaType.kAudioConference;
  int remind;
  int pstn;
  boolean secret;
  ConferenceMode mode = ConferenceMode.kImmediateConference;
  short locked;

  public ConferenceApplyRequest() {
  }

  public void setTopic(String value) {
    topic = value;
  }

  public void setSid(String value) {
    sid = value;
  }

  public void setConference_type(ConferenceType value) {
    type = value;
  }

  public void setMedia_type(ConferenceMediaType value) {
    media = value;
  }

  public void setRemind(int value) {
    remind = value;
  }

  public void setPstn(int value) {
    pstn = value;
  }

  public void setIs_secret_conference(boolean value) {
    secret = value;
  }

  public void setMode(ConferenceMode value) {
    mode = value;
  }

  public void setLocked(short value) {
    locked = value;
  }
}
