// Stand-in for the native RTC engine's Java layer (com.jd.jdrtc), which can't be had with its native library:
// one member's state in a conference.
package com.jd.jdrtc;

public class MemberStatus {
  ConferenceMember member;
  MemberParticipateStatus mps = MemberParticipateStatus.kMemberParticipateInviting;
  MemberMicStatus mms = MemberMicStatus.kMemberMicOpened;
  MemberVoiceStatus mvs = MemberVoiceStatus.kMemberVoiceOn;
  MemberDevicePermissionStatus mdps = MemberDevicePermissionStatus.kMemberDevicePermissionInvalid;
  VideoCallStatus video = VideoCallStatus.kVideoCallStatusClosed;
  long videoId;
  boolean videoEnableShare = true;
  KeyValuePairList extInfos = new KeyValuePairList();

  MemberStatus(ConferenceMember member) {
    this.member = member.Clone();
  }

  /** A copy with its own member and infos, since the project drains the infos. */
  MemberStatus copy() {
    MemberStatus s = new MemberStatus(member);
    s.mps = mps;
    s.mms = mms;
    s.mvs = mvs;
    s.mdps = mdps;
    s.video = video;
    s.videoId = videoId;
    s.videoEnableShare = videoEnableShare;
    s.extInfos = extInfos.copy();
    return s;
  }

  public ConferenceMember getMember_id() {
    return member;
  }

  public MemberParticipateStatus getMps() {
    return mps;
  }

  public MemberMicStatus getMms() {
    return mms;
  }

  public MemberVoiceStatus getMvs() {
    return mvs;
  }

  public MemberDevicePermissionStatus getMdps() {
    return mdps;
  }

  public VideoCallStatus getVideo_shared_status() {
    return video;
  }

  public long getVideo_id() {
    return videoId;
  }

  public boolean getVideo_enable_share() {
    return videoEnableShare;
  }

  public KeyValuePairList getExt_infos() {
    return extInfos;
  }
}
