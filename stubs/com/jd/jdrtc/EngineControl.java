// Stand-in for the native RTC engine's Java layer (com.jd.jdrtc), which can't be had with its native library,
// nor its signalling server and the remote peers: this is the stand-in's control surface, through which the start
// example's script and the tests make the server and the peers act, and read what the engine received. It acts on
// the endpoint last created (EndpointInterface.Create) unless one is chosen with use(...).
package com.jd.jdrtc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class EngineControl {
  private static EndpointInterface chosen;

  private EngineControl() {
  }

  public static synchronized void use(EndpointInterface endpoint) {
    chosen = endpoint;
  }

  public static synchronized EndpointInterface endpoint() {
    EndpointInterface endpoint = chosen != null ? chosen : EndpointInterface.last;
    if (endpoint == null) {
      throw new IllegalStateException("no endpoint created");
    }
    return endpoint;
  }

  /** Waits until the engine thread has sent every event queued so far. */
  public static void await() {
    try {
      EndpointInterface.ENGINE.submit(() -> { }).get(10, TimeUnit.SECONDS);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  private static EndpointInterface.Conference current(EndpointInterface e) {
    if (e.started == null) {
      throw new IllegalStateException("no conference started");
    }
    return e.started;
  }

  /** The 1:1 peer (or every invited member) answers: in, with the camera on in a video conference. */
  public static void peerAnswer() {
    EndpointInterface e = endpoint();
    synchronized (e) {
      EndpointInterface.Conference c = current(e);
      for (MemberStatus s : c.members.values()) {
        if (!e.isSelf(s) && s.mps == MemberParticipateStatus.kMemberParticipateInviting) {
          join(c, s, c.media == ConferenceMediaType.kVideoConference);
        }
      }
      e.sync(c);
      e.offerSources(c);
    }
  }

  private static void join(EndpointInterface.Conference c, MemberStatus s, boolean video) {
    s.mps = MemberParticipateStatus.kMemberParticipateIn;
    if (video) {
      s.video = VideoCallStatus.kVideoCallStatusOpened;
      s.videoId = EndpointInterface.newVideoId();
    }
  }

  /** The 1:1 peer rejects: the call ends with kHangupCausePeerReject. */
  public static void peerReject() {
    peerEnds(MemberParticipateStatus.kMemberParticipateReject, CallHangupCause.kHangupCausePeerReject);
  }

  /** The 1:1 peer lets the invite time out: the call ends with kHangupCausePeerAnswerTimeout. */
  public static void peerTimeout() {
    peerEnds(MemberParticipateStatus.kMemberParticipateAcceptTimeout, CallHangupCause.kHangupCausePeerAnswerTimeout);
  }

  private static void peerEnds(MemberParticipateStatus state, CallHangupCause cause) {
    EndpointInterface e = endpoint();
    synchronized (e) {
      EndpointInterface.Conference c = current(e);
      for (MemberStatus s : c.members.values()) {
        if (!e.isSelf(s)) {
          s.mps = state;
        }
      }
      leaved(e, c, cause);
    }
  }

  /**
   * The 1:1 peer rejects because it lacks a device permission (KMemberPermissionMicClosed or
   * KMemberPermissionCameraClosed): the server syncs all states, and the call stays up until this side leaves.
   */
  public static void peerRejectWithPermission(MemberDevicePermissionStatus permission) {
    EndpointInterface e = endpoint();
    synchronized (e) {
      EndpointInterface.Conference c = current(e);
      for (MemberStatus s : c.members.values()) {
        if (!e.isSelf(s)) {
          s.mps = MemberParticipateStatus.kMemberParticipateReject;
          s.mdps = permission;
        }
      }
      ConferenceId id = c.id.Clone();
      MemberStatusList list = e.statusList(c);
      EndpointInterface.post(() -> e.callback.OnConferenceSyncAllState(id, list));
    }
  }

  /** The peer hangs up: kHangupCausePeerHangup, see peerHangup(cause). */
  public static void peerHangup() {
    peerHangup(CallHangupCause.kHangupCausePeerHangup);
  }

  /**
   * The conference ends for this side with the given cause (peer hang-up, admin kick, network error, ...): an
   * invite still ringing here is cancelled (OnConferenceInviteCancel), a started conference is left
   * (OnConferenceLeaved).
   */
  public static void peerHangup(CallHangupCause cause) {
    EndpointInterface e = endpoint();
    synchronized (e) {
      if (e.started == null && e.invited != null) {
        EndpointInterface.Conference c = e.invited;
        e.end(c);
        ConferenceId id = c.id.Clone();
        EndpointInterface.post(() -> e.callback.OnConferenceInviteCancel(id, cause.swigValue(), ""));
        return;
      }
      EndpointInterface.Conference c = current(e);
      for (MemberStatus s : c.members.values()) {
        if (!e.isSelf(s) && s.mps == MemberParticipateStatus.kMemberParticipateIn) {
          s.mps = MemberParticipateStatus.kMemberParticipateLeave;
        }
      }
      leaved(e, c, cause);
    }
  }

  private static void leaved(EndpointInterface e, EndpointInterface.Conference c, CallHangupCause cause) {
    MemberStatus me = e.status(c, e.self());
    me.mps = MemberParticipateStatus.kMemberParticipateLeave;
    e.end(c);
    ConferenceId id = c.id.Clone();
    EndpointInterface.post(() -> e.callback.OnConferenceLeaved(id, cause.swigValue(), ""));
  }

  /** The server removes the started conference (OnConferenceRemove). */
  public static void conferenceRemove() {
    EndpointInterface e = endpoint();
    synchronized (e) {
      EndpointInterface.Conference c = current(e);
      e.end(c);
      ConferenceId id = c.id.Clone();
      EndpointInterface.post(() -> e.callback.OnConferenceRemove(id));
    }
  }

  /**
   * An incoming 1:1 invite from the given peer, who is in, with the camera on for video. Infos are the call
   * infos, e.g. AVATAR, NAME, SUB_NAME, VENDOR_ID, AUTOANSWER. Returns the conference id.
   */
  public static ConferenceId incomingCall(ConferenceMember from, boolean video, Map<String, String> infos) {
    return invite(ConferenceType.kConferenceSingle, from, video, infos);
  }

  /**
   * An incoming meeting invite (kConferenceJDHealthMulti) from its owner; the owner and the other members
   * given are in, with the camera on for video. Infos are the call infos, e.g. AVATAR, NAME, SUB_NAME,
   * VENDOR_ID, USERDATA, AUTOANSWER. Returns the conference id.
   */
  public static ConferenceId incomingMeeting(ConferenceMember owner, boolean video, Map<String, String> infos,
      ConferenceMember... members) {
    return invite(ConferenceType.kConferenceJDHealthMulti, owner, video, infos, members);
  }

  private static ConferenceId invite(ConferenceType type, ConferenceMember from, boolean video,
      Map<String, String> infos, ConferenceMember... members) {
    EndpointInterface e = endpoint();
    synchronized (e) {
      ConferenceMediaType media = video ? ConferenceMediaType.kVideoConference : ConferenceMediaType.kAudioConference;
      EndpointInterface.Conference c = e.newConference(from.member_app(), type, media);
      join(c, e.status(c, from), video);
      for (ConferenceMember member : members) {
        join(c, e.status(c, member), video);
      }
      e.status(c, e.self());
      InviteInfo invite = new InviteInfo();
      invite.conferenceId = c.id.Clone();
      invite.from = from.Clone();
      invite.owner = from.Clone();
      invite.callInfos = KeyValuePairList.of(infos);
      invite.mediaType = media;
      invite.conferenceType = type;
      c.invite = invite;
      if (e.invited == null && e.started == null) {
        e.invited = c;
      }
      InviteInfo sent = invite.Clone();
      EndpointInterface.post(() -> e.callback.OnConferenceInvite(sent));
      return c.id.Clone();
    }
  }

  /** A member joins the started meeting (or answers its invite), with the camera on or off. */
  public static void memberJoin(ConferenceMember member, boolean video) {
    EndpointInterface e = endpoint();
    synchronized (e) {
      EndpointInterface.Conference c = current(e);
      join(c, e.status(c, member), video);
      e.sync(c);
      e.offerSources(c);
    }
  }

  /** A member leaves the started meeting; its video, when shown, is removed. */
  public static void memberLeave(ConferenceMember member) {
    memberState(member, MemberParticipateStatus.kMemberParticipateLeave);
  }

  /** A member rejects the invite to the started meeting. */
  public static void memberReject(ConferenceMember member) {
    memberState(member, MemberParticipateStatus.kMemberParticipateReject);
  }

  private static void memberState(ConferenceMember member, MemberParticipateStatus state) {
    EndpointInterface e = endpoint();
    synchronized (e) {
      EndpointInterface.Conference c = current(e);
      MemberStatus s = e.status(c, member);
      s.mps = state;
      s.video = VideoCallStatus.kVideoCallStatusClosed;
      e.dropSource(c, s);
      e.sync(c);
    }
  }

  /** The signalling connection drops (OnSignalDisconnected). */
  public static void signalDrop() {
    EndpointInterface e = endpoint();
    EndpointInterface.post(e.callback::OnSignalDisconnected);
  }

  /** The signalling connection comes back: OnSignalConnected, then OnRegisterSuccess while a user is registered. */
  public static void signalRestore() {
    EndpointInterface e = endpoint();
    synchronized (e) {
      EndpointInterface.post(e.callback::OnSignalConnected);
      if (e.registered) {
        EndpointInterface.post(e.callback::OnRegisterSuccess);
      }
    }
  }

  /** A media network event on the started conference (an empty id when none). */
  public static void networkEvent(MediaEvent event) {
    EndpointInterface e = endpoint();
    synchronized (e) {
      ConferenceId id = e.started != null ? e.started.id.Clone() : new ConferenceId();
      EndpointInterface.post(() -> e.callback.OnMediaEvent(id, event));
    }
  }

  /** The server sends a notify, e.g. {queueLength=3} or {type=3, content=...}. */
  public static void serverNotify(Map<String, String> infos) {
    EndpointInterface e = endpoint();
    KeyValuePairList list = KeyValuePairList.of(infos);
    EndpointInterface.post(() -> e.callback.OnMsgToSrv_Notify_Result(true, list, "", ""));
  }

  /** The server refuses the next register with the given code and description. */
  public static void refuseRegister(int code, String description) {
    EndpointInterface e = endpoint();
    synchronized (e) {
      e.refuseCode = code;
      e.refuseInfo = description;
    }
  }

  /** A peer sends this user a message (OnMsgFromPeer_Message). */
  public static void peerMessage(ConferenceMember from, String text) {
    EndpointInterface e = endpoint();
    ConferenceMember member = from.Clone();
    EndpointInterface.post(() -> e.callback.OnMsgFromPeer_Message(member, text));
  }

  /** Every call the engine received, in order, e.g. "ConferenceLeave 100001", "ConferenceMute 100001 p@a true". */
  public static List<String> calls() {
    EndpointInterface e = endpoint();
    synchronized (e) {
      return new ArrayList<>(e.calls);
    }
  }

  /** The members the last ConferenceStart invited (the callee of a 1:1 call). */
  public static List<ConferenceMember> lastStartMembers() {
    EndpointInterface e = endpoint();
    synchronized (e) {
      return new ArrayList<>(e.startMembers);
    }
  }

  /** The call infos of the last ConferenceStart. */
  public static Map<String, String> lastStartInfos() {
    EndpointInterface e = endpoint();
    synchronized (e) {
      return e.startInfos.toMap();
    }
  }

  /** The members invited with ConferenceInvite, in order. */
  public static List<ConferenceMember> invites() {
    EndpointInterface e = endpoint();
    synchronized (e) {
      return new ArrayList<>(e.invites);
    }
  }

  /** The infos of the last ConferenceInvite. */
  public static Map<String, String> lastInviteInfos() {
    EndpointInterface e = endpoint();
    synchronized (e) {
      return e.inviteInfos.toMap();
    }
  }

  /** The pairs of the last MsgToSrv_Notify. */
  public static Map<String, String> lastNotify() {
    EndpointInterface e = endpoint();
    synchronized (e) {
      return e.notify;
    }
  }

  /** The conference this endpoint is in, or null. */
  public static ConferenceId current() {
    EndpointInterface e = endpoint();
    synchronized (e) {
      return e.started == null ? null : e.started.id.Clone();
    }
  }

  public static boolean registered() {
    EndpointInterface e = endpoint();
    synchronized (e) {
      return e.registered;
    }
  }

  /** Whether this user's microphone is muted (ConferenceMute). */
  public static boolean muted() {
    EndpointInterface e = endpoint();
    synchronized (e) {
      return e.muted;
    }
  }

  /** Whether this user shares the camera (ConferenceVideoCallShare). */
  public static boolean sharing() {
    EndpointInterface e = endpoint();
    synchronized (e) {
      return e.sharing;
    }
  }
}
