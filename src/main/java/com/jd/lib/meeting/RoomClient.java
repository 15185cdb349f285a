/*
 * Drives one conference session as a state machine over State, from login through conference-id
 * application, conference join and video join to hangup. Public commands and native events, which
 * arrive through the inner Observer, are mostly queued on one single-threaded executor, so
 * currentState, currentConferenceId and the member bookkeeping change in a fixed order; UI work is
 * posted to the main thread through RtcUtils.getMain(). Member status lists from the endpoint
 * become UserInfo lists, which are compared with the manager's member list and passed to
 * registered MeetingStateInterface and MemberStateInterface listeners and sent as JSON route
 * messages. Video renderers are bound per video id and per member, and HangupConferenceAndRelease
 * resets all per-call state so the next call starts clean.
 */
package com.jd.lib.meeting;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.jd.jdrtc.CallHangupCause;
import com.jd.jdrtc.ConferenceApplyRequest;
import com.jd.jdrtc.ConferenceCallEvent;
import com.jd.jdrtc.ConferenceId;
import com.jd.jdrtc.ConferenceInfo;
import com.jd.jdrtc.ConferenceMediaType;
import com.jd.jdrtc.ConferenceMember;
import com.jd.jdrtc.ConferenceMemberList;
import com.jd.jdrtc.ConferenceMode;
import com.jd.jdrtc.ConferenceType;
import com.jd.jdrtc.ConfigurationInterface;
import com.jd.jdrtc.EndpointInterface;
import com.jd.jdrtc.InviteInfo;
import com.jd.jdrtc.KeyValuePair;
import com.jd.jdrtc.KeyValuePairList;
import com.jd.jdrtc.MediaEvent;
import com.jd.jdrtc.MemberDevicePermissionStatus;
import com.jd.jdrtc.MemberMicStatus;
import com.jd.jdrtc.MemberParticipateStatus;
import com.jd.jdrtc.MemberStatus;
import com.jd.jdrtc.MemberStatusList;
import com.jd.jdrtc.MemberVoiceStatus;
import com.jd.jdrtc.VideoCallHelper;
import com.jd.jdrtc.VideoCallStatus;
import com.jd.jdrtc.VideoMediaInterface;
import com.jd.jdrtc.jdrtc_configuration;
import com.jd.lib.avsdk.JDConferenceManager;
import com.jd.lib.avsdk.JDRtcSdk;
import com.jd.lib.avsdk.R;
import com.jd.lib.avsdk.audio.AutoAudioManager;
import com.jd.lib.avsdk.callback.ConferenceCallback;
import com.jd.lib.avsdk.model.UserInfo;
import com.jd.lib.avsdk.utils.NotificationUtils;
import com.jd.lib.avsdk.utils.RingToneUtil;
import com.jd.lib.avsdk.utils.RtcUtils;
import com.jd.lib.avsdk.utils.ToastUtils;
import com.jd.lib.avsdk.utils.UIDispatcher;
import com.jd.lib.meeting.event.MeetingInfoInterface;
import com.jd.lib.meeting.event.MeetingStateInterface;
import com.jd.lib.meeting.event.MemberAddInterface;
import com.jd.lib.meeting.event.MemberStateInterface;
import com.jd.lib.meeting.model.MemberData;
import com.jd.lib.meeting.utils.MeetingLog;
import com.jd.lib.meeting.utils.MeetingUtils;
import com.jd.lib.meeting.widget.JDMeetingWindow;
import com.jd.lib.meeting.widget.MeetingBusyToast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoSource;

/**
 * Shared across threads: executor tasks, the main thread, the timer thread and native callback
 * threads all read and write the public flags below.
 */
public class RoomClient {
    /**
     * Set from the AUTOANSWER key of an incoming invite; when true the ringtone is either skipped
     * or left to the meeting activity.
     */
    public boolean isAutoAnswer;

    /**
     * Typical caller path: INIT, LOGIN_PROCESS, LOGIN_SUCCESS, APPLY_ROOMID_PROCESS,
     * APPLY_ROOMID_SUCCESS, JOIN_ROOM_PROCESS, JOIN_ROOM_SUCCESS, JOIN_VIDEO_ROOM_PROCESS, then
     * JOIN_VIDEO_ROOM_SUCCESS or JOIN_VIDEO_ROOM_FAILED. The invited path goes RECEIVE_INVITING,
     * ACCEPT_INVITING, then JOIN_ROOM_SUCCESS. Hangup goes HANGUP_PROCESS, ENDED (set inside the
     * release), then HANGUP_SUCCESS.
     */
    public enum State {
        INIT,
        LOGIN_PROCESS,
        LOGIN_SUCCESS,
        LOGIN_FAILED,
        CALLING,
        RECEIVE_INVITING,
        ACCEPT_INVITING,
        APPLY_ROOMID_PROCESS,
        APPLY_ROOMID_SUCCESS,
        APPLY_ROOMID_FAILED,
        JOIN_ROOM_PROCESS,
        JOIN_ROOM_SUCCESS,
        JOIN_ROOM_FAILED,
        JOIN_VIDEO_ROOM_PROCESS,
        JOIN_VIDEO_ROOM_SUCCESS,
        JOIN_VIDEO_ROOM_FAILED,
        HANGUP_PROCESS,
        HANGUP_SUCCESS,
        HANGUP_FAILED,
        ENDED,
    }

    public State getCurrentState() {
        return currentState;
    }

    private static final String TAG = "RoomClient";

    public static String member_id;

    private final Observer observer;
    private VideoCallHelper helper;
    private VideoSource videoSource;
    /**
     * Starts true because nothing is held yet; JoinConferenceInternal sets it false when a
     * conference is started, and HangupConferenceAndRelease sets it true again once cleanup is
     * done.
     */
    private final AtomicBoolean isDoneRelease = new AtomicBoolean(true);

    /**
     * The single worker thread runs tasks in submission order, so a state check and the transition
     * that follows it in one task cannot interleave with another queued callback or command.
     */
    private final ScheduledExecutorService executor;
    private final Context context;
    private EndpointInterface epi;
    private VideoMediaInterface vmi;
    private ConfigurationInterface conf;
    public State currentState;
    /**
     * Final and changed in place through updateCurrentId and Reset, so every holder of this
     * reference sees the current id; callbacks compare their own ids against it to drop events for
     * other conferences.
     */
    public final ConferenceId currentConferenceId;    //the current conferenceid object

    /**
     * String ids of members whose video was already requested through
     * ConferenceVideoCallViewMember; SyncState uses it to avoid asking again on every sync, and
     * hangup clears it.
     */
    private final Set<String> viewMembers = new HashSet<>();
    public String token;
    private String sid;
    /**
     * Process-wide guard for LoadLib so the native library and Android context are set up once.
     */
    private static boolean isInit;

    private final ConferenceCallback roomCallback;
    /**
     * Renders keyed by the video id narrowed to int. startAddRender fills it on the main thread,
     * RemoveVideoStream removes from it, and HangupConferenceAndRelease clears it on the executor,
     * hence the concurrent map.
     */
    private final Map<Integer, RoomRender> mapRender = new ConcurrentHashMap<>();

    /**
     * Meeting-level listeners (start, close, timer ticks, video joined); notified both from the
     * main thread and directly from worker threads.
     */
    private ArrayList<MeetingStateInterface> mMeetingStateList = new ArrayList<>();

    /**
     * Member-level listeners that receive the per-member changes computed in onMemberState.
     */
    private ArrayList<MemberStateInterface> mMemberStateList = new ArrayList<>();

    public JDMeetingWindow jdMeetingWindow;

    private MemberAddInterface mMemberAddInterface;

    private MemberStateInterface mMemberStateInterface;

    private MeetingInfoInterface mMeetingInfoInterface;

    /**
     * Read by the dismiss methods, which call dismiss only when this is true, and by
     * handleForeground, which does not relaunch the activity while the window shows.
     */
    public boolean isWindowShowing;               // 是否已经展示

    private ActivityInterface mActivityInterface;

    /**
     * Last member snapshot built by SyncState, including the local user; used to map a video id to
     * a member and to build getCurrentMemberDataList.
     */
    private ArrayList<UserInfo> mCurrentMemberList = new ArrayList<>();

    /**
     * People named in an incoming invite's USERDATA, other than the local user; replaced on each
     * invite.
     */
    private ArrayList<UserInfo> mInviteMemberList = new ArrayList<>();

    /**
     * Per-second call timer; created lazily in startMeetingTime and dropped in stopMeetingTime.
     */
    private Timer mTimerHelper;

    /**
     * True while the timer runs; stops a second startMeetingTime from scheduling another task.
     */
    private boolean mTimerStartFlag;

    /**
     * Elapsed call seconds, bumped once per timer tick and reset to 0 on stop.
     */
    private long mCallTime = 0;

    /**
     * Clone of the latest incoming invite; accept and reject read its conference id, and hangup
     * clears it.
     */
    public InviteInfo mInviteInfo;

    /**
     * The inviting member, filled from the invite's sender and its AVATAR, NAME, SUB_NAME and
     * VENDOR_ID values.
     */
    public UserInfo mThat;

    public UserInfo mCurrentMember;

    private String instanceId;

    /**
     * Local member built lazily in onConferenceSyncAllState so the local entry can be skipped
     * there; cleared on hangup.
     */
    private ConferenceMember mLocalMember;

    public boolean isShowNetworkTip = false;

    public boolean isMeetingStart = false;

    public boolean isClientCall = false;

    /**
     * True when the invite's creator pin equals the local pinApp; sent with every route message
     * and reset on hangup.
     */
    public boolean isCallCreator;

    /**
     * Per-call media preferences; HangupConferenceAndRelease restores these defaults.
     */
    public boolean isOpenSpeaker = true;      //默认开启扬声器
    public boolean isOpenAudio = true;        //默认开启麦克风
    public boolean isOpenVideo = false;        //默认关闭摄像头
    public boolean isVideoJoined = false;

    public String mOwnerApp;

    /**
     * Weak keys so finished activities can be collected; handleForeground checks it for a live
     * MeetingActivity before relaunching one.
     */
    public WeakHashMap<MeetingActivity, Integer> meetingWeakHashMap = new WeakHashMap<>();

    private AutoAudioManager autoAudioManager = null;   //音频管理器

    /**
     * Wall-clock milliseconds when the invite UI was launched; handleForeground acts only within
     * 60 seconds of it, and hangup resets it to 0.
     */
    public long inviteLaunchTime = 0;

    /**
     * Starts in INIT with a fresh empty conference id. The Observer is created before being handed
     * to roomCallback so native events can reach it once registration happens.
     */
    public RoomClient(
            Context context,
            ConferenceCallback roomCallback,
            EndpointInterface epi,
            VideoMediaInterface vmi,
            AutoAudioManager autoAudioManager,
            String instanceId,
            ConfigurationInterface conf,
            RoomEvent roomEvent) {
        this.instanceId = instanceId;
        this.currentState = State.INIT;
        this.executor = Executors.newSingleThreadScheduledExecutor();
        this.context = context;
        this.roomCallback = roomCallback;
        this.epi = epi;
        this.observer = new Observer();
        roomCallback.setRoomClient(this.observer);
        this.vmi = vmi;
        this.currentConferenceId = new ConferenceId();
        this.autoAudioManager = autoAudioManager;
        this.conf = conf;

        // Copied once from the SDK at construction, so later changes to the SDK flag do not reach
        // this client.
        isClientCall = JDRtcSdk.Sdk().clientCall;
        this.roomEvent = roomEvent;
    }

    /**
     * True once a VideoCallHelper and video source exist; set by initVideoResource and cleared by
     * unInitVideoResource.
     */
    boolean initVideoResource = false;

    private RoomEvent roomEvent;

    /**
     * Double-checked lock around library loading. A failure is only logged and leaves isInit
     * false, so the next call tries again.
     */
    public static void LoadLib(Context context) {
        if (!isInit) {
            synchronized (RoomClient.class) {
                if (!isInit) {
                    try {
                        System.loadLibrary("jdrtc_video_shared");
                        EndpointInterface.SetAndroidContext(context);
                        isInit = true;
                        MeetingLog.i(TAG, "load jdrtc library ok");
                    } catch (Throwable e) {
                        Log.e(TAG, "load jdrtc library error", e);
                    }
                }
            }
        }
    }

    /**
     * Native-facing callbacks. Each one clones its conference id on the calling thread and then
     * queues the real work on the executor, so the task keeps its own copy and runs in order with
     * the public commands.
     */
    public class Observer {

        /**
         * Goes through the executor and then to the main thread, where RemoveVideoStream touches
         * renders; the video id is narrowed to int to match the mapRender key.
         */
        public void OnVideoSourceRemoving(int conf_id, long vid) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    RtcUtils.getMain().post(new Runnable() {
                        @Override
                        public void run() {
                            RemoveVideoStream(conf_id, (int) vid);
                        }
                    });
                }
            });
        }

        /**
         * Reacts only to the current conference. From JOIN_ROOM_PROCESS or ACCEPT_INVITING it
         * marks JOIN_ROOM_SUCCESS, and JoinVideoConferenceInternal then proceeds only from that
         * state, so a repeated join event in a later state changes nothing.
         */
        public void OnConferenceJoined(ConferenceId conference_id) {
            final ConferenceId cloneId = cloneRoomId(conference_id);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    MeetingLog.d(TAG, "OnConferenceJoined currentState : " + currentState + " currentConferenceId : " + currentConferenceId.to_string() + " , cloneId : " + cloneId.to_string(), false, null);
                    if (RtcUtils.equals(cloneId, currentConferenceId)) {
                        if (currentState == State.JOIN_ROOM_PROCESS || currentState == State.ACCEPT_INVITING) {
                            if (isEqualRoomId(currentConferenceId, cloneId)) {
                                updateCurrentId(cloneId);
                                currentState = State.JOIN_ROOM_SUCCESS;
                            }
                        }
                        JoinVideoConferenceInternal();
                    }
                }
            });
        }

        /**
         * For an admin kick of the current conference it does a full local release and closes
         * listeners with true. The leave route message is sent in every case through
         * onConferenceLeaveCallback.
         */
        public void OnConferenceLeaved(final ConferenceId conference_id, final int hangup_code,
                                       final String hangup_info) {
            final ConferenceId cloneId = cloneRoomId(conference_id);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (RtcUtils.equals(cloneId, currentConferenceId)) {
                        if (hangup_code != CallHangupCause.kHangupCauseMySelfHangup.swigValue()
                                && hangup_code == CallHangupCause.kHangupCauseAdminKick.swigValue()) {
                            // Passing null to the release skips ConferenceVideoCallStop and
                            // ConferenceLeaveWithMode; only local state is torn down.
                            updateCurrentId(cloneId);
                            HangupConferenceAndRelease(null);
                            stopMeetingTime();
                            dismissMeetingWindow();
                            currentState = State.HANGUP_SUCCESS;
                            RtcUtils.getMain().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mMeetingStateList != null) {
                                        for (MeetingStateInterface msi : mMeetingStateList) {
                                            msi.closeMeeting(true);
                                        }
                                    }
                                }
                            });
                        }

                    }
                    onConferenceLeaveCallback(cloneId, hangup_code, hangup_info);
                }
            });
        }

        /**
         * Acts only while APPLY_ROOMID_PROCESS. An empty result gives APPLY_ROOMID_FAILED. A
         * result is adopted when no id is held yet or it equals the held one; login() starts the
         * join once it finds APPLY_ROOMID_SUCCESS.
         */
        public void OnApplyConferenceIdResult(ConferenceId conference_id, ConferenceInfo info) {
            final ConferenceId cloneId = cloneRoomId(conference_id);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    MeetingLog.i(TAG, "OnApplyConferenceIdResult currentState : " + currentState + " , cloneId : " + RtcUtils.safeToString(cloneId));
                    if (currentState != State.APPLY_ROOMID_PROCESS) {
                        return;
                    }

                    if (RtcUtils.empty(cloneId)) {
                        currentState = State.APPLY_ROOMID_FAILED;
                    } else {
                        if (
                                RtcUtils.empty(currentConferenceId) ||
                                        RtcUtils.equals(currentConferenceId, cloneId)
                        ) {
                            updateCurrentId(cloneId);
                            currentState = State.APPLY_ROOMID_SUCCESS;
                            // A non-empty adopted id posts the connecting notice and start
                            // dispatch to the main thread; otherwise the manager gets the
                            // apply-failure route code.
                            if (!RtcUtils.empty(currentConferenceId)) {
                                RtcUtils.getMain().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        NotificationUtils.connectingNotice(context,null,-1,instanceId,false);
                                        UIDispatcher.meetingConferenceStart(context,instanceId);
                                    }
                                });
                            } else {
                                JDConferenceManager.getInstance(instanceId).MsgToRoute(JDConferenceManager.RouteTypeCode.CALL_END_APPLY_CONFERENCE_FAILTURE.getValue(), "");
                            }
                        }
                    }
                }
            });
        }

        /**
         * Only moves out of LOGIN_PROCESS, so a late or duplicate registration event after the
         * flow has moved on is dropped; login() calls this itself after ReConnectSignal.
         */
        public void OnRegisterSuccess() {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (currentState == State.LOGIN_PROCESS) {
                        currentState = State.LOGIN_SUCCESS;
                        // roomEvent decides the next step; RoomClient's own onLogin turns a
                        // success into JoinRoom.
                        HandleLogin(true);
                    }
                }
            });
        }

        public void OnRegisterFailureWithInfo(int status_code, String reason) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (currentState == State.LOGIN_PROCESS) {
                        currentState = State.LOGIN_FAILED;
                        HandleLogin(false);
                    }
                }
            });
        }

        /**
         * Runs on the calling thread with no state change; a null member is forwarded as empty app
         * and id strings.
         */
        public void OnMsgFromPeer_Message(ConferenceMember member, String text) {
            JDRtcSdk.Sdk().getCallback()
                    .OnMsgFromPeer_Message(member != null ? member.member_app() : "", member != null ? member.member_id() : "",
                            text);
        }

        /**
         * The vid-to-member lookup runs on the executor, the same thread SyncState uses to replace
         * mCurrentMemberList; only the render binding moves to the main thread.
         */
        public void OnVideoSourceAdded(final int conf_id, final long vid) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    final String pin = getPinAppFromVid(vid);
                    RtcUtils.getMain().post(new Runnable() {
                        @Override
                        public void run() {
                            ReceiveNewVideoStream(conf_id, vid, pin);
                        }
                    });
                }
            });
        }

        /**
         * Handles removal of the current conference by the server. The MEETING_CLOSE_GLOBAL
         * message is sent before the release because MsgToRoute falls back to currentConferenceId,
         * which the release resets.
         */
        public void OnConferenceRemove(ConferenceId conference_id) {
            final ConferenceId cloneId = cloneRoomId(conference_id);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (JDRtcSdk.Sdk().DEBUG) {
                        MeetingLog.d(TAG, "OnConferenceRemove  cloneId : " + (cloneId != null ? cloneId.to_string() : "null") + " , currentConferenceId : " + (currentConferenceId != null ? currentConferenceId.to_string() : "null"), false, null);
                    }
                    if (RtcUtils.equals(cloneId, currentConferenceId)) {
                        MeetingLog.d(TAG, "OnConferenceRemove call function: hangupSafe", false, null);
                        if (cloneId != null) {
                            updateCurrentId(cloneId);
                        }
                        RingToneUtil.getInstance(context).releaseRingtone();
                        RingToneUtil.getInstance(context).playHangUpRing();
                        currentState = State.HANGUP_PROCESS;
                        MsgToRoute(JDConferenceManager.RouteTypeCode.MEETING_CLOSE_GLOBAL.getValue(), null, null);
                        // Passing the cloned id makes the release also stop the video call and
                        // leave the conference on the endpoint.
                        HangupConferenceAndRelease(cloneId);
                        stopMeetingTime();
                        // The release has already set ENDED; this overwrites it so callers see the
                        // hangup as finished.
                        currentState = State.HANGUP_SUCCESS;
                        RtcUtils.getMain().post(new Runnable() {
                            @Override
                            public void run() {
                                if (mMeetingStateList != null) {
                                    for (MeetingStateInterface msi : mMeetingStateList) {
                                        msi.closeMeeting(true);
                                    }
                                }
                            }
                        });
                        MeetingLog.d(TAG, "OnConferenceRemove return function: hangupSafe", false, null);
                    }
                }
            });
        }

        /**
         * Only the current conference is synced. The received list and source are passed on, but
         * SyncState queries the endpoint for the full list itself; a mismatch is only logged.
         */
        public void OnConferenceSyncState(ConferenceId conference_id,
                                          MemberStatusList memberstatus_list, final int source) {
            final ConferenceId cloneId = cloneRoomId(conference_id);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (RtcUtils.equals(cloneId, currentConferenceId)) {
                        if (RtcUtils.empty(currentConferenceId)) {
                            updateCurrentId(cloneId);
                        }
                        SyncState(cloneId, memberstatus_list, source);
                    } else {
                        epi.SdkLog(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> room Current Configid Is Not Equal");
                    }
                }
            });
        }

        /**
         * The event carries only a numeric conference number, so the id is rebuilt with the
         * current app id before comparing. For example, number 123 with app id A is compared to
         * the held id by their to_string forms.
         */
        public void OnMediaVideoJoined(int conference_number) {
            final ConferenceId newId = new ConferenceId();
            newId.set_conference_number(String.valueOf(conference_number));
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (currentState == State.JOIN_VIDEO_ROOM_PROCESS) {
                        newId.set_app_id(currentConferenceId.app_id());
                        if (isEqualRoomId(currentConferenceId, newId)) {
                            currentState = State.JOIN_VIDEO_ROOM_SUCCESS;
                        } else {
                            currentState = State.JOIN_VIDEO_ROOM_FAILED;
                        }

                        // Called for both outcomes; InitVideoResource does nothing unless the
                        // state is JOIN_VIDEO_ROOM_SUCCESS.
                        InitVideoResource();
                    }
                }
            });

            // Runs on the callback thread, not the executor. isVideoJoined is set inside the loop,
            // so it stays false when no listener is registered.
            for (MeetingStateInterface msi : mMeetingStateList) {
                msi.joinVideoSuccess();
                isVideoJoined = true;
            }
        }

        public void onMediaVideoLeaved(int vconferenceNumber, int code) {

        }

        /**
         * The share status and id are forwarded on the main thread to the activity interface, if
         * one is set.
         */
        public void onMediaVideoMyShare(final boolean share_status, final int video_share_id) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    RtcUtils.getMain().post(new Runnable() {
                        @Override
                        public void run() {
                            if (mActivityInterface != null) {
                                mActivityInterface.handleLocalVideo(share_status, video_share_id);
                            }
                        }
                    });
                }
            });
        }

        public void onConferenceCallEvent(ConferenceId conference_id, ConferenceCallEvent call_event) {

        }

        public void onAudioDeviceChange(String device, String previousDevice) {

        }

        /**
         * Only the network-unstable event produces anything: a short toast on the main thread.
         */
        public void onMediaEvent(ConferenceId conference_id, MediaEvent media_event) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (media_event.swigValue() == MediaEvent.kMediaEvent_NetworkNotstable.swigValue()) {
                        RtcUtils.getMain().post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(R.string.jd_rtc_net_tips, Toast.LENGTH_SHORT);
                            }
                        });
                    } else if (media_event.swigValue() == MediaEvent.kMediaEvent_Disconnect.swigValue()) {

                    } else if (media_event.swigValue() == MediaEvent.kMediaEvent_NetworkRecover.swigValue()) {

                    }
                }
            });

        }

        /*
         * 邀请
         * */
        public void onConferenceInvite(InviteInfo invite_info) {
            MeetingLog.d(TAG, "onConferenceInvite", false, null);

            // Cloned before any thread hop so later tasks work on this copy rather than the native
            // object.
            final InviteInfo info = RtcUtils.clone(invite_info);
            // While another call is active, an invite for the current conference or an empty one
            // is ignored. Any other invite is rejected 1.5 seconds later on the executor,
            // rechecked first in case it has become the current conference in the meantime.
            if (JDRtcSdk.isStateBusy() || JDRtcSdk.isRoomStateBusy()) {
                if (RtcUtils.empty(info) || RtcUtils.equals(currentConferenceId, info.getConference_id())) {
                    return;
                }
                final Runnable rejectRunnable = new Runnable() {
                    @Override
                    public void run() {
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                if (RtcUtils.empty(info) || RtcUtils.equals(currentConferenceId, info.getConference_id())) {
                                    return;
                                }
                                epi.ConferenceRejectInvite(info.getConference_id());
                                MeetingLog.d(TAG, "Invite->ConferenceRejectInvite", false, null);
                            }
                        });
                    }
                };
                // Keeps the delayed runnable so HangupConferenceAndRelease can remove it from the
                // main handler before it fires; the weak keys let run or removed runnables be
                // collected.
                rejectRunnableMap.put(rejectRunnable, null);
                RtcUtils.getMain().postDelayed(rejectRunnable, 1500);
                return;
            }
            if (RtcUtils.empty(info)) {
                return;
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Adopts the invite's conference id, clears the avatar map from any earlier
                    // invite, and enters RECEIVE_INVITING, the state that accept, cancel and
                    // sync-all checks expect.
                    updateCurrentId(info.getConference_id());
                    mInviteInfo = info;
                    mInviteUsersMap.clear();
                    currentState = State.RECEIVE_INVITING;
                    KeyValuePairList call_infos = info.getCall_infos();
                    mThat = new UserInfo();
                    mThat.set_member_app(info.getFrom().member_app());
                    mThat.set_member_id(info.getFrom().member_id());
                    Map<String, String> map = new HashMap<>();
                    // Drains the native list from the back, so it is empty afterwards. For a
                    // duplicate key the front entry wins: with NAME=a then NAME=b, b is put first
                    // and then replaced by a.
                    while (call_infos.size() > 0) {
                        KeyValuePair pair = call_infos.back();
                        map.put(pair.getKey_(), pair.getValue_());
                        call_infos.pop_back();
                    }
                    // Missing keys give null values on the inviter.
                    mThat.setAvatar(map.get("AVATAR"));
                    mThat.setName(map.get("NAME"));
                    mThat.setSubName(map.get("SUB_NAME"));
                    mThat.setVendorId(map.get("VENDOR_ID"));

                    List<UserInfo> inviteList = new ArrayList<>();
                    // USERDATA is JSON with a users array of userPin, photoUrl and name, and a
                    // creator object with pin, appId and clientType. Every user's photo goes into
                    // mInviteUsersMap for SyncState; users whose pin differs from the local pin
                    // become invitees; the entry equal to the local pinApp updates the local name
                    // and avatar.
                    if (map.get("USERDATA") != null) {
                        try {
                            JSONObject userDataObject = new JSONObject(map.get("USERDATA"));
                            JSONArray usersArray = userDataObject.optJSONArray("users");
                            if (usersArray != null) {
                                for (int i = 0; i < usersArray.length(); i++) {
                                    String userPin = usersArray.getJSONObject(i).optString("userPin");
                                    String photoUrl = usersArray.getJSONObject(i).optString("photoUrl");
                                    String name = usersArray.getJSONObject(i).optString("name");
                                    mInviteUsersMap.put(userPin, photoUrl);
                                    if (userPin != null && !userPin.equals(mCurrentMember.getPin())) {
                                        UserInfo userInfo = new UserInfo();
                                        userInfo.setPin(userPin);
                                        userInfo.setAvatar(photoUrl);
                                        userInfo.setName(name);
                                        inviteList.add(userInfo);
                                    }
                                    if (userPin != null && mCurrentMember != null && userPin.equals(mCurrentMember.getPinApp())) {
                                        mCurrentMember.setAvatar(photoUrl);
                                        mCurrentMember.setName(name);
                                    }
                                    MeetingLog.d(TAG, "handleInvitedInfo userPin: " + userPin + " , photoUrl " + photoUrl, false, null);
                                }
                            }
                            JSONObject creatorObject = userDataObject.optJSONObject("creator");
                            if (creatorObject != null) {
                                String creatorPin = creatorObject.optString("pin");
                                String creatorAppId = creatorObject.optString("appId");
                                String clientType = creatorObject.optString("clientType");
                                // Compares with the local pinApp, the same form used for the self
                                // update above.
                                if (creatorPin != null && creatorPin.equals(mCurrentMember.getPinApp())) {
                                    isCallCreator = true;
                                }
                                MeetingLog.d(TAG, "handleInvitedInfo creatorPin: " + creatorPin + " , appId " + creatorAppId + " , clientType " + clientType, false, null);
                            }

                            if (mMeetingInfoInterface != null) {
                                mMeetingInfoInterface.onMeetingInviteInfo(userDataObject);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                            MeetingLog.d(TAG, "handleInvitedInfo Throwable: " + e.getMessage(), false, null);
                        }
                    }
                    mInviteMemberList.clear();
                    mInviteMemberList.addAll(inviteList);

                    mOwnerApp = info.getOwner().member_app();

                    String isAutoAnswerStr = map.get("AUTOANSWER");
                    // Exact, case-sensitive match: a missing value or "TRUE" gives false.
                    isAutoAnswer = "true".equals(isAutoAnswerStr);

                    MeetingLog.d(TAG, "onConferenceInvite ownerApp : " + mOwnerApp + " , isAutoAnswer : " + isAutoAnswer, false, null);

                    // Resets the manager's member list to just the local user for the new call.
                    initMemberDataList();

                    RtcUtils.getMain().post(new Runnable() {
                        @Override
                        public void run() {
                            boolean playRingtoneInActivity = false;
                            if (context == null) {
                                return;
                            }
                            NotificationUtils.connectingNotice(context,null, -1, instanceId, false);
                            if (autoAudioManager != null) {
                                autoAudioManager.start(true);
                            }

                            boolean noWindowController = JDRtcSdk.Sdk().getWindowController() == null;

                            boolean isInBackground = !noWindowController && JDRtcSdk.Sdk().getWindowController().isInBackground();

                            inviteLaunchTime = System.currentTimeMillis();

                            // Decides who plays the ringtone. With a window controller in
                            // background, or no controller and an empty or "im.customer" instance
                            // id: below API 19 ring now; otherwise ring now only when the app is
                            // in the foreground and not auto-answering, else leave it to the
                            // activity. In every other case ring now unless auto-answering.
                            if (isInBackground || (noWindowController && (TextUtils.isEmpty(instanceId) || "im.customer".equals(instanceId)))) {
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                    RingToneUtil.getInstance(context).playRingtone(true);
                                }else{
                                    //android 4.4及以上，后台弹出声音请打开权限
                                    if (UIDispatcher.isAppOnForeground(context)) {
                                        if (!isAutoAnswer) {
                                            RingToneUtil.getInstance(context).playRingtone(true);
                                        } else {
                                            playRingtoneInActivity = true;
                                        }
                                    } else {
                                        playRingtoneInActivity = true;
                                    }
                                }
                            } else {
                                if (!isAutoAnswer) {
                                    RingToneUtil.getInstance(context).playRingtone(true);
                                }
                            }

                            // The flag tells MeetingActivity whether it must start the ringtone
                            // itself.
                            launchMeetingActivity(playRingtoneInActivity);
                        }
                    });
                }
            });
        }


        /**
         * Ends a pending invite only while RECEIVE_INVITING and when the held id is empty or
         * matches. The same checks are repeated on the main thread because another task may change
         * the state between the two hops.
         */
        public void onConferenceInviteCancel(ConferenceId conference_id, int cancel_code,
                                             String cancel_info) {
            final ConferenceId cloneId = RtcUtils.clone(conference_id);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (currentConferenceId == null || currentConferenceId.empty()
                            || RtcUtils.equals(currentConferenceId, cloneId)) {
                        if (currentState != RoomClient.State.RECEIVE_INVITING) {
                            return;
                        }
                        epi.SdkLog("room onConferenceInviteCancel to call hangupSafe");
                        CallHangupCause.kHangupCauseOtherDeviceIn.swigValue();
                        RtcUtils.getMain().post(new Runnable() {
                            @Override
                            public void run() {
                                if (currentConferenceId == null || currentConferenceId.empty()
                                        || RtcUtils.equals(currentConferenceId, cloneId)) {
                                    if (currentState != RoomClient.State.RECEIVE_INVITING) {
                                        return;
                                    }
                                    currentState = State.ENDED;
                                    // With listeners present they close with false and drive the
                                    // hangup; with none, this client hangs up itself and plays the
                                    // hang-up tone.
                                    if (mMeetingStateList != null && mMeetingStateList.size() > 0) {
                                        for (MeetingStateInterface msi : mMeetingStateList) {
                                            msi.closeMeeting(false);
                                        }
                                    } else {
                                        hangupSafe(true);
                                    }
                                }
                            }
                        });
                    }
                }
            });
        }

        /**
         * Maps a hangup cause to a route code: own hangup gives MEETING_CLOSE, network error or
         * failed recovery gives CALL_END_MEDIA_CON_TIMEOUT, server system error gives
         * CALL_END_CALL_FAILTURE; other causes send nothing.
         */
        public void onConferenceLeaveCallback(ConferenceId conference_id, int hangup_code, String hangup_info) {
            if (hangup_code == CallHangupCause.kHangupCauseMySelfHangup.swigValue()) {
                MsgToRoute(JDConferenceManager.RouteTypeCode.MEETING_CLOSE.getValue(), null, conference_id.to_string());
            } else if (hangup_code == CallHangupCause.kHangupCauseNetworkError.swigValue()
                    || hangup_code == CallHangupCause.kHangupCauseRecoveryFailure.swigValue()) {
                MsgToRoute(JDConferenceManager.RouteTypeCode.CALL_END_MEDIA_CON_TIMEOUT.getValue(), null, conference_id.to_string());
            } else if (hangup_code == CallHangupCause.kHangupCauseSrv_SystemError.swigValue()) {
                MsgToRoute(JDConferenceManager.RouteTypeCode.CALL_END_CALL_FAILTURE.getValue(), null, conference_id.to_string());
            }
        }

        /**
         * Runs only for the current conference while still RECEIVE_INVITING. It walks the list
         * from the back, consuming it, skips the local member, and logs peers who rejected with
         * mic or camera permission closed; nothing else is changed.
         */
        public void onConferenceSyncAllState(ConferenceId conference_id,
                                             MemberStatusList memberstatus_list) {
            final ConferenceId cloneId = RtcUtils.clone(conference_id);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (RtcUtils.equals(currentConferenceId, cloneId)) {
                        if (currentState != RoomClient.State.RECEIVE_INVITING) {
                            return;
                        }
                        if (mLocalMember == null && (mCurrentMember != null)) {
                            mLocalMember = new ConferenceMember(mCurrentMember.getPin(), mCurrentMember.getAppId());
                        }
                        // The count is taken before popping because each pop_back shrinks the
                        // list; a null status ends the walk early and leaves the rest unconsumed.
                        final long count = memberstatus_list.size();
                        MemberStatus current;
                        for (long i = 0; i < count; i++) {
                            current = memberstatus_list.back();
                            if (RtcUtils.equals(current.getMember_id(), mLocalMember)) {
                                memberstatus_list.pop_back();
                                continue;
                            }
                            MemberParticipateStatus mpStatus = current.getMps();
                            MemberDevicePermissionStatus mdpStatus = current.getMdps();
                            if (mpStatus != null && mdpStatus != null) {
                                epi.SdkLog("Room syncAllState >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> status.getMps().swigValue() is " + current.getMps().swigValue());
                                if (mpStatus.swigValue() == MemberParticipateStatus.kMemberParticipateReject.swigValue() &&
                                        (mdpStatus.swigValue() == MemberDevicePermissionStatus.KMemberPermissionMicClosed.swigValue() ||
                                                mdpStatus.swigValue() == MemberDevicePermissionStatus.KMemberPermissionCameraClosed.swigValue())) {
                                    if (mdpStatus.swigValue() == MemberDevicePermissionStatus.KMemberPermissionMicClosed.swigValue()) {
                                        MeetingLog.i(TAG, "Room syncAllState: Peer Mic has no permmison");
                                    } else {
                                        MeetingLog.i(TAG, "Room syncAllState:  Peer Camera has no permmison");
                                    }
                                }
                            } else {
                                epi.SdkLog("Room syncAllState >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>Current mpStatus or mdpStatus Is Null");
                                return;
                            }
                            memberstatus_list.pop_back();
                        }
                    }
                }
            });
        }

    }

    /*
    * 加入房间后初始化通话
    * */
    private void InitVideoResource() {
        // Video setup runs only after a confirmed video join: create the helper and source once,
        // mirror the local preview for the active camera, then tell roomEvent the room is joined.
        if (currentState == State.JOIN_VIDEO_ROOM_SUCCESS) {
            MeetingLog.d(TAG, "InitVideoResource-2 initVideoResource : " + initVideoResource, false, null);
            initVideoResource();
            //Handle the local render for the local video stream
            AutoMirrorLocalRender();
            //notify that the video conference has been joined
            roomEvent.onRoomJoin();

        }
    }

    /*
    * 登录结果回调
    * */
    private void HandleLogin(final boolean success) {
        // roomEvent receives the outcome of the registration that OnRegisterSuccess or
        // OnRegisterFailureWithInfo recorded.
        roomEvent.onLogin(success);
    }

    /*
    * 申请会议号成功后加入会议
    * */
    private void JoinConferenceInternal() {
        // Requires an applied conference id and no conference already running on the endpoint, so
        // a repeated login() cannot start a second one.
        if (currentState != State.APPLY_ROOMID_SUCCESS) {
            return;
        }
        if (epi.IsStartedConference()) {
            return;
        }

        currentState = State.JOIN_ROOM_PROCESS;
        // From here on there is something to release.
        isDoneRelease.set(false);

        final CopyOnWriteArrayList<UserInfo> thatMembers = JDConferenceManager.getInstance(instanceId).thatMembers;
        final ConferenceMemberList thatList = new ConferenceMemberList();

        String avatar = JDConferenceManager.getInstance(instanceId).avatar;
        String name = JDConferenceManager.getInstance(instanceId).name;
        final JSONObject creatorObject = JDConferenceManager.getInstance(instanceId).creator;
        JSONArray usersArray = JDConferenceManager.getInstance(instanceId).users;

        // mCurrentMember must be set before joining, since its pin is read without a null check.
        String userData = buildUserData(mCurrentMember.getPin(), name, avatar, creatorObject, usersArray);

        Log.d(TAG, "JoinConferenceInternal avatar : " + avatar + " , name : " + name + ", userData : " + userData);

        // The local user's own USERDATA carries its pin, name and avatar as invitee together with
        // the creator and users taken from the manager.
        final KeyValuePairList kvlist = createKeyValuePairList(avatar, name, userData);
        if (!RtcUtils.empty(currentConferenceId)) {
            // The conference starts with an empty member list; each wanted member is then invited
            // separately so each invite carries its own USERDATA with that member as invitee.
            // Those invites queue on the executor behind this task.
            epi.ConferenceStart(currentConferenceId, thatList, false, kvlist);
            epi.SdkLog("ConferenceStart meeting");
            if (thatMembers != null && thatMembers.size() > 0) {
                for (UserInfo userInfo : thatMembers) {
                    JDConferenceManager.getInstance(instanceId).getRoomClient().ConferenceInvite(userInfo, name, avatar, buildUserData(userInfo.getPin(), userInfo.getName(), userInfo.getAvatar(), creatorObject, usersArray));
                }
            }
        }
    }

    /**
     * Builds the USERDATA JSON: creator and users copied as given, and an invitee object holding
     * only non-empty userPin, name and photoUrl. For pin "p1", null name and avatar "u" the result
     * is {"creator":...,"users":...,"invitee":{"userPin":"p1","photoUrl":"u"}}. The invitee key is
     * present even when empty. SyncState reads invitee back; onConferenceInvite reads users and
     * creator.
     */
    private String buildUserData(String pin, String name, String avatar, JSONObject creatorObject, JSONArray usersArray) {
        JSONObject userDataObject = new JSONObject();
        if (creatorObject != null) {
            try {
                userDataObject.put("creator", creatorObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (usersArray != null) {
            try {
                userDataObject.put("users", usersArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        JSONObject inviteeObject = new JSONObject();
        if (!TextUtils.isEmpty(pin)) {
            try {
                inviteeObject.put("userPin", pin);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(name)) {
            try {
                inviteeObject.put("name", name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(avatar)) {
            try {
                inviteeObject.put("photoUrl", avatar);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        MeetingLog.i(TAG, "inviteeObject : " + inviteeObject.toString() + " , pin : " + pin + " , name : " + name + " , avatar : " + avatar);
        try {
            userDataObject.put("invitee", inviteeObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userDataObject.toString();
    }

    private void JoinVideoConferenceInternal() {
        // Only from JOIN_ROOM_SUCCESS, so it runs once per join even if OnConferenceJoined
        // repeats.
        if (currentState != State.JOIN_ROOM_SUCCESS) {
            return;
        }
        currentState = State.JOIN_VIDEO_ROOM_PROCESS;
        // The local render from roomEvent is handed to the endpoint at video start;
        // OnMediaVideoJoined later confirms or fails the join.
        epi.GetVideoCallInterface().ConferenceVideoCallStart(currentConferenceId, roomEvent.getLocalRender());
        MeetingLog.d(TAG, "currentConferenceId : " + RtcUtils.safeToString(currentConferenceId)
                + " , roomEvent.getLocalRender() : " + roomEvent.getLocalRender(), false, null);
        // Announces creation with the local user as the selected member.
        MsgToRoute(JDConferenceManager.RouteTypeCode.MEETING_CREATE.getValue(), mCurrentMember, null);

    }

    /**
     * Queued so it runs after pending commands. It ends in LOGIN_FAILED, and login() only
     * reconnects from INIT or ENDED, so a later login() does nothing until a hangup moves the
     * state to ENDED.
     */
    public void logOut() {
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    epi.SdkLog("Logout");
                    epi.Logout();
                    epi.SdkLog("DoSleep");
                    epi.DoSleep(1000);
                    epi.SdkLog("SetConnectEnable false");
                    epi.SetConnectEnable(false);
                    currentState = State.LOGIN_FAILED;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The sid is kept for JoinRoom, which uses it as topic and sid of the conference request.
     */
    public void login(String sid) {
        this.sid = sid;

        Log.d(TAG, String.format(
                Locale.CHINESE,
                "call function: login"
        ));
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "currentState : "+currentState);
                   // From INIT or ENDED it reconnects signalling and treats that as registered at
                   // once; OnRegisterSuccess queues a second task that moves LOGIN_PROCESS to
                   // LOGIN_SUCCESS.
                   if((currentState == State.INIT) || (currentState == State.ENDED)) {
                       currentState = State.LOGIN_PROCESS;
                       epi.ReConnectSignal();
                       if (observer != null) {
                           observer.OnRegisterSuccess();
                       }
                   }else if((!isRoomJoined()) &&
                           (currentState != RoomClient.State.RECEIVE_INVITING) &&
                           (currentState != RoomClient.State.LOGIN_SUCCESS) &&
                           (currentState != RoomClient.State.CALLING)){
                       // Otherwise, when not joined and not in an invite, login or call state, an
                       // id already applied for is used to join.
                       if (currentState == State.APPLY_ROOMID_SUCCESS) {
                           JoinConferenceInternal();
                       }
                   }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(TAG, String.format(
                Locale.CHINESE,
                "return function: login"
        ));
    }

    /**
     * Only from LOGIN_SUCCESS. It requests an immediate, unlocked, non-secret multi-party video
     * conference; the answer arrives in OnApplyConferenceIdResult.
     */
    public void JoinRoom() {
        Log.d(TAG, String.format(
                Locale.CHINESE,
                "call function: JoinRoom"
        ));
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (currentState != State.LOGIN_SUCCESS) {
                        return;
                    }
                    currentState = State.APPLY_ROOMID_PROCESS;
                    ConferenceApplyRequest request = new ConferenceApplyRequest();
                    request.setTopic(sid);
                    request.setConference_type(
                            ConferenceType.kConferenceJDHealthMulti);
                    request.setRemind(0);
                    request.setPstn(0);
                    request.setSid(sid);
                    request.setIs_secret_conference(false);
                    request.setMode(ConferenceMode.kImmediateConference);
                    request.setLocked((short) 0);
                    request.setMedia_type(ConferenceMediaType.kVideoConference);
                    epi.ApplyConferenceId(request);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, String.format(
                Locale.CHINESE,
                "return function: JoinRoom"
        ));
    }

    /**
     * Invites with empty avatar, name and USERDATA, so createKeyValuePairList falls back to the
     * local avatar and name and leaves USERDATA out.
     */
    public void ConferenceInvite(UserInfo that) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final KeyValuePairList kvlist = createKeyValuePairList("","","");
                ConferenceMember inviteIds = new ConferenceMember(that.getPin(), that.getAppId());
                epi.ConferenceInvite(currentConferenceId, inviteIds, kvlist);
            }
        });
    }

    /**
     * USERDATA names the invitee; name and avatar describe the sender and go into the key-value
     * list.
     */
    public void ConferenceInvite(UserInfo that, String name, String avatar, JSONObject creatorObject, JSONArray usersArray) {
        String userData = buildUserData(that.getPin(), that.getName(), that.getAvatar(), creatorObject, usersArray);

        ConferenceInvite(that, name, avatar, userData);
    }

    /**
     * Requests with an empty number, pin or app id are dropped; the conference app id may be
     * empty. Endpoint errors are caught on the executor.
     */
    public void ConferenceKick(final String conferenceAppId, final String conferenceNumber, final String pin, final String appId, final boolean leadLeaved) {
        if(!TextUtils.isEmpty(conferenceNumber) && !TextUtils.isEmpty(pin) && !TextUtils.isEmpty(appId)) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        ConferenceId conferenceId = new ConferenceId();
                        conferenceId.set_app_id(conferenceAppId);
                        conferenceId.set_conference_number(conferenceNumber);
                        ConferenceMember kickMember = new ConferenceMember(pin, appId);
                        epi.ConferenceKick(conferenceId, kickMember, leadLeaved);
                    }catch (Throwable throwable){
                        throwable.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Gives null for a null or empty id; otherwise a new object with the same app id and number,
     * unaffected by later Reset calls on the source.
     */
    private static ConferenceId cloneRoomId(ConferenceId id) {
        if (isEmptyRoomId(id)) {
            return null;
        }
        ConferenceId cloneId = new ConferenceId();
        cloneId.set_app_id(id.app_id());
        cloneId.set_conference_number(id.conference_number());
        return cloneId;
    }

    private static boolean isEmptyRoomId(ConferenceId id) {
        return id == null || id.empty();
    }

    /**
     * Null or empty strings never count as equal, even to each other.
     */
    private static boolean isEqualString(String a, String b) {
        return (a != null && !a.isEmpty()) && (b != null && !b.isEmpty()) && a.equals(b);
    }

    /**
     * True only when both members are present and non-empty and both app and id match.
     */
    private static boolean equalsMember(ConferenceMember a, ConferenceMember b) {
        return a != null && b != null && !a.empty() && !b.empty() &&
                a.member_app().equals(b.member_app()) &&
                a.member_id().equals(b.member_id());
    }

    /**
     * Acts only with a helper, a roomEvent and a local render, and only in
     * JOIN_VIDEO_ROOM_SUCCESS. Enabling starts sending, shows the preview and mirrors it before
     * announcing the share; disabling withdraws the share first and then stops sending and the
     * preview.
     */
    public void EnableVideo(final boolean enable) {
        Log.d(TAG, String.format(
                Locale.CHINESE,
                "call function: EnableVideo enable : " + enable
        ));
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if((helper == null) || (roomEvent == null) || (roomEvent.getLocalRender() == null)){
                        return;
                    }
                    if (currentState != State.JOIN_VIDEO_ROOM_SUCCESS) {
                        return;
                    }
                    if (enable) {
                        /*
                        * 发送本地预览视频
                        * */
                        helper.StartSourceSend();
                        /*
                        * 显示本地视频
                        * */
                        roomEvent.getLocalRender().startRender();
                        /*
                        * 根据摄像头镜像
                        * */
                        AutoMirrorLocalRender();
                        epi.GetVideoCallInterface().ConferenceVideoCallShare(currentConferenceId, true);
                    } else {
                        epi.GetVideoCallInterface().ConferenceVideoCallShare(currentConferenceId, false);
                        /*
                        * 停止发送本地预览视频
                        * */
                        helper.StopSourceSend();
                        /*
                        * 停止显示本地视频
                        * */
                        roomEvent.getLocalRender().stopRender(true);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, String.format(
                Locale.CHINESE,
                "return function: EnableVideo"
        ));
    }

    /**
     * Mirrors the local preview when the front camera is active; without a helper it does nothing.
     */
    public void AutoMirrorLocalRender() {
        if (helper == null) {
            return;
        }
        roomEvent.getLocalRender().setMirror(helper.IsCurrentCameraFront());
    }

    public void Mute(final boolean mute) {
        Log.d(TAG, String.format(
                Locale.CHINESE,
                "call function: Mute"
        ));
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    MuteInternal(mute);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, String.format(
                Locale.CHINESE,
                "return function: Mute"
        ));
    }

    /**
     * Mute is allowed once joined, and also during HANGUP_PROCESS, as long as an id is held. The
     * local member is rebuilt from the configured client app and user name.
     */
    private void MuteInternal(boolean mute) {
        if (((currentState != State.JOIN_ROOM_SUCCESS) && !isRoomJoined() && currentState != State.HANGUP_PROCESS) || RtcUtils.empty(currentConferenceId)) {
            return;
        }

        if (!RtcUtils.checkNotNull(conf) || !RtcUtils.checkNotNull(epi)) {
            return;
        }

        ConferenceMember member = new ConferenceMember();
        member.set_member_app(conf.GetConfigItem(jdrtc_configuration.getKConfigKeyClientApp()));
        member.set_member_id(conf.GetConfigItem(jdrtc_configuration.getKConfigKeyUserName()));
        epi.SdkLog("ConferenceMute: " + mute);
        epi.ConferenceMute(currentConferenceId, member, mute);
    }

    /**
     * Compares the string forms; if either id is null or empty the result is false, so two empty
     * ids are not equal.
     */
    private static boolean isEqualRoomId(ConferenceId a, ConferenceId b) {
        if (isEmptyRoomId(a) || isEmptyRoomId(b)) {
            return false;
        }
        return a.to_string().equals(b.to_string());
    }

    /**
     * Runs on the main thread. Streams arriving before the room is joined are dropped, and so is a
     * stream whose video id is not in the last member snapshot (empty pin).
     */
    private void ReceiveNewVideoStream(int conf_id, long vid, final String pin) {
        MeetingLog.d(TAG, "VideoCallbackTest1 ReceiveNewVideoStream vconf_id = " + conf_id + " vid = " + vid, false, null);
        if (!isRoomJoined()) {
            MeetingLog.w(TAG, String.format(
                    Locale.CHINESE,
                    "invalid video stream[conf=%d, vid=%d]",
                    conf_id, vid
            ));
            return;
        }

        MeetingLog.d(TAG, "VideoCallbackTest1 room_render_test ReceiveNewVideoStream vid = " + vid + " , pin : " + pin, false, null);

        if(!TextUtils.isEmpty(pin)){
            Map<String, RoomRender> remoteRenderMap = roomEvent.getRemoteRenderMap();

            RoomRender remoteRender = remoteRenderMap.get(pin);

            // One render per member pin is kept in roomEvent's map and reused when the member's
            // stream comes again.
            if(remoteRender == null) {
                remoteRender = new RoomRender();
                remoteRenderMap.put(pin,remoteRender);
            }else{
                MeetingLog.d(TAG, "VideoCallbackTest1 startAddRender remoteRender : " + remoteRender + " , vid : " + vid + " , localRender : " + roomEvent.getLocalRender(), false, null);
                if(mActivityInterface != null) {
                    SurfaceViewRenderer surfaceViewRenderer = mActivityInterface.getLocalSurfaceView();
                    MeetingLog.d(TAG, "VideoCallbackTest1 getLocalSurfaceView surfaceView : " + surfaceViewRenderer, false, null);
                }
            }

            // Each time, the render is pointed at the surface the activity currently shows for
            // that member, if an activity interface is set.
            if(mActivityInterface != null) {
                SurfaceViewRenderer surfaceView = mActivityInterface.getSurfaceViewByPin(pin);
                remoteRender.setTarget(surfaceView);
                MeetingLog.d(TAG, "VideoCallbackTest1 getSurfaceViewByPin surfaceView : " + surfaceView, false, null);
            }

            startAddRender(remoteRender,vid);
        }
    }

    /**
     * Stops the render bound to this video id, forgets it, and has the manager drop it; unknown
     * ids and calls before joining do nothing.
     */
    private void RemoveVideoStream(int vconf_id, int vid) {
        if (!isRoomJoined()) {
            return;
        }

        MeetingLog.d(TAG,String.format(
                Locale.CHINESE,
                "remove video stream[conf=%d, vid=%d]",
                vconf_id, vid
        ), false, null);
        RoomRender render = mapRender.get(vid);
        if (render != null) {
            render.stopRender(true);
            mapRender.remove(vid);
            JDConferenceManager.getInstance(instanceId).remove(render);
        }
    }

    /**
     * Builds the invite key-value list in the order AVATAR, NAME, SUB_NAME, VENDOR_ID, USERDATA,
     * PIN, leaving out empty values. An empty avatar or name falls back to the local user's;
     * without a local user the list is empty. The receiving side in onConferenceInvite reads these
     * keys back.
     */
    private KeyValuePairList createKeyValuePairList(String avatar, String name, String userData){
        KeyValuePair avatarPair = null;
        KeyValuePair namePair = null;
        KeyValuePair subNamePair = null;
        KeyValuePair vendorPair = null;
        KeyValuePair userDataPair = null;
        KeyValuePair pinPair = null;
        final KeyValuePairList kvlist = new KeyValuePairList();
        if (mCurrentMember != null) {
            if (TextUtils.isEmpty(avatar)) {
                avatar = mCurrentMember.getAvatar();
            }
            if (!TextUtils.isEmpty(avatar)) {
                avatarPair = new KeyValuePair();
                avatarPair.setKey_("AVATAR");
                avatarPair.setValue_(avatar);
            }
            if (TextUtils.isEmpty(name)) {
                name = mCurrentMember.getName();
            }
            if (!TextUtils.isEmpty(name)) {
                namePair = new KeyValuePair();
                namePair.setKey_("NAME");
                namePair.setValue_(name);
            }

            if (!TextUtils.isEmpty(mCurrentMember.getSubName())) {
                subNamePair = new KeyValuePair();
                subNamePair.setKey_("SUB_NAME");
                subNamePair.setValue_(mCurrentMember.getSubName());
            }

            if (!TextUtils.isEmpty(mCurrentMember.getVendorId())) {
                vendorPair = new KeyValuePair();
                vendorPair.setKey_("VENDOR_ID");
                vendorPair.setValue_(mCurrentMember.getVendorId());
            }

            if (!TextUtils.isEmpty(userData)) {
                userDataPair = new KeyValuePair();
                userDataPair.setKey_("USERDATA");
                userDataPair.setValue_(userData);
            }

            if (!TextUtils.isEmpty(mCurrentMember.getPin())) {
                pinPair = new KeyValuePair();
                pinPair.setKey_("PIN");
                pinPair.setValue_(mCurrentMember.getPin());
            }

            if (avatarPair != null) {
                kvlist.add(avatarPair);
            }
            if (namePair != null) {
                kvlist.add(namePair);
            }
            if (subNamePair != null) {
                kvlist.add(subNamePair);
            }

            if (vendorPair != null) {
                kvlist.add(vendorPair);
            }

            if (userDataPair != null) {
                kvlist.add(userDataPair);
            }
            if (pinPair != null) {
                kvlist.add(pinPair);
            }
        }
        return kvlist;
    }

    /**
     * Path under external storage: the storage root plus "/jdrtcRooms".
     */
    private String getWriteDir() {
        String storage = Environment.getExternalStorageDirectory().getAbsolutePath();
        StringBuffer dir = new StringBuffer();
        dir.append(storage);
        dir.append("/");
        dir.append("jdrtcRooms");
        return dir.toString();
    }

    /**
     * Linear search of the last snapshot; the first member with this video id gives its pinApp,
     * and no match gives an empty string, which ReceiveNewVideoStream treats as nothing to show.
     */
    private String getPinAppFromVid(long vid) {
        if(mCurrentMemberList == null) return "";

        for (UserInfo item : mCurrentMemberList) {
            if (item.getVideoId() == vid) {
                MeetingLog.d(TAG, "room_render_test getPinFromVid pin app= " + item.getPinApp(), false, null);
                return item.getPinApp();
            }
        }

        return "";
    }

    /**
     * Returns the render for a pin only if that pin is in roomEvent's member list; otherwise null.
     */
    private RoomRender getRoomRenderFromPin(String pin){
        CopyOnWriteArrayList<UserInfo> memberList =  roomEvent.getMemberDataList();

        for(int i=0; i<memberList.size(); i++){
            if(memberList.get(i).getPinApp().equals(pin)){
                MeetingLog.d(TAG, "room_render_test getRoomRenderFromPin num = " + i, false, null);
                Map<String,RoomRender> remoteRenderMap = roomEvent.getRemoteRenderMap();
                MeetingLog.d(TAG, "room_render_test remoteRenderArray size = " + remoteRenderMap.size(), false, null);
                return  remoteRenderMap.get(pin);
            }
        }
        return null;
    }

    /**
     * Rebuilds the member snapshot from the endpoint's own list for the current conference.
     * Listeners are called even when not joined, with an empty list, and the snapshot is then
     * cleared.
     */
    private void SyncState(final ConferenceId conference_id,
                           final MemberStatusList memberstatus_list, final int source) {
        MeetingLog.d(TAG, "room_render_test SyncState mCurrentMeber.pin = " + mCurrentMember.getPinApp() +
                " , currentConferenceId : " + RtcUtils.safeToString(currentConferenceId) + " , conferenceId : " + RtcUtils.safeToString(conference_id)
                + " , currentState : " + currentState, true, epi);

        if (!isEqualRoomId(currentConferenceId, conference_id)) {
            return;
        }

        if(mCurrentMemberList == null){
            mCurrentMemberList = new ArrayList<>();
        }

        final ArrayList<UserInfo> list = new ArrayList<>();

        MemberStatusList memberList = epi.GetMemberStatusList(currentConferenceId);

        // Walks the endpoint list from the back, consuming one entry per pass, converting each
        // status into a UserInfo with participation, voice, mic and video fields.
        if (isRoomJoined()) {
            final long count = memberList.size();
            MeetingLog.d(TAG, "MemberStatusList_ttt size = " + count, true, epi);
            MemberStatus current;
            final ConferenceMemberList onlist = new ConferenceMemberList();
            for (long i = 0; i < count; i++) {
                final ConferenceMember member_id = memberList.back().getMember_id();
                current = memberList.back();

                UserInfo userInfo = new UserInfo();
                userInfo.setPin(member_id.member_id());
                userInfo.setAppId(member_id.member_app());
                userInfo.setVideoId(current.getVideo_id());
                userInfo.setMps(current.getMps().swigValue());
                userInfo.setMvs(current.getMvs().swigValue());
                userInfo.setMms(current.getMms().swigValue());
                userInfo.setVideoShare(current.getVideo_shared_status().swigValue());
                userInfo.setVideoEnable(current.getVideo_enable_share());
                // Starts with the avatar collected from the invite; USERDATA in the member's ext
                // infos can replace it below.
                userInfo.setAvatar(mInviteUsersMap.get(member_id.member_id()));

                KeyValuePairList infos = current.getExt_infos();

                if (infos != null) {
                    while (infos.size() > 0) {
                        KeyValuePair user_info_item = infos.back();
                        // AVATAR and NAME keys are skipped, so names and photos come only from
                        // USERDATA's invitee object.
                        if (!"AVATAR".equals(user_info_item.getKey_()) && !"NAME".equals(user_info_item.getKey_())) {
                            if("SUB_NAME".equals(user_info_item.getKey_())){
                                userInfo.setSubName(user_info_item.getValue_());
                            }else if("VENDOR_ID".equals(user_info_item.getKey_())){
                                userInfo.setVendorId(user_info_item.getValue_());
                            }else if("USERDATA".equals(user_info_item.getKey_())){
                                try {
                                    MeetingLog.d(TAG, "state KEY_USERDATA : "+user_info_item.getValue_(), true, epi);
                                    JSONObject userDataObject =new JSONObject(user_info_item.getValue_());
                                    JSONObject inviteeObject = userDataObject.optJSONObject("invitee");
                                    if(inviteeObject != null){
                                        String userPin = inviteeObject.optString("userPin");
                                        String photoUrl = inviteeObject.optString("photoUrl");
                                        String name = inviteeObject.optString("name");
                                        MeetingLog.d(TAG, "state pin: " + userPin + " , avatar " + photoUrl + " , name " + name + " , userInfo pin : " + userInfo.getPinApp(), false, null);
                                        // For the local entry only the local user is updated, and
                                        // handleSelf fires only when a non-empty avatar differs
                                        // from the current one; for a peer whose pin matches the
                                        // invitee pin, name and avatar go onto this entry.
                                        if(userInfo.getPinApp().equalsIgnoreCase(mCurrentMember.getPinApp())){
                                            mCurrentMember.setName(name);
                                            if(!TextUtils.isEmpty(photoUrl) && !photoUrl.equals(mCurrentMember.getAvatar())){
                                                MeetingLog.d(TAG, "MemberStatusList_ttt  userInfo.getPinApp().equals avatar = " + photoUrl, false, null);
                                                mCurrentMember.setAvatar(photoUrl);
                                                for (MemberStateInterface msi : mMemberStateList) {
                                                    msi.handleSelf();
                                                }
                                            }
                                        }else if(userInfo.getPin().equalsIgnoreCase(userPin)){
                                            userInfo.setName(name);
                                            userInfo.setAvatar(photoUrl);
                                        }
                                    }
                                }catch (Throwable e){
                                    e.printStackTrace();
                                }
                            }
                        }
                        infos.pop_back();
                    }
                }

                // Duplicate pinApps (case-insensitive) keep the first one met, which is the one
                // nearer the end of the endpoint list.
                boolean existFlag = false;

                for(UserInfo existItem:list){
                    if(existItem.getPinApp().equalsIgnoreCase(userInfo.getPinApp())){
                        existFlag = true;
                        MeetingLog.d(TAG, "MemberStatusList_SyncState  existPin = " + existItem.getPinApp(), true, epi);
                        break;
                    }
                }

                if(!existFlag){
                    list.add(userInfo);
                }

                MeetingLog.d(TAG,"MemberStatusList_SyncState" +
                        "  id = " + i +
                        " member_id = " + member_id.member_id() +
                        " member_app = " + member_id.member_app() +
                        " mps_status = " + current.getMps().swigValue() +
                        " video_share_status = " + current.getVideo_shared_status().swigValue() +
                        " video_id = " + current.getVideo_id() +
                        " mms = " + current.getMms().swigValue() +
                        " mvs = " + current.getMvs().swigValue() +
                        " video_enable_share = " + current.getVideo_enable_share() +
                        " kMemberVoiceOn = " + MemberVoiceStatus.kMemberVoiceOn.swigValue() +
                        " kMemberMicOpened = " + MemberMicStatus.kMemberMicOpened.swigValue() +
                        " name = " + userInfo.getName() +
                        " avatar = " + userInfo.getAvatar(), true, epi);

                // The local user stays in the list but never goes through the viewing logic below.
                // pop_back is needed before continue, or back() would return this same entry
                // again.
                if (equalsMember(member_id, mCurrentMember)) {
                    memberList.pop_back();
                    continue;
                }

                // A peer's video is requested only when it has a positive video id, sharing is
                // open and the peer is In, and only once per member until hangup.
                if ((current.getVideo_id() > 0 &&
                        current.getVideo_shared_status().swigValue() == VideoCallStatus.kVideoCallStatusOpened
                                .swigValue()) && current.getMps().swigValue() == MemberParticipateStatus.kMemberParticipateIn.swigValue()) {
                    if (!viewMembers.contains(member_id.to_string())) {
                        onlist.add(member_id);
                        MeetingLog.i(TAG, String.format(
                                Locale.CHINESE,
                                "start view member[%s] video stream",
                                member_id.to_string()
                        ));
                        viewMembers.add(member_id.to_string());
                    }
                }

                memberList.pop_back();
            }
            // All new streams are requested in one call, after making sure the helper and source
            // exist.
            if (!onlist.isEmpty()) {

                MeetingLog.d(TAG, "InitVideoResource-syncstate initVideoResource : " + initVideoResource, false, null);
                initVideoResource();
                MeetingLog.d(TAG, "ConferenceVideoCallViewMember onList.size : " + onlist.size(), true, epi);
                epi.GetVideoCallInterface().ConferenceVideoCallViewMember(
                        currentConferenceId, onlist, new ConferenceMemberList()
                );
            }
        }

        // Meeting callbacks run first, then member diffs; the snapshot is replaced last.
        handleMeetingCallBack(list);
        handleStateCallBack(list);

        mCurrentMemberList.clear();
        mCurrentMemberList.addAll(list);
    }

    /**
     * Two counts drive this method. newInMeetingNum counts members who are In, self included.
     * newMpsAndInvitingNum also counts inviting, answered, PSTN-calling and entering members.
     */
    private void handleMeetingCallBack(ArrayList<UserInfo> list) {
        if (list == null) {
            return;
        }
        int newInMeetingNum = 0;
        for (UserInfo item : list) {
            if(item.getMps() == MemberParticipateStatus.kMemberParticipateIn.swigValue())
            {
               newInMeetingNum++;
            }
        }

        int newMpsAndInvitingNum = 0;
        for (UserInfo item : list) {
            if (item.getMps() == MemberParticipateStatus.kMemberParticipateIn.swigValue()
                    || item.getMps() == MemberParticipateStatus.kMemberParticipateInviting.swigValue()
                    || item.isAnswer()
                    || item.getMps() == MemberParticipateStatus.kMemberParticipatePSTNCalling.swigValue()
                    || item.getMps() == MemberParticipateStatus.kMemberParticipateEntering.swigValue()) {
                newMpsAndInvitingNum += 1;
            }
        }
        MeetingLog.d(TAG, "handleMeetingCallBack  newnum = " + newInMeetingNum, false, null);
        MeetingLog.d(TAG, "handleMeetingCallBack  newMpsAndInvitingNum = " + newMpsAndInvitingNum, false, null);
        // Starts the meeting once at least two members are In, for example the local user and one
        // peer: listeners, route message, timer, notice and ringtone release. isMeetingStart stops
        // it from repeating.
        if(newInMeetingNum >= 2 && !isMeetingStart) {
            for (MeetingStateInterface msi : mMeetingStateList) {
                msi.startMeeting();
            }
            MsgToRoute(JDConferenceManager.RouteTypeCode.MEETING_START.getValue(), null, null);
            startMeetingTime();
            NotificationUtils.connectedNotice(context, null, -1, instanceId, false);
            isMeetingStart = true;
            RingToneUtil.getInstance(context).releaseRingtone();
        }
        // When the count falls from above 1 to 1 or less, closing is scheduled after 2 seconds; a
        // later sync with more than 1 cancels it. For example, counts 2 then 1 schedule the close,
        // and a following 2 removes it.
        if (newMpsAndInvitingNum <= 1 && oldMpsAndInvitingNum > 1) {
            RtcUtils.getMain().postDelayed(closeMeetingRunnable, 2000);
        } else if (newMpsAndInvitingNum > 1) {
            RtcUtils.getMain().removeCallbacks(closeMeetingRunnable);
        }
        oldMpsAndInvitingNum = newMpsAndInvitingNum;
    }

    /**
     * Ends the meeting for listeners without a full release, and clears isMeetingStart so a later
     * start can fire again; hangup removes it from the main handler.
     */
    Runnable closeMeetingRunnable = new Runnable() {
        @Override
        public void run() {
            stopMeetingTime();
            for (MeetingStateInterface msi : mMeetingStateList) {
                msi.closeMeeting(false);
            }
            isMeetingStart = false;
        }
    };

    /**
     * Count from the previous sync, compared in handleMeetingCallBack; reset to 0 on hangup.
     */
    private int oldMpsAndInvitingNum;

    /**
     * Set by onRoomJoin.
     */
    public boolean roomJoinSuccess = false;

    /**
     * Each member listener gets the same new list; onMemberState updates the manager's list in
     * place while doing so.
     */
    private void handleStateCallBack(ArrayList<UserInfo> list) {
        MeetingLog.d(TAG, "room_render_test 人员总体状态回调", false, null);
        for (MemberStateInterface msi : mMemberStateList) {
            onMemberState(msi, list);
        }
    }

    /**
     * Compares each new member with the manager's list by pinApp. In to In updates media fields
     * and calls handleVideo; becoming In updates and calls handleToOnline, routing MEMBER_IN for
     * peers; leaving In, or newly rejecting, busy or timing out, removes the member from the list
     * and render map, calls handleToOffline and routes LEAVE or REJECT. Unknown members go to
     * handleAddNew, routed as ADD when In.
     */
    private void onMemberState(MemberStateInterface msi, List<UserInfo> list) {
        MeetingLog.d(TAG, "room_render_test onMemberState = memberStateList.size" + list.size(), true, epi);
        int mvsNewInMeeting = 0;
        for (UserInfo item : list) {
            CopyOnWriteArrayList<UserInfo> oldList = JDConferenceManager.getInstance(instanceId).getMemberDataList();
            // The loop reads a copy so removing from the live list inside it cannot shift the
            // indices being walked; the copy shares the same UserInfo objects, so field updates
            // land in the live list.
            CopyOnWriteArrayList<UserInfo> oldListCopy = new CopyOnWriteArrayList<>(oldList);
            if (item.getMps() == MemberParticipateStatus.kMemberParticipateIn.swigValue()
                    && item.getMms() == MemberMicStatus.kMemberMicOpened.swigValue()
                    && item.getMvs() == MemberVoiceStatus.kMemberVoiceOn.swigValue()) {
                mvsNewInMeeting++;
            }

            boolean isExist = false;
            for (int j = 0; j < oldListCopy.size(); j++) {
                UserInfo userInfo = oldListCopy.get(j);
                String oldPinApp = userInfo.getPinApp();
                int oldMps = userInfo.getMps();
                int kMemberParticipateIn = MemberParticipateStatus.kMemberParticipateIn.swigValue();
                int kMemberReject = MemberParticipateStatus.kMemberParticipateReject.swigValue();
                int kMemberParticipateBusy = MemberParticipateStatus.kMemberParticipateBusy.swigValue();
                int kMemberParticipateAcceptTimeout = MemberParticipateStatus.kMemberParticipateAcceptTimeout.swigValue();
                if (item.getPinApp().equals(oldPinApp)) {
                    MeetingLog.d(TAG, "room_callback_render_test currentMps = " + oldMps + " item.mps = " + item.getMps(), true, epi);

                    if ((item.getMps() == kMemberParticipateIn
                            && oldMps == kMemberParticipateIn)) {
                        MeetingLog.d(TAG, "room_callback_render_test 摄像头或麦克风----------->在线 有改变 = " + item.getPinApp() + " mps = " + item.getMps(), true, epi);
                        userInfo.setVideoEnable(item.isVideoEnable());
                        userInfo.setMvs(item.getMvs());
                        userInfo.setMms(item.getMms());
                        msi.handleVideo(item);
                    } else if (item.getMps() == kMemberParticipateIn
                            && oldMps != kMemberParticipateIn) {
                        userInfo.setMps(item.getMps());
                        userInfo.setMvs(item.getMvs());
                        userInfo.setMms(item.getMms());
                        userInfo.setVideoEnable(item.isVideoEnable());

                        MeetingLog.d(TAG, "room_callback_render_test 由不在线----------->在线" + " pin = " + item.getPinApp() + " mps = " + item.getMps(), true, epi);
                        if(!item.getPinApp().equals(mCurrentMember.getPinApp())){
                            MsgToRoute(JDConferenceManager.RouteTypeCode.MEETING_MEMBER_IN.getValue(), item, null);
                        }

                        msi.handleToOnline(item);
                    } else if (item.getMps() != kMemberParticipateIn
                            && oldMps == kMemberParticipateIn) {
                        userInfo.setMps(item.getMps());

                        MeetingLog.d(TAG, "room_callback_render_test 由在线------------>不在线" + " pin app = " + item.getPinApp() + " mps = " + item.getMps(), true, epi);

                        for (int k = 0; k < oldList.size(); k++) {
                            if (oldList.get(k).getPinApp().equals(userInfo.getPinApp())) {
                                oldList.remove(k);
                                break;
                            }
                        }
                        JDConferenceManager.getInstance(instanceId).getRemoteRenderMap().remove(item.getPinApp());

                        msi.handleToOffline(item,oldMps);
                        MsgToRoute(JDConferenceManager.RouteTypeCode.MEETING_MEMBER_LEAVE.getValue(), item, null);
                    }else if((item.getMps() == kMemberReject && oldMps != kMemberReject)||
                            (item.getMps() == kMemberParticipateBusy && oldMps != kMemberParticipateBusy)||
                            (item.getMps() == kMemberParticipateAcceptTimeout && oldMps != kMemberParticipateAcceptTimeout)){
                        userInfo.setMps(item.getMps());
                        MeetingLog.d(TAG, "room_callback_render_test 用户拒绝------需要移除" + " pin app = " + item.getPinApp()
                                + "mps = " + item.getMps(), true, epi);

                        for (int k = 0; k < oldList.size(); k++) {
                            if (oldList.get(k).getPinApp().equals(userInfo.getPinApp())) {
                                oldList.remove(k);
                                break;
                            }
                        }
                        JDConferenceManager.getInstance(instanceId).getRemoteRenderMap().remove(item.getPinApp());
                        msi.handleToOffline(item,oldMps);

                        MsgToRoute(JDConferenceManager.RouteTypeCode.MEETING_MEMBER_REJECT.getValue(), item, null);
                    }
                    isExist = true;
                }
            }
            if (!isExist) {
                MeetingLog.d(TAG, "room_render_test 走到这说明目前列表没有该人" + " pin app = " + item.getPinApp() + "mps = " + item.getMps(), true, epi);
                msi.handleAddNew(item);

                if(item.getMps() == MemberParticipateStatus.kMemberParticipateIn.swigValue()){
                    MsgToRoute(JDConferenceManager.RouteTypeCode.MEETING_MEMBER_ADD.getValue(), item, null);
                }
            }
        }
        MeetingLog.d(TAG, "room_render_test mvsNewInMeeting = " + mvsNewInMeeting, true, epi);

        // When no member is In with mic open and voice on, listeners are told voice is off.
        if (mvsNewInMeeting == 0) {
            msi.handleVoice(false);
        }
    }

    /**
     * JOIN_ROOM_SUCCESS counts as joined, so an audio-only join before video start qualifies, and
     * so does a failed video join.
     */
    public boolean isRoomJoined() {
        return currentState == State.JOIN_VIDEO_ROOM_SUCCESS
                || currentState == State.JOIN_VIDEO_ROOM_PROCESS
                || currentState == State.JOIN_VIDEO_ROOM_FAILED
                || currentState == State.JOIN_ROOM_SUCCESS;
    }

    /**
     * Reset runs first so nothing from the previous id remains besides the copied app id and
     * number.
     */
    private void updateCurrentId(ConferenceId conference_id) {
        currentConferenceId.Reset();
        currentConferenceId.set_app_id(conference_id.app_id());
        currentConferenceId.set_conference_number(conference_id.conference_number());
    }

    /**
     * Registers the render under its video id, switches it to activity mode, binds it to the
     * native stream, clears any stale frame on a surface target, then starts drawing; a null
     * render is only logged.
     */
    private void startAddRender(final RoomRender render,final long vid) {
        if (render != null) {
            mapRender.put((int) vid, render);
            render.state = RoomRender.MODE_ACTIVITY;
            vmi.ViewVideoSetRender(vid, render);
            VideoRenderer.Callbacks callbacks = render.getTargetHolder();
            if (callbacks != null && callbacks instanceof SurfaceViewRenderer) {
                ((SurfaceViewRenderer) (callbacks)).clearImage();
            }
            render.startRender();
            MeetingLog.i(TAG, String.format(
                    Locale.CHINESE,
                    "view video stream[vid=%d] with render=%s",
                    vid, render.toString()
            ));
        } else {
            MeetingLog.w(TAG, String.format(
                    Locale.CHINESE,
                    "view video stream[vid=%d] without render",
                    vid
            ));
        }

    }

    /**
     * Synchronized with initVideoResource so setup and teardown cannot interleave; after this the
     * next init builds a new helper and source.
     */
    private synchronized void unInitVideoResource() {
        if (helper != null) {
            helper.dispose();
            helper = null;
        }

        videoSource = null;

        initVideoResource = false;
    }

    /**
     * Idempotent until unInitVideoResource. The source is created with roomEvent's shared EGL
     * context and its native handle given to the media interface, so local capture flows into the
     * call.
     */
    private synchronized void initVideoResource() {
        if (!initVideoResource) {
            helper = new VideoCallHelper(context);

            videoSource = helper.CreateSource(vmi, roomEvent.getRoomEglBase().getEglBaseContext());

            vmi.SetAndroidVideoSource(videoSource.getNativeSource());

            initVideoResource = true;
        }
    }

    /**
     * Cheap checks on the caller's thread, repeated on the executor because a hangup queued in
     * between may have released the helper or source. Nothing happens unless the user has video
     * on; errors are caught.
     */
    public void toggleSourceSend(final boolean enable) {
        if(context == null){
            return;
        }
        if((helper == null) || (roomEvent == null) || (roomEvent.getLocalRender() == null)){
            return;
        }
        if(videoSource == null){
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if((context == null) || (helper == null) || (roomEvent == null) || (roomEvent.getLocalRender() == null)){
                        return;
                    }
                    if(videoSource == null){
                        return;
                    }
                    if(isOpenVideo) {
                        if (enable) {
                            helper.StartSourceSend();
                        } else {
                            helper.StopSourceSend();
                        }
                    }
                }catch (Throwable t){
                    t.printStackTrace();
                }
            }
        });
    }

    public void switchCamera() {
        Log.d(TAG, String.format(
                Locale.CHINESE,
                "call function: switchCamera"
        ));
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Only during a joined video call; a helper is created if missing, and the
                    // preview mirror follows the new camera.
                    if (currentState != State.JOIN_VIDEO_ROOM_SUCCESS) {
                        return;
                    }
                    if (helper == null) {
                        helper = new VideoCallHelper(context);
                    }
                    helper.SwitchCamera(null);
                    AutoMirrorLocalRender();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, String.format(
                Locale.CHINESE,
                "return function: switchCamera"
        ));
    }

    /**
     * Ignored while already running. Delay 0 and period 1000 ms make the first tick fire at once,
     * so listeners first see one second. Ticks run on the timer thread and are posted to the main
     * thread.
     */
    public void startMeetingTime(){
        if(mTimerStartFlag) {
            return;
        }
        mTimerStartFlag = true;
        if(mTimerHelper == null) {
            mTimerHelper = new Timer();
        }
        mTimerHelper.schedule(new TimerTask() {
            @Override
            public void run() {
                mCallTime++;
                final String timeStr = RtcUtils.formatTime(mCallTime);

                MeetingLog.d(TAG, "已通话" + RtcUtils.formatTime(mCallTime), false, null);

                RtcUtils.getMain().post(new Runnable() {
                    @Override
                    public void run() {
                        for (MeetingStateInterface msi : mMeetingStateList) {
                            msi.onTimeCallback(timeStr);
                        }
                    }
                });

            }
        },0,1000);
    }

    /**
     * A cancelled java.util.Timer cannot take new tasks, so the reference is dropped and the next
     * start creates a new one.
     */
    private void stopMeetingTime(){
        MeetingLog.d(TAG, ">>>>>>>>>>>>>>>>>>>>> stopMeetingTime", false, null);
        if(mTimerHelper != null){
            mTimerHelper.cancel();
        }
        mCallTime = 0;
        mTimerHelper = null;
        mTimerStartFlag = false;
    }

    /**
     * Resets per-call flags and lists first. Endpoint stop and leave calls run only for a
     * non-empty id; a null id does local cleanup only. Afterwards the held id is empty, the state
     * is ENDED and release is marked done.
     */
    private void HangupConferenceAndRelease(ConferenceId cloneId) {

        MeetingLog.i(TAG,"HangupConferenceAndRelease");

        isShowNetworkTip = false;
        isMeetingStart = false;
        isVideoJoined = false;
        mLocalMember = null;
        mInviteInfo = null;
        mInviteUsersMap.clear();
        mThat = null;
        isOpenSpeaker = true;
        isOpenAudio = true;
        isOpenVideo = false;
        isCallCreator = false;
        inviteLaunchTime = 0;

        mCurrentMemberList.clear();

        oldMpsAndInvitingNum = 0;

        // A pending close from handleMeetingCallBack must not fire into the next call.
        RtcUtils.getMain().removeCallbacks(closeMeetingRunnable);

        if (epi != null) {
            if (cloneId != null && !cloneId.empty()) {
                epi.GetVideoCallInterface().ConferenceVideoCallStop(cloneId);
                epi.ConferenceLeaveWithMode(cloneId, 1);
            }
        }

        unInitVideoResource();

        currentConferenceId.Reset();
        currentState = State.ENDED;

        isDoneRelease.set(true);

        viewMembers.clear();

        JDConferenceManager.getInstance(instanceId).clearRoomRender();
        // Renders still holding a target are cleared before the map is emptied.
        for (RoomRender render:mapRender.values()) {
            if(!render.isFree()) {
                MeetingLog.i(TAG, "HangupConferenceAndReleasettt 111 clearRender : " + render);
                render.clearRender();
            }
        }

        mapRender.clear();

        dismissMeetingWindow();

        // The audio manager and remote renders are handled on the main thread.
        RtcUtils.getMain().post(new Runnable() {
            @Override
            public void run() {
                if (autoAudioManager != null) {
                    autoAudioManager.stop();
                }
                try {
                    JDConferenceManager.getInstance(instanceId).clearRemoteRoomRender();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });

        // 退出时清除所有通知
        NotificationUtils.cancelNotices(context);
        // Cancels invite rejects still waiting in the main handler so none reaches the endpoint
        // after this call ends.
        Set<Runnable> set = rejectRunnableMap.keySet();
        for (Runnable r : set) {
            if (r != null) {
                RtcUtils.getMain().removeCallbacks(r);
            }
        }
        isCallCreator = false;

        MeetingLog.i(TAG,"HangupConferenceAndReleasettt 111 end");
    }

    /**
     * Queues the hangup without tone, clears the manager's member list at once on the caller's
     * thread, and posts close(true) to listeners.
     */
    public void closeMeeting() {
        try {
            hangupSafe(false);

            JDConferenceManager.getInstance(instanceId).getMemberDataList().clear();

            RtcUtils.getMain().post(new Runnable() {
                @Override
                public void run() {
                    if (mMeetingStateList != null) {
                        for (MeetingStateInterface msi : mMeetingStateList) {
                            msi.closeMeeting(true);
                        }
                    }
                }
            });
        }catch (Throwable t){
            t.printStackTrace();
        }
    }

    /**
     * Uses the live id; the overload below copies it before queuing.
     */
    public void hangupSafe(boolean sendHangUpTone) {
        hangupSafe(this.currentConferenceId,sendHangUpTone);
    }

    /**
     * HANGUP_PROCESS is set at once so checks on other threads see it before the queued task runs.
     * The id is copied because the release resets currentConferenceId in place; a null or empty id
     * means a release without leaving on the endpoint.
     */
    public void hangupSafe(final ConferenceId conferenceId, final boolean sendHangUpTone) {
        try {
            currentState = State.HANGUP_PROCESS;
            final ConferenceId cloneId = cloneRoomId(conferenceId);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        RingToneUtil.getInstance(context).releaseRingtone();

                        if (sendHangUpTone) {
                            RingToneUtil.getInstance(context).playHangUpRing();
                        }

                        currentState = State.HANGUP_PROCESS;
                        MeetingLog.d(TAG, String.format(
                                Locale.CHINESE,
                                "call function: hangupSafe"
                        ), false, null);
                        HangupConferenceAndRelease(cloneId);
                        stopMeetingTime();
                        currentState = State.HANGUP_SUCCESS;
                        MeetingLog.d(TAG, String.format(
                                Locale.CHINESE,
                                "return function: hangupSafe"
                        ), false, null);
                    }catch (Throwable t){
                        t.printStackTrace();
                    }
                }
            });
        }catch (Throwable t){
            t.printStackTrace();
        }
    }

    /**
     * Posted to the main thread; the reference is dropped even when nothing was shown.
     */
    public void dismissMeetingWindow() {
        MeetingLog.d(TAG, "startFloat------------------dismissMeetingWindow", false, null);
        RtcUtils.getMain().post(new Runnable() {
            @Override
            public void run() {
                if (jdMeetingWindow != null && isWindowShowing) {
                    jdMeetingWindow.dismiss();
                }
                jdMeetingWindow = null;
            }
        });
    }

    /**
     * For callers already on the main thread: same effect without the post.
     */
    public void dismissMeetingWindowImmediately() {
        MeetingLog.d(TAG, "startFloat------------------dismissMeetingWindowImmediately jdMeetingWindow : " + jdMeetingWindow
                + " , isWindowShowing : " + isWindowShowing, false, null);
        if (jdMeetingWindow != null && isWindowShowing) {
            jdMeetingWindow.dismiss();
        }
        jdMeetingWindow = null;
    }

    /**
     * ACCEPT_INVITING is set at once and again on the executor. Nothing happens without an invite
     * or when a conference is already running. OnConferenceJoined later moves ACCEPT_INVITING to
     * JOIN_ROOM_SUCCESS.
     */
    public void acceptMeetingInviteAsync() {
        currentState = State.ACCEPT_INVITING;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (RtcUtils.empty(mInviteInfo) || epi.IsStartedConference()) {
                    return;
                }
                currentState = State.ACCEPT_INVITING;
                epi.ConferenceStart(mInviteInfo.getConference_id(), new ConferenceMemberList(), false);
                updateCurrentId(mInviteInfo.getConference_id());
            }
        });
    }

    /**
     * Rejects the held invite, releases locally without leaving, then on the main thread finishes
     * the activity if it still exists and is not finishing, dismisses the window and stops the
     * timer.
     */
    public void rejectInviting(final Activity activity) {
        final WeakReference<Activity> weakRef = new WeakReference<Activity>(activity);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!RtcUtils.empty(mInviteInfo)) {
                    epi.SdkLog("ConferenceRejectInvite");
                    epi.ConferenceRejectInvite(mInviteInfo.getConference_id());
                }
                currentState = State.HANGUP_PROCESS;
                MeetingLog.d(TAG, String.format(
                        Locale.CHINESE,
                        "call function: hangupSafe currentConferenceId : " + currentConferenceId
                ), false, null);
                HangupConferenceAndRelease(null);
                currentState = State.HANGUP_SUCCESS;
                MeetingLog.d(TAG, String.format(
                        Locale.CHINESE,
                        "return function: hangupSafe"
                ), false, null);
                RtcUtils.getMain().post(new Runnable() {
                    @Override
                    public void run() {
                        if (weakRef.get() != null && !weakRef.get().isFinishing()) {
                            weakRef.get().finish();
                        }
                        dismissMeetingWindow();
                        stopMeetingTime();
                    }
                });
            }
        });
    }

    /**
     * Runs on the caller's thread: replies Reject for the invite and leaves it, without changing
     * local state.
     */
    public void rejectMeetingInvite() {
        if (!RtcUtils.empty(mInviteInfo)) {
            epi.SdkLog("ConferenceBroadcastMyState reject");
            epi.ConferenceReplyMyState(mInviteInfo.getConference_id(), MemberParticipateStatus.kMemberParticipateReject);
            epi.ConferenceLeave(mInviteInfo.getConference_id());
        }
    }

    /**
     * name, avatar and userData go into the invite's key-value list, with empty name or avatar
     * falling back to the local user's.
     */
    public void ConferenceInvite(final UserInfo item, final String name, final String avatar, final String userData) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "ConferenceInvite avatar : " + avatar + " , name : " + name + ", userData : " + userData);
                KeyValuePairList kvlist = createKeyValuePairList(avatar, name, userData);
                ConferenceMember inviteIds = new ConferenceMember(item.getPin(),item.getAppId());
                epi.ConferenceInvite(currentConferenceId, inviteIds, kvlist);
            }
        });
    }

    /**
     * Same filter as the inviting count in handleMeetingCallBack: In, inviting, answered, PSTN
     * calling or entering. Only pin, app, name, status and avatar are copied.
     */
    public MemberData getCurrentMemberDataList() {
        ArrayList<UserInfo> list = new ArrayList<>();
        for (UserInfo item : mCurrentMemberList) {
            if (item.getMps() == MemberParticipateStatus.kMemberParticipateIn.swigValue()
                    || item.getMps() == MemberParticipateStatus.kMemberParticipateInviting.swigValue()
                    || item.isAnswer()
                    || item.getMps() == MemberParticipateStatus.kMemberParticipatePSTNCalling.swigValue()
                    || item.getMps() == MemberParticipateStatus.kMemberParticipateEntering.swigValue()) {
                UserInfo userInfo = new UserInfo();
                userInfo.setPin(item.getPin());
                userInfo.setAppId(item.getAppId());
                userInfo.setName(item.getName());
                userInfo.setMps(item.getMps());
                userInfo.setAvatar(item.getAvatar());
                list.add(userInfo);
            }
        }
        MemberData memberData = new MemberData();
        memberData.setOwnerApp(mOwnerApp);
        memberData.setConferenceId(currentConferenceId.to_string());
        memberData.setMemberList(list);
        return memberData;
    }

    public ArrayList<UserInfo> getCurrentMemberList() {
        // Returns the live list, which SyncState clears and refills on the executor.
        return mCurrentMemberList;
    }

    public ArrayList<UserInfo> getInviteMemberList() {
        return mInviteMemberList;
    }

    public void setActivityInterface(ActivityInterface activityInterface) {
        mActivityInterface = activityInterface;
    }

    /**
     * Registration ignores duplicates.
     */
    public void registMemberStateListener(MemberStateInterface msi) {
        if (mMemberStateList == null) {
            mMemberStateList = new ArrayList<>();
        }
        if (!mMemberStateList.contains(msi)) {
            mMemberStateList.add(msi);
        }
    }

    public void unRegistMemberStateListener(MemberStateInterface msi) {
        if (mMemberStateList != null) {
            mMemberStateList.remove(msi);
        }
    }

    public void registMeetingStateListener(MeetingStateInterface msi) {
        if (mMeetingStateList == null) {
            mMeetingStateList = new ArrayList<>();
        }
        if (!mMeetingStateList.contains(msi)) {
            mMeetingStateList.add(msi);
        }
    }

    public void unRegistMeetingStateListener(MeetingStateInterface msi) {
        if (mMeetingStateList != null) {
            mMeetingStateList.remove(msi);
        }
    }

    public boolean getTimerStartFlag(){
        return mTimerStartFlag;
    }

    /**
     * A null argument is ignored, so the callback cannot be cleared this way.
     */
    public void setMeetingInfoCallBack(MeetingInfoInterface msi) {
        if (msi != null) {
            mMeetingInfoInterface = msi;
        }
    }

    public long getCallTime() {
        return mCallTime;
    }

    /**
     * As above, null leaves the current callback in place.
     */
    public void setMemberAddCallBack(MemberAddInterface msi) {
        if (msi != null) {
            mMemberAddInterface = msi;
        }
    }

    public MemberAddInterface getMemberAddInterface() {
        return mMemberAddInterface;
    }

    public MeetingInfoInterface getMeetingInfoInterface(){
        return mMeetingInfoInterface;
    }


    /**
     * Sends JSON with type, ownerApp, conferenceId, isCallCreator and, with a selected user, pin,
     * appId and name. Without an explicit id the current id is used, or "" when none is held. It
     * goes to the manager and to the member-add callback; JSON errors are swallowed.
     */
    public void MsgToRoute(int type, UserInfo selectuser, String conferenceid) {
        try {
            JSONObject msgObject = new JSONObject();
            msgObject.put("type", type);
            msgObject.put("ownerApp", mOwnerApp);
            if (!TextUtils.isEmpty(conferenceid)) {
                msgObject.put("conferenceId", conferenceid);
            } else {
                msgObject.put("conferenceId", RtcUtils.empty(currentConferenceId) ? "" : currentConferenceId.to_string());
            }
            msgObject.put("isCallCreator", isCallCreator);
            if (selectuser != null) {
                msgObject.put("pin", selectuser.getPin());
                msgObject.put("appId", selectuser.getAppId());
                msgObject.put("name", selectuser.getName());
            }
            RoutBackMsg(msgObject);
            if (mMemberAddInterface != null) {
                mMemberAddInterface.onRouterCallback(msgObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void RoutBackMsg(Object object) {
        JDConferenceManager.getInstance(instanceId).RoutBackMsg(object);
    }

    private void launchMeetingActivity(boolean playRingtoneInActivity) {
        Intent intent = new Intent(context, MeetingActivity.class);
        intent.putExtra("INSTANCE_ID", instanceId);
        intent.putExtra("PLAY_RINGTONE_IN_ACTIVITY", playRingtoneInActivity);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void handleForeground() {
        try {
            MeetingLog.i(TAG, "handleForeground inviteLaunchTime : " + inviteLaunchTime + " , currentTimeMillis: " + System.currentTimeMillis());
            // Only within 60 seconds of the invite launch: launched at t, a foreground at t+30s
            // goes on, while one at t+61s or with no launch returns.
            if ((inviteLaunchTime <= 0) || ((System.currentTimeMillis() - inviteLaunchTime) >= 60000L)) {
                return;
            }
            MeetingLog.i(TAG, "handleForeground currentState : " + currentState + " , mCurrentMember: " + (mCurrentMember != null ? mCurrentMember.getPinApp() : ""));
            // Relaunches only for a still-ringing invite with a local user known and no floating
            // window. On API 17+ a tracked activity counts only if neither finishing nor
            // destroyed.
            if ((currentState == RoomClient.State.RECEIVE_INVITING) && mCurrentMember != null && !isWindowShowing) {
                boolean isShowing = false;
                Set<MeetingActivity> activitySet = meetingWeakHashMap.keySet();
                Iterator<MeetingActivity> iterator = activitySet.iterator();
                while (iterator.hasNext()) {
                    Activity activity = iterator.next();
                    if ((activity != null) && !(activity.isFinishing())) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            if (!activity.isDestroyed()) {
                                isShowing = true;
                                MeetingLog.i(TAG, "handleForeground activity isShowing true 17");
                                break;
                            }
                        } else {
                            isShowing = true;
                            MeetingLog.i(TAG, "handleForeground activity isShowing true");
                            break;
                        }
                    }
                }
                if (!isShowing) {
                    MeetingLog.i(TAG, "handleForeground instanceId : " + instanceId);
                    Intent intent = new Intent(context, MeetingActivity.class);
                    if (!TextUtils.isEmpty(instanceId)) {
                        intent.putExtra("INSTANCE_ID", instanceId);
                    }
                    intent.putExtra("PLAY_RINGTONE_IN_ACTIVITY", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // A PendingIntent with FLAG_UPDATE_CURRENT carries the instance id and asks
                    // the activity to play the ringtone itself.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    try {
                        pendingIntent.send();
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Clears the old list first for anyone holding it, then installs a new list holding only the
     * local user, or nothing when none is set.
     */
    public void initMemberDataList(){
        CopyOnWriteArrayList<UserInfo> memberList = JDConferenceManager.getInstance(instanceId).getMemberDataList();
        if(memberList != null){
            memberList.clear();
        }
        CopyOnWriteArrayList<UserInfo> tempList = new CopyOnWriteArrayList<>();
        if(mCurrentMember != null){
            tempList.add(mCurrentMember);
        }
        JDConferenceManager.getInstance(instanceId).setMemberDataList(tempList);
    }

    /**
     * Without an audio manager the speaker counts as off.
     */
    public boolean isSpeakerphoneOn() {
        if (autoAudioManager != null) {
            return autoAudioManager.isSpeakerOn();
        } else {
            return false;
        }
    }

    public void loadSpeaker(boolean useSpeaker) {
        if (autoAudioManager != null) {
            autoAudioManager.speaker(useSpeaker);
        }
    }

    public void SwitchLoudSpeaker() {
        MeetingLog.d(TAG, String.format(
                Locale.CHINESE,
                "call function: SwitchLoudSpeaker"
        ), false, null);
        try {
            // Toggles from the current speaker state.
            boolean isSpeaker = isSpeakerphoneOn();
            loadSpeaker(!isSpeaker);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MeetingLog.d(TAG, String.format(
                Locale.CHINESE,
                "return function: SwitchLoudSpeaker"
        ), false, null);
    }

    /**
     * Pin to photo URL from the invite's USERDATA users; read by SyncState for avatars and cleared
     * on a new invite and on hangup.
     */
    public Map<String, String> mInviteUsersMap = new HashMap<>();

    /**
     * A successful login moves straight on to applying for a conference id.
     */
    public void onLogin(boolean success) {
        if (success) {
            JoinRoom();
        }
    }

    /**
     * Video chosen before the join is turned on now that the room exists.
     */
    public void onRoomJoin() {
        if (isOpenVideo) {
            EnableVideo(true);
        }
        roomJoinSuccess = true;
    }

    /**
     * Switches the manager's renders between activity and background mode on the executor, in
     * order with other commands.
     */
    public void doBackend(boolean background) {
        MeetingLog.d(TAG, String.format(
                Locale.CHINESE,
                "call function: doBackend"
        ), false, null);
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (background) {
                        JDConferenceManager.getInstance(instanceId).changeRoomRenderForActivity(true);
                    } else {
                        JDConferenceManager.getInstance(instanceId).changeRoomRenderForActivity(false);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        MeetingLog.d(TAG, String.format(
                Locale.CHINESE,
                "return function: doBackend"
        ), false, null);
    }

    /**
     * Tracks live meeting activities for handleForeground; the weak key does not keep them alive.
     */
    public void putRef(MeetingActivity meetingActivity) {
        meetingWeakHashMap.put(meetingActivity, 1);
    }

    public void removeRef(MeetingActivity meetingActivity) {
        meetingWeakHashMap.remove(meetingActivity);
    }

    /**
     * Toasts on the main thread when the member rejected or timed out, is not In in the newer
     * info, and has not yet been shown the tip; the name is used, or the pin when the name is
     * null.
     */
    public void showMeetingBusyTip(final UserInfo item, final UserInfo mpsNewInfo) {
        if ((item.getMps() == MemberParticipateStatus.kMemberParticipateReject.swigValue() ||
                item.getMps() == MemberParticipateStatus.kMemberParticipateAcceptTimeout.swigValue())
                && mpsNewInfo.getMps() != MemberParticipateStatus.kMemberParticipateIn.swigValue()
                && !item.isShowBusyTip()) {
            RtcUtils.getMain().post(new Runnable() {
                @Override
                public void run() {
                    String busyTips = context.getResources().getString(R.string.meeting_reject_tip);
                    MeetingBusyToast.showToast(context, String.format(busyTips, item.getName() != null ? item.getName() : item.getPin()));
                }
            });
        }
    }

    /**
     * Runs on the caller's thread. Tips only rejected or timed-out members who were not In before;
     * PSTN members without a name are shown through MeetingUtils.getOutCallNum of their pin.
     */
    public void showBusy(UserInfo item, int oldMps) {
        if (context == null) {
            return;
        }
        if ((item.getMps() == MemberParticipateStatus.kMemberParticipateReject.swigValue() ||
                item.getMps() == MemberParticipateStatus.kMemberParticipateAcceptTimeout.swigValue())
                && oldMps != MemberParticipateStatus.kMemberParticipateIn.swigValue()) {
            String busyTips = context.getResources().getString(R.string.meeting_reject_tip);
            if ("pstn".equals(item.getAppId())) {
                String nameBusyTipsPstn = String.format(busyTips, !TextUtils.isEmpty(item.getName()) ? item.getName() : MeetingUtils.getOutCallNum(item.getPin()));
                MeetingBusyToast.showToast(context, nameBusyTipsPstn);
                MeetingLog.d(TAG, "pstn busyTips name = " + item.getName() + " pin = " + item.getPin(), false, null);
            } else {
                String nameBusyTips = String.format(busyTips, !TextUtils.isEmpty(item.getName()) ? item.getName() : item.getPin());
                MeetingBusyToast.showToast(context, nameBusyTips);
                MeetingLog.d(TAG, "other busyTips name = " + item.getName() + " pin = " + item.getPin(), false, null);
            }
        }
    }

    /**
     * Delayed invite rejects waiting on the main handler; HangupConferenceAndRelease removes each
     * one. Values are unused.
     */
    public WeakHashMap<Runnable, Void> rejectRunnableMap = new WeakHashMap<>();

}
