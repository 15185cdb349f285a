/*
 * Loads the native video library once, keeps one process-wide configuration object built by the
 * nested Builder, and forwards call, registration, meeting and dialog requests to conference
 * managers. Each request goes either to the default manager from JDConferenceManager.getInstance()
 * or to one chosen by an instance id through getInstance(instanceId). Most forwarders catch and
 * log exceptions and then return a fallback such as false, -1 or null. init has to run first: it
 * creates the object that Sdk() returns, loads the library, initializes the default manager with
 * the builder's Context and registers a connectivity receiver. The configuration getters replace
 * null values with fixed defaults each time they are read, while the statics isOutCall, isOutLink
 * and managerMap are shared by all instances.
 */
package com.jd.lib.avsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.getkeepsafe.relinker.ReLinker;
import com.jd.lib.avsdk.callback.RtcActivityCallback;
import com.jd.lib.avsdk.event.JDRtcInfoInterface;
import com.jd.lib.avsdk.event.JDRtcNetReceiver;
import com.jd.lib.avsdk.model.UserInfo;
import com.jd.lib.avsdk.sdk.ConnectionCallback;
import com.jd.lib.avsdk.sdk.DefaultImplFactory;
import com.jd.lib.avsdk.sdk.IWindowController;
import com.jd.lib.avsdk.sdk.ImageLoaderInterface;
import com.jd.lib.avsdk.sdk.RtcConstant;
import com.jd.lib.avsdk.utils.JumpPermissionManagement;
import com.jd.lib.avsdk.utils.LogUtils;
import com.jd.lib.meeting.MemberSelectActivity;
import com.jd.lib.meeting.RoomClient;
import com.jd.lib.meeting.event.MeetingInfoInterface;
import com.jd.lib.meeting.event.MemberAddInterface;
import com.jd.lib.meeting.model.MemberData;
import com.jd.lib.meeting.utils.MeetingLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Instances are created only by init through the private constructor, so at most one configuration
 * object is reachable through Sdk() at any time.
 */
public class JDRtcSdk {
    public static final String       TAG         = "JDRtcSdk";
    private static final String      KEY_CONFIG  = "CONFIG";
    /**
     * Set only after a native load succeeds inside init's class lock. Once it is true, later init
     * calls return at once without rebuilding the configuration.
     */
    private static       boolean     sLibLoaded;
    /**
     * Guards the connectivity receiver registration, so init calls that retry after a failed load
     * do not add a second receiver.
     */
    private static       boolean     sNetReceiverRegistered;
    /**
     * Null until init first gets past the loaded check, so Sdk() returns null before that. It is
     * replaced on every init call that reaches construction.
     */
    private static       JDRtcSdk    sJDRtcSdk;
    /**
     * Keyed by string. This class only reads it, in isRoomStateBusy and isStateBusy, where each
     * value is polled after the default manager.
     */
    public static ConcurrentHashMap<String, JDConferenceManager> managerMap = new ConcurrentHashMap<String, JDConferenceManager>();

    //是否开启外呼，isShowOutCall: true 显示外呼 false 隐藏外呼 默认false
    public static boolean isOutCall         = false;
    //是否开启外链，isShowOutLink: true 显示外链 false，默认false
    public static boolean isOutLink         = false;
    /**
     * These public fields are copied verbatim from the Builder and stay mutable. No defaults are
     * applied to them, unlike the private settings that are read through getters.
     */
    public        boolean isDoctorClient    = false;
    public        boolean useRelinker       = false;
    public        boolean DEBUG;
    //客户端呼叫模式
    public        boolean clientCall;
    private       Context context;

    /**
     * Raw Builder values that may be null. Read them through the getters below, which substitute
     * defaults when a value is unset.
     */
    private String audioCodecRate;
    private String audioPacSize;
    private String audioSampleRate;
    private String clientVersion;
    private String serverAddress;
    private String serverPort;
    private String serverTrackerUrl;

    private ImageLoaderInterface imageLoaderInterface;
    private ImageLoaderInterface meetingImageLoaderInterface;

    private IWindowController windowController;
    private ConnectionCallback callback;

    /**
     * Filled together by Builder.WaitParams. Each one is null when that method was never called.
     */
    public String waitingDoctor;
    public String callingDoctor;
    public String waitingTimeOut;
    public String callingTimeOut;
    public String waitingCover;

    /**
     * Each is null, or 0 for notificationDrawableId, when the matching Builder method was not
     * called.
     */
    public String notificationTitle;
    public String notificationConnecting;
    public String notificationConnected;
    public int    notificationDrawableId;

    /**
     * Copies every Builder field as it is and resolves no defaults here. A null Builder value
     * therefore stays null in the field until a getter replaces it on read.
     */
    private JDRtcSdk(Builder builder) {
        this.DEBUG = builder.debug;
        this.clientCall = builder.clientCall;
        this.context = builder.context;
        this.serverAddress = builder.serverAddress;
        this.serverPort = builder.serverPort;
        this.serverTrackerUrl = builder.serverTrackerUrl;
        this.clientVersion = builder.clientVersion;
        this.audioSampleRate = builder.audioSampleRate;
        this.audioPacSize = builder.audioPacSize;
        this.audioCodecRate = builder.audioCodecRate;
        this.imageLoaderInterface = builder.imageLoaderInterface;
        this.meetingImageLoaderInterface = builder.meetingImageLoaderInterface;
        this.windowController = builder.iWindowController;
        this.callback = builder.callback;
        this.isDoctorClient = builder.doctorClient;
        this.useRelinker = builder.useRelinker;
        this.waitingDoctor = builder.waitingDoctor;
        this.callingDoctor = builder.callingDoctor;
        this.waitingTimeOut = builder.waitingTimeOut;
        this.callingTimeOut = builder.callingTimeOut;
        this.waitingCover = builder.waitingCover;
        this.notificationTitle = builder.notificationTitle;
        this.notificationConnecting = builder.notificationConnecting;
        this.notificationConnected = builder.notificationConnected;
        this.notificationDrawableId = builder.notificationDrawableId;
    }



    /**
     * 初始化SDK,全局调用一次即可
     */
    public static boolean init(Builder builder) {
        // The class lock makes concurrent first calls load and configure one at a time. A caller
        // that waits behind a successful load then sees sLibLoaded and returns true.
        synchronized (JDRtcSdk.class) {
            if (sLibLoaded) {
                return true;
            }
            final String LIB_NAME = "jdrtc_video_shared";
            // Runs before the load attempt, so even a failed init leaves Sdk() returning this new
            // object. A retry replaces it with one built from the retry's Builder.
            sJDRtcSdk = new JDRtcSdk(builder);
            // ReLinker is tried only when the Builder asks for it. Otherwise the platform loader
            // in loadLib is used directly.
            if (builder != null && builder.useRelinker) {
                try {
                    ReLinker.loadLibrary(builder.context, LIB_NAME);
                    sLibLoaded = true;
                    LogUtils.i(JDRtcSdk.TAG, "load " + LIB_NAME + " library by relinker ok");
                } catch (NoClassDefFoundError e) {
                    //ReLinker不可用时回退到System.loadLibrary
                    loadLib(LIB_NAME);
                } catch (Throwable e) {
                    // Any other failure from ReLinker is only logged, and this branch has no
                    // fallback. sLibLoaded stays false, so init returns false and a later call
                    // retries the whole sequence.
                    LogUtils.e(JDRtcSdk.TAG, "load " + LIB_NAME + " library error by relinker " + Log.getStackTraceString(e));
                }
            } else {
                loadLib(LIB_NAME);
            }
            // The default manager serves the instance-less statics and the busy check of every
            // incoming invite.
            JDConferenceManager.getInstance().init(builder.context);
            // The network receiver is registered once, not again on retries after a failed load. A
            // failure to register is only logged and never changes the returned value.
            try {
                IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                if (!sNetReceiverRegistered) {
                    builder.context.registerReceiver(new JDRtcNetReceiver(), filter);
                    sNetReceiverRegistered = true;
                }
            } catch (Exception e) {
                LogUtils.e(JDRtcSdk.TAG, Log.getStackTraceString(e));
            }
        }
        // Read after the lock is released. It is true only if this call or an earlier one loaded
        // the library.
        return sLibLoaded;
    }

    /**
     * The platform-loader path. Any Throwable, including an UnsatisfiedLinkError, is logged
     * instead of thrown, so the caller learns the outcome only through sLibLoaded.
     */
    private static void loadLib(String LIB_NAME) {
        try {
            System.loadLibrary(LIB_NAME);
            sLibLoaded = true;
            LogUtils.i(JDRtcSdk.TAG, "load " + LIB_NAME + " library ok");
        } catch (Throwable e) {
            LogUtils.e(JDRtcSdk.TAG, "load " + LIB_NAME + " library error" + Log.getStackTraceString(e));
        }
    }

    /**
     * Returns the configuration built by the most recent init that reached construction. The
     * result is null before then.
     */
    public static JDRtcSdk Sdk() {
        return sJDRtcSdk;
    }

    /**
     * 登录并传递用户信息
     *
     * @param pin pin
     */
    public static void register(String pin, String appId, String token) {
        // Builds a UserInfo with only pin and appId set, then hands it to the UserInfo overload so
        // both paths share one exception handler.
        UserInfo userInfo = new UserInfo();
        userInfo.setPin(pin);
        userInfo.setAppId(appId);
        register(userInfo, token);
    }

    /**
     * 登录并传递用户信息
     *
     * @param info 用户信息
     */
    public static void register(UserInfo info, String token) {
        try {
            // Targets the default manager. An exception is logged and swallowed, so a failed
            // registration is not reported to the caller here.
            JDConferenceManager.getInstance().register(info, token);
        } catch (Exception e) {
            LogUtils.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * 注销
     */
    public static void unRegister(String pin, String instanceId) {
        // Always acts on the default manager from getInstance(). Any Throwable, not only an
        // Exception, is printed and swallowed.
        try {
            JDConferenceManager.getInstance().unRegister();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true as soon as the default manager or any manager in managerMap reports a busy
     * room. With an empty map, the answer comes from the default manager alone. Example: with the
     * default manager idle and a map holding A (busy) and B (idle), the result is true after one
     * or two map checks, depending on iteration order. Exceptions from any manager propagate.
     */
    public static boolean isRoomStateBusy() {
        boolean isBusy = false;
        isBusy = JDConferenceManager.getInstance().isRoomStateBusy();
        if (isBusy) {
            return isBusy;
        }
        for (Map.Entry<String, JDConferenceManager> entry : managerMap.entrySet()) {
            JDConferenceManager conferenceManager = entry.getValue();
            isBusy = conferenceManager.isRoomStateBusy();
            if (isBusy) {
                break;
            }
        }
        return isBusy;
    }

    /**
     * Uses the same short-circuit scan as isRoomStateBusy, but over isStateBusy. Iteration over
     * the ConcurrentHashMap is weakly consistent, so a manager added or removed during the scan
     * may or may not be polled.
     */
    public static boolean isStateBusy() {
        boolean isBusy = false;
        isBusy = JDConferenceManager.getInstance().isStateBusy();
        if (isBusy) {
            return isBusy;
        }
        for (Map.Entry<String, JDConferenceManager> entry : managerMap.entrySet()) {
            JDConferenceManager conferenceManager = entry.getValue();
            isBusy = conferenceManager.isStateBusy();
            if (isBusy) {
                break;
            }
        }
        return isBusy;
    }


    /**
     * 登录
     */
    public static void registerByInstance(String pin, String appId, String token, String instanceId) {
        // instanceId selects which manager instance is used, while token is passed on to
        // register.
        UserInfo userInfo = new UserInfo();
        userInfo.setPin(pin);
        userInfo.setAppId(appId);
        try {
            // Exceptions from the lookup or from register are logged and swallowed.
            // QueryRegistStatus can then be used to check whether registration took effect.
            JDConferenceManager.getInstance(instanceId).register(userInfo, token);
        } catch (Exception e) {
            LogUtils.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * 登录
     *
     * @param userInfo 用户信息
     */
    public static void registerByInstance(UserInfo userInfo, String token, String instanceId) {
        try {
            // Same handling as the pin-based overload, except that the caller's UserInfo is passed
            // through whole.
            JDConferenceManager.getInstance(instanceId).register(userInfo, token);
        } catch (Exception e) {
            LogUtils.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * 注销
     */
    public static void unRegisterByInstance(String instanceId) {
        try {
            JDConferenceManager.getInstance(instanceId).unRegister();
        } catch (Exception e) {
            LogUtils.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * 登录是否成功
     */
    public static boolean QueryRegistStatus(String pin, String appId, String instanceId) {
        try {
            // Returns false both when the manager reports no registration and when the lookup or
            // query throws, so false does not tell these two cases apart.
            return JDConferenceManager.getInstance(instanceId).QueryRegistStatus(pin, appId);
        } catch (Exception e) {
            LogUtils.e(JDRtcSdk.TAG, Log.getStackTraceString(e));
        }
        return false;
    }


    public static void setRtcActivityCallback(String instanceId, RtcActivityCallback callback) {
        try {
            JDConferenceManager jdConferenceManager = JDConferenceManager.getInstance(instanceId);
            // If the lookup yields null, the callback is dropped without any log entry.
            if(jdConferenceManager != null){
                jdConferenceManager.setRtcActivityCallback(callback);
            }
        } catch (Exception e) {
            LogUtils.e(JDRtcSdk.TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * 更新用户信息
     */
    public static void updateUserInfo(UserInfo userInfo) {
        // Has no try block, so unlike most forwarders here, an exception from the default manager
        // reaches the caller.
        JDConferenceManager.getInstance().updateUserInfo(userInfo);
    }

    /**
     * 呼叫用户
     */
    public static void call(UserInfo callee, int callType) {
        try {
            JDConferenceManager.getInstance().call(callee, callType);
        } catch (Exception e) {
            LogUtils.e(JDRtcSdk.TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * 呼叫用户
     */
    public static void callByInstance(UserInfo callee, int callType, String instanceId, HashMap<String, String> extraMsg) {
        try {
            // Only this overload passes extraMsg on. The three-argument overload calls
            // call(callee, callType) without it.
            JDConferenceManager.getInstance(instanceId).call(callee, callType, extraMsg);
        } catch (Exception e) {
            LogUtils.e(JDRtcSdk.TAG, Log.getStackTraceString(e));
        }
    }


    /**
     * 呼叫用户
     */
    public static void callByInstance(UserInfo callee, int callType, String instanceId) {
        try {
            JDConferenceManager.getInstance(instanceId).call(callee, callType);
        } catch (Exception e) {
            LogUtils.e(JDRtcSdk.TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * 处理邀请信息
     */
    public static void handleInvitedInfo(String vendorId) {
        // Has no try block, so failures from the default manager propagate.
        JDConferenceManager.getInstance().handleInvitedInfo(vendorId);
    }

    public static void handleInvitedInfoByInstance(String vendorId, String instanceId) {
        try {
            JDConferenceManager.getInstance(instanceId).handleInvitedInfo(vendorId);
        } catch (Error e) {
            LogUtils.e(JDRtcSdk.TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * 调用会议管理器的wait
     */
    public static void wait(int connectTime) {
        try {
            // Delegates the connect time unchanged to the default manager's wait(int) and logs any
            // exception.
            JDConferenceManager.getInstance().wait(connectTime);
        } catch (Exception e) {
            LogUtils.e(JDRtcSdk.TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * The manager is looked up by instanceId, and any Throwable, including an Error, is printed and
     * swallowed.
     */
    public static void kick(String instanceId, String conferenceAppId, String conferenceNumber, String pin, String appId, boolean leadLeaved) {
        try {
            JDConferenceManager.getInstance(instanceId).getRoomClient().ConferenceKick(conferenceAppId, conferenceNumber, pin, appId, leadLeaved);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 调用指定实例的wait
     */
    public static void waiteByInstance(int connectTime, String instanceId) {
        try {
            // Same as wait(int), but on the manager chosen by instanceId.
            JDConferenceManager.getInstance(instanceId).wait(connectTime);
        } catch (Exception e) {
            LogUtils.e(JDRtcSdk.TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * 获取当前SDK的状态
     *
     * @return 当前SDK的状态
     */
    public static int getConnectionState() {
        // Reads callState straight from the default manager's state object. There is no try block,
        // so a failure throws, while getConnectionStateByInstance returns -1 instead.
        return JDConferenceManager.getInstance().getState().callState;
    }

    public static int getConnectionStateByInstance(String instanceId) {
        try {
            return JDConferenceManager.getInstance(instanceId).getState().callState;
        } catch (Exception e) {
            LogUtils.e(JDRtcSdk.TAG, Log.getStackTraceString(e));
        }
        // Reached only when the lookup or the state read threw, so -1 marks that failure rather
        // than a state the manager reported.
        return -1;
    }

    /**
     * 获取当前SDK登录用户
     *
     * @return 当前SDK的登录用户
     */
    public static UserInfo getUserInfo() {
        // Has no try block, so failures from the default manager propagate.
        return JDConferenceManager.getInstance().getThis();
    }


    /**
     * 强制重连
     */
    public static void reconnectSignal() {
        // Has no try block, unlike the by-instance variants below, which log failures.
        JDConferenceManager.getInstance().reConnectSignal();
    }

    /**
     * 强制重连
     */
    public static void reconnectSignalByInstance(String instanceId) {
        try {
            JDConferenceManager.getInstance(instanceId).reConnectSignal();
        } catch (Exception e) {
            LogUtils.e(JDRtcSdk.TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * 强制重连
     */
    public static void reconnectSignalByInstanceNew(String instanceId, String appId, String pin, String token) {
        try {
            // Unlike reconnectSignalByInstance, hands appId, pin and token to the manager's
            // reConnectSignalNew.
            JDConferenceManager.getInstance(instanceId).reConnectSignalNew(appId, pin, token);
        } catch (Exception e) {
            LogUtils.e(JDRtcSdk.TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * 是否在通话中
     */
    public static boolean isCalling(String instanceId) {
        try {
            // Any exception yields false, which looks the same as a manager that is not in a call.
            return JDConferenceManager.getInstance(instanceId).isCalling();
        } catch (Exception e) {
            LogUtils.e(JDRtcSdk.TAG, Log.getStackTraceString(e));
        }
        return false;
    }

    /**
     * 处理推送的邀请
     */
    public static void onPushInviteByInstance(String json, String instanceId) {
        try {
            // The JSON string is passed unparsed to the manager, and parsing failures that surface
            // as exceptions are logged here.
            JDConferenceManager.getInstance(instanceId).onPushInvite(json);
        } catch (Exception e) {
            LogUtils.e(JDRtcSdk.TAG, Log.getStackTraceString(e));
        }
    }

    public IWindowController getWindowController() {
        return windowController;
    }

    public ConnectionCallback getCallback() {
        // A callback set on the Builder takes priority. When none was set, the factory default is
        // fetched on every call.
        return callback == null ? DefaultImplFactory.INSTANCE.getCallback() : callback;
    }

    public String getClientVersion() {
        // This getter and the ones below resolve null at read time. Any non-null Builder value is
        // returned as it is, and only an unset value falls back.
        return clientVersion == null ? "" : clientVersion;
    }

    public String getAudioSampleRate() {
        // The three audio settings fall back to RtcConstant values when the Builder left them
        // unset.
        return audioSampleRate == null ? RtcConstant.AUDIO_SAMPLE_RATE : audioSampleRate;
    }

    public String getAudioPacSize() {
        return audioPacSize == null ? RtcConstant.AUDIO_PAC_SIZE : audioPacSize;
    }

    public String getAudioCodecRate() {
        return audioCodecRate == null ? RtcConstant.AUDIO_CODEC_RATE : audioCodecRate;
    }

    public String getServerAddress() {
        // Falls back to a fixed built-in host name when unset. The port falls back to the string
        // "443", and the tracker URL falls back to an empty string.
        return serverAddress == null ? "ap4-mt.jd.com" : serverAddress;
    }

    public String getServerPort() {
        return serverPort == null ? "443" : serverPort;
    }

    public String getServerTrackerUrl() {
        return serverTrackerUrl == null ? "" : serverTrackerUrl;
    }

    public String getClientType() {
        // A constant, not configurable through the Builder.
        return "android";
    }

    public Context getContext() {
        // The Context passed to the Builder, stored as given. init also uses it for ReLinker
        // loading, for default-manager init and for receiver registration.
        return context;
    }

    public ImageLoaderInterface getMeetingImageLoader() {
        // Unlike getImageLoader, substitutes no default, so this returns null when
        // setMeetingImageLoaderInterface was not called.
        return meetingImageLoaderInterface;
    }

    public ImageLoaderInterface getImageLoader() {
        return imageLoaderInterface == null ? DefaultImplFactory.INSTANCE.getImageLoaderInterface() : imageLoaderInterface;
    }

    /**
     * Collects settings for init. Only the Context given to the constructor is required, and every
     * setter returns the same Builder for chaining. Unset booleans stay false, strings stay null
     * and the drawable id stays 0.
     */
    public static class Builder {
        private       boolean                debug;
        private       boolean                doctorClient = false;
        //客户端呼叫模式
        private       boolean                clientCall;
        private       Context                context;
        private       ImageLoaderInterface   imageLoaderInterface;
        private       ImageLoaderInterface   meetingImageLoaderInterface;
        private       IWindowController      iWindowController;
        private       String                 clientVersion;
        private       String                 audioCodecRate;
        private       String                 audioPacSize;
        private       String                 audioSampleRate;
        private       String                 serverAddress;
        private       String                 serverPort;
        private       String                 serverTrackerUrl;
        private       ConnectionCallback     callback;
        private       boolean                useRelinker = false;

        private String waitingDoctor;
        private String callingDoctor;
        private String waitingTimeOut;
        private String callingTimeOut;
        private String waitingCover;

        private String notificationTitle;
        private String notificationConnecting;
        private String notificationConnected;
        private int    notificationDrawableId;


        public Builder(Context context) {
            this.context = context;
        }

        /**
         * 设置调试模式
         */
        public Builder setDebug(boolean isDebug) {
            this.debug = isDebug;
            return this;
        }

        /**
         * 设置图片加载接口
         */
        public Builder setImageLoaderInterface(ImageLoaderInterface intf) {
            this.imageLoaderInterface = intf;
            return this;
        }

        /**
         * 设置图片加载接口
         */
        public Builder setMeetingImageLoaderInterface(ImageLoaderInterface intf) {
            this.meetingImageLoaderInterface = intf;
            return this;
        }

        /**
         * 设置窗口类
         */
        public Builder setiWindowController(IWindowController intf) {
            this.iWindowController = intf;
            return this;
        }

        /**
         * 设置回调
         */
        public Builder setCallback(ConnectionCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * 设置客户端版本
         */
        public Builder setClientVersion(String clientVersion) {
            this.clientVersion = clientVersion;
            return this;
        }

        /**
         * 设置音频编码码率
         */
        public Builder setAudioCodecRate(String audioCodecRate) {
            this.audioCodecRate = audioCodecRate;
            return this;
        }

        /**
         * 设置音频包尺寸
         */
        public Builder setAudioPacSize(String audioPacSize) {
            this.audioPacSize = audioPacSize;
            return this;
        }

        /**
         * 设置音频采样率
         */
        public Builder setAudioSampleRate(String audioSampleRate) {
            this.audioSampleRate = audioSampleRate;
            return this;
        }

        /**
         * 设置服务地址
         */
        public Builder setServerAddress(String serverAddress) {
            this.serverAddress = serverAddress;
            return this;
        }

        /**
         * 设置服务端口
         */
        public Builder setServerPort(String serverPort) {
            this.serverPort = serverPort;
            return this;
        }

        /**
         * 设置服务网址
         */
        public Builder setServerTrackerUrl(String serverTrackerUrl) {
            this.serverTrackerUrl = serverTrackerUrl;
            return this;
        }

        /**
         * 设置客户端呼叫模式
         */
        public Builder setClientCall(boolean clientCall) {
            this.clientCall = clientCall;
            return this;
        }

        public Builder doctorClient(final boolean doctor) {
            this.doctorClient = doctor;
            return this;
        }

        /**
         * Sets all five waiting and calling values at once. Passing null for any one of them
         * leaves that field null.
         */
        public Builder WaitParams(String waitingDoctor,String callingDoctor,String waitingTimeOut,String callingTimeOut,String waitingCover) {
            this.waitingDoctor = waitingDoctor;
            this.callingDoctor = callingDoctor;
            this.waitingTimeOut = waitingTimeOut;
            this.callingTimeOut = callingTimeOut;
            this.waitingCover = waitingCover;
            return this;
        }

        public Builder notificationTitle(String notificationTitle) {
            this.notificationTitle = notificationTitle;
            return this;
        }

        public Builder notificationConnecting(String notificationConnecting) {
            this.notificationConnecting = notificationConnecting;
            return this;
        }

        public Builder notificationConnected(String notificationConnected) {
            this.notificationConnected = notificationConnected;
            return this;
        }

        /**
         * 0 is also the value when this method is never called.
         */
        public Builder notificationDrawableId(int drawable) {
            this.notificationDrawableId = drawable;
            return this;
        }

        /**
         * When true, init tries ReLinker first and falls back to System.loadLibrary only on
         * NoClassDefFoundError. Other ReLinker failures are only logged.
         */
        public Builder useRelinker(boolean useRelinker) {
            this.useRelinker = useRelinker;
            return this;
        }
    }

    /**
     * Shows a one-time, non-cancelable dialog that leads to the system permission page, only on
     * devices matched by either JumpPermissionManagement device check. The shown flag lives in the
     * SharedPreferences file named by TAG under KEY_CONFIG, and 0 or a missing value means not
     * shown yet.
     */
    public static void permissionConfig(final Activity activity, int negativeColor) {
        SharedPreferences sp = activity.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        int config = sp.getInt(KEY_CONFIG, 0);
        boolean isMeizu = JumpPermissionManagement.isMeizu();
        boolean isMiui = JumpPermissionManagement.isMiui();
        // Example: the first call on a matching device reads 0, writes 1 and shows the dialog, and
        // every later call reads 1 and does nothing. On a non-matching device the flag stays 0.
        // When both checks match, the message for the check tested first is used.
        if (config == 0 && (isMeizu || isMiui)) {
            // The flag is written before the dialog is shown, so the dialog counts as shown even
            // if the user never taps the button or the activity goes away.
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(KEY_CONFIG, 1);
            editor.apply();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AVSDKDialogTheme);
            View view = LayoutInflater.from(activity).inflate(R.layout.avsdk_layout_permission_config_dialog, null);
            builder.setView(view);
            // Not cancelable, so the setting button is the only control in this code that
            // dismisses the dialog.
            builder.setCancelable(false);
            final AlertDialog dialog = builder.create();

            TextView tvSetting = view.findViewById(R.id.btn_setting);
            // negativeColor tints only this button's text.
            tvSetting.setTextColor(negativeColor);
            tvSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JumpPermissionManagement jpm = new JumpPermissionManagement(activity);
                    jpm.openPermissionPage();
                    // Dismissed only after the permission page has been started.
                    dialog.dismiss();
                }
            });
            ((TextView) view.findViewById(R.id.dialog_message)).setText(isMeizu ? R.string.avsdk_permission_config_meizu_message : R.string.avsdk_permission_config_miui_message);
            dialog.show();
        }
    }

    /**
     * 拉起添加成员列表
     */
    public static void startAddMeetingMember(Activity activity, MemberData memberData, String instanceId) {
        Intent intent = new Intent(activity, MemberSelectActivity.class);
        //传递实例ID
        intent.putExtra("INSTANCE_ID", instanceId);
        // Nothing is launched when memberData is null. The Intent is built and then dropped.
        if (memberData != null) {
            intent.putExtra("memberData", memberData);
            intent.putExtra("isMiddleAdd", true);
            // The add picker and the select picker share request code 201, so onActivityResult
            // cannot tell them apart by code. This one differs only in sending isMiddleAdd=true.
            activity.startActivityForResult(intent, 201);
        }
    }


    /**
     * 拉起选择成员列表
     */
    public static void startSelectMeetingMember(Activity activity, MemberData memberData, String instanceId) {
        Intent intent = new Intent(activity, MemberSelectActivity.class);
        //传递实例ID
        intent.putExtra("INSTANCE_ID", instanceId);
        // As in startAddMeetingMember, a null memberData launches nothing, and isMiddleAdd is not
        // set.
        if (memberData != null) {
            intent.putExtra("memberData", memberData);
            activity.startActivityForResult(intent, 201);
        }
    }

    /**
     * 获取会议当前信息
     */
    public static RoomClient.State getCurrentState(String instanceId) {
        try {
            // null means the lookup, getRoomClient or the state read threw.
            return JDConferenceManager.getInstance(instanceId).getRoomClient().getCurrentState();
        } catch (Exception e) {
            LogUtils.e(JDRtcSdk.TAG, Log.getStackTraceString(e));
        }
        return null;
    }

    /**
     * 获取会议当前信息
     */
    public static MemberData getCurrentMemberData(String instanceId) {
        try {
            // null here likewise means one of the chained calls threw.
            return JDConferenceManager.getInstance(instanceId).getRoomClient().getCurrentMemberDataList();
        } catch (Exception e) {
            LogUtils.e(JDRtcSdk.TAG, Log.getStackTraceString(e));
        }
        return null;
    }

    /**
     * 回到前台处理
     */
    public static void handleForeground(String instanceId) {
        try {
            // Catches Throwable, as kick does, and prints it rather than logging it through
            // LogUtils.
            JDConferenceManager.getInstance(instanceId).getRoomClient().handleForeground();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置会议通知回调
     */
    public static void setMeetingInfoCallBack(MeetingInfoInterface infoInterface, String instanceId) {
        try {
            RoomClient roomClient = JDConferenceManager.getInstance(instanceId).getRoomClient();
            // A null listener or a null room client makes this a no-op, so any listener set
            // earlier stays in place.
            if (roomClient != null && infoInterface != null) {
                roomClient.setMeetingInfoCallBack(infoInterface);
            }
        } catch (Exception e) {
            LogUtils.e(JDRtcSdk.TAG, Log.getStackTraceString(e));
        }
    }

    public static void setMemberAddCallBack(MemberAddInterface memberAddInterface, String instanceId) {
        try {
            RoomClient roomClient = JDConferenceManager.getInstance(instanceId).getRoomClient();
            // Same guard as setMeetingInfoCallBack: a null listener or room client leaves the
            // previous listener untouched.
            if (roomClient != null && memberAddInterface != null) {
                roomClient.setMemberAddCallBack(memberAddInterface);
            }
        } catch (Exception e) {
            LogUtils.e(JDRtcSdk.TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * 设置AVSDK回调接口
     */
    public static void setRtcInfoCallBack(JDRtcInfoInterface jdRtcInfoInterface, String instanceId) {
        try {
            JDConferenceManager jdConferenceManager = JDConferenceManager.getInstance(instanceId);
            // A null interface is skipped rather than passed on, so this method cannot clear an
            // earlier interface.
            if (jdConferenceManager != null && jdRtcInfoInterface != null) {
                jdConferenceManager.setRtcInfoCallBack(jdRtcInfoInterface);
            }
        } catch (Exception e) {
            LogUtils.e(JDRtcSdk.TAG, Log.getStackTraceString(e));
        }
    }

    public static void showToRecordDialog(String instanceId) {
        try {
            JDConferenceManager jdConferenceManager = JDConferenceManager.getInstance(instanceId);
            // Each showToRecordDialog variant fires a different listener field, mToRecordInterface
            // through mToRecordInterface5. Each does nothing when its field is unset.
            if (jdConferenceManager != null && jdConferenceManager.mToRecordInterface != null) {
                jdConferenceManager.mToRecordInterface.onToRecord();
            }
        } catch (Exception e) {
            LogUtils.e(JDRtcSdk.TAG, Log.getStackTraceString(e));
        }
    }

    public static void setToRecordTimeOut(String instanceId, int timeOut) {
        try {
            JDConferenceManager jdConferenceManager = JDConferenceManager.getInstance(instanceId);
            if (jdConferenceManager != null) {
                // Written directly to the manager's field with no range check, so zero or negative
                // values are stored as given.
                jdConferenceManager.mToRecordTimeOut = timeOut;
            }
        } catch (Exception e) {
            LogUtils.e(JDRtcSdk.TAG, Log.getStackTraceString(e));
        }
    }

    public static void showToRecordDialog2(String instanceId) {
        try {
            JDConferenceManager jdConferenceManager = JDConferenceManager.getInstance(instanceId);
            if (jdConferenceManager != null && jdConferenceManager.mToRecordInterface2 != null) {
                jdConferenceManager.mToRecordInterface2.onToRecord();
            }
        } catch (Exception e) {
            LogUtils.e(JDRtcSdk.TAG, Log.getStackTraceString(e));
        }
    }

    public static void showToRecordDialog3(String instanceId) {
        try {
            JDConferenceManager jdConferenceManager = JDConferenceManager.getInstance(instanceId);
            if (jdConferenceManager != null && jdConferenceManager.mToRecordInterface3 != null) {
                jdConferenceManager.mToRecordInterface3.onToRecord();
            }
        } catch (Exception e) {
            LogUtils.e(JDRtcSdk.TAG, Log.getStackTraceString(e));
        }
    }

    public static void showToRecordDialog4(String instanceId) {
        try {
            JDConferenceManager jdConferenceManager = JDConferenceManager.getInstance(instanceId);
            if (jdConferenceManager != null && jdConferenceManager.mToRecordInterface4 != null) {
                jdConferenceManager.mToRecordInterface4.onToRecord();
            }
        } catch (Exception e) {
            LogUtils.e(JDRtcSdk.TAG, Log.getStackTraceString(e));
        }
    }

    public static void showToRecordDialog5(String instanceId) {
        try {
            JDConferenceManager jdConferenceManager = JDConferenceManager.getInstance(instanceId);
            if (jdConferenceManager != null && jdConferenceManager.mToRecordInterface5 != null) {
                jdConferenceManager.mToRecordInterface5.onToRecord();
            }
        } catch (Exception e) {
            LogUtils.e(JDRtcSdk.TAG, Log.getStackTraceString(e));
        }
    }


    /**
     * 设置IRouterCallBack观察者
     */
    public static void setIRouterCallBack(Observer iRouterCallBackObserver, String instanceId) {
        try {
            // The Observer is handed on as it is, with no null check here.
            JDConferenceManager.getInstance(instanceId).setIRouterCallBack(iRouterCallBackObserver);
        } catch (Exception e) {
            LogUtils.e(JDRtcSdk.TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * 窗口是否正在显示
     */
    public static boolean isWindowShowing(String instanceId) {
        try {
            // Reads the room client's public isWindowShowing field directly. Any exception, such
            // as one from a null room client, yields false.
            return JDConferenceManager.getInstance(instanceId).getRoomClient().isWindowShowing;
        } catch (Exception e) {
            LogUtils.e(JDRtcSdk.TAG, Log.getStackTraceString(e));
        }
        return false;
    }

    public static Intent getIntentByInstanceId(String instanceId) {
        try {
            // null when the lookup or getIntent throws.
            return JDConferenceManager.getInstance(instanceId).getIntent();
        } catch (Exception e) {
            LogUtils.e(JDRtcSdk.TAG, Log.getStackTraceString(e));
        }
        return null;
    }

    public static void setShowOutCall(String instanceId, boolean isShow) {
        try {
            // The flag is static and process-wide, so instanceId does not scope it. Setting it
            // through one instance id changes it for every instance.
            isOutCall = isShow;
            MeetingLog.d("JDRtcSdk", "JDRtcSdk设置外呼开关成功 isShowOutCallTmp = " + isShow, false, null);
        } catch (Exception e) {
            MeetingLog.d("JDRtcSdk", "JDRtcSdk设置外呼开关失败 isShowOutCallTmp = " + isShow, false, null);
            LogUtils.e(JDRtcSdk.TAG, Log.getStackTraceString(e));
        }
    }


    public static void setShowOutLink(String instanceId, boolean isShow) {
        try {
            // The same process-wide static pattern as setShowOutCall, here for isOutLink.
            isOutLink = isShow;
            MeetingLog.d("JDRtcSdk", "JDRtcSdk设置外链开关成功 isShowOutLinkTmp = " + isShow, false, null);
        } catch (Exception e) {
            MeetingLog.d("JDRtcSdk", "JDRtcSdk设置外链开关失败 isShowOutLinkTmp = " + isShow, false, null);
            LogUtils.e(JDRtcSdk.TAG, Log.getStackTraceString(e));
        }
    }

    public static void initInstance(String instanceId) {
        try {
            // An exception while creating the manager is logged and swallowed, so the caller gets
            // no signal of failure.
            JDConferenceManager.initInstance(instanceId);
        } catch (Exception e) {
            LogUtils.e(JDRtcSdk.TAG, Log.getStackTraceString(e));
        }
    }

    public static void initInstance(String instanceId, String clientType, String clientVersion) {
        try {
            // clientType and clientVersion go only to the manager. They do not change what
            // getClientType or getClientVersion return.
            JDConferenceManager.initInstance(instanceId, clientType, clientVersion);
        } catch (Exception e) {
            LogUtils.e(JDRtcSdk.TAG, Log.getStackTraceString(e));
        }
    }

}
