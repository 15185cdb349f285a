/*
 * Drives one-to-one audio and video calls over the jdrtc endpoint, and hands multi-party meetings
 * to a RoomClient. A shared JDRtcState holds the call state, and its callState number gates almost
 * every operation: 10 while calling, 11 while waiting, 7 when invited, 1 once the peer has joined,
 * 5 or 6 on reject or accept timeout, and 0 after a hangup. Many public methods and most native
 * callbacks queue their work on one single-thread executor and take this object's monitor, so
 * state changes run one at a time, while UI work is posted to the main handler. A caller applies
 * for a conference id in call, stores it in onApplyConferenceIdResult, sends the invitation from
 * invite, and reaches state 1 when a member sync shows the peer in; a callee goes
 * onConferenceInvite, acceptInviting, onConferenceJoinedSync. The ending paths lead through
 * hangupSafe, the reject methods or doAcceptTimeout into resetAndRelease, and outcomes leave as
 * route messages to an Observer, EventBus posts and the SDK callback.
 */
package com.jd.lib.avsdk;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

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
import com.jd.lib.avsdk.audio.AutoAudioManager;
import com.jd.lib.avsdk.audio.AutoAudioManagerObserver;
import com.jd.lib.avsdk.callback.ConferenceCallback;
import com.jd.lib.avsdk.callback.IEndpointCallback;
import com.jd.lib.avsdk.callback.IVideoMediaCallback;
import com.jd.lib.avsdk.callback.RtcActivityCallback;
import com.jd.lib.avsdk.callback.RtcControlCallback;
import com.jd.lib.avsdk.event.CameraShareEvent;
import com.jd.lib.avsdk.event.HandsFreeEvent;
import com.jd.lib.avsdk.event.JDRtcHeadSetPlugReceiver;
import com.jd.lib.avsdk.event.JDRtcInfoInterface;
import com.jd.lib.avsdk.event.JDRtcNetReceiver;
import com.jd.lib.avsdk.event.JDRtcState;
import com.jd.lib.avsdk.event.JDToRecordInterface;
import com.jd.lib.avsdk.event.MsgEvent;
import com.jd.lib.avsdk.model.RtcInfo;
import com.jd.lib.avsdk.model.UserInfo;
import com.jd.lib.avsdk.sdk.RtcConstant;
import com.jd.lib.avsdk.ui.JDRtcVideoWindow;
import com.jd.lib.avsdk.ui.JDRtcVoiceWindow;
import com.jd.lib.avsdk.ui.view.BaseWindow;
import com.jd.lib.avsdk.ui.view.VideoRender;
import com.jd.lib.avsdk.utils.DpiUtils;
import com.jd.lib.avsdk.utils.JumpPermissionManagement;
import com.jd.lib.avsdk.utils.LogUtils;
import com.jd.lib.avsdk.utils.NotificationUtils;
import com.jd.lib.avsdk.utils.PermissionHelper;
import com.jd.lib.avsdk.utils.RingToneUtil;
import com.jd.lib.avsdk.utils.RtcUtils;
import com.jd.lib.avsdk.utils.ToastUtils;
import com.jd.lib.avsdk.utils.UIDispatcher;
import com.jd.lib.meeting.RoomClient;
import com.jd.lib.meeting.RoomEvent;
import com.jd.lib.meeting.RoomRender;
import com.jd.lib.meeting.utils.MeetingLog;
import com.jd.lib.meeting.widget.MeetingToast;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Observer;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.EglBase;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoSource;

/**
 * Implements the endpoint, video-media and room callback interfaces itself. The ConferenceCallback
 * built in the constructor is handed this object, so native events arrive in the on* methods
 * below. Instances come either from the Singleton holder or from JDRtcSdk.managerMap, keyed by
 * instanceId.
 */
public class JDConferenceManager implements
        IEndpointCallback, IVideoMediaCallback, RoomEvent {

    private static final String TAG = "JDConferenceManager";
    /**
     * Keys into mRenderArray: 0 holds the local camera render and 1 the remote render.
     * swapVideoRender exchanges the targets the two renders draw into, but never their keys.
     */
    public static final int KEY_LOCAL_RENDER = 0;
    public static final int KEY_REMOTE_RENDER = 1;     //远端一号渲染器
    /**
     * The same object is mutated in place for the whole life of the manager and posted on EventBus
     * whenever callState changes, so subscribers always receive this one instance.
     */
    final JDRtcState mState; // 通话状态
    private final ConferenceCallback mCallback;
    public JDRtcInfoInterface mRtcInfoInterface;
    public RtcControlCallback mRtcControlCallback;  // 控制呼叫回调接口，如：远端挂断
    public RtcActivityCallback mRtcActivityCallback;
    public JDToRecordInterface mToRecordInterface;
    public JDToRecordInterface mToRecordInterface2;
    public JDToRecordInterface mToRecordInterface3;
    public JDToRecordInterface mToRecordInterface4;
    public JDToRecordInterface mToRecordInterface5;
    /**
     * Milliseconds. call() sets it from the "timeOut" entry of the call info map, which is read as
     * seconds; postTimeOutDialog uses it only when it is above 5000.
     */
    public long mToRecordTimeOut;                       //接听超时时间
    public boolean mToRecordTimeOutSwitch;              //是否需要接听超时
    /**
     * Never replaced: it is Reset and refilled in place, so every holder of the reference sees the
     * current conference. RtcUtils.empty(mCurrent) is the test used throughout for "no active
     * conference".
     */
    private final ConferenceId mCurrent;  // 当前会议id
    /**
     * One worker thread, so queued tasks run strictly in submission order. Most tasks also lock
     * this object, which serialises them with the synchronized public methods.
     */
    private final Executor mExecutor;
    private final EndpointInterface mEndpoint;
    private final ConfigurationInterface mConfig;
    private VideoMediaInterface mVideoMedia;
    private boolean initializedVideoSource;
    private VideoCallHelper mHelper;
    private VideoSource mVideoSource;
    private Runnable mPullThatVideoStream;
    private Timer mTimerHelper;
    /**
     * cameraEnable is the local wish to send video and is toggled by the camera methods;
     * cameraOpened mirrors the endpoint's report in onMediaVideoMyShare. These are volatile
     * because they are read on the main thread and written on the executor.
     */
    private volatile boolean cameraEnable;
    private volatile boolean remoteCameraEnable;
    private volatile boolean cameraOpened;
    private boolean remoteCameraOpened;
    private boolean isHandFree;
    /**
     * True when the local camera is the one shown in the large view. acceptInviting and
     * cameraEnable() set it, and swapVideoRender flips it.
     */
    private boolean localRenderOnFront;
    private boolean mInitialized;
    public boolean isJoinedConference;
    /**
     * Set by startCalcTime and cleared by stopCalcTime, so a second start during one call
     * schedules no second ticking task.
     */
    private boolean mTimerStartFlag;
    private AutoAudioManager autoAudioManager;
    private Context mContext;
    private InviteInfo mInviteInfo; // 收到的邀请信息
    private Observer _observer;
    private boolean isWaitStatus;
    private ConferenceMember mLocalMember;
    private Intent mIntent;
    private String instanceId;
    private JDRtcVoiceWindow mRtcVoiceWindow;
    private BaseWindow mWindow;
    private UserInfo mThat;             // 通话对象
    private UserInfo mThis;             // 自己
    private String mToken;              // token

    private boolean mMute;              // 静音
    /**
     * Main-thread runnables are kept in fields so they can be removed again with removeCallbacks;
     * each removal also nulls its field, so the next post builds a fresh task.
     */
    private Runnable mCallTimeOutTask;   //呼叫超时
    private Runnable mCallTimeOutTaskForJNC;//呼叫超时提示
    private Runnable mPullVideoStreamTimeOutTask; //获取视频流超时
    private Runnable mDisconnectTimeOutTask; //连接断开中超时
    /**
     * Integer-keyed renders for one-to-one video (KEY_LOCAL_RENDER, KEY_REMOTE_RENDER). The map is
     * concurrent because the UI thread and the executor both fill it.
     */
    private final Map<Integer, VideoRender> mRenderArray;
    private volatile boolean videoJoined;
    private boolean videoSourceAdded;
    private EglBase mRoot;  // Root EglBase

    /**
     * Snapshot of the members passed to meetingCall, or null when that list was null or empty.
     */
    public CopyOnWriteArrayList<UserInfo> thatMembers;
    public String name;
    public String avatar;     //会议头像
    public JSONObject creator; //会议创建者信息
    public JSONArray users;
    private boolean verify;
    /**
     * Extra key/value pairs from call(). They are sent with the invitation, resent on a
     * need-notify server message, and dropped in resetAndRelease.
     */
    private HashMap<String, String> mCallInfoMap;

    /**
     * Numeric codes carried in the "type" field of route messages. The constants are not declared
     * in numeric order, so compare with getValue() and never with ordinal(); the MEETING_* codes
     * have no text in getMesAccordingType and get an empty message.
     */
    public enum RouteTypeCode {
        CALL_END_ACTIVE(100), // 通话结束
        CALL_END_INACTIVE(101), // 通话结束
        CALL_END_CANCLE_ACTIVE(102), // 自己在对方未接听前自己挂断
        CALL_END_CANCLE_INACTIVE(103), // 对方在自己未接听的情况下挂断
        CALL_END_TIMEOUT(104), // 对方超时未接听的情况下挂断
        CALL_END_BUSY_REMOTE(105), // 忙线：对方在同时收到多个邀请的时候拒绝
        CALL_END_MEDIA_CON_TIMEOUT(106), // 媒体连接超时
        CALL_END_ACCEPT_TIMEOUT(109), // 自己超时未接听(假呼)
        CALL_END_CALL_FAILTURE(110), // 呼叫失败(服务器异常)
        CALL_END_CALL_REMOTE_OFFLINE(111), // 对方不在线
        CALL_END_CALL_TIMEOUT(112), // 呼叫失败(呼叫超时)
        CALL_END_APPLY_CONFERENCE_FAILTURE(113), // 呼叫失败(申请会议号失败)
        CALL_END_PEER_REJECT(114), // 对方拒绝
        CALL_END_SELF_MIC_PERMISSION_NONE(115), // 自己无麦克风权限
        CALL_END_SELF_CAMERA_PERMISSION_NONE(116), // 自己无摄像头权限
        CALL_END_PEER_MIC_PERMISSION_NONE(117), // 对端无麦克风权限
        CALL_END_PEER_CAMERA_PERMISSION_NONE(118), // 对端无摄像头权限
        CALL_END_TIMEOUT_RECV_INVITE(119), // 超时没有收到邀请(假呼)
        CALL_END_OTHER_PEER_REJECT(120), // 其他端已经拒接
        CALL_END_OTHER_PEER_IN(121), // 其他端设备接听,接听正常显示
        CALL_INFORM_SUCCESS_AUDIO(108), // 通话中
        CALL_INFORM_NORMAL_MESSAGE(200), // 信令服务器通知的通用消息（废弃）
        CALL_INFORM_AUDIO_DURATION_EXPIRE(201), // 信令服务器通知语音通话还剩多久结束（废弃）
        CALL_INFORM_RECV_INVITE(300), // 收到邀请
        CALL_INFROM_SESSION_WINDOW_TURN_SMALL(500), // 通话界面变小窗
        CALL_INFROM_SESSION_WINDOW_RECOVER(501), // 通话界面恢复
        CALL_INFORM_ACCEPT_INVITE(600), // 已经接受邀请
        MEETING_CREATE(701),
        MEETING_START(702),
        MEETING_CLOSE(703),
        MEETING_MEMBER_IN(704),
        MEETING_MEMBER_ADD(705),
        MEETING_MEMBER_LEAVE(706),
        MEETING_MEMBER_REJECT(707),
        MEETING_CLOSE_GLOBAL(708),
        REGIST_SUCCESS(400),        //注册成功
        REGIST_FAILED(401);         //注册失败

        private final int value;

        private RouteTypeCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Builds the full route message: isCustom, type, the text for the type, venderId of the local
     * user, whether the current call is video, the peer pin, and the raw message. A missing user
     * or pin is sent as "" rather than left out, so receivers always find every key.
     */
    public void MsgToRoute(int type,String rawMessage) {
        try {
            JSONObject json = new JSONObject();
            json.put("isCustom", true);
            json.put("type", type);
            json.put("message", getMesAccordingType(type));
            String venderId="";
            if(mThis!=null &&!TextUtils.isEmpty(mThis.getVendorId())){
                venderId=mThis.getVendorId();
            }
            json.put("venderId", venderId);
            boolean isVideoCall=mState.callType==RtcConstant.VIDEO_TYPE;
            json.put("isVideoCall",isVideoCall);
            String anotherPin="";
            if(mThat!=null &&!TextUtils.isEmpty(mThat.getPin())){
                anotherPin=mThat.getPin();
            }
            json.put("anotherPin",anotherPin);
            json.put("rawmessage",rawMessage);

            // The JSONObject itself is handed to the observer, not its string form; a JSON error
            // is only printed and nothing is sent.
            RoutBackMsg(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Short form used for registration results: only isCustom, type and message, with no user or
     * call fields, because it can run before any call exists.
     */
    public void MsgToRoute(int type) {
        try {
            JSONObject json = new JSONObject();
            json.put("isCustom", true);
            json.put("type", type);
            json.put("message", getMesAccordingType(type));
            RoutBackMsg(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //消息分类
    public String getMesAccordingType(int type) {
        // Maps a RouteTypeCode value to fixed text through a chain of comparisons. Any unknown
        // value leaves the text empty, for example 702 gives "".
        String message = "";
        if (type == RouteTypeCode.CALL_END_ACTIVE.getValue()
                || type == RouteTypeCode.CALL_END_INACTIVE.getValue()) {
            message = "通话结束";
        } else if (type == RouteTypeCode.CALL_END_CANCLE_ACTIVE.getValue()) {
            message = "取消呼叫（真呼）--自己在对方未接听前自己挂断";
        } else if (type == RouteTypeCode.CALL_END_CANCLE_INACTIVE.getValue()) {
            message = "对方已取消（真呼）--对方在自己未接听的情况下挂断";
        } else if (type == RouteTypeCode.CALL_END_TIMEOUT.getValue()) {
            message = "超时未接听--对方超时未接听的情况下挂断";
        } else if (type == RouteTypeCode.CALL_END_BUSY_REMOTE.getValue()) {
            message = "对方忙--对方在同时收到多个邀请的时候拒绝";
        } else if (type == RouteTypeCode.CALL_END_MEDIA_CON_TIMEOUT.getValue()) {
            message = "媒体超时";
        } else if (type == RouteTypeCode.CALL_INFORM_SUCCESS_AUDIO.getValue()) {
            message = "通话中";
        } else if (type == RouteTypeCode.CALL_END_ACCEPT_TIMEOUT.getValue()) {
            message = "自己超时未接听(假呼)";
        } else if (type == RouteTypeCode.CALL_END_CALL_FAILTURE.getValue()) {
            message = "呼叫失败(服务器异常)";
        } else if (type == RouteTypeCode.CALL_END_CALL_REMOTE_OFFLINE.getValue()) {
            message = "对方不在线";
        } else if (type == RouteTypeCode.CALL_END_CALL_TIMEOUT.getValue()) {
            message = "呼叫失败(呼叫超时)";
        } else if (type == RouteTypeCode.CALL_END_APPLY_CONFERENCE_FAILTURE.getValue()) {
            message = "呼叫失败(申请会议号失败)(真呼)";
        } else if (type == RouteTypeCode.CALL_INFORM_RECV_INVITE.getValue()) {
            message = "收到邀请";
        } else if (type == RouteTypeCode.REGIST_SUCCESS.getValue()) {
            message = "注册成功";
        } else if (type == RouteTypeCode.REGIST_FAILED.getValue()) {
            message = "注册失败";
        }else if (type == RouteTypeCode.CALL_END_PEER_REJECT.getValue()) {
            message = "对方拒绝--对方已经拒绝";
        }else if (type == RouteTypeCode.CALL_END_SELF_MIC_PERMISSION_NONE.getValue()) {
            message = "自己无麦克风权限";
        }else if (type == RouteTypeCode.CALL_END_SELF_CAMERA_PERMISSION_NONE.getValue()) {
            message = "自己无摄像头权限";
        }else if (type == RouteTypeCode.CALL_END_PEER_MIC_PERMISSION_NONE.getValue()) {
            message = "对端无麦克风权限";
        }else if (type == RouteTypeCode.CALL_END_PEER_CAMERA_PERMISSION_NONE.getValue()) {
            message = "对端无摄像头权限";
        }else if (type == RouteTypeCode.CALL_END_TIMEOUT_RECV_INVITE.getValue()) {
            message = "超时没有收到邀请(假呼)";
        }else if (type == RouteTypeCode.CALL_INFORM_NORMAL_MESSAGE.getValue()) {
            message = "信令服务器通知的通用消息（废弃）";
        }else if (type == RouteTypeCode.CALL_INFORM_AUDIO_DURATION_EXPIRE.getValue()) {
            message = "信令服务器通知语音通话还剩多久结束（废弃）";
        }else if (type == RouteTypeCode.CALL_INFROM_SESSION_WINDOW_TURN_SMALL.getValue()) {
            message = "通话界面变小窗";
        }else if (type == RouteTypeCode.CALL_INFROM_SESSION_WINDOW_RECOVER.getValue()) {
            message = "通话界面恢复";
        }else if (type == RouteTypeCode.CALL_END_OTHER_PEER_REJECT.getValue()) {
            message = "其他端已经拒接";
        }else if (type == RouteTypeCode.CALL_END_OTHER_PEER_IN.getValue()) {
            message = "其他端设备接听,接听正常显示";
        }else if (type == RouteTypeCode.CALL_INFORM_ACCEPT_INVITE.getValue()) {
            message = "已经接受邀请";
        }


        if(JDRtcSdk.Sdk().DEBUG){
            RtcUtils.getMain().post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }


        // Every type, known or not, is also reported to mToRecordInterface, so even a caller that
        // only wants the text triggers onRecordTips as a side effect.
        if(mToRecordInterface != null) {
            mToRecordInterface.onRecordTips(type);
        }

        return message;
    }

    //接收路由信息
    @SuppressWarnings("deprecation")
    public void RoutBackMsg(Object message) {
        // Delivered synchronously on the caller's thread with a null Observable; without a
        // registered observer the message is dropped silently.
        if (_observer != null) {
            _observer.update(null, message);
        }
    }


    //输出观察者
    public void setIRouterCallBack(Observer observer) {
        // A null argument is ignored, so once an observer is set it can be replaced but never
        // cleared through this method.
        if (observer != null) {
            _observer = observer;
        }
    }

    public void showRtcToast(String message){
        ToastUtils.showToast(message);
    }

    /**
     * Draws each character uniformly from 26 lowercase letters and 10 digits; length 3 might give
     * "k7q", and a length of 0 or less returns "".
     */
    public static String getRandomString(int length) {
        Random random = new Random();
        StringBuffer buffer = new StringBuffer();
        for (int index = 0; index < length; index++) {
            buffer.append("abcdefghijklmnopqrstuvwxyz0123456789".charAt(random.nextInt(36)));
        }
        LogUtils.e(TAG, "getRandomString: " + buffer.toString());
        return buffer.toString();
    }

    /**
     * 用户信息更改
     *
     * @param thisUser 自己的用户信息
     */
    synchronized void updateUserInfo(UserInfo thisUser) {
        // Refreshes only the profile fields (avatar, name, sub name, vendor id), and only when the
        // incoming pin matches the stored one. The pin itself is never changed here; register does
        // that.
        boolean isSame=false;
        // With no user yet an empty UserInfo is created first, so a later pin comparison has
        // something to compare against.
        if (mThis == null) {
            mThis = new UserInfo();
        }
        if(thisUser!=null &&
                TextUtils.equals(mThis.getPin(), thisUser.getPin())){
            isSame=true;
        }
        if(isSame){ //相同在这里用来更新头像
            mThis.setAvatar(thisUser.getAvatar());
            mThis.setName(thisUser.getName());
            mThis.setSubName(thisUser.getSubName());
            mThis.setVendorId(thisUser.getVendorId());
        }
    }

    /**
     * 注册账号
     *
     * @param thisUser 自己账号信息
     * @param token    token
     */
    synchronized void register(UserInfo thisUser, String token) {
        // A missing user or empty token marks both the one-to-one and the room side as not logged
        // in and returns without touching the endpoint.
        if (thisUser == null || TextUtils.isEmpty(token)) {
            mState.isRegisterSuccess = false;
            roomClient.currentState=RoomClient.State.LOGIN_FAILED;
            return;
        }
        // The endpoint user is switched only when the token, the stored user or the pin differs.
        // When the user already exists, only the pin and app id are copied into it, so profile
        // fields set through updateUserInfo survive.
        if (!TextUtils.equals(mToken, token) || mThis == null || !TextUtils.equals(thisUser.getPin(), this.mThis.getPin())) {
            mToken = token;
            roomClient.token=mToken;
            if (mThis != null) {
                /**
                 * 更新Pin
                 */
                mThis.setPin(thisUser.getPin());
                mThis.setAppId(thisUser.getAppId());
                roomClient.mCurrentMember = mThis;
            } else {
                mThis = thisUser;
                roomClient.mCurrentMember = mThis;

            }
            mEndpoint.SdkLog("change user"+mThis.getPin());
            mEndpoint.ChangeUserApp(mThis.getAppId(), mThis.getPin(), token);
        }
        // These steps run on every valid call, even when nothing changed, so register also serves
        // as a reconnect request.
        mEndpoint.SdkLog("SetConnectEnable true");
        mEndpoint.SetConnectEnable(true);
        mEndpoint.SdkLog("ReConnectSignal");
        mEndpoint.ReConnectSignal();
    }

    /**
     * 登出
     */
    synchronized void unRegister() {
        // Does nothing when no user is registered, so repeated calls are harmless.
        if (mThis != null) {
            // In one-to-one mode a call in any of the states 1, 11, 10 or 7 is hung up first; in
            // room mode the meeting is closed unless the room is already logged out, initial or
            // ended.
            if(mCallback.isSingleMode){
                if(mState.callState == 1
                        || mState.callState == 11
                        || mState.callState == 10
                        || mState.callState == 7){
                    mEndpoint.SdkLog("unRegister,Ready to hangupSafe");
                    hangupSafe(null, mState.callState,true, -1);
                }
            }else{
                if(roomClient.currentState!= RoomClient.State.LOGIN_FAILED
                        && roomClient.currentState!= RoomClient.State.INIT
                        && roomClient.currentState!= RoomClient.State.ENDED){
                    mEndpoint.SdkLog("room unRegister,Ready to hangupSafe");
                    roomClient.closeMeeting();
                }
            }
            // Local login state is cleared at once, before the endpoint logout queued below has
            // run.
            mState.isRegisterSuccess=false;
            roomClient.currentState = RoomClient.State.LOGIN_FAILED;
            mThis = null;
            roomClient.mCurrentMember = null;

            // The mode is read again here; the logout goes to the endpoint in one-to-one mode and
            // to the RoomClient in room mode.
            if(mCallback.isSingleMode){
                LogOut();
            }else{
                roomClient.logOut();
            }
        }
    }

    public boolean QueryRegistStatus(final String pin,final String appId){
        if(mThis==null
                || !TextUtils.equals(mThis.getPin(), pin)
                || !TextUtils.equals(mThis.getAppId(), appId)){
            return false;
        }else{
            return mState.isRegisterSuccess;
        }
    }

    /**
     * Starts a multi-party meeting by applying for a room conference id; the meeting continues in
     * RoomClient once the id result arrives.
     */
    public synchronized void meetingCall(final ArrayList<UserInfo> users,final String topic,final String name,final String avatar,final JSONObject creator,final JSONArray jArray)
    {
        mEndpoint.SdkLog("enter call >>>>>>>>>>>>>>>>>>");
        // States 1 and 10 and the room CALLING state each refuse a new meeting with a toast; a
        // missing registration refuses silently unless DEBUG is on.
        if (mState.callState == 1) {
            ToastUtils.showToast( "正在通话中，请稍后再试！");
            return;
        }

        if (mState.callState == 10) {
            ToastUtils.showToast( "正在呼叫中，请稍后再试！");
            return;
        }

        if (roomClient.currentState== RoomClient.State.CALLING) {
            ToastUtils.showToast("正在启动会议中，请稍后再试！");
            return;
        }

        if (!mState.isRegisterSuccess) {
            if (JDRtcSdk.Sdk().DEBUG) {
                LogUtils.e(TAG, "Register error.");
                ToastUtils.showToast("注册失败");
            }
            return;
        }

        if(mThis == null){
            Log.i(TAG,"meetingCall fail mCurrent : "+mCurrent+" , mThis "+mThis);
            return;
        }
        // Switches the shared callback to room mode before any request goes out, so the endpoint's
        // replies are routed to the room side.
        changeSingleMode(false);

        // The list is copied, so later changes by the caller do not reach thatMembers.
        if(users!=null && users.size()>0){
            thatMembers=new CopyOnWriteArrayList<>(users);
        }else{
            thatMembers=null;
        }
        this.name=name;
        this.avatar=avatar;
        this.creator=creator;
        this.users=jArray;
        // Marks the room as applying and as started by this side before the request is sent.
        roomClient.currentState= RoomClient.State.APPLY_ROOMID_PROCESS;
        roomClient.isCallCreator=true;
        roomClient.initMemberDataList();
        mEndpoint.SdkLog("start apply conference meeting >>>>>>>>>>>>>>>>>>");
        // The topic doubles as the sid, and both are left unset when it is empty. The meeting is
        // always applied for as an immediate audio conference.
        ConferenceApplyRequest request = new ConferenceApplyRequest();
        if(!TextUtils.isEmpty(topic)){
            request.setTopic(topic);
        }
        request.setConference_type(ConferenceType.kConferenceJDHealthMulti);
        request.setRemind(0);
        request.setPstn(0);
        if(!TextUtils.isEmpty(topic)){
            request.setSid(topic);
        }
        request.setIs_secret_conference(false);
        request.setMode(ConferenceMode.kImmediateConference);
        request.setLocked((short) 0);
        request.setMedia_type(ConferenceMediaType.kAudioConference);
        mEndpoint.ApplyConferenceId(request);
        mEndpoint.SdkLog("ApplyConferenceId meeting");
        // The audio manager is started on the main thread with the argument true, the same value
        // handleInvitedInfo passes.
        RtcUtils.getMain().post(new Runnable() {
            @Override
            public void run() {
                if (autoAudioManager != null) {
                    autoAudioManager.start(true);
                }
            }
        });
    }

    /**
     * Queued rather than run inline because DoSleep blocks for 1000 ms between Logout and
     * disabling the connection; the monitor is held for that whole second, delaying every other
     * synchronized method.
     */
    private void LogOut() {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (JDConferenceManager.this) {
                    // 实际注销操作
                    mEndpoint.SdkLog("Logout");
                    mEndpoint.Logout();
                    mEndpoint.SdkLog("DoSleep");
                    mEndpoint.DoSleep(1000);
                    mEndpoint.SdkLog("SetConnectEnable false");
                    mEndpoint.SetConnectEnable(false);
                    mState.isRegisterSuccess = false;
                    roomClient.currentState = RoomClient.State.LOGIN_FAILED;
                }
            }
        });
    }

    /**
     * 主动呼叫
     *
     * @param callee 呼叫对象
     * @param type 呼叫类型：0 语音，1 视频
     */
    public synchronized void call(final UserInfo callee, final int type) {
        // Plain call without extra call info.
        call(callee, type, null);
    }


    /**
     * 某些场景下需要带ext的参数
     * @param callee 呼叫对象
     * @param type
     * @param callInfo
     */
    synchronized void call(final UserInfo callee, final int type, HashMap<String, String> callInfo) {
        // The guards run in order: no callee, no network, not registered, already in a call (state
        // 1), already joined, room busy. Each returns before any state is changed.
        mEndpoint.SdkLog("enter call >>>>>>>>>>>>>>>>>>");
        if (callee == null) {
            return;
        }
        if(!JDRtcNetReceiver.isNetworkAvailable(mContext)){
            mEndpoint.SdkLog("enter call newWorkError");
            ToastUtils.showToast(R.string.avsdk_network_call_unavailable);
            return;
        }
        if (!mState.isRegisterSuccess) {
            mEndpoint.SdkLog("enter call Register error");
            LogUtils.e(TAG, "call Register error.");
            if(mRtcInfoInterface != null)
                mRtcInfoInterface.onCallUnRegister();
            return;
        }

        if (mState.callState == 1) {
            ToastUtils.showToast("正在通话中，请稍后再试！");
            return;
        }

        if (isJoinedConference) {
            ToastUtils.showToast("正在呼叫中，请稍后再试！");
            return;
        }

        // A room that has its id or has joined blocks a one-to-one call, so the two modes never
        // run at once.
        if (roomClient.currentState == RoomClient.State.APPLY_ROOMID_SUCCESS || roomClient.isRoomJoined()) {
            ToastUtils.showToast("正在通话中，请稍后再试！");
            return;
        }

        // From here the callee and call info are committed, even when an id request is already in
        // progress.
        mThat = callee;
        mCallInfoMap=callInfo;
        // The "timeOut" value must be whole seconds written as decimal text; "30" gives 30000 ms.
        // The switch is turned on only by the exact string "true" and is never turned off here.
        if (mCallInfoMap != null) {
            String timeOutT=mCallInfoMap.get("timeOut");
            if(timeOutT!=null){
                int toRecordTimeOut=Integer.parseInt(timeOutT);
                Log.d(TAG,"call_time_out_set = "+toRecordTimeOut);
                mToRecordTimeOut=toRecordTimeOut*1000;
            }
            String timeOutSwitch = mCallInfoMap.get("timeOutSwitch");
            if("true".equals(timeOutSwitch)) {
                mToRecordTimeOutSwitch=true;
            }
        }

        // State 10 marks an outgoing call before the id is applied for, so the busy checks
        // elsewhere already see it.
        mState.callState = 10;
        mState.callType = type;
        changeSingleMode(true); //改单聊

        // An id is applied for only when no conference is current; the id arrives later in
        // onApplyConferenceIdResult.
        if (RtcUtils.empty(mCurrent)) {
            if (mThis != null) {
                mEndpoint.SdkLog("start apply conference >>>>>>>>>>>>>>>>>>");
                ConferenceApplyRequest request = new ConferenceApplyRequest();
                // The topic is built from both members, so caller and callee produce the same
                // session id whatever the direction of the call.
                request.setTopic(getSessionId(mThis.member_id(), mThis.member_app(), mThat.member_id(), mThat.member_app()));
                request.setSid("");
                request.setConference_type(ConferenceType.kConferenceSingle);
                request.setMedia_type((type == RtcConstant.AUDIO_TYPE)
                        ? ConferenceMediaType.kAudioConference
                        : ConferenceMediaType.kVideoConference);
                request.setRemind(0);
                request.setPstn(0);
                request.setIs_secret_conference(false);
                request.setMode(ConferenceMode.kImmediateConference);
                mEndpoint.SdkLog("ApplyConferenceId");
                mEndpoint.ApplyConferenceId(request);

                // The speaker is chosen for video calls without a wired headset. A video call with
                // no headset gives true; an audio call, or any call with a headset plugged in,
                // gives false.
                isHandFree = !(mState.callType == RtcConstant.AUDIO_TYPE
                        || JDRtcHeadSetPlugReceiver.isWiredHeadsetOn(mContext));
                RtcUtils.getMain().post(new Runnable() {
                    @Override
                    public void run() {
                        if (autoAudioManager != null) {
                            autoAudioManager.start(type == RtcConstant.VIDEO_TYPE);
                        }
                    }
                });
            }
        }
    }

    /**
     * Queues the invitation on the executor; it is meant to run after onApplyConferenceIdResult
     * has filled mCurrent.
     */
    public void invite() {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                inviteSafety();
            }
        });
    }

    // 发起邀请，附带自己的信息
    private synchronized void inviteSafety() {
        // Without a conference id there is nothing to invite into, so nothing is sent.
        if (RtcUtils.empty(mCurrent)) {
            return;
        }
        // Profile fields of the local user go out as AVATAR, NAME, SUB_NAME and VENDOR_ID, and
        // only when non-empty; onConferenceInviteAsync reads the same keys on the other side.
        ConferenceMemberList memberList = new ConferenceMemberList();
        memberList.add(mThat);
        KeyValuePairList callInfos = new KeyValuePairList();
        if (mThis != null) {
            if (!TextUtils.isEmpty(mThis.getAvatar())) {
                KeyValuePair pair = new KeyValuePair();
                pair.setKey_("AVATAR");
                pair.setValue_(mThis.getAvatar());
                callInfos.add(pair);
            }
            if (!TextUtils.isEmpty(mThis.getName())) {
                KeyValuePair pair = new KeyValuePair();
                pair.setKey_("NAME");
                pair.setValue_(mThis.getName());
                callInfos.add(pair);
            }
            if (!TextUtils.isEmpty(mThis.getSubName())) {
                KeyValuePair pair = new KeyValuePair();
                pair.setKey_("SUB_NAME");
                pair.setValue_(mThis.getSubName());
                callInfos.add(pair);
            }
            if (!TextUtils.isEmpty(mThis.getVendorId())) {
                KeyValuePair pair = new KeyValuePair();
                pair.setKey_("VENDOR_ID");
                pair.setValue_(mThis.getVendorId());
                callInfos.add(pair);
            }
        }
        // Entries with an empty key are skipped and empty values are sent as "", so the list never
        // carries a null. An entry with one of the profile keys is added after the profile pair,
        // producing a second pair under that key.
        if (mCallInfoMap != null && mCallInfoMap.size() > 0) {
            for (Map.Entry<String, String> entry : mCallInfoMap.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (!TextUtils.isEmpty(key)) {
                    KeyValuePair pair = new KeyValuePair();
                    pair.setKey_(key);
                    if (TextUtils.isEmpty(value)) {
                        value = "";
                    }
                    pair.setValue_(value);
                    callInfos.add(pair);
                }
            }
        }
        // ConferenceStart with the member list is what actually rings the peer.
        mEndpoint.SdkLog("ConferenceStart");
        mEndpoint.ConferenceStart(mCurrent, memberList, false, callInfos);
        // Any pending dialog or disconnect timer is removed before postTimeOutDialog creates a new
        // one, so a repeated invite leaves a single pending dialog task.
        RingToneUtil.getInstance(mContext).playRingtone(false);
        removeJncCallbacks();
        postTimeOutDialog();
    }

    /**
     * Sends a notify message whose type is KEY_TYPE_PHONE and whose content is empty; any answer
     * comes back through OnMsgToSrv_Notify_Result.
     */
    public void MsgToSrv_Notify_Phone() {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                KeyValuePairList list = new KeyValuePairList();
                KeyValuePair typePair = new KeyValuePair();
                typePair.setKey_("type");
                typePair.setValue_(RtcConstant.KEY_TYPE_PHONE);
                list.add(typePair);
                KeyValuePair contentPair = new KeyValuePair();
                contentPair.setKey_("content");
                contentPair.setValue_("");
                list.add(contentPair);
                mEndpoint.MsgToSrv_Notify(list, "", "");
            }
        });
    }

    @Override
    public void OnMsgToSrv_Notify_Result(final boolean success, KeyValuePairList list, final String content_str,
                                         final String reqcontextstr) {
        // The native list is drained on the callback thread, before queuing, because pop_back
        // empties it. Entries are taken from the back, so with a duplicate key the one nearer the
        // front wins: for [type=a, type=b] the map ends with type=a.
        final Map<String, String> params = new HashMap<>();
        while (list.size() > 0L) {
            KeyValuePair pair = list.back();
            params.put(pair.getKey_(), pair.getValue_());
            list.pop_back();
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                MeetingLog.d(TAG, "OnMsgToSrv_Notify_Result -> success : " + success + " , cinfos : " + params.toString()
                        + " , content_str : " + content_str + " , reqcontextstr : " + reqcontextstr + ", queueLength : "
                        + params.get("queueLength") + " , type : " + params.get("type"));
                mEndpoint.SdkLog("OnMsgToSrv_Notify_Result -> success : " + success + " , cinfos : " + params.toString()
                        + " , content_str : " + content_str + " , reqcontextstr : " + reqcontextstr + ", queueLength : "
                        + params.get("queueLength") + " , type : " + params.get("type"));
                // A queue length takes precedence; the type field is read only when no queueLength
                // is present.
                String queueLength = params.get("queueLength");
                if (!TextUtils.isEmpty(queueLength)) {
                    EventBus.getDefault().post(new MsgEvent(RtcConstant.KEY_TYPE_QUEUE, queueLength));
                } else if (!TextUtils.isEmpty(params.get("type"))) {
                    // A record-type message sets state 12 and cancels the disconnect dialog timer
                    // before the content is posted.
                    if (RtcConstant.KEY_TYPE_RECORD.equals(params.get("type"))) {
                        removeDisconnectCallbacks();
                        mState.callState = 12;
                        String content = params.get("content");
                        EventBus.getDefault().post(new MsgEvent(RtcConstant.KEY_TYPE_RECORD, !TextUtils.isEmpty(content) ? content : ""));
                    } else if (RtcConstant.KEY_TYPE_NEED_NOTIFY.equals(params.get("type")) && mCallInfoMap != null && mCallInfoMap.size() > 0) {
                        KeyValuePairList callInfos = new KeyValuePairList();
                        KeyValuePair typePair = new KeyValuePair();
                        typePair.setKey_("type");
                        typePair.setValue_(RtcConstant.KEY_TYPE_CALL_INFO);
                        callInfos.add(typePair);
                        for (Map.Entry<String, String> entry : mCallInfoMap.entrySet()) {
                            String key = entry.getKey();
                            String value = entry.getValue();
                            if (!TextUtils.isEmpty(key)) {
                                KeyValuePair pair = new KeyValuePair();
                                pair.setKey_(key);
                                if (TextUtils.isEmpty(value)) {
                                    value = "";
                                }
                                pair.setValue_(value);
                                callInfos.add(pair);
                            }
                        }
                        mEndpoint.MsgToSrv_Notify(callInfos, "", "");
                    }
                }
                // endReason is checked independently of the branches above; "1" and "2" show a
                // toast and any other value is ignored.
                String endReason = params.get("endReason");
                if (!TextUtils.isEmpty(endReason)) {
                    if ("1".equals(endReason)) {
                        RtcUtils.getMain().post(new Runnable() {
                            @Override
                            public void run() {
                                MeetingToast.showToast(mContext, "网络异常无法连接，即将结束通话");
                            }
                        });
                    } else if ("2".equals(endReason)) {
                        RtcUtils.getMain().post(new Runnable() {
                            @Override
                            public void run() {
                                MeetingToast.showToast(mContext, "等待已超时，即将结束通话");
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Flips the callback between one-to-one and room routing; the manager itself keeps no separate
     * flag.
     */
    public void changeSingleMode(boolean isSingle){
        if(mCallback!=null){
            mCallback.setSingleMode(isSingle);
        }
    }

    /**
     * Sleeping stops only renders in MODE_ACTIVITY. Waking restarts every render and marks it
     * MODE_ACTIVITY unless it is in MODE_NONE, which is left as is. The local render is touched
     * only after the room join succeeded.
     */
    public void changeRoomRenderForActivity(boolean isSleep){
        if(roomClient == null){
            return;
        }
        if (localRender != null && roomClient.roomJoinSuccess) {
            if(isSleep){
                if(localRender.state == RoomRender.MODE_ACTIVITY){
                    localRender.stopRender(true);
                }
            }else{
                localRender.startRender();
                if(localRender.state!=RoomRender.MODE_NONE){
                    localRender.state= RoomRender.MODE_ACTIVITY;
                }
            }
        }
        Collection<RoomRender> array = renderMap.values();
        for (RoomRender render : array) {
            if(render!=null){
                if(isSleep){
                    if(render.state == RoomRender.MODE_ACTIVITY){
                        render.stopRender(true);
                    }
                }else{
                    render.startRender();
                    if(render.state!=RoomRender.MODE_NONE){
                        render.state= RoomRender.MODE_ACTIVITY;
                    }
                }
            }
        }
    }

    /**
     * Clears the local room render and every remote one, then drops them all, so a later meeting
     * starts with no renders.
     */
    public void clearRoomRender(){
        if(localRender!=null){
            localRender.clearRender();
            MeetingLog.i(TAG,"HangupConferenceAndReleasettt clearRoomRender localRender : "+localRender);
            localRender = null;
        }
        Collection<RoomRender> array = renderMap.values();
        for (RoomRender render : array) {
            MeetingLog.i(TAG,"HangupConferenceAndReleasettt clearRoomRender render : "+render);
            render.clearRender();
        }
        renderMap.clear();
    }

    /**
     * Unlike clearRoomRender this keeps the local render and clears only remote renders that are
     * not free, though the map is emptied either way.
     */
    public void clearRemoteRoomRender(){
        if(renderMap!=null && renderMap.size()!=0){
            Collection<RoomRender> array = renderMap.values();
            for (RoomRender render : array) {
                MeetingLog.i(TAG,"HangupConferenceAndReleasettt clearRemoteRoomRender render : "+render);
                if(!render.isFree()){
                    render.clearRender();
                }
            }
            renderMap.clear();
        }
    }

    /**
     * Removes by identity, and only the first key whose value is this render. Removing while
     * iterating is allowed on a ConcurrentHashMap.
     */
    public void remove(RoomRender render) {
        for (Map.Entry<String, RoomRender> entry : renderMap.entrySet()) {
            if (entry.getValue() == render) {
                renderMap.remove(entry.getKey());
                break;
            }
        }
    }

    /**
     * 挂断当前通话
     *
     * @param current 当前通话信息
     */
    public void hangup(final ConferenceId current) {
        // The state is read once; while invited (state 7) hanging up means rejecting the
        // invitation rather than leaving a conference.
        final int state = mState.callState;
        if (state == 7) {
            rejectInviting();
        } else {
            hangupSafe(current, state, -1);
        }

    }
    /**
     * Non-forced hangup; hangupCode -1 is what the local paths pass when there is no endpoint
     * hangup cause.
     */
    public void hangupSafe(ConferenceId current, final int state, final int hangupCode) {
        hangupSafe(current, state, false, hangupCode);
    }

    /**
     * 挂断电话
     *
     * @param current 当前挂断电话信息 如果为空，则挂断 mCurrent
     * @param force   强制挂断
     */
    private void hangupSafe(final ConferenceId current, final int state, final boolean force, final int hangupCode) {
        // The log lines record both ids before anything changes, because the actual teardown
        // happens later on the executor.
        mEndpoint.SdkLog("hangupSafe_method");
        if(mCurrent!=null){
            mEndpoint.SdkLog("hangupSafe mCurrent = "+mCurrent.conference_number());
        }else{
            mEndpoint.SdkLog("hangupSafe mCurrent = " + null);
        }
        if(current!=null){
            mEndpoint.SdkLog("hangupSafe id = "+current.conference_number());
        }else{
            mEndpoint.SdkLog("hangupSafe id = " + null);
        }

        // An empty argument makes targetId the live mCurrent object, not a copy. It therefore always
        // equals mCurrent when the task runs.
        final ConferenceId targetId = RtcUtils.empty(current) ? mCurrent : RtcUtils.clone(current);
        // The teardown runs on the executor under the lock, so it cannot overlap an invite, accept
        // or sync task.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (JDConferenceManager.this) {
                    isJoinedConference=false;
                    // With no conference on either side the full teardown still runs, so a call
                    // abandoned before any id arrived is still reset. cancelWaiting is true only
                    // when that call was a wait (state 11), which lets handleCallback report it
                    // even without a peer.
                    if (RtcUtils.empty(mCurrent) && RtcUtils.empty(targetId)) { // 同时为空
                        mState.cancelWaiting = mState.callState == 11;
                        if (mState.callType == RtcConstant.VIDEO_TYPE) {
                            mEndpoint.SdkLog("ConferenceVideoCallStop");
                            mEndpoint.GetVideoCallInterface().ConferenceVideoCallStop(mCurrent);
                        }
                        mEndpoint.SdkLog("ConferenceLeave_both_null");
                        mEndpoint.ConferenceLeave(mCurrent);
                        mState.callState = 0;
                        mEndpoint.SdkLog("ConferenceLeave_both_null_111");
                        if (mRtcControlCallback != null) {
                            mEndpoint.SdkLog("ConferenceLeave_both_null_222" );
                            mRtcControlCallback.onRtcHangUp(mState);
                        }
                        resetAndRelease(state,hangupCode);
                    } else if (RtcUtils.equals(mCurrent, targetId)) {
                        mState.cancelWaiting = false;
                        if (mState.callType == RtcConstant.VIDEO_TYPE) {
                            mEndpoint.SdkLog("ConferenceVideoCallStop");
                            mEndpoint.GetVideoCallInterface().ConferenceVideoCallStop(mCurrent);
                        }
                        mEndpoint.SdkLog("ConferenceLeave_equals");
                        mEndpoint.ConferenceLeave(mCurrent);
                        mState.callState = 0;
                        mEndpoint.SdkLog("ConferenceLeave_equals_111");
                        if (mRtcControlCallback != null) {
                            mEndpoint.SdkLog("ConferenceLeave_equals_222");
                            mRtcControlCallback.onRtcHangUp(mState);
                        }
                        resetAndRelease(state,hangupCode);
                    }

                }
            }
        });
        // The UI hangup is posted whatever the executor task decides, including when it ignores a
        // stale id.
        RtcUtils.getMain().post(new Runnable() {
            @Override
            public void run() {
                UIDispatcher.hangUp();
            }
        });
    }

    /**
     * 释放会话相关
     */
    private void resetAndRelease(int state,final int hangupCode) {
        // Tears down all per-call state; every caller holds the lock. The state passed in is the
        // one captured before the hangup and is what handleCallback reports.
        mEndpoint.SdkLog("resetAndRelease_start");
        NotificationUtils.cancelNotices(mContext);
        // Every pending main-thread timer (call timeout, dialog, disconnect and pull-video) is
        // removed first, so none can fire into the reset state.
        RtcUtils.getMain().removeCallbacks(mCallTimeOutTask);
        mCallTimeOutTask = null;
        removeJncCallbacks();
        cancelPullVideoTimeOut();
        // stop manager
        RtcUtils.getMain().post(new Runnable() {
            @Override
            public void run() {
                if (autoAudioManager != null) {
                    autoAudioManager.stop();
                }
            }
        });
        RingToneUtil.getInstance(mContext).releaseRingtone();
        RingToneUtil.getInstance(mContext).playHangUpRing();
        // Only used for the log line; mThat itself is not cleared here, so handleCallback below
        // can still read the peer.
        ConferenceMember member = mThat == null ? mThis : mThat;
        mCallInfoMap=null;
        LogUtils.d(TAG, String.format(Locale.CHINESE,
                "remote \"%s\" quit", member != null ? member.member_id() : "null"));
        releaseHelperSafe();
        mVideoSource = null;
        mLocalMember = null;
        mRoot = null;
        clearRender();
        initializedVideoSource = false;
        videoJoined = false;
        videoSourceAdded = false;
        mState.isSmallWindow=false;
        mState.intentTemp=null;
        cameraEnable = true;
        remoteCameraEnable=true;
        cameraOpened = false;
        remoteCameraOpened=false;
        localRenderOnFront=false;
        isHandFree = false;
        isWaitStatus = false;
        isJoinedConference=false;
        // Unmuting runs while mCurrent still holds the id, because mute(boolean) sends
        // ConferenceMute only for a non-empty conference; after the Reset that follows it would
        // send nothing.
        mute(false);
        // 清空会话信息及邀请信息
        mCurrent.Reset();
        mInviteInfo = null;
        clearIntent();
        stopCalcTime();
        // The callback must come after stopCalcTime and before callTime is zeroed, so it reports
        // the final duration; with 75 ticks it formats 75 seconds.
        handleCallback(state,hangupCode);
        mState.callTime = 0L;
        destroyAudioWindow();
        destroyVideoWindow();
        mEndpoint.SdkLog("resetAndRelease_end");
    }

    /**
     * 给外部回调通话结束信息
     */
    private void handleCallback(int curState,final int hangupCode) {
        // Reports nothing when there is neither a peer nor a cancelled wait, for example after a
        // call that failed before any callee was set.
        if (mThat == null && !mState.cancelWaiting) {
            return;
        }
        RtcInfo info = new RtcInfo();
        info.setTime(RtcUtils.formatTime(mState.callTime));
        if (mThat != null) {
            info.setThatPin(mThat.getPin());
            info.setThatAppId(mThat.getAppId());
            info.setVendorId(mThat.getVendorId());
        }
        info.setType(mState.callType);
        info.hangupCode = hangupCode;
        info.cancelWaiting = mState.cancelWaiting;
        JDRtcSdk.Sdk().getCallback().onHandle(curState, info);
    }

    /**
     * 接听邀请
     */
    public void acceptInviting() {
        // Rejects nothing on a network failure; it only shows a toast and leaves the invitation
        // pending.
        clearIntent();
        if(!JDRtcNetReceiver.isNetworkAvailable(mContext)){
            ToastUtils.showToast(R.string.avsdk_network_unavailable);
            return;
        }
        // The speaker follows the same rule as call(): on for video without a wired headset. For
        // audio calls the speaker is also forced off right away.
        isHandFree = (mState.callType != RtcConstant.AUDIO_TYPE && !JDRtcHeadSetPlugReceiver.isWiredHeadsetOn(mContext));
        if(autoAudioManager!=null && mState.callType == RtcConstant.AUDIO_TYPE){
            autoAudioManager.speaker(false);
        }

        // The 60-second accept timeout and the other timers are removed before accepting, so they
        // cannot reject a call the user has taken.
        RtcUtils.getMain().removeCallbacks(mCallTimeOutTask);
        mCallTimeOutTask = null;
        removeJncCallbacks();
        cancelPullVideoTimeOut();
        // On devices matched by this JumpPermissionManagement check, a non-doctor client keeps the
        // ringtone here; onConferenceJoinedSync releases it later for that case.
        if (!JumpPermissionManagement.isXiaomiMax2() || isDoctorClient()) {
            RingToneUtil.getInstance(mContext).releaseRingtone();
        }
        // The callee's own camera starts in the large view.
        localRenderOnFront = true;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                acceptInvitingAsync();
            }
        });
    }

    /**
     * Like rejectInviting(), but the reply also carries the device permission status, so the
     * caller can tell that a missing mic or camera caused the rejection.
     */
    public void rejectInviting(final MemberDevicePermissionStatus status) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (JDConferenceManager.this) {
                    // The reply and leave are sent only when an invitation is held; the local
                    // reset below runs either way.
                    if (!RtcUtils.empty(mInviteInfo)) {
                        // 拒绝邀请的时候 传递当前设备权限状态
                        mEndpoint.SdkLog("ConferenceBroadcastMyState reject");
                        mEndpoint.ConferenceReplyMyStateWithDevicePermissionStatus(mInviteInfo.getConference_id(), MemberParticipateStatus.kMemberParticipateReject,status);
                        mEndpoint.ConferenceLeave(mInviteInfo.getConference_id());
                    }
                    // State 5 is set before resetAndRelease so handleCallback reports a rejection,
                    // and the state object is posted afterwards for the UI.
                    mState.callState = 5;
                    resetAndRelease(5, -1);
                    EventBus.getDefault().post(mState);
                    RtcUtils.getMain().post(new Runnable() {
                        @Override
                        public void run() {
                            UIDispatcher.hangUp();
                        }
                    });
                }
            }
        });
    }

    /**
     * 拒绝邀请
     */
    public void rejectInviting() {
        // Plain rejection without permission status; used by hangup() while invited and by the
        // toast-variant timeout task.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (JDConferenceManager.this) {
                    if (!RtcUtils.empty(mInviteInfo)) {
                        // 拒绝邀请
                        mEndpoint.SdkLog("ConferenceBroadcastMyState reject");
                        mEndpoint.ConferenceReplyMyState(mInviteInfo.getConference_id(), MemberParticipateStatus.kMemberParticipateReject);
                        mEndpoint.ConferenceLeave(mInviteInfo.getConference_id());
                    }
                    mState.callState = 5;
                    resetAndRelease(5, -1);
                    EventBus.getDefault().post(mState);
                    RtcUtils.getMain().post(new Runnable() {
                        @Override
                        public void run() {
                            UIDispatcher.hangUp();
                        }
                    });
                }

            }
        });
    }

    /**
     * Shows the incoming call: a connecting notification, the audio manager and the invited screen
     * on the main thread, and a route message. The screen gets autoAnswer so it can accept without
     * user action.
     */
    private void handleInvitedInfo(final InviteInfo info, final boolean autoAnswer) {
        LogUtils.d(TAG, "handleInvitedInfo instanceId: " + instanceId);
        NotificationUtils.connectingNotice(mContext, mThat, RtcUtils.getCallTypeFromInvite(info), instanceId, true);
        RtcUtils.getMain().post(new Runnable() {
            @Override
            public void run() {
                if (autoAudioManager != null) {
                    autoAudioManager.start(true);
                }
                UIDispatcher.invited(mContext, mThat, info, instanceId, autoAnswer);
            }
        });
        MsgToRoute(RouteTypeCode.CALL_INFORM_RECV_INVITE.getValue(),"");
        // After 60000 ms an unanswered invitation reaches the task built for state 7, unless a
        // timeout task already exists, in which case that existing task is the one scheduled.
        RtcUtils.getMain().postDelayed(getCallTimeOutTask(7), 60000L);
    }

    // 对方供应商一致时重新处理邀请
    void handleInvitedInfo( final String vendorId) {
        // Replays the stored invitation only when the given vendor id equals the peer's vendor id;
        // autoAnswer is always false on this path.
        if (!RtcUtils.empty(mInviteInfo)) {
            if (mThat != null) {
                if (TextUtils.equals(vendorId, mThat.getVendorId())) {

                    handleInvitedInfo(mInviteInfo,false);

                }
            }
        }
    }

    public void clearIntent() {
        if (mIntent != null) {
            mIntent = null;
        }
    }

    public ConferenceId getCurConferenceId() {
        return mCurrent;
    }

    public JDRtcState getState() {
        return mState;
    }

    /**
     * 开始计算通话时长
     */

    private synchronized void startCalcTime() {
        // A second start during the same call returns here, so the time is not counted twice.
        if (mTimerStartFlag) {
            return;
        }
        LogUtils.d(TAG, "startCalcTime");
        mTimerStartFlag = true;
        if (mTimerHelper == null) {
            mTimerHelper = new Timer();
        }
        // The first tick runs at once and then every 1000 ms, so callTime counts whole seconds and
        // is already 1 right after the start; each tick also posts "UpdateWindowTime" for the UI.
        mTimerHelper.schedule(new TimerTask() {
            @Override
            public void run() {
                mState.callTime++;
                LogUtils.d(TAG, ("已通话" + RtcUtils.formatTime(mState.callTime)));
                EventBus.getDefault().post("UpdateWindowTime");
            }
        }, 0, 1000);
    }

    private synchronized void stopCalcTime() {
        LogUtils.d(TAG, ">>>>>>>>>>>>>>>>>>>>> stopCalcTime");
        // A cancelled Timer cannot be reused, so the field is nulled and startCalcTime builds a
        // new one.
        if (mTimerHelper != null)
            mTimerHelper.cancel();
        mTimerHelper = null;
        mTimerStartFlag = false;
    }

    /**
     * Registers or re-initialises the manager for instanceId with the SDK's default client type
     * and version.
     */
    public static synchronized void initInstance(String instanceId) {
        initInstance(instanceId, null, null);
    }

    public void createSurfaceWindow(int key) {
        // A window already showing is left untouched, including its key.
        if (mWindow != null && mWindow.isShowing()) return;
        if (mWindow == null) {
            mWindow = new JDRtcVideoWindow(mContext, instanceId);
        }
        // Tapping the floating window returns to the call screen and reports the window recovery
        // as a route message; without the background-start permission while the app is in the
        // background it only adds a toast.
        mWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                        && !PermissionHelper.canBackgroundStart(mContext)
                        && !UIDispatcher.isAppOnForeground(mContext)) {
                    ToastUtils.showToast("请前往设置页面打开应用后台弹出界面权限");
                }
                MsgToRoute(RouteTypeCode.CALL_INFROM_SESSION_WINDOW_RECOVER.getValue(),"");
                UIDispatcher.startActivity(mContext, mThat, mState.callType, instanceId, false);
            }
        });
        // The window is 90 by 160 dp, placed flush with the right screen edge and 80 dp from the
        // top.
        int width = DpiUtils.dip2px(mContext, 90);
        int height = DpiUtils.dip2px(mContext, 160);
        mWindow.setPosition(DpiUtils.screenWidth() - width, DpiUtils.dip2px(mContext, 80));
        mWindow.setLayoutParams(width, height);
        // Only the video window takes a render key, telling it which of the two renders to show.
        if (mWindow instanceof JDRtcVideoWindow) ((JDRtcVideoWindow)mWindow).setKey(key);
        mWindow.show();
    }

    public void destroyVideoWindow() {
        RtcUtils.getMain().post(new Runnable() {
            @Override
            public void run() {
                destroyVideoWindowOnUiThread();
            }
        });
    }

    /**
     * Must run on the main thread, like the other window methods; destroyVideoWindow posts it
     * there.
     */
    public void destroyVideoWindowOnUiThread() {
        if (mWindow != null && mWindow.isShowing())
            mWindow.dismiss();
        mWindow = null;
    }

    public void postTimeOutDialog() {
        // The dialog task is built once and reused until removeJncCallbacks nulls it. It opens the
        // dialog only if the call is still in state 10 when it fires.
        if(mCallTimeOutTaskForJNC == null){
            mCallTimeOutTaskForJNC = new Runnable() {
                @Override
                public void run() {
                    if (getState().callState == 10){
                        JDRtcSdk.showToRecordDialog(instanceId);
                    }
                }
            };
        }
        mEndpoint.SdkLog("postTimeOutDialog_mToRecordTimeOutSwitch = " + mToRecordTimeOutSwitch + " mToRecordTimeOut = "  + mToRecordTimeOut);
        if(mToRecordTimeOutSwitch){
            // The configured delay is used only above 5000 ms: 30000 waits 30 s, while 3000 falls
            // back to 60 s. Nothing is posted while the switch is off.
            RtcUtils.getMain().postDelayed(mCallTimeOutTaskForJNC, mToRecordTimeOut > 5000L ? mToRecordTimeOut : 60000L);
        }
    }

    /**
     * Sets the flag and, only with an active conference, sends the mute for the local member built
     * from the configured client app and user name.
     */
    private void mute(boolean mute) {
        this.mMute = mute;
        if (!RtcUtils.empty(mCurrent) && RtcUtils.checkNotNull(mConfig) && RtcUtils.checkNotNull(mEndpoint)) {
            ConferenceMember customer = new ConferenceMember();
            customer.set_member_app(mConfig.GetConfigItem(jdrtc_configuration.getKConfigKeyClientApp()));
            customer.set_member_id(mConfig.GetConfigItem(jdrtc_configuration.getKConfigKeyUserName()));
            mEndpoint.ConferenceMute(mCurrent, customer, mute);
        }
    }

    /**
     * 切换静音，结果通过 observer 在主线程回调
     */
    public boolean mute(final Observer observer) {
        // Flips the flag and sends it on the executor; the new value reaches the observer on the
        // main thread, and without an active conference nothing changes.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (JDConferenceManager.this) {
                    if (!RtcUtils.empty(mCurrent) && RtcUtils.checkNotNull(mConfig) && RtcUtils.checkNotNull(mEndpoint)) {
                        mMute = !mMute;
                        ConferenceMember customer = new ConferenceMember();
                        customer.set_member_app(mConfig.GetConfigItem(jdrtc_configuration.getKConfigKeyClientApp()));
                        customer.set_member_id(mConfig.GetConfigItem(jdrtc_configuration.getKConfigKeyUserName()));
                        mEndpoint.SdkLog("ConferenceMute: " + mMute);
                        mEndpoint.ConferenceMute(mCurrent, customer, mMute);
                        if (observer != null) {
                            RtcUtils.getMain().post(new Runnable() {
                                @Override
                                public void run() {
                                    observer.update(null, mMute);
                                }
                            });
                        }
                    }
                }
            }
        });
        // Read right after queuing, so this usually returns the value from before the toggle; the
        // observer receives the toggled one.
        return mMute;
    }

    public boolean isMute() {
        return mMute;
    }

    public boolean isRemoteCameraEnable() {
        return remoteCameraEnable;
    }

    public boolean isRemoteCameraOpened() {
        return remoteCameraOpened;
    }

    public boolean isCameraEnable() {
        return cameraEnable;
    }

    public boolean isCameraOpened() {
        return cameraOpened;
    }

    public boolean isInitializedVideoSource() {
        return initializedVideoSource;
    }

    public boolean isLocalRenderOnFront() {
        return localRenderOnFront;
    }

    public void setLocalRender(RoomRender render){
        localRender = render;
    }

    public void setMemberDataList(CopyOnWriteArrayList<UserInfo> list){
        mMemberDataList = list;
    }

    private boolean isDoctorClient() {
        return JDRtcSdk.Sdk().isDoctorClient;
    }

    /**
     * Remote room renders, keyed by string, filled by RoomClient through getRemoteRenderMap.
     */
    private final ConcurrentHashMap<String, RoomRender> renderMap = new ConcurrentHashMap<>();
    @Override
    public ConcurrentHashMap<String, RoomRender> getRemoteRenderMap(){
        return renderMap;
    }
    private RoomRender localRender;
    @Override
    public RoomRender getLocalRender(){
        return localRender;
    }

    private CopyOnWriteArrayList<UserInfo> mMemberDataList;
    @Override
    public CopyOnWriteArrayList<UserInfo> getMemberDataList(){
        return mMemberDataList;
    }


    public ConfigurationInterface getmConfig() {
        return mConfig;
    }

    private RoomClient roomClient;

    public RoomClient getRoomClient() {
        return roomClient;
    }

    private EglBase mRoomEglBase;

    @Override
    public EglBase getRoomEglBase(){
        // Created lazily here if initMeetingConfig has not made one yet.
        if(mRoomEglBase==null){
            mRoomEglBase=EglBase.create();
        }
        return mRoomEglBase;
    }

    /**
     * Builds the native endpoint and configuration before anything else; init() must run
     * afterwards before calls can be made.
     */
    private JDConferenceManager() {
        videoJoined = false;
        videoSourceAdded = false;
        // The single thread is what keeps the queued tasks in order; all of them share this one
        // queue.
        mExecutor = Executors.newSingleThreadExecutor();
        initializedVideoSource = false;
        mPullThatVideoStream = null;
        cameraEnable = true;
        remoteCameraEnable = true;
        cameraOpened = false;
        remoteCameraOpened=false;
        isHandFree = false;
        localRenderOnFront = false;
        mInitialized = false;
        autoAudioManager = null;
        _observer = null;
        isWaitStatus = false;
        mLocalMember = null;
        mIntent = null;
        this.instanceId = null;
        isJoinedConference=false;
        mRenderArray = new ConcurrentHashMap<>(2);
        mCallback = new ConferenceCallback();
        mCallback.setEndpointCallback(this);
        mCallback.setVideoMediaCallback(this);
        mEndpoint = EndpointInterface.Create(mCallback.getAudioCallback());
        mConfig = ConfigurationInterface.Create();
        mCurrent = new ConferenceId();
        mState = new JDRtcState();
        // verify is true only when both native objects exist; init narrows it further to require
        // video media, and reConnectSignal checks it.
        verify = (mEndpoint != null && mConfig != null);

    }


    /**
     * One shared EGL context for the one-to-one video path. It is created lazily and dropped in
     * resetAndRelease, so each call gets a fresh one.
     */
    public EglBase getSharedEglBase() {
        if (mRoot == null)
            mRoot = EglBase.create();
        return mRoot;
    }

    @Override
    public EglBase getRootEglBase() {
        return getSharedEglBase();
    }

    /**
     * Disposes the camera helper so the next call creates a new one through getVideoCallHelper.
     */
    private void releaseHelperSafe() {
        if (RtcUtils.checkNotNull(mHelper)) {
            LogUtils.e(TAG,
                    String.format(Locale.CHINESE, "%d hangup", Thread.currentThread().getId()));
            mHelper.dispose();
            mHelper = null;
        }
    }

    /**
     * The local preview is mirrored exactly when the front camera is in use, and is re-evaluated
     * after a camera switch.
     */
    private void autoMirrorLocalRender() {
        VideoRender localRender = mRenderArray.get(KEY_LOCAL_RENDER);
        if (mHelper != null && localRender != null) {
            localRender.setMirror(mHelper.IsCurrentCameraFront());
        }
    }

    private void clearRender() {
        stopRender();
        mRenderArray.clear();
    }

    /**
     * Creates the render for index on first use and reuses it later, pointing it at the new
     * surface. Mirroring applies only to the local index with the front camera, and only when a
     * context exists.
     */
    public synchronized void setSurface(int index, SurfaceViewRenderer target,boolean isMirror) {
        VideoRender render;
        if (mRenderArray.get(index) == null) {
            render = new VideoRender();
            mRenderArray.put(index, render);
        } else {
            render = mRenderArray.get(index);
        }
        if (render != null) {
            render.setTarget(target);
            if (mContext != null)
                render.setMirror(index == KEY_LOCAL_RENDER && getVideoCallHelper(mContext).IsCurrentCameraFront());
            render.startRender();
        }
    }

    /**
     * Exchanges the surfaces of the local and remote renders; both must exist or nothing changes.
     */
    public void swapVideoRender() {
        VideoRender local = mRenderArray.get(KEY_LOCAL_RENDER);
        VideoRender remote = mRenderArray.get(KEY_REMOTE_RENDER);
        boolean isFront = false;
        if (mContext != null)
            isFront = getVideoCallHelper(mContext).IsCurrentCameraFront();
        if (local == null || remote == null) {
            return;
        }
        // Both renders are stopped before their targets are swapped, so neither draws into the
        // other's surface midway.
        local.stopRender();
        remote.stopRender();
        VideoRenderer.Callbacks remoteTarget = remote.getTargetHolder();
        VideoRenderer.Callbacks localTarget = local.getTargetHolder();
        local.setTarget(remoteTarget);
        remote.setTarget(localTarget);
        local.startRender();
        // Mirroring follows the camera, so the local render stays mirrored on the front camera and
        // the remote never is.
        local.setMirror(isFront);
        remote.startRender();
        remote.setMirror(false);

        // Tracks which side is now in the large view.
        localRenderOnFront = !localRenderOnFront;
        MyLog.d("avsdk",
                "swapVideoRender  localRenderOnFront: "+localRenderOnFront+" , cameraOpened: "+cameraOpened+" , remoteCameraOpened: "+remoteCameraOpened);
        // A swap event is posted when the side now in the large view has no open camera: for
        // example the local camera is closed and the local view just moved to the front.
        if((!cameraOpened && localRenderOnFront) || (!remoteCameraOpened && !localRenderOnFront)){
            EventBus.getDefault().post(new CameraShareEvent.Builder().setSwap(true).setRemote(remoteCameraEnable).create());
            MyLog.d("avsdk", "swapVideoRender  EventBus");
        }
    }

    /**
     * Clears every render but keeps the map entries; clearRender also empties the map.
     */
    public void stopRender() {
        Set<Map.Entry<Integer, VideoRender>> entrySet = mRenderArray.entrySet();
        for (Map.Entry<Integer, VideoRender> entry : entrySet) {
            VideoRender render = entry.getValue();
            if (render != null) {
                render.clearRender();
            }
        }
    }

    /**
     * 上线成功
     */
    @Override
    public void onLogin(boolean result) {
        // Login and room-join events belong to the meeting flow, so they are only forwarded to the
        // RoomClient.
        if(roomClient!=null){
            roomClient.onLogin(result);
        }
    }

    /**
     * 所有成员与本人登录成功
     */
    @Override
    public void onRoomJoin() {
        if(roomClient!=null){
            roomClient.onRoomJoin();
        }
    }

    /**
     * 信令通道连接
     */
    @Override
    public void onSignalConnected() {
        JDRtcSdk.Sdk().getCallback().onSignalConnected();
    }

    /**
     * 信令通道断开
     */
    @Override
    public void onSignalDisconnected() {
        JDRtcSdk.Sdk().getCallback().onSignalDisconnected();
    }

    /**
     * 音频设备 路线切换
     */
    @Override
    public void onAudioDeviceChange(String bluetoothDeviceName, String bluetoothState) {

    }

    /**
     * Does nothing unless verify holds; the reconnect runs on the executor.
     */
    public void reConnectSignal() {
        if (verify) {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    mEndpoint.SdkLog("ReConnectSignal");
                    mEndpoint.ReConnectSignal();
                }
            });
        }
    }

    /**
     * Switches the endpoint user before reconnecting, in that order, so the new connection uses
     * the new credentials.
     */
    public void reConnectSignalNew(final String appId, final String pin, final String token) {
        if (verify) {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    mEndpoint.SdkLog("ReConnectSignal");
                    mEndpoint.ChangeUserApp(appId, pin, token);
                    mEndpoint.ReConnectSignal();
                }
            });
        }
    }


    /**
     * Holder class, so the default instance is built lazily on first getInstance() and its
     * creation is thread-safe by class initialisation.
     */
    private static class Singleton {
        private static final JDConferenceManager INSTANCE = new JDConferenceManager();
    }

    public static JDConferenceManager getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * An empty id returns the default singleton; any other id returns only what initInstance
     * registered, otherwise null.
     */
    synchronized public static JDConferenceManager getInstance(final String instanceId) {
        if (TextUtils.isEmpty(instanceId)) {
            return JDConferenceManager.getInstance();
        }
        return JDRtcSdk.managerMap.get(instanceId);
    }

    /**
     * Creates, initialises and registers a manager for a new id; an existing one only has init
     * called again, which does nothing after the first success.
     */
    public static synchronized void initInstance(String instanceId,
                                                 final String clientType,
                                                 final String clientVersion) {
        if (TextUtils.isEmpty(instanceId)) {
            return;
        }
        JDConferenceManager manager = JDRtcSdk.managerMap.get(instanceId);
        if (manager == null) {
            JDConferenceManager newManager = new JDConferenceManager(instanceId);
            newManager.init(JDRtcSdk.Sdk().getContext(), clientType, clientVersion);
            JDRtcSdk.managerMap.put(instanceId, newManager);
        } else {
            manager.init(JDRtcSdk.Sdk().getContext(), clientType, clientVersion);
        }
    }

    public JDConferenceManager(String instanceId) {
        this();
        this.instanceId = instanceId;
    }

    public final synchronized void init(Context context) {
        init(context, null, null);
    }

    // 初始化操作
    public final synchronized void init(final Context context,
                                        final String clientType,
                                        final String clientVersion) {
        // Runs only once per instance and only when the native objects exist.
        if (!mInitialized && verify) {
            mInitialized = true;
            mContext = context.getApplicationContext();
            // Signalling uses TLS exactly when the configured port is "443".
            mConfig.SetConfigItem(jdrtc_configuration.getKConfigKeySignalTls(), String.valueOf(TextUtils.equals(JDRtcSdk.Sdk().getServerPort(), "443")));
            // A tracker URL replaces the fixed signal address and port; only one of the two is
            // written.
            String tracker = JDRtcSdk.Sdk().getServerTrackerUrl();
            if (TextUtils.isEmpty(tracker)) {
                mConfig.SetConfigItem(jdrtc_configuration.getKConfigKeySignalServerAddress(), JDRtcSdk.Sdk().getServerAddress());
                mConfig.SetConfigItem(jdrtc_configuration.getKConfigKeySignalServerPort(), JDRtcSdk.Sdk().getServerPort());
            } else {
                mConfig.SetConfigItem(jdrtc_configuration.getKConfigKeyTrackerUrl(), tracker);
            }
            // Empty client type or version falls back to the SDK defaults.
            mConfig.SetConfigItem(jdrtc_configuration.getKConfigKeyClientType(),
                    TextUtils.isEmpty(clientType) ? JDRtcSdk.Sdk().getClientType() : clientType);
            mConfig.SetConfigItem(jdrtc_configuration.getKConfigKeyClientVer(),
                    TextUtils.isEmpty(clientVersion) ? JDRtcSdk.Sdk().getClientVersion() : clientVersion);
            mConfig.SetConfigItem(jdrtc_configuration.getKConfigKeyMediaAudioSampleRate(), JDRtcSdk.Sdk().getAudioSampleRate());
            mConfig.SetConfigItem(jdrtc_configuration.getKConfigKeyMediaAudioPacSize(), JDRtcSdk.Sdk().getAudioPacSize());
            mConfig.SetConfigItem(jdrtc_configuration.getKConfigKeyMediaAudioCodecChannels(), "1");// mono
            mConfig.SetConfigItem(jdrtc_configuration.getKConfigKeyMediaAudioCodecRate(), JDRtcSdk.Sdk().getAudioCodecRate());
            mConfig.SetConfigItem(jdrtc_configuration.getKConfigKeyMediaPlayoutDeviceIndex(), "0");
            mConfig.SetConfigItem(jdrtc_configuration.getKConfigDisableLogEncypt(), "false"); // 日志加密
            mConfig.SetConfigItem(jdrtc_configuration.getKConfigKeyMediaDisableFEC(), "true");
            mConfig.SetConfigItem(jdrtc_configuration.getKConfigKeyMediaEnableEncrypt(), "true");
            mConfig.SetConfigItem(jdrtc_configuration.getKConfigKeyEnableLogToDebugConsole(), "false");
            mConfig.SetConfigItem(jdrtc_configuration.getKConfigKeyCrashDumpPath(), RtcUtils.getLogPath(mContext));
            mConfig.SetConfigItem(jdrtc_configuration.getKConfigKeyLogPath(), RtcUtils.getLogPath(mContext) + File.separator + "log-endpoint.log");
            // This key was set to "false" a few lines above; this later write wins, so console
            // logging ends up on.
            mConfig.SetConfigItem(jdrtc_configuration.getKConfigKeyEnableLogToDebugConsole(), "true");
            mEndpoint.SetDebug(JDRtcSdk.Sdk().DEBUG);
            EndpointInterface.SetAndroidContext(mContext);
            mVideoMedia = VideoMediaInterface.Create();
            mConfig.SetConfigItem(jdrtc_configuration.getKConfigKeyVideoMediaLogPath(),
                    RtcUtils.getLogPath(mContext) + File.separator + "log-endpoint.log");
            if (mVideoMedia != null) {
                mVideoMedia.SetAndroidContext(mContext);
            }
            // The endpoint and video media are initialised with the finished configuration first;
            // only then is the video media wired into the video call interface with its callback
            // and context.
            mEndpoint.Init(mConfig);
            mVideoMedia.Init(mConfig);
            mEndpoint.GetVideoCallInterface().SetVideoCallMedia(mVideoMedia);
            mEndpoint.GetVideoCallInterface().SetVideoMediaCallback(mCallback.getVideoCallback());
            mEndpoint.GetVideoCallInterface().SetAndroidContext(mContext);
            mEndpoint.SdkLog("init sdk");
            // The audio manager must exist before initMeetingConfig, which hands it to the
            // RoomClient. Each wired-headset change posts a sticky HandsFreeEvent, whose
            // hands-free flag is the inverse of wiredOn.
            autoAudioManager = new AutoAudioManager(mContext, new AutoAudioManagerObserver() {
                @Override
                public void onDeviceChange(boolean wiredOn) {
                    EventBus.getDefault().postSticky(new HandsFreeEvent(autoAudioManager.isSpeakerOn(), !wiredOn));
                }
            });
            initMeetingConfig(context, mConfig);
        }
        // Without a video media object the instance no longer verifies, so reconnect and
        // initialisation stay off.
        verify = verify && (mVideoMedia != null);
    }

    //初始化Room
    private void initMeetingConfig(Context context, ConfigurationInterface config) {
        // The RoomClient shares the endpoint, video media, audio manager and configuration with
        // this manager and gets it back as its RoomEvent source.
        roomClient = new RoomClient(context.getApplicationContext(), mCallback, mEndpoint, mVideoMedia, autoAudioManager, instanceId, config, this);
        mRoomEglBase = EglBase.create();
    }

    //登录Room
    public void initMeetingConfig(Intent intent) {
        // The "roomId" extra from the intent is the room to log in to.
        roomClient.login(intent.getStringExtra("roomId"));
    }

    /**
     * Lazily creates the camera helper; releaseHelperSafe disposes it at hangup.
     */
    private synchronized VideoCallHelper getVideoCallHelper(Context context) {
        if (mHelper == null) {
            mHelper = new VideoCallHelper(context);
        }
        return mHelper;
    }

    @Override
    public void OnMsgFromPeer_Message(ConferenceMember from, String message){
        JDRtcSdk.Sdk().getCallback().OnMsgFromPeer_Message(from==null?"":from.member_app(),from==null?"":from.member_id(),message);
    }

    public void setRtcInfoCallBack(JDRtcInfoInterface infoInterface) {
        if (infoInterface != null)
            this.mRtcInfoInterface = infoInterface;
    }

    public void setRtcActivityCallback(RtcActivityCallback callback){
        if (callback != null)
            this.mRtcActivityCallback = callback;
    }

    public void registerRtcControlListener(RtcControlCallback callback) {
        mEndpoint.SdkLog("JDConferenceManager_registerRtcControlListener----");
        this.mRtcControlCallback = callback;
    }

    public void unRegisterRtcControlListener() {
        mEndpoint.SdkLog("JDConferenceManager_unRegisterRtcControlListener----");
        mRtcControlCallback = null;
    }

    /**
     * 外部回调
     *
     * @param toRecordInterface
     */
    public void setToRecordCallBack(JDToRecordInterface toRecordInterface) {
        if (toRecordInterface != null)
            this.mToRecordInterface = toRecordInterface;
    }

    /**
     * 外部回调
     *
     * @param toRecordInterface
     */
    public void setToRecordCallBack2(JDToRecordInterface toRecordInterface) {
        if (toRecordInterface != null)
            this.mToRecordInterface2 = toRecordInterface;
    }

    /**
     * 外部回调
     *
     * @param toRecordInterface
     */
    public void setToRecordCallBack3(JDToRecordInterface toRecordInterface) {
        if (toRecordInterface != null)
            this.mToRecordInterface3 = toRecordInterface;
    }


    /**
     * 外部回调
     *
     * @param toRecordInterface
     */
    public void setToRecordCallBack4(JDToRecordInterface toRecordInterface) {
        if (toRecordInterface != null)
            this.mToRecordInterface4 = toRecordInterface;
    }

    /**
     * 外部回调
     *
     * @param toRecordInterface
     */
    public void setToRecordCallBack5(JDToRecordInterface toRecordInterface) {
        if (toRecordInterface != null)
            this.mToRecordInterface5 = toRecordInterface;
    }

    /**
     * 判断是否是正在通话状态
     *
     * @return
     */
    public boolean isCalling() {
        // True for in-call (1), ringing-out (10), waiting (11), invited (7) and state 2.
        return mState.callState == 1
                || mState.callState == 2
                || mState.callState == 7
                || mState.callState == 10
                || mState.callState == 11
                || mState.callState == 1;
    }

    /**
     * Narrower than isCalling: only 1, 7 and 10.
     */
    public boolean isStateBusy(){
        return mState.callState == 1
                || mState.callState == 7
                || mState.callState == 10;
    }

    /**
     * The room is busy in any state other than the logged-out, logging-in, logged-in, initial,
     * ended and hung-up ones.
     */
    public boolean isRoomStateBusy(){
        return roomClient.currentState!= RoomClient.State.LOGIN_FAILED
                && roomClient.currentState!= RoomClient.State.LOGIN_PROCESS
                && roomClient.currentState!= RoomClient.State.LOGIN_SUCCESS
                && roomClient.currentState!= RoomClient.State.INIT
                && roomClient.currentState!= RoomClient.State.ENDED
                && roomClient.currentState!= RoomClient.State.HANGUP_SUCCESS;
    }

    public boolean isVerify() {
        return verify;
    }

    /**
     * False when init has not created the audio manager.
     */
    public boolean isSpeakerphoneOn() {
        if (autoAudioManager == null) {
            return false;
        }
        return autoAudioManager.isSpeakerOn();
    }

    /**
     * 切换扬声器
     *
     * @param speaker
     */
    public void loadSpeaker(boolean speaker) {
        if (autoAudioManager != null) {
            autoAudioManager.speaker(speaker);
        }
    }


    public boolean getWaitStatus() {
        return isWaitStatus;
    }

    public void setWaitStatus(boolean isWait) {
        isWaitStatus = isWait;
    }

    /**
     * 等待邀请
     *
     * @param type 音频或视频
     */
    public synchronized void wait(final int type) {
        // Only an active call (state 1) refuses the wait.
        if (mState.callState == 1) {
            ToastUtils.showToast("正在通话中，请稍后再试！");
            return;
        }
        // State and type are written before the registration check, so they are already set when
        // that check returns early.
        mState.callState = 11;
        mState.callType = type;

        if (!mState.isRegisterSuccess) {
            if (JDRtcSdk.Sdk().DEBUG) {
                LogUtils.e(TAG, "Register error.");
                ToastUtils.showToast("注册失败");
            }
            return;
        }
        // The waiting screen, ringtone and timer start only when no conference is current and a
        // user is registered.
        if (RtcUtils.empty(mCurrent) && mThis != null) {
            mEndpoint.SdkLog("wait");
            isHandFree = !(mState.callType == RtcConstant.AUDIO_TYPE
                    || JDRtcHeadSetPlugReceiver.isWiredHeadsetOn(mContext));
            RtcUtils.getMain().post(new Runnable() {
                @Override
                public void run() {
                    if (autoAudioManager != null) {
                        autoAudioManager.start(type == RtcConstant.VIDEO_TYPE);
                    }
                }
            });
            RingToneUtil.getInstance(mContext).playRingtone(false);
            UIDispatcher.startWaitActivity(mContext, mState.callType, instanceId, false);
            // After 60000 ms the wait ends as a call timeout with the SDK's waiting timeout text
            // as a toast, unless an earlier timeout task exists and is reused.
            RtcUtils.getMain().postDelayed(getCallTimeOutTask(mState.callState, JDRtcSdk.Sdk().waitingTimeOut),
                    60000L);
            setWaitStatus(true);
        }
    }

    /**
     * A null intent is ignored, so the previous one stays stored.
     */
    public synchronized void storageIntent(Intent intent) {
        if (intent != null) {
            mIntent = intent;
        }
    }

    /**
     * The stored intent is handed out only while invited (state 7); in any other state null is
     * returned and an error is logged.
     */
    public synchronized Intent getIntent() {
        if (mState.callState == 7) {
            return mIntent;
        } else {
            LogUtils.e(TAG, "Current call state is not inviting");
        }
        return null;
    }

    public void setEndpointLog(String log) {
        if (mEndpoint != null) {
            mEndpoint.SdkLog(log);
        }
    }

    /**
     * 接听超时
     */
    public void doAcceptTimeout() {
        // Replies with an accept-timeout status and leaves the invited conference, then resets
        // with state 6 and closes the UI.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (JDConferenceManager.this) {
                    if (!RtcUtils.empty(mInviteInfo)) {
                        mEndpoint.SdkLog("ConferenceBroadcastMyState timeout");
                        mEndpoint.ConferenceReplyMyState(mInviteInfo.getConference_id(),
                                MemberParticipateStatus.kMemberParticipateAcceptTimeout);
                        mEndpoint.ConferenceLeave(mInviteInfo.getConference_id());
                    }
                    MsgToRoute(RouteTypeCode.CALL_END_ACCEPT_TIMEOUT.getValue(),"");
                    mState.callState = 6;
                    resetAndRelease(6, -1);
                    EventBus.getDefault().post(mState);
                    RtcUtils.getMain().post(new Runnable() {
                        @Override
                        public void run() {
                            UIDispatcher.hangUp();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onConferenceInvite(InviteInfo inviteInfo) {
        // The invite is copied at once and the copy is what reaches the later tasks.
        final InviteInfo info = RtcUtils.clone(inviteInfo);
        // While a one-to-one call or a room is busy, invites for other conferences are rejected on
        // the executor; a repeated invite for the current conference is ignored.
        if (JDRtcSdk.isStateBusy() || JDRtcSdk.isRoomStateBusy()) {
            if (!RtcUtils.empty(info)) {
                if (!RtcUtils.equals(mCurrent, info.getConference_id())) {
                    mExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            //忙碌中收到其他会议的邀请，默认拒绝
                            mEndpoint.ConferenceReplyMyState((info.getConference_id()), MemberParticipateStatus.kMemberParticipateReject);
                        }
                    });
                }
            }
        } else {
            if (!RtcUtils.empty(info)) {
                // A free line handles the invite on the executor under the lock.
                mExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (JDConferenceManager.this) {
                            onConferenceInviteAsync(info);
                        }
                    }
                });
            }
        }
    }

    /**
     * Adopts the invitation as the current call: stores it, points mCurrent at its conference,
     * sets state 7 and the call type derived from the invite.
     */
    private void onConferenceInviteAsync(InviteInfo inviteInfo) {
        mInviteInfo = inviteInfo;
        mCurrent.Reset();
        mEndpoint.SdkLog("onConferenceInviteAsync_mCurrent.Reset");
        mCurrent.set_app_id(inviteInfo.getConference_id().app_id());
        mCurrent.set_conference_number(inviteInfo.getConference_id().conference_number());
        mState.callState = 7; // 接收到邀请
        mState.callType = RtcUtils.getCallTypeFromInvite(mInviteInfo);
        KeyValuePairList call_infos = inviteInfo.getCall_infos();
        // The peer is rebuilt from scratch, so nothing from an earlier call remains on it.
        mThat = new UserInfo(); // 重置
        mThat.set_member_app(inviteInfo.getFrom().member_app());
        mThat.set_member_id(inviteInfo.getFrom().member_id());
        Map<String, String> map = new HashMap<>();
        // Drained from the back like the server notify list, so for a duplicated key the entry
        // nearer the front wins.
        while (call_infos.size() > 0L) {
            KeyValuePair pair = call_infos.back();
            map.put(pair.getKey_(), pair.getValue_());
            call_infos.pop_back();
        }
        mThat.setAvatar(map.get("AVATAR"));
        mThat.setName(map.get("NAME"));
        mThat.setSubName(map.get("SUB_NAME"));
        mThat.setVendorId(map.get("VENDOR_ID"));
        // Auto answer is on only when AUTOANSWER is exactly "true".
        boolean isAutoAnswer= "true".equals(map.get("AUTOANSWER"));
        // Platform name and icon are shown only on the doctor client and only when both keys are
        // present.
        if(isDoctorClient() && map.containsKey("PLATFORM_NAME") && map.containsKey("PLATFORM_ICON")){
            mThat.setShowPlatform(true);
            mThat.setPlatformName(map.get("PLATFORM_NAME"));
            mThat.setPlatformIcon(map.get("PLATFORM_ICON"));
        }
        mState.that=mThat;
        handleInvitedInfo(inviteInfo,isAutoAnswer);
    }

    /**
     * Returns the cached task when one exists, so the state passed in only matters for the first
     * call after a reset. States 10, 1 and 11 hang up, 10 and 11 also sending a timeout route
     * code, and 7 runs doAcceptTimeout.
     */
    private Runnable getCallTimeOutTask(final int state) {
        if (mCallTimeOutTask == null) {
            mCallTimeOutTask = new Runnable() {
                @Override
                public void run() {
                    LogUtils.i(TAG, "run: time out task");
                    if (state == 10
                            || state == 1
                            || state == 11) { // 正在呼叫中超时/或等待接听超时
                        if(state == 10){
                            MsgToRoute(RouteTypeCode.CALL_END_CALL_TIMEOUT.getValue(),"");
                        }else if(state == 11){
                            MsgToRoute(RouteTypeCode.CALL_END_TIMEOUT_RECV_INVITE.getValue(),"");
                        }
                        mEndpoint.SdkLog("getCallTimeOutTask to call hangupSafe");
                        // mCurrent is read when the task runs, not when it was built.
                        hangupSafe(mCurrent, state, -1);

                    } else if (state == 7) { // 收到邀请后超时未接听
                        doAcceptTimeout();
                    }
                }
            };
        }
        return mCallTimeOutTask;
    }

    /**
     * Same caching as the single-argument version, but state 7 rejects instead of timing out, and
     * a non-empty text is shown as a toast for every state.
     */
    private Runnable getCallTimeOutTask(final int state, final String showToast) {
        if (mCallTimeOutTask == null) {
            LogUtils.i(TAG, "getCallTimeOutTask state ： " + state + " , toast " + showToast);
            mCallTimeOutTask = new Runnable() {
                @Override
                public void run() {
                    LogUtils.i(TAG, "run: time out task");
                    if (state == 10
                            || state == 1
                            || state == 11) { // 正在呼叫中超时/或等待接听超时
                        if(state == 10){
                            MsgToRoute(RouteTypeCode.CALL_END_CALL_TIMEOUT.getValue(),"");
                        }else if(state == 11){
                            MsgToRoute(RouteTypeCode.CALL_END_TIMEOUT_RECV_INVITE.getValue(),"");
                        }
                        mEndpoint.SdkLog("getCallTimeOutTask to call hangupSafe witch toast");
                        hangupSafe(mCurrent, state, -1);
                    } else if (state == 7) { // 收到邀请后超时未接听
                        rejectInviting();
                    }
                    if (!TextUtils.isEmpty(showToast))
                        ToastUtils.showToast( showToast);
                }
            };
        }
        return mCallTimeOutTask;
    }

    @Override
    public void onConferenceInviteCancel(final ConferenceId id, final int cancelCode, String cancelInfo) {
        // The cancel is acted on only if it matches the current conference and the call is still
        // in the invited state 7; otherwise it is dropped.
        final ConferenceId conferenceId = RtcUtils.clone(id);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (JDConferenceManager.this) {
                    if (RtcUtils.equals(mCurrent, conferenceId)
                            && mState.callState == 7) {
                        mEndpoint.SdkLog("onConferenceInviteCancel to call hangupSafe");
                        // A cancel caused by another device answering reports
                        // CALL_END_OTHER_PEER_IN; any other cause reports the caller cancelling.
                        if(cancelCode==CallHangupCause.kHangupCauseOtherDeviceIn.swigValue()){
                            MsgToRoute(RouteTypeCode.CALL_END_OTHER_PEER_IN.getValue(),"");
                        }else{
                            MsgToRoute(RouteTypeCode.CALL_END_CANCLE_INACTIVE.getValue(),"");
                        }
                        hangupSafe(mCurrent, 7, -1);
                    }
                }
            }
        });
    }

    /**
     * Inside the small window the local camera is put in the large view first. The source is
     * created and sending turned on only while cameraEnable is still true; once the camera is
     * turned off, this method does nothing.
     */
    public void cameraEnable() {
        if (mState.isSmallWindow) {
            localRenderOnFront = true;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (cameraEnable) {
                    initVideoSourceSafety();
                    cameraEnable(true);
                }
            }
        });
    }

    /**
     * Flips cameraEnable on the executor; the returned value is read before that task runs, so it
     * normally holds the old value.
     */
    public boolean toggleCamera() {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                cameraEnable(!cameraEnable);
            }
        });
        return cameraEnable;
    }

    /**
     * Switches camera only with an active conference and an existing video source, then re-applies
     * the mirror for the new camera.
     */
    public void switchCamera() {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (JDConferenceManager.this) {
                    if (!RtcUtils.empty(mCurrent) && mContext != null && mVideoSource != null) {
                        getVideoCallHelper(mContext).SwitchCamera(null);
                        autoMirrorLocalRender();
                    }
                }
            }
        });
    }

    /**
     * Starts or stops sending without touching cameraEnable or the share state, and only while the
     * camera is enabled and a source and local render exist.
     */
    public void toggleSourceSend(final boolean isSend) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (JDConferenceManager.this) {
                    try {
                        if (cameraEnable) {
                            VideoRender render = mRenderArray.get(KEY_LOCAL_RENDER);
                            if (mVideoSource != null && mContext != null && render != null) {
                                if (isSend) {
                                    getVideoCallHelper(mContext).StartSourceSend();
                                } else {
                                    getVideoCallHelper(mContext).StopSourceSend();
                                }
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The flag is stored even when the source or render is missing, so a later call sees the
     * chosen value.
     */
    private synchronized void cameraEnable(boolean isEnable) {
        cameraEnable = isEnable;
        VideoRender render = mRenderArray.get(KEY_LOCAL_RENDER);
        if (mVideoSource == null || mContext == null || render == null) return;
        try {
            // Turning on starts sending before sharing; turning off stops sharing before stopping
            // the source, and closes the floating video window when it showed the local camera.
            if (cameraEnable) {
                getVideoCallHelper(mContext).StartSourceSend();
                autoMirrorLocalRender();
                render.startRender();
                mEndpoint.SdkLog("ConferenceVideoCallShare true");
                mEndpoint.GetVideoCallInterface().ConferenceVideoCallShare(mCurrent, true);
            } else {
                mEndpoint.SdkLog("ConferenceVideoCallShare false");
                mEndpoint.GetVideoCallInterface().ConferenceVideoCallShare(mCurrent, false);
                getVideoCallHelper(mContext).StopSourceSend();
                render.stopRender();
                if (localRenderOnFront)
                    destroyVideoWindow();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorts the two "id:app" pairs so argument order does not matter: ("b","x","a","y") gives
     * ["b:x","a:y"], sorted to "a:y:b:x".
     */
    private static String getSessionId(final String f1, final String f2,
                                       final String s1, final String s2) {
        String[] sessions = {format(f1, f2), format(s1, s2)};
        Arrays.sort(sessions);
        return format(sessions[0], sessions[1]);
    }

    private static String format(final String l, final String m) {
        return l + ":" + m;
    }

    @Override
    public void onVideoSourceAdded(int session_index, final long vid) {
        // The remote video arrived, so the pull timeout is cancelled first; UI flags change on the
        // main thread while the render starts on the executor.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (JDConferenceManager.this) {
                    cancelPullVideoTimeOut();
                    RtcUtils.getMain().post(new Runnable() {
                        @Override
                        public void run() {
                            remoteCameraEnable=true;
                            remoteCameraOpened = true;
                            // In small-window mode the audio bubble is replaced by the floating
                            // video window showing the remote render.
                            if(mState.isSmallWindow){
                                destroyAudioWindow();
                                createSurfaceWindow(KEY_REMOTE_RENDER);
                            }
                            EventBus.getDefault().post(new CameraShareEvent.Builder().setRemote(true).setShared(true).create());
                        }
                    });
                    startRemoteRender(vid);
                }
            }
        });
    }

    /**
     * Binds the remote render to the new video id, creating that render if no surface was set yet.
     */
    private void startRemoteRender(final long vid) {
        VideoRender render = mRenderArray.get(KEY_REMOTE_RENDER);
        if (render == null) {
            render = new VideoRender();
            mRenderArray.put(KEY_REMOTE_RENDER, render);
        }
        mVideoMedia.ViewVideoSetRender(vid, render);
        // A stale frame is cleared from a surface view before drawing starts again.
        VideoRenderer.Callbacks holder = render.getTargetHolder();
        if (holder instanceof SurfaceViewRenderer) {
            ((SurfaceViewRenderer) holder).clearImage();
        }
        render.startRender();
    }

    @Override
    public void onVideoSourceRemoving(int session_index, final long video_id) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (JDConferenceManager.this) {
                    onVideoSourceRemovingAsync();
                }
            }
        });
    }

    /**
     * Treats the remote video as gone only while the peer's status still says video opened and
     * joined; any other status leaves the flags unchanged.
     */
    private void onVideoSourceRemovingAsync() {
        MyLog.d(TAG, "onVideoSourceRemovingAsync begin");
        cancelPullVideoTimeOut();
        MemberStatus status = mEndpoint.GetMemberStatus(mCurrent, mThat);
        if (status.getVideo_shared_status().swigValue() ==
                VideoCallStatus.kVideoCallStatusOpened.swigValue() &&
                status.getMps().swigValue() ==
                        MemberParticipateStatus.kMemberParticipateIn.swigValue()) {
            MyLog.d(TAG, "onVideoSourceRemovingAsync into");
            RtcUtils.getMain().post(new Runnable() {
                @Override
                public void run() {
                    MyLog.d(TAG, "onVideoSourceRemovingAsync post");
                    remoteCameraEnable = false;
                    remoteCameraOpened = false;
                    // In small-window mode with a saved intent the floating video window becomes
                    // the audio bubble; otherwise the UI gets a camera-off event for the remote
                    // side.
                    if (mState.isSmallWindow && mState.intentTemp != null) {
                        destroyVideoWindow();
                        startAudioWindow(mState.intentTemp);
                    }else{
                        EventBus.getDefault().post(new CameraShareEvent.Builder().setRemote(true).setShared(false).create());
                        MyLog.d(TAG, "onVideoSourceRemovingAsync post CameraShareEvent");
                    }

                }
            });
        }
    }

    /**
     * Locks this object because both the main thread and the executor clear the task.
     */
    private void cancelPullVideoTimeOut() {
        synchronized (this) {
            if (mPullVideoStreamTimeOutTask != null) {
                RtcUtils.getMain().removeCallbacks(mPullVideoStreamTimeOutTask);
                mPullVideoStreamTimeOutTask = null;
            }
        }
    }

    /**
     * Removes the pending dialog task and also the disconnect task, so one call clears both.
     */
    private void removeJncCallbacks(){
        if(mCallTimeOutTaskForJNC != null){
            mEndpoint.SdkLog("postTimeOutDialog_mToRecordTimeOutSwitch = removeJncCallbacks");
            RtcUtils.getMain().removeCallbacks(mCallTimeOutTaskForJNC);
            mCallTimeOutTaskForJNC = null;
        }
        removeDisconnectCallbacks();
    }

    private void removeDisconnectCallbacks(){
        if(mDisconnectTimeOutTask != null){
            RtcUtils.getMain().removeCallbacks(mDisconnectTimeOutTask);
            mDisconnectTimeOutTask = null;
        }
    }

    @Override
    public void onMediaVideoJoined(int session_index) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                onMediaVideoJoinedAsync();
            }
        });
    }

    /**
     * Runs once per media join; onMediaVideoLeaved clears videoJoined so the next join runs it
     * again.
     */
    private synchronized void onMediaVideoJoinedAsync() {
        if (videoJoined) return;
        videoJoined = true;
        initVideoSourceSafety();
        EventBus.getDefault().post(new CameraShareEvent.Builder().setInit(true).setRemote(false).create());
        if (mPullThatVideoStream != null) mPullThatVideoStream.run();
    }

    @Override
    public void onMediaVideoLeaved(int session_index, int reason) {
        // Only clears the flag; renders and source stay until hangup.
        videoJoined = false;

    }

    @Override
    public void onConferenceCallEvent(ConferenceId id, ConferenceCallEvent event) {

    }

    @Override
    public void onConferenceJoined(ConferenceId id) {
        LogUtils.d(TAG, "onConferenceJoined");
        final ConferenceId conferenceId = RtcUtils.clone(id);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                onConferenceJoinedSync(conferenceId);
            }
        });
    }

    /**
     * Joins for any other conference are ignored.
     */
    private synchronized void onConferenceJoinedSync(ConferenceId id) {
        if (!RtcUtils.equals(id, mCurrent)) return;
        // On devices matched by this JumpPermissionManagement check, the ringtone kept by
        // acceptInviting is released here, unless this is the doctor client.
        if (JumpPermissionManagement.isXiaomiMax2() && !isDoctorClient()) {
            RingToneUtil.getInstance(mContext).releaseRingtone();
        }
        // The id is rewritten from the joined conference, keeping mCurrent equal to what the
        // endpoint reports.
        mCurrent.Reset();
        mCurrent.set_app_id(id.app_id());
        mCurrent.set_conference_number(id.conference_number());
        mEndpoint.SdkLog("onConferenceJoinedSync mCurrent = "+ mCurrent.conference_number());
        // For video calls the local render is created if needed and handed to
        // ConferenceVideoCallStart.
        if (mState.callType == RtcConstant.VIDEO_TYPE) {
            VideoRender handle = mRenderArray.get(KEY_LOCAL_RENDER);
            if (handle == null) {
                handle = new VideoRender();
                mRenderArray.put(KEY_LOCAL_RENDER, handle);
            }
            mEndpoint.SdkLog("ConferenceVideoCallStart single");
            mEndpoint.GetVideoCallInterface().ConferenceVideoCallStart(mCurrent, handle);
        }
    }

    @Override
    public void onConferenceLeaved(final ConferenceId id, final int hangupCause, final String hangupInfo) {
        LogUtils.d(TAG, "onConferenceLeaved");
        final ConferenceId conferenceId = RtcUtils.clone(id);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                onConferenceLeavedSync(conferenceId, hangupCause,hangupInfo);
            }
        });
    }
    /**
     * Handles the end of a conference started by the peer or the server; a leave caused by the
     * local user is ignored, since hangupSafe already handled it.
     */
    private synchronized void onConferenceLeavedSync(final ConferenceId id, final int hangupCause, String hangupInfo) {
        mEndpoint.SdkLog("onConferenceLeavedSync hangupCode is "+hangupCause+" hangup Infos is  "+hangupInfo);

        mEndpoint.SdkLog("mState.callState is  "+mState.callState);
        // Each cause maps to a route code. Peer reject sets state 5 and peer answer timeout sets
        // state 6 before hangupSafe, so those states are the ones reported.
        if (RtcUtils.equals(id, mCurrent) && hangupCause != CallHangupCause.kHangupCauseMySelfHangup.swigValue()) {
            if (hangupCause == CallHangupCause.kHangupCausePeerHangup.swigValue()) {
                MsgToRoute(RouteTypeCode.CALL_END_INACTIVE.getValue(),"");
            } else if (hangupCause == CallHangupCause.kHangupCausePeerReject.swigValue()) {
                mState.callState = 5;
                MsgToRoute(RouteTypeCode.CALL_END_PEER_REJECT.getValue(),"");
                EventBus.getDefault().post(mState);
            } else if (hangupCause == CallHangupCause.kHangupCausePeerAnswerTimeout.swigValue()) {
                mState.callState = 6;
                MsgToRoute(RouteTypeCode.CALL_END_TIMEOUT.getValue(),"");
                EventBus.getDefault().post(mState);
            } else if ((hangupCause == CallHangupCause.kHangupCauseNetworkError.swigValue()) ||
                    (hangupCause == CallHangupCause.kHangupCauseRecoveryFailure.swigValue())) {
                MsgToRoute(RouteTypeCode.CALL_END_MEDIA_CON_TIMEOUT.getValue(),"");
            }else if(hangupCause == CallHangupCause.kHangupCauseSrv_SystemError.swigValue()){
                MsgToRoute(RouteTypeCode.CALL_END_CALL_FAILTURE.getValue(),"");
            }

            // Checked apart from the chain above; an offline peer reports a route code and an old
            // peer OS only shows a toast.
            if (hangupCause == CallHangupCause.kHangupCauseSrv_PeerClientNotOnline.swigValue()) {
                MsgToRoute(RouteTypeCode.CALL_END_CALL_REMOTE_OFFLINE.getValue(),"");
            }
            else if(hangupCause == CallHangupCause.kHangupCauseSrv_PeerClientOSVerNotSupprted.swigValue())
            {
                RtcUtils.getMain().post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast("对方系统版本过低");
                    }
                });
            }
            // Setting mCurrent to the leaving id makes hangupSafe take its equal-ids branch and
            // run the full teardown.
            mCurrent.Reset();
            mCurrent.set_app_id(id.app_id());
            mCurrent.set_conference_number(id.conference_number());
            mEndpoint.SdkLog("onConferenceLeavedSync mCurrent = "+ mCurrent.conference_number());
            mEndpoint.SdkLog("onConferenceLeavedSync to call hangupSafe");
            hangupSafe(id, mState.callState,hangupCause);
        }
    }

    @Override
    public void onConferenceSyncAllState(ConferenceId id, final MemberStatusList memberStatusList) {
        // Cloned before queuing, since the callback's id is used later on the executor.
        final ConferenceId newConferenceId = id.Clone();
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                syncAllState(memberStatusList, newConferenceId);
            }
        });
    }

    // 同步所有成员状态，对方拒接时挂断
    private synchronized void syncAllState(MemberStatusList list, ConferenceId id) {
        // The local member is built lazily from the registered user; with no user it stays null.
        if (mLocalMember == null) {
            if (mThis != null) {
                mLocalMember = new ConferenceMember(mThis.getPin(), mThis.getAppId());
            }
        }
        long size = list.size();
        // Walks the list from the back, popping each entry; the local member's entry is only
        // popped.
        for (long index = 0L; index < size; index += 1L) {
            MemberStatus status = list.back();
            if (RtcUtils.equals(status.getMember_id(), mLocalMember)) {
                list.pop_back();
            } else {
                MemberParticipateStatus mps = status.getMps();
                MemberDevicePermissionStatus mdps = status.getMdps();
                // A missing participate or permission status stops the scan, leaving the remaining
                // entries unread.
                if (mps == null || mdps == null) {
                    mEndpoint.SdkLog("syncAllState >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>Current mpStatus or mdpStatus Is Null");
                    return;
                }
                mEndpoint.SdkLog("syncAllState >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> status.getMps().swigValue() is "
                        + status.getMps().swigValue());
                // A peer rejection first reports a missing mic or camera permission if the status
                // says so, then the rejection, and then hangs up.
                if (mps.swigValue() == MemberParticipateStatus.kMemberParticipateReject.swigValue()) {
                    MemberDevicePermissionStatus micClosed = MemberDevicePermissionStatus.KMemberPermissionMicClosed;
                    if (mdps.swigValue() == micClosed.swigValue() || mdps.swigValue()
                            == MemberDevicePermissionStatus.KMemberPermissionCameraClosed.swigValue()) {
                        if (mdps.swigValue() == micClosed.swigValue()) {
                            MsgToRoute(RouteTypeCode.CALL_END_PEER_MIC_PERMISSION_NONE.getValue(), "");
                            Log.i(TAG, "syncAllState: Peer Mic has no permmison");
                        } else {
                            MsgToRoute(RouteTypeCode.CALL_END_PEER_CAMERA_PERMISSION_NONE.getValue(), "");
                            Log.i(TAG, "syncAllState:  Peer Camera has no permmison");
                        }
                    }
                    MsgToRoute(RouteTypeCode.CALL_END_OTHER_PEER_REJECT.getValue(), "");
                    // hangup queues its work on the executor, so the teardown runs after this task
                    // ends.
                    hangup(id);
                }
                list.pop_back();
            }
        }
    }

    @Override
    public void onConferenceSyncState(ConferenceId id, MemberStatusList list, int session_index) {
        final ConferenceId newConferenceId = id.Clone();
        // Syncs for any conference other than the current one are ignored before the list is read.
        if (!RtcUtils.equals(newConferenceId, mCurrent)) {
            mEndpoint.SdkLog(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>Current Configid Is Not Equal");
            return;
        }
        long index = 0L;
        boolean isIn;
        while (true) {
            long size = list.size();
            isIn = false;
            // Each pass pops one entry, so the scan ends when the list is empty.
            if (size == 0) {
                break;
            }
            ConferenceMember member = list.back().getMember_id();
            MemberStatus status = list.back();
            MeetingLog.d(TAG,
                    "MemberStatusList_SyncState  id = " + index + " member_id = " + member.member_id() + " member_app = "
                    + member.member_app() + " mps_status = " + status.getMps().swigValue() + " video_share_status = "
                    + status.getVideo_shared_status().swigValue() + " video_id = " + status.getVideo_id() + " mms = "
                    + status.getMms().swigValue() + " mvs = " + status.getMvs().swigValue() + " video_enable_share = "
                    + status.getVideo_enable_share() + " kMemberVoiceOn = "
                    + MemberVoiceStatus.kMemberVoiceOn.swigValue() + " kMemberMicOpened = "
                    + MemberMicStatus.kMemberMicOpened.swigValue(), false, null);
            // The scan also stops at the first other member that is in, leaving that entry in the
            // list.
            if (RtcUtils.equals(member, mThis)) {
                list.pop_back();
            } else {
                if (status.getMps().swigValue() == MemberParticipateStatus.kMemberParticipateIn.swigValue()) {
                    isIn = true;
                    break;
                }
                list.pop_back();
            }
            index += 1L;
        }
        // Only whether the peer is in is handed on; the scan itself runs on the callback thread.
        final boolean finalIsIn = isIn;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                syncState(newConferenceId, finalIsIn);
            }
        });
    }

    private synchronized void syncState(ConferenceId id, boolean isIn) {
        // A sync can arrive before the id result, so an empty mCurrent is filled from the sync id.
        if (RtcUtils.empty(mCurrent)) {
            mCurrent.Reset();
            mCurrent.set_app_id(id.app_id());
            mCurrent.set_conference_number(id.conference_number());
            mEndpoint.SdkLog("syncState mCurrent = " + mCurrent.conference_number());
        }
        mEndpoint.SdkLog(String.format(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>> That infos, userpin is %s, appid is %s",
                mThat.getPin(), mThat.getAppId()));
        syncThatStatus(isIn);
    }

    // 对方已加入时进入通话状态
    private void syncThatStatus(boolean isIn) {
        // Moves to state 1 when the peer is in. The first such call does the connect work:
        // notification, call timer, recording, timer removal and ringtone release.
        mEndpoint.SdkLog(String.format(">>>>>>>>>>>>>>>>>>>>>>>>>> syncThatStatus state infos\r\n,  current call state is %d\r\n",
                mState.callState));
        int callState = mState.callState;
        if (isIn) {
            LogUtils.i(TAG, "syncThatStatus: in");
            // Runs once per call, because state 1 is set at the end of the branch.
            if (callState != 1) {
                NotificationUtils.connectedNotice(mContext, mThat, mState.callType, instanceId, true);
                startCalcTime();
                mEndpoint.SdkLog("ConferenceRecord");
                mEndpoint.ConferenceRecord(mCurrent, 0L, "");
                RtcUtils.getMain().removeCallbacks(mCallTimeOutTask);
                mCallTimeOutTask = null;
                removeJncCallbacks();
                cancelPullVideoTimeOut();
                if (!JumpPermissionManagement.isXiaomiMax2() || isDoctorClient()) {
                    RingToneUtil.getInstance(mContext).releaseRingtone();
                }
                if (mState.callType == RtcConstant.VIDEO_TYPE) {
                    MyLog.d("avsdk", "mForegroundSurfaceView VISIBLE syncThatStatus");
                    EventBus.getDefault().post(new CameraShareEvent.Builder().setRemote(false).setShared(true).setOnConnected(true)
                            .create());
                    // Only the caller side (no invitation stored) starts the one-second pull-video
                    // timeout.
                    if (mInviteInfo == null) {
                        RtcUtils.getMain().post(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                        startPullVideoTimeOut();
                    }
                }
                MsgToRoute(RouteTypeCode.CALL_INFORM_SUCCESS_AUDIO.getValue(), "");
            }
            // Once connected, the stored invitation is dropped.
            if ((callState == 11 || callState == 7 || callState == 10) && mInviteInfo != null) {
                LogUtils.i(TAG, "syncThatStatus: in mInviteInfo : " + mInviteInfo);
                mInviteInfo = null;
            }
            mState.callState = 1;
        }
        // The state object is posted only when the state changed, so repeated syncs during a call
        // stay quiet.
        if (mState.callState != callState) {
            EventBus.getDefault().post(mState);
        }
    }

    @Override
    public void onMediaEvent(ConferenceId id, final MediaEvent e) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                onMediaEventAsync(e);
            }
        });
    }

    /**
     * Maps media events to network callbacks on the main thread: unstable gives onNetWorkError(2),
     * disconnect gives onNetWorkError(1), and recover gives onNetWorkRecover.
     */
    private synchronized void onMediaEventAsync(MediaEvent e) {
        if (e.swigValue() == MediaEvent.kMediaEvent_NetworkNotstable.swigValue()) {
            RtcUtils.getMain().post(new Runnable() {
                @Override
                public void run() {
                    mRtcInfoInterface.onNetWorkError(2);
                }
            });
        } else if (e.swigValue() == MediaEvent.kMediaEvent_Disconnect.swigValue()) {
            //呼叫或通话中断开连接30秒未恢复，弹出提示
            if(mState != null && (mState.callState == 10 || mState.callState == 1) && mDisconnectTimeOutTask == null){
                // After 30000 ms without recovery a dialog opens that depends on the state at that
                // moment; only one such task is pending at a time.
                mDisconnectTimeOutTask = new Runnable() {
                    @Override
                    public void run() {
                        if (mState.callState == 10){
                            JDRtcSdk.showToRecordDialog4(instanceId);
                        }else if(mState.callState == 1){
                            JDRtcSdk.showToRecordDialog5(instanceId);
                        }
                    }
                };
                RtcUtils.getMain().postDelayed(mDisconnectTimeOutTask , 30000L);
            }

            RtcUtils.getMain().post(new Runnable() {
                @Override
                public void run() {
                    mRtcInfoInterface.onNetWorkError(1);
                }
            });
        } else if (e.swigValue() == MediaEvent.kMediaEvent_NetworkRecover.swigValue()) {
            // Recovery cancels the pending disconnect dialog.
            removeDisconnectCallbacks();
            RtcUtils.getMain().post(new Runnable() {
                @Override
                public void run() {
                    mRtcInfoInterface.onNetWorkRecover();
                }
            });

        }
    }

    /**
     * Runs once per call: the flag is set before anything else, so a failed attempt is not retried
     * until resetAndRelease clears it.
     */
    private void initVideoSourceSafety() {
        if (!initializedVideoSource) {
            initializedVideoSource = true;
            if (mContext == null) return;
            if (mVideoSource == null) {
                try {
                    mVideoSource = getVideoCallHelper(mContext).CreateSource(
                            mVideoMedia, getSharedEglBase().getEglBaseContext());
                } catch (Exception e) {
                    LogUtils.e(TAG,"initVideoSourceSafety: "+ e.getMessage());
                    mEndpoint.SdkLog(e.getMessage());
                    int curState = mState.callState;
                    // A failure ends the call: while invited it rejects, otherwise it hangs up the
                    // current conference.
                    if (curState == 7)
                        rejectInviting();
                    else{
                        mEndpoint.SdkLog("initVideoSourceSafety to call hangupSafe");
                        hangupSafe(null, curState,-1);
                    }
                }
            }
            // The native source is handed to the video media so captured frames are sent.
            if (mVideoSource != null) {
                mVideoMedia.SetAndroidVideoSource(mVideoSource.getNativeSource());
            }
        }
    }

    @Override
    public void onMediaVideoMyShare(boolean isOpen, int session_index) {
        // Records the endpoint's report on local sharing and tells the UI through a local camera
        // event.
        cameraOpened = isOpen;
        EventBus.getDefault().post(new CameraShareEvent(false, isOpen));
    }

    @Override
    public synchronized void onApplyConferenceIdResult(final ConferenceId id, final ConferenceInfo info) {
        // An id is accepted only when one came back and no conference is current; an empty id or
        // an already set conference is treated as a failed apply.
        if (!RtcUtils.empty(id) && RtcUtils.empty(mCurrent)) {
            mCurrent.Reset();
            mCurrent.set_app_id(id.app_id());
            mCurrent.set_conference_number(id.conference_number());
            mEndpoint.SdkLog("onApplyConferenceIdResult mCurrent = "+ mCurrent.conference_number());
            if(mRtcInfoInterface != null){
                mRtcInfoInterface.onApplyConferenceSuccess(id.conference_number());
            }
            // On success the connecting notification and the call screen open on the main thread.
            RtcUtils.getMain().post(new Runnable() {
                @Override
                public void run() {
                    NotificationUtils.connectingNotice(mContext, mThat, mState.callType, instanceId, true);
                    UIDispatcher.startActivity(mContext, mThat, mState.callType, instanceId, false);
                }
            });
        }else{
            if(mRtcInfoInterface != null){
                mRtcInfoInterface.onApplyConferenceError();
            }
            MsgToRoute(RouteTypeCode.CALL_END_APPLY_CONFERENCE_FAILTURE.getValue(),"");
        }
    }

    @Override
    public void onRegisterSuccess() {
        LogUtils.d(TAG, "onRegisterSuccess");
        // Room state moves to logged in only from the idle or failed states, so a meeting in
        // progress keeps its state.
        mState.isRegisterSuccess = true;
        final RoomClient.State state= roomClient.currentState;
        if (state==RoomClient.State.INIT
                || state==RoomClient.State.ENDED
                || state==RoomClient.State.LOGIN_PROCESS
                || state==RoomClient.State.LOGIN_FAILED
                || state==RoomClient.State.HANGUP_SUCCESS
                ) {
            roomClient.currentState= RoomClient.State.LOGIN_SUCCESS;
        }

        JDRtcSdk.Sdk().getCallback().onRegisterSuccess();
        // After login the endpoint is asked for all related conferences.
        mEndpoint.QueryConferenceAllRelated();
        MsgToRoute(RouteTypeCode.REGIST_SUCCESS.getValue());
    }

    @Override
    public void onRegisterFailureWithInfo(int code, String info) {
        LogUtils.d(TAG, "onRegisterFailureWithInfo");
        mState.isRegisterSuccess = false;
        // Both the one-to-one and room flows are marked logged out.
        roomClient.currentState = RoomClient.State.LOGIN_FAILED;

        JDRtcSdk.Sdk().getCallback().onRegisterFailureWithInfo(code, info);
        MsgToRoute(RouteTypeCode.REGIST_FAILED.getValue());
    }

    /**
     * Same guard and teardown as onConferenceRemove: only a removal of the current conference
     * outside states 0 and 5 hangs up.
     */
    private void conferenceRemove(ConferenceId id) {
        final ConferenceId conferenceId = RtcUtils.clone(id);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (JDConferenceManager.this) {
                    if (RtcUtils.equals(conferenceId, mCurrent)
                            && mState.callState != 0
                            && mState.callState != 5) {
                        mCurrent.Reset();
                        mCurrent.set_app_id(conferenceId.app_id());
                        mCurrent.set_conference_number(conferenceId.conference_number());
                        mEndpoint.SdkLog("conferenceRemove to call hangupSafe");
                        hangupSafe(conferenceId, mState.callState,-1);
                    }
                }
            }
        });
    }

    @Override
    public void onConferenceRemove(ConferenceId id) {
        // Removal of the current conference ends the call unless it is already idle (0) or
        // rejected (5).
        final ConferenceId conferenceId = RtcUtils.clone(id);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (JDConferenceManager.this) {
                    if (RtcUtils.equals(conferenceId, mCurrent)
                            && mState.callState != 0
                            && mState.callState != 5) {
                        mCurrent.Reset();
                        mCurrent.set_app_id(conferenceId.app_id());
                        mCurrent.set_conference_number(conferenceId.conference_number());
                        mEndpoint.SdkLog("onConferenceRemove to call hangupSafe");
                        hangupSafe(conferenceId, mState.callState,-1);
                    }
                }
            }
        });
    }

    public UserInfo getThis() {
        return mThis;
    }

    /**
     * Passes a push-delivered invitation to the endpoint; the invite handling then runs as for any
     * other invite.
     */
    public void onPushInvite(String content) {
        mEndpoint.OnPushInvite(content, "");
    }

    private synchronized void acceptInvitingAsync() {
        ConferenceMemberList memberList = new ConferenceMemberList();
        // Accepting means starting the invited conference with an empty member list; nothing
        // happens when a conference is already started or no invitation is held.
        if (!mEndpoint.IsStartedConference()
                && !RtcUtils.empty(mInviteInfo)) {
            // 接听邀请，通知对端
            mEndpoint.ConferenceStart(mInviteInfo.getConference_id(), memberList, false);
        }
    }

    public void startAudioWindow(final Intent intent) {
        // The bubble is built only once; later calls only show it again, and its click handler
        // keeps the intent from the first call.
        if (mRtcVoiceWindow == null) {
            mRtcVoiceWindow = new JDRtcVoiceWindow(
                    mContext, DpiUtils.dip2px(mContext, 70), DpiUtils.dip2px(mContext, 80), instanceId);
            mRtcVoiceWindow.setWindowClickListener(new JDRtcVoiceWindow.WindowClickListener() {
                @Override
                public void onClick(Context context, View v) {
                    // A tap clears the saved intent, reports window recovery and reopens the call
                    // screen through a PendingIntent with NEW_TASK.
                    mState.intentTemp=null;
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MsgToRoute(RouteTypeCode.CALL_INFROM_SESSION_WINDOW_RECOVER.getValue(),"");
                    PendingIntent pIntent = PendingIntent.getActivity(
                            context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    try {
                        pIntent.send();
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // Shown after a 20 ms delay.
        RtcUtils.getMain().postDelayed(new Runnable() {
            @Override
            public void run() {
                MyLog.d("avsdk", "startAudioWindow mRtcVoiceWindow show : "
                        +mRtcVoiceWindow+", isSmallWindow : "+(mState != null && mState.isSmallWindow)+", runnable : "+this);
                if (mRtcVoiceWindow != null) {
                    mRtcVoiceWindow.show();
                }
            }
        }, 20);
    }

    /**
     * Opens the floating window on the remote render after 200 ms.
     */
    public void startRemoteRenderOnly(){
        RtcUtils.getMain().postDelayed(new Runnable() {
            @Override
            public void run() {
                createSurfaceWindow(KEY_REMOTE_RENDER);
            }
        }, 200L);
    }

    public void destroyAudioWindow() {
        RtcUtils.getMain().post(new Runnable() {
            @Override
            public void run() {
                if (mRtcVoiceWindow != null) {
                    mRtcVoiceWindow.dismiss();
                }
                mRtcVoiceWindow = null;
            }
        });
    }

    /**
     * Like destroyAudioWindow, but delayed by delayMillis.
     */
    public void destroyAudioWindowDelayed(long delayMillis) {
        RtcUtils.getMain().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mRtcVoiceWindow != null) {
                    mRtcVoiceWindow.dismiss();
                }
                mRtcVoiceWindow = null;
            }
        }, delayMillis);
    }

    /**
     * 开启通话超时获取视频数据计时
     */
    private void startPullVideoTimeOut() {
        // The task is built once and reused until cancelPullVideoTimeOut nulls it; it fires after
        // 1000 ms.
        if (mPullVideoStreamTimeOutTask == null) {
            mPullVideoStreamTimeOutTask = new Runnable() {
                @Override
                public void run() {
                    MyLog.d(TAG, "PullVideoStream time out task "
                            + (mState != null ? mState.callState : -1) + ", task " + mPullVideoStreamTimeOutTask);
                    // The check on the main thread is repeated on the executor under the lock,
                    // because the call may end or the video may arrive in between.
                    if (mState.callState == 1 && mPullVideoStreamTimeOutTask != null) {
                        mExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (JDConferenceManager.this) {
                                    if (mState.callState == 1 && mPullVideoStreamTimeOutTask != null) {
                                        MyLog.d(TAG, "PullVideoStream time out task into");
                                        onVideoSourceRemovingAsync();
                                    }
                                }
                            }
                        });
                    }
                }
            };
        }
        RtcUtils.getMain().postDelayed(mPullVideoStreamTimeOutTask, 1000L);
    }

}
