// Stand-in for the native RTC engine's Java layer (com.jd.jdrtc), which can't be had with its native library
// jdrtc_video_shared, nor its signalling server and the remote peers: an endpoint plays all three. It keeps the
// registered user, the conferences with their members' states, and answers each call the way the server does;
// what the server or a peer does on its own is set from outside through EngineControl. Events come on one engine
// thread, in order, and never while the calling thread waits. No media flows.
package com.jd.jdrtc;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class EndpointInterface {
  private static final String TAG = "jdrtc";
  static final ExecutorService ENGINE = Executors.newSingleThreadExecutor(r -> {
    Thread thread = new Thread(r, "jdrtc-engine");
    thread.setDaemon(true);
    return thread;
  });
  private static final AtomicInteger NUMBERS = new AtomicInteger(100000);
  private static final AtomicLong VIDEO_IDS = new AtomicLong();
  static volatile EndpointInterface last;

  /** A conference as the server keeps it; members are keyed by ConferenceMember.to_string. */
  static final class Conference {
    final ConferenceId id;
    final ConferenceType type;
    final ConferenceMediaType media;
    final Map<String, MemberStatus> members = new LinkedHashMap<>();
    final Set<Long> shown = new HashSet<>();
    InviteInfo invite;
    boolean videoJoined;
    JdVideoRender localRender;

    Conference(ConferenceId id, ConferenceType type, ConferenceMediaType media) {
      this.id = id;
      this.type = type;
      this.media = media;
    }

    int number() {
      try {
        return Integer.parseInt(id.conference_number());
      } catch (NumberFormatException e) {
        return 0;
      }
    }
  }

  final EndpointCallback callback;
  final VideoCallInterface videoCall = new VideoCallInterface(this);
  private ConfigurationInterface config;
  String appId = "";
  String pin = "";
  private boolean connectEnable = true;
  boolean registered;
  Integer refuseCode;
  String refuseInfo;
  final Map<String, Conference> conferences = new HashMap<>();
  /** The conference this endpoint is in, and the one whose invite waits for an answer. */
  Conference started;
  Conference invited;
  boolean muted;
  boolean sharing;
  final List<String> calls = new ArrayList<>();
  List<ConferenceMember> startMembers = new ArrayList<>();
  KeyValuePairList startInfos = new KeyValuePairList();
  final List<ConferenceMember> invites = new ArrayList<>();
  KeyValuePairList inviteInfos = new KeyValuePairList();
  Map<String, String> notify = new HashMap<>();

  EndpointInterface(EndpointCallback callback) {
    this.callback = callback;
  }

  public static EndpointInterface Create(EndpointCallback callback) {
    EndpointInterface endpoint = new EndpointInterface(callback);
    last = endpoint;
    return endpoint;
  }

  public static void SetAndroidContext(Context context) {
  }

  public synchronized void Init(ConfigurationInterface config) {
    this.config = config;
    fillUser();
  }

  public void SetDebug(boolean debug) {
  }

  public void SdkLog(String message) {
    Log.d(TAG, String.valueOf(message));
  }

  public synchronized void ChangeUserApp(String appId, String pin, String token) {
    record("ChangeUserApp " + appId + " " + pin);
    this.appId = appId == null ? "" : appId;
    this.pin = pin == null ? "" : pin;
    registered = false;
    fillUser();
  }

  private void fillUser() {
    if (config != null) {
      config.SetConfigItem(jdrtc_configurationJNI.kConfigKeyClientApp_get(), appId);
      config.SetConfigItem(jdrtc_configurationJNI.kConfigKeyUserName_get(), pin);
    }
  }

  public synchronized void SetConnectEnable(boolean enable) {
    record("SetConnectEnable " + enable);
    connectEnable = enable;
    if (!enable) {
      registered = false;
    }
  }

  /** Connects to the signalling server and registers the user set by ChangeUserApp. */
  public synchronized void ReConnectSignal() {
    record("ReConnectSignal");
    if (!connectEnable) {
      return;
    }
    post(callback::OnSignalConnected);
    if (pin.isEmpty()) {
      return;
    }
    if (refuseCode != null) {
      final int code = refuseCode;
      final String info = refuseInfo;
      refuseCode = null;
      registered = false;
      post(() -> callback.OnRegisterFailureWithInfo(code, info));
    } else {
      registered = true;
      post(callback::OnRegisterSuccess);
    }
  }

  public synchronized void Logout() {
    record("Logout");
    registered = false;
  }

  public void DoSleep(int ms) {
    try {
      Thread.sleep(ms);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  /** The server gives a new numeric conference id, or an empty one while the user is not registered. */
  public synchronized void ApplyConferenceId(ConferenceApplyRequest request) {
    record("ApplyConferenceId " + request.type + " " + request.media + " " + request.topic);
    ConferenceInfo info = new ConferenceInfo();
    if (!registered) {
      post(() -> callback.OnApplyConferenceIdResult(new ConferenceId(), info));
      return;
    }
    Conference conference = newConference(appId, request.type, request.media);
    info.getHolders().add(self());
    ConferenceId id = conference.id.Clone();
    post(() -> callback.OnApplyConferenceIdResult(id, info));
  }

  Conference newConference(String app, ConferenceType type, ConferenceMediaType media) {
    ConferenceId id = new ConferenceId();
    id.set_app_id(app);
    id.set_conference_number(String.valueOf(NUMBERS.incrementAndGet()));
    Conference conference = new Conference(id, type, media);
    conferences.put(id.to_string(), conference);
    return conference;
  }

  public void ConferenceStart(ConferenceId id, ConferenceMemberList members, boolean flag, KeyValuePairList infos) {
    start(id, members, infos);
  }

  public void ConferenceStart(ConferenceId id, ConferenceMemberList members, boolean flag) {
    start(id, members, null);
  }

  /** Joins (or, answering an invite, accepts) the conference and invites the given members. */
  private synchronized void start(ConferenceId id, ConferenceMemberList members, KeyValuePairList infos) {
    record("ConferenceStart " + id.conference_number() + " " + names(members));
    startMembers = new ArrayList<>();
    for (int i = 0; i < members.size(); i++) {
      startMembers.add(members.get(i).Clone());
    }
    startInfos = infos == null ? new KeyValuePairList() : infos.copy();
    if (id.empty()) {
      return;
    }
    Conference conference = conferences.get(id.to_string());
    if (conference == null) {
      conference = new Conference(id.Clone(), ConferenceType.kConferenceSingle, ConferenceMediaType.kAudioConference);
      conferences.put(id.to_string(), conference);
    }
    started = conference;
    if (invited == conference) {
      invited = null;
    }
    MemberStatus me = status(conference, self());
    me.mps = MemberParticipateStatus.kMemberParticipateIn;
    me.mms = muted ? MemberMicStatus.kMemberMicClosed : MemberMicStatus.kMemberMicOpened;
    if (infos != null) {
      me.extInfos = infos.copy();
    }
    for (ConferenceMember member : startMembers) {
      MemberStatus status = status(conference, member);
      if (status.mps != MemberParticipateStatus.kMemberParticipateIn) {
        status.mps = MemberParticipateStatus.kMemberParticipateInviting;
      }
      status.extInfos = startInfos.copy();
    }
    ConferenceId joined = conference.id.Clone();
    post(() -> callback.OnConferenceJoined(joined));
    sync(conference);
  }

  public synchronized void ConferenceInvite(ConferenceId id, ConferenceMember member, KeyValuePairList infos) {
    record("ConferenceInvite " + id.conference_number() + " " + member.to_string());
    invites.add(member.Clone());
    inviteInfos = infos.copy();
    Conference conference = conferences.get(id.to_string());
    if (conference == null) {
      return;
    }
    MemberStatus status = status(conference, member);
    status.mps = MemberParticipateStatus.kMemberParticipateInviting;
    status.extInfos = infos.copy();
    sync(conference);
  }

  public synchronized void ConferenceKick(ConferenceId id, ConferenceMember member, boolean leadLeaved) {
    record("ConferenceKick " + id.conference_number() + " " + member.to_string() + " " + leadLeaved);
    Conference conference = conferences.get(id.to_string());
    MemberStatus status = conference == null ? null : conference.members.get(member.to_string());
    if (status != null) {
      status.mps = MemberParticipateStatus.kMemberParticipateLeave;
      dropSource(conference, status);
      sync(conference);
    }
  }

  public synchronized void ConferenceLeave(ConferenceId id) {
    record("ConferenceLeave " + id.conference_number());
    leave(id);
  }

  public synchronized void ConferenceLeaveWithMode(ConferenceId id, int mode) {
    record("ConferenceLeaveWithMode " + id.conference_number() + " " + mode);
    leave(id);
  }

  /** Own leave: the server takes note, and nothing comes back. */
  private void leave(ConferenceId id) {
    Conference conference = conferences.get(id.to_string());
    if (conference == null) {
      return;
    }
    MemberStatus me = conference.members.get(self().to_string());
    if (me != null && me.mps == MemberParticipateStatus.kMemberParticipateIn) {
      me.mps = MemberParticipateStatus.kMemberParticipateLeave;
    }
    end(conference);
  }

  /** This endpoint is out of the conference: its video stops and no invite waits any more. */
  void end(Conference conference) {
    if (started == conference) {
      started = null;
    }
    if (invited == conference) {
      invited = null;
    }
    conference.videoJoined = false;
    conference.localRender = null;
    conference.shown.clear();
  }

  public synchronized void ConferenceMute(ConferenceId id, ConferenceMember member, boolean mute) {
    record("ConferenceMute " + id.conference_number() + " " + member.to_string() + " " + mute);
    if (member.to_string().equals(self().to_string())) {
      muted = mute;
    }
    Conference conference = conferences.get(id.to_string());
    if (conference != null) {
      status(conference, member).mms = mute ? MemberMicStatus.kMemberMicClosed : MemberMicStatus.kMemberMicOpened;
      sync(conference);
    }
  }

  public synchronized void ConferenceRecord(ConferenceId id, long serverId, String info) {
    record("ConferenceRecord " + id.conference_number());
  }

  public synchronized void ConferenceRejectInvite(ConferenceId id) {
    record("ConferenceRejectInvite " + id.conference_number());
    reply(id, MemberParticipateStatus.kMemberParticipateReject, null);
  }

  public synchronized void ConferenceReplyMyState(ConferenceId id, MemberParticipateStatus state) {
    record("ConferenceReplyMyState " + id.conference_number() + " " + state);
    reply(id, state, null);
  }

  public synchronized void ConferenceReplyMyStateWithDevicePermissionStatus(ConferenceId id,
      MemberParticipateStatus state, MemberDevicePermissionStatus permission) {
    record("ConferenceReplyMyState " + id.conference_number() + " " + state + " " + permission);
    reply(id, state, permission);
  }

  private void reply(ConferenceId id, MemberParticipateStatus state, MemberDevicePermissionStatus permission) {
    Conference conference = conferences.get(id.to_string());
    if (conference == null) {
      return;
    }
    MemberStatus me = status(conference, self());
    me.mps = state;
    if (permission != null) {
      me.mdps = permission;
    }
    if (invited == conference && state != MemberParticipateStatus.kMemberParticipateIn) {
      invited = null;
    }
  }

  public synchronized MemberStatus GetMemberStatus(ConferenceId id, ConferenceMember member) {
    Conference conference = conferences.get(id.to_string());
    MemberStatus status = conference == null ? null : conference.members.get(member.to_string());
    if (status != null) {
      return status.copy();
    }
    MemberStatus unknown = new MemberStatus(member);
    unknown.mps = MemberParticipateStatus.kMemberParticipateLeave;
    return unknown;
  }

  public synchronized MemberStatusList GetMemberStatusList(ConferenceId id) {
    Conference conference = conferences.get(id.to_string());
    return conference == null ? new MemberStatusList() : statusList(conference);
  }

  public VideoCallInterface GetVideoCallInterface() {
    return videoCall;
  }

  public synchronized boolean IsStartedConference() {
    return started != null;
  }

  /** The server acknowledges a notify with the pairs it received. */
  public synchronized void MsgToSrv_Notify(KeyValuePairList infos, String content, String context) {
    notify = infos.toMap();
    record("MsgToSrv_Notify " + notify);
    KeyValuePairList ack = infos.copy();
    post(() -> callback.OnMsgToSrv_Notify_Result(true, ack, content, context));
  }

  /** A push wakes the engine, which fetches the invite still waiting for an answer, if any. */
  public synchronized void OnPushInvite(String json, String info) {
    record("OnPushInvite " + json);
    if (invited != null) {
      InviteInfo invite = invited.invite.Clone();
      post(() -> callback.OnConferenceInvite(invite));
    }
  }

  public synchronized void QueryConferenceAllRelated() {
    record("QueryConferenceAllRelated");
  }

  synchronized void videoStart(ConferenceId id, JdVideoRender render) {
    record("ConferenceVideoCallStart " + id.conference_number());
    Conference conference = conferences.get(id.to_string());
    if (conference == null || conference != started) {
      return;
    }
    conference.videoJoined = true;
    conference.localRender = render;
    int number = conference.number();
    postVideo(callback -> callback.OnMediaVideoJoined(number));
    offerSources(conference);
  }

  synchronized void videoStop(ConferenceId id) {
    record("ConferenceVideoCallStop " + id.conference_number());
    Conference conference = conferences.get(id.to_string());
    if (conference != null) {
      status(conference, self()).video = VideoCallStatus.kVideoCallStatusClosed;
      sharing = false;
      conference.videoJoined = false;
      conference.localRender = null;
      conference.shown.clear();
    }
  }

  synchronized void videoShare(ConferenceId id, boolean open) {
    record("ConferenceVideoCallShare " + id.conference_number() + " " + open);
    Conference conference = conferences.get(id.to_string());
    if (conference == null || conference != started) {
      return;
    }
    sharing = open;
    MemberStatus me = status(conference, self());
    me.video = open ? VideoCallStatus.kVideoCallStatusOpened : VideoCallStatus.kVideoCallStatusClosed;
    if (me.videoId == 0) {
      me.videoId = VIDEO_IDS.incrementAndGet();
    }
    int videoId = (int) me.videoId;
    postVideo(callback -> callback.OnMediaVideoMyShare(open, videoId));
    if (open && conference.localRender != null) {
      frame(conference.localRender);
    }
    sync(conference);
  }

  /** Sends the video of the members asked for: those that are in and share their camera. */
  synchronized void viewMembers(ConferenceId id, ConferenceMemberList on, ConferenceMemberList off) {
    record("ConferenceVideoCallViewMember " + id.conference_number() + " " + names(on));
    Conference conference = conferences.get(id.to_string());
    if (conference == null) {
      return;
    }
    for (int i = 0; i < on.size(); i++) {
      MemberStatus status = conference.members.get(on.get(i).to_string());
      if (status != null) {
        addSource(conference, status);
      }
    }
    for (int i = 0; i < off.size(); i++) {
      MemberStatus status = conference.members.get(off.get(i).to_string());
      if (status != null) {
        dropSource(conference, status);
      }
    }
  }

  /** In a 1:1 call the engine shows the peers' video by itself once this side has joined the video. */
  void offerSources(Conference conference) {
    if (conference.videoJoined && conference.type == ConferenceType.kConferenceSingle) {
      for (MemberStatus status : conference.members.values()) {
        if (!isSelf(status)) {
          addSource(conference, status);
        }
      }
    }
  }

  private void addSource(Conference conference, MemberStatus status) {
    if (status.mps == MemberParticipateStatus.kMemberParticipateIn
        && status.video == VideoCallStatus.kVideoCallStatusOpened && conference.shown.add(status.videoId)) {
      int number = conference.number();
      long videoId = status.videoId;
      postVideo(callback -> callback.OnVideoSourceAdded(number, videoId));
    }
  }

  void dropSource(Conference conference, MemberStatus status) {
    if (conference.shown.remove(status.videoId)) {
      int number = conference.number();
      long videoId = status.videoId;
      postVideo(callback -> callback.OnVideoSourceRemoving(number, videoId));
    }
  }

  static long newVideoId() {
    return VIDEO_IDS.incrementAndGet();
  }

  ConferenceMember self() {
    return new ConferenceMember(pin, appId);
  }

  boolean isSelf(MemberStatus status) {
    return status.member.to_string().equals(self().to_string());
  }

  MemberStatus status(Conference conference, ConferenceMember member) {
    MemberStatus status = conference.members.get(member.to_string());
    if (status == null) {
      status = new MemberStatus(member);
      conference.members.put(member.to_string(), status);
    }
    return status;
  }

  /** Copies of all members' states, this endpoint's own first. */
  MemberStatusList statusList(Conference conference) {
    MemberStatusList list = new MemberStatusList();
    MemberStatus me = conference.members.get(self().to_string());
    if (me != null) {
      list.add(me.copy());
    }
    for (MemberStatus status : conference.members.values()) {
      if (status != me) {
        list.add(status.copy());
      }
    }
    return list;
  }

  /** Members' states changed: the server syncs them to this endpoint while it is in the conference. */
  void sync(Conference conference) {
    if (started == conference) {
      ConferenceId id = conference.id.Clone();
      MemberStatusList list = statusList(conference);
      post(() -> callback.OnConferenceSyncState(id, list, 0));
    }
  }

  void record(String call) {
    calls.add(call);
  }

  private static String names(ConferenceMemberList members) {
    List<String> names = new ArrayList<>();
    for (int i = 0; i < members.size(); i++) {
      names.add(members.get(i).to_string());
    }
    return names.toString();
  }

  interface VideoEvent {
    void send(VideoMediaCallBackInterface callback);
  }

  void postVideo(VideoEvent event) {
    post(() -> {
      VideoMediaCallBackInterface callback = videoCall.callback;
      if (callback != null) {
        event.send(callback);
      }
    });
  }

  /** Queues an event for the engine thread; one that fails is logged and the next one still comes. */
  static void post(Runnable event) {
    ENGINE.execute(() -> {
      try {
        event.run();
      } catch (Throwable t) {
        Log.e(TAG, "event failed", t);
      }
    });
  }

  /** Hands a render the one frame the stand-in makes. */
  static void frame(JdVideoRender render) {
    if (render != null) {
      post(() -> render.OnVideoFrame(new JdrtcVideoFrame(640, 480)));
    }
  }
}
