// Stand-in for the native RTC engine's Java layer (com.jd.jdrtc), which can't be had with its native library:
// an invite to a conference, as the server hands it to the invited endpoint.
package com.jd.jdrtc;

public class InviteInfo {
  ConferenceId conferenceId = new ConferenceId();
  ConferenceMember from = new ConferenceMember();
  ConferenceMember owner = new ConferenceMember();
  KeyValuePairList callInfos = new KeyValuePairList();
  ConferenceMediaType mediaType = ConferenceMediaType.kAudioConference;
  ConferenceType conferenceType = ConferenceType.kConferenceSingle;

  public InviteInfo() {
  }

  public InviteInfo Clone() {
    InviteInfo info = new InviteInfo();
    info.conferenceId = conferenceId.Clone();
    info.from = from.Clone();
    info.owner = owner.Clone();
    info.callInfos = callInfos.copy();
    info.mediaType = mediaType;
    info.conferenceType = conferenceType;
    return info;
  }

  public ConferenceId getConference_id() {
    return conferenceId;
  }

  public ConferenceMember getFrom() {
    return from;
  }

  public ConferenceMember getOwner() {
    return owner;
  }

  public KeyValuePairList getCall_infos() {
    return callInfos;
  }

  public ConferenceMediaType getMedia_type() {
    return mediaType;
  }

  public ConferenceType getConference_type() {
    return conferenceType;
  }
}
