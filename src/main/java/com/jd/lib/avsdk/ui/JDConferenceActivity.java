/*
 * Full-screen Android activity that runs one audio or video call. It reads an instance id from the
 * launching intent, builds the views, and binds the LiveData streams of a ConferenceViewModel to
 * them. It then switches between the incoming, outgoing, waiting and in-call panels as the
 * ViewModel publishes new call states. Button taps are routed through onClick to either the
 * ViewModel or the JDConferenceManager for the same instanceId, so that id has to be set before
 * any manager call. Manager callbacks open record-related dialogs, tracked through weak references
 * so one replaces another. Permissions, a proximity sensor, a system-dialog broadcast and
 * auto-hiding video controls complete the lifecycle.
 */
package com.jd.lib.avsdk.ui;

import android.Manifest;
import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.jd.jdrtc.MemberDevicePermissionStatus;
import com.jd.lib.avsdk.JDConferenceManager;
import com.jd.lib.avsdk.JDRtcSdk;
import com.jd.lib.avsdk.MyLog;
import com.jd.lib.avsdk.R;
import com.jd.lib.avsdk.architecture.viewmodel.ConferenceViewModel;
import com.jd.lib.avsdk.callback.RtcControlCallback;
import com.jd.lib.avsdk.event.CameraShareEvent;
import com.jd.lib.avsdk.event.HandsFreeEvent;
import com.jd.lib.avsdk.event.JDRtcHeadSetPlugReceiver;
import com.jd.lib.avsdk.event.JDRtcState;
import com.jd.lib.avsdk.event.JDToRecordInterface;
import com.jd.lib.avsdk.event.MsgEvent;
import com.jd.lib.avsdk.model.UserInfo;
import com.jd.lib.avsdk.sdk.ImageLoaderInterface;
import com.jd.lib.avsdk.sdk.RtcConstant;
import com.jd.lib.avsdk.ui.dialog.MeetingDialog;
import com.jd.lib.avsdk.ui.dialog.MeetingDialogFactory;
import com.jd.lib.avsdk.ui.view.VideoRender;
import com.jd.lib.avsdk.ui.view.ViewDragFrameLayout;
import com.jd.lib.avsdk.utils.DpiUtils;
import com.jd.lib.avsdk.utils.LogUtils;
import com.jd.lib.avsdk.utils.PermissionHelper;
import com.jd.lib.avsdk.utils.RingToneUtil;
import com.jd.lib.avsdk.utils.RtcUtils;
import com.jd.lib.avsdk.utils.ToastUtils;
import com.jd.lib.avsdk.utils.UIDispatcher;
import com.jd.lib.meeting.utils.MeetingLog;
import com.jd.lib.meeting.widget.MeetingToast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;

import org.webrtc.SurfaceViewRenderer;

/**
 * Acts as the Observer for the ViewModel's JDRtcState stream, the click listener for every call
 * button and both video surfaces, the proximity-sensor listener for audio calls, and the
 * RtcControlCallback through which the manager ends the screen with onRtcHangUp.
 */
public class JDConferenceActivity extends AppCompatActivity implements Observer<JDRtcState>, View.OnClickListener,
        SensorEventListener, RtcControlCallback {
    private static final String TAG = JDConferenceActivity.class.getSimpleName();
    /**
     * Static, so it is shared by every instance of this activity. onChanged recomputes it on each
     * state: it is true only for state 1 with VIDEO_TYPE. Every auto-hide path (delayedHide calls,
     * background tap toggling) checks it first.
     */
    private static boolean AUTO_HIDE = false;
    /**
     * Delay in milliseconds before the video controls fade out. Each eligible tap or state update
     * restarts the countdown through delayedHide.
     */
    private static final int AUTO_HIDE_DELAY_MILLIS = 5000;
    /**
     * Used as the duration of the alpha fades in show and hide, not as a start delay.
     */
    private static final int UI_ANIMATION_DELAY = 300;

    /**
     * ARGB value with alpha 0x80, so roughly half-transparent dark grey. Applied as a color filter
     * to grey out buttons that cannot be used, and cleared again with clearColorFilter.
     */
    private static final int DISABLE_COLOR = 0x80333333;
    /**
     * Proximity screen-off lock created in init. handleProximitySensor acquires it while something
     * is close to the sensor during an audio call, and onPause releases it.
     */
    private PowerManager.WakeLock mWakeLock;
    private PowerManager mPowerManager;
    /**
     * Local toggle flipped only by clickCloseCamera; it starts false. The camera button icons
     * follow this flag on tap, independently of the manager's own camera state.
     */
    private boolean cameraClose;
    private TextView mZoomTime, mAudioTime, mTvCameraClosedTip;
    private View mZoomInView, mAudioUserInfoPanel, mVideoUserInfoPanel, mAudioBottomCallingPanel, mVideoBottomCallingPanel;
    private ImageView mAudioIvUserIcon, mVideoIvUserIcon;
    private TextView mAudioTvUserName, mVideoTvUserName, mAudioTvDescName, mVideoTvDescName, mVideoTvCallState, mVideoTvCallStateWaiting;
    private ImageView mAudioIvCallingHandfree, mVideoIvCallingOpenCamera,
            mVideoIvCallingSWCamera, mAudioIvCallingHangUp, mVideoIvCallingHangUp;
    private TextView mAudioTvCallingHandfree, mAudioTvCallingHangUp, mVideoTvCallingHangUp;
    private TextView mVideoTvCallingOpenCamera, mVideoTvCallingSWCamera;
    private View mBottomCallInPanel, mBottomCallOutPanel;
    private ImageView mAudioIvCallingMute, mVideoIvCallingMute;
    private TextView mAudioTvCallingMute, mVideoTvCallingMute;
    private ImageView mIvCallInHangUp, mIvCallInAnswer, mIvCallInOpenCamera;
    private ImageView mIvCallOutHangUp;
    private TextView mTvCallInHangUp, mTvCallInAnswer, mTvCallInOpenCamera;
    private TextView mTvCallOutHangUp;
    private final int REQUEST_PERMISSIONS_CODED = 10086;
    private HomeBroadCastReceiver mReceiver;
    /**
     * Four weak slots, one per dialog kind, all cleared by dismissDialog. Because each new dialog
     * is stored only after dismissDialog runs, at most one tracked dialog stays open.
     */
    private WeakReference<MeetingDialog> callDialogRef;
    private WeakReference<MeetingDialog> recordDialogRef;
    private WeakReference<MeetingDialog> confirmDialogRef;
    private WeakReference<MeetingDialog> disconnectDialogRef;
    private SurfaceViewRenderer mBackgroundSurfaceView, mForegroundSurfaceView;
    /**
     * Tracks whether the video controls are currently shown. toggle reads it to decide between
     * hide and show.
     */
    private boolean mVisible;
    private ImageView mBgCoverImg;
    private View mBgCover, mBackgroundView;
    private TextView mVideoStateTip;
    private TextView mVideoQueuePeopleTip;
    private View mDecorView;
    private FrameLayout mZoominGroup, mZoominGroupBottom;

    /**
     * Created with the no-argument constructor while the activity is built, so it posts to the
     * main thread's looper. mHideRunnable only ever runs through delayedHide on this handler.
     */
    private final Handler mHideHandler = new Handler();
    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * Set in onResume for audio calls. While it is still 0, the test distance >= 0 && distance < 0
     * in onSensorChanged can never hold, so no reading counts as near.
     */
    private float mProximityThreshold = 0;
    /**
     * Holds the last proximity state acted on. Starting at PROXIMITY_UNKNOWN means the first
     * reading always passes the "unchanged" check in handleProximitySensor.
     */
    private int mPendingProximity = PROXIMITY_UNKNOWN;

    private static final int PROXIMITY_UNKNOWN = -1;
    private static final int PROXIMITY_NEGATIVE = 0;
    private static final int PROXIMITY_POSITIVE = 1;
    /**
     * Cap on the near threshold. A sensor with maximum range 1.0 gives a threshold of 1.0, and one
     * with range 8.0 gives 5.0.
     */
    private static final float TYPICAL_PROXIMITY_THRESHOLD = 5.0f;
    /**
     * Keeps the combined denied-permission toast to at most one showing. It is reset to false in
     * init, and also gates the camera-only denial toast.
     */
    private boolean permissionsToastFlag;

    private final String KEY_SWITCH_CAMERA = "ClickSwitchCamera";
    private final String KEY_CLOSED_CAMERA = "ClickClosedCamera";
    private final String KEY_HANDS_FREE = "ClickHandsFree";

    /**
     * Debounce flags for the switch-camera, close-camera and hands-free buttons, all seeded true
     * in init. onClick unboxes each with get, so all three keys must be present before any tap.
     */
    private HashMap<String, Boolean> clickEnableMap = new HashMap<>();
    /**
     * showInfo and infoJoinAnim together gate show and hide. When showInfo is true and
     * infoJoinAnim is false, both return at once and the controls stay as they are.
     */
    private boolean showInfo = false;
    private boolean infoJoinAnim = false;
    /**
     * Set once a camera event flagged as init arrives. After that, a granted CAMERA in the main
     * permission result only calls cameraEnable rather than starting or answering the call.
     */
    private boolean initCamera = false;
    /**
     * Key for every JDConferenceManager.getInstance call here. It stays null until setInstanceId
     * reads the INSTANCE_ID extra.
     */
    private String instanceId = null;

    /**
     * Reacts to the CLOSE_SYSTEM_DIALOGS broadcast registered in init. When an overlay window is
     * allowed and the screen is on, it moves the call to the small window and closes this screen.
     */
    private class HomeBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // On M and later, all three overlay checks must pass. If any one fails, the receiver
            // returns and the full-screen call stays.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (PermissionHelper.vivoCheckOverlay(context)) {
                    return;
                }
                if (!Settings.canDrawOverlays(context)) {
                    return;
                }
                if (!PermissionHelper.checkOp(context, AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, android.os.Process.myUid(), getPackageName())) {
                    return;
                }
            }
            // Because && binds tighter than ||, isInteractive alone decides on KITKAT_WATCH and
            // later when it is true. Otherwise the older isScreenOn result is used.
            boolean isScreenOn = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH && mPowerManager.isInteractive()
                    || mPowerManager.isScreenOn();
            if (isScreenOn) {
                // Skipped when the ViewModel already reports the small window, so the call is not
                // zoomed out twice.
                if(!getViewModel().getState().isSmallWindow){
                    boolean isZoomIn = getViewModel().performZoomIn(JDConferenceActivity.this, getIntent());
                    MyLog.d("avsdk", "finish performZoomIn isZoomIn " + isZoomIn);
                    if (isZoomIn) {
                        // The activity finishes only when performZoomIn reports success. On false,
                        // the call stays full-screen.
                        finish();
                    }
                }
            }
        }
    }

    /**
     * ViewModelProviders scopes the ViewModel to this activity, so every getViewModel call returns
     * the same instance and reads the same state object.
     */
    private ConferenceViewModel getViewModel() {
        return ViewModelProviders.of(this).get(ConferenceViewModel.class);
    }

    /**
     * Accepts the incoming call only when the intent carries NEED_ACCEPT_INVITING set to true. It
     * is reached from the permission paths while the state is 7.
     */
    protected void autoPickup() {
        if (getIntent() != null && getIntent().getBooleanExtra("NEED_ACCEPT_INVITING", false)) {
            MyLog.d("avsdk", "onCreate acceptInviting instanceId: " + instanceId);
            JDConferenceManager.getInstance(instanceId).acceptInviting();
        }
    }

    /**
     * Sets up the screen in a fixed order. Window flags come before setContentView. init comes
     * before initView, and initView before initViewSource and initListener, which dereference the
     * view fields it fills. Permissions are checked only after the ViewModel has been initialised,
     * and the manager callbacks are registered last.
     */
    protected void initConference() {
        MyLog.d("avsdk", "init ConferenceActivity >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> ");
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // Locks the call screen to portrait, so no rotation recreates it mid-call.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Together with the flags from confScreenOn, this lets an incoming call appear over the
        // lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        mDecorView = getWindow().getDecorView();
        // 常亮屏幕
        mDecorView.setKeepScreenOn(true);
        // mDecorView was assigned on the line above, so the immersive flags apply here rather than
        // being skipped by the null check in hideSystemUi.
        hideSystemUi();

        // The layout must be set before init and initView, because initView looks up every view by
        // id.
        setContentView(R.layout.avsdk_activity_rtc);

        init();
        initView();
        initViewSource();
        initListener();

        MyLog.d("avsdk", "initViewModelObserver >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> ");

        // Read before initializeUIVisibility can clear the flag. The same value is then passed to
        // both the observer setup and ViewModel init.
        boolean isSmallWindow= getViewModel().getState().isSmallWindow;
        initViewModelObserver(isSmallWindow);

        getViewModel().init(getIntent(), isSmallWindow, instanceId);
        MyLog.d("avsdk", "checkAndRequestPermission initViewModelObserver >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        // Runs after ViewModel init because it picks the permission list from the state's
        // callType. On a full grant, it may invite or auto-accept straight away.
        checkAndRequestPermission();

        setEndpointLog("JDConferenceActivity_registerRtcControlListener");
        // Lets the manager call onRtcHangUp. onDestroy unregisters it through
        // unRegisterRtcControlListener.
        JDConferenceManager.getInstance(instanceId).registerRtcControlListener(this);

        initToRecord();
    }
    /**
     * Gates the transfer in setToRecordCallBack2 so it runs only once per activity. It is reset to
     * false in both onCreate and onDestroy.
     */
    private boolean isToRecordFlag=false;
    /**
     * Registers five JDToRecordInterface callbacks on the manager. Callbacks 1, 4 and 5 turn tip
     * codes into toasts. Callbacks 1, 3, 4 and 5 each open a two-button dialog after
     * dismissDialog. Callback 2 transfers directly and hangs up.
     */
    private void initToRecord() {
        JDConferenceManager.getInstance(instanceId).setToRecordCallBack(new JDToRecordInterface() {
            @Override
            public void onRecordTips(int type) {
                // Posting to the main looper keeps the toast on the UI thread, whichever thread
                // calls onRecordTips.
                RtcUtils.getMain().post(new Runnable() {
                    @Override
                    public void run() {
                        // Only the three route codes checked here produce a toast. Any other type
                        // value shows nothing.
                        if(type==JDConferenceManager.RouteTypeCode.CALL_INFORM_SUCCESS_AUDIO.getValue()){
                            RecordToast.showToast(JDConferenceActivity.this,"\u901a\u8bdd\u4e2d");//通话中
                        }else if(type==JDConferenceManager.RouteTypeCode.CALL_END_ACTIVE.getValue()){
                            RecordToast.showToast(JDConferenceActivity.this,"\u901a\u8bdd\u7ed3\u675f");//通话结束
                        }else if(type==JDConferenceManager.RouteTypeCode.CALL_END_INACTIVE.getValue()){
                            RecordToast.showToast(JDConferenceActivity.this,"\u5bf9\u65b9\u5df2\u6302\u65ad\uff0c\u901a\u8bdd\u7ed3\u675f");//对方已挂断，通话结束
                        }
                    }
                });
            }
            @Override
            public void onToRecord() {
                // Left button dismisses this dialog and asks JDRtcSdk for dialog 3. Right button
                // calls postTimeOutDialog on the manager when one exists, then dismisses.
                MeetingDialog dialogStyle2 = MeetingDialogFactory.getInstance().createJdDialogWithStyle2(JDConferenceActivity.this,
                        "\u60a8\u53d1\u8d77\u7684\u76f4\u64ad\u8bf7\u6c42\uff0c\u957f\u65f6\u95f4\u65e0\u4eba\u63a5\u542c\uff0c\u8bf7\u9009\u62e9"//您发起的直播请求，长时间无人接听，请选择
                        ,"\u8f6c\u5f55\u64ad"//转录播
                        , "\u7ee7\u7eed\u7b49\u5f85");//继续等待
                dialogStyle2.setOnLeftButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogStyle2.dismiss();
                        JDRtcSdk.showToRecordDialog3(instanceId);
                    }
                });
                dialogStyle2.setOnRightButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JDConferenceManager manager = JDConferenceManager.getInstance(instanceId);
                        if (manager != null) {
                            manager.postTimeOutDialog();
                        }
                        dialogStyle2.dismiss();
                    }
                });
                // Closes and forgets any tracked dialog before this one is stored in callDialogRef
                // and shown.
                dismissDialog();
                callDialogRef = new WeakReference<>(dialogStyle2);
                dialogStyle2.show();
            }   
        });
        JDConferenceManager.getInstance(instanceId).setToRecordCallBack2(new JDToRecordInterface() {
            @Override
            public void onToRecord() {
                // Logged before the guards, so every call is recorded even when nothing else
                // happens.
                setEndpointLog("JDConferenceActivity_onToRecord_out_"+"isToRecordFlag = "+isToRecordFlag);
                JDConferenceManager manager = JDConferenceManager.getInstance(instanceId);
                // Without a manager or its info interface the method returns and the flag stays
                // false, so a later call can still run the transfer.
                if (manager == null || manager.mRtcInfoInterface == null) {
                    return;
                }
                if (!isToRecordFlag) {
                    // Set before the toast is posted and the hang-up runs, so a second call
                    // arriving in between is ignored.
                    isToRecordFlag = true;
                    setEndpointLog("JDConferenceActivity_onToRecord_in_"+"isToRecordFlag = "+isToRecordFlag);
                    RtcUtils.getMain().post(new Runnable() {
                        @Override
                        public void run() {
                            MeetingToast.showToast(JDConferenceActivity.this,"\u60a8\u5df2\u88ab\u6388\u6743\u8f6c\u4e3a\u5f55\u64ad\u6a21\u5f0f");//您已被授权转为录播模式
                        }
                    });
                    // The transfer is reported with the current conference id as a string first,
                    // and only then is the call hung up through hangupSafe.
                    manager.mRtcInfoInterface.onTransRecord(JDConferenceActivity.this,manager.getCurConferenceId().to_string());
                    manager.hangupSafe(null, 10, -1);
                }
            }
        });
        //转录播二次确认
        JDConferenceManager.getInstance(instanceId).setToRecordCallBack3(new JDToRecordInterface() {
            @Override
            public void onToRecord() {
                // Confirmation dialog. Left button calls postTimeOutDialog on the manager when one
                // exists. Right button transfers and hangs up only when the manager and its info
                // interface both exist. Both buttons dismiss the dialog.
                MeetingDialog dialogStyle2 = MeetingDialogFactory.getInstance().createJdDialogWithStyle2(JDConferenceActivity.this,
                        "\u662f\u5426\u786e\u8ba4\u8f6c\u4e3a\u5f55\u64ad\n\uff08\u9009\u62e9\u540e\u5c06\u65e0\u6cd5\u66f4\u6539\uff09"//是否确认转为录播\n（选择后将无法更改）
                        ,"\u53d6\u6d88"//取消
                        , "\u786e\u8ba4");//确认
                dialogStyle2.setOnLeftButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JDConferenceManager manager = JDConferenceManager.getInstance(instanceId);
                        if (manager != null) {
                            manager.postTimeOutDialog();
                        }
                        dialogStyle2.dismiss();
                    }
                });
                dialogStyle2.setOnRightButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JDConferenceManager manager = JDConferenceManager.getInstance(instanceId);
                        if (manager != null && manager.mRtcInfoInterface != null) {
                            manager.mRtcInfoInterface.onTransRecord(JDConferenceActivity.this,manager.getCurConferenceId().to_string());
                            manager.hangupSafe(null, 10,-1);
                        }
                        dialogStyle2.dismiss();
                    }
                });
                dismissDialog();
                // Tracked in its own slot, but dismissDialog has already cleared every slot, so
                // this becomes the only tracked dialog.
                confirmDialogRef = new WeakReference<>(dialogStyle2);
                dialogStyle2.show();
            }
        });
        // Same tip mapping as the first callback. Its dialog's left button asks JDRtcSdk for
        // dialog 3, and the right button calls postTimeOutDialog.
        JDConferenceManager.getInstance(instanceId).setToRecordCallBack4(new JDToRecordInterface() {
            @Override
            public void onRecordTips(int type) {
                RtcUtils.getMain().post(new Runnable() {
                    @Override
                    public void run() {
                        if(type==JDConferenceManager.RouteTypeCode.CALL_INFORM_SUCCESS_AUDIO.getValue()){
                            RecordToast.showToast(JDConferenceActivity.this,"\u901a\u8bdd\u4e2d");//通话中
                        }else if(type==JDConferenceManager.RouteTypeCode.CALL_END_ACTIVE.getValue()){
                            RecordToast.showToast(JDConferenceActivity.this,"\u901a\u8bdd\u7ed3\u675f");//通话结束
                        }else if(type==JDConferenceManager.RouteTypeCode.CALL_END_INACTIVE.getValue()){
                            RecordToast.showToast(JDConferenceActivity.this,"\u5bf9\u65b9\u5df2\u6302\u65ad\uff0c\u901a\u8bdd\u7ed3\u675f");//对方已挂断，通话结束
                        }
                    }
                });
            }

            @Override
            public void onToRecord() {
                MeetingDialog dialogStyle2 = MeetingDialogFactory.getInstance().createJdDialogWithStyle2(JDConferenceActivity.this,
                        "\u7f51\u7edc\u8fde\u63a5\u8d85\u65f6\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u662f\u5426\u6b63\u5e38"//网络连接超时，请检查网络是否正常
                        ,"\u8f6c\u5f55\u64ad"//转录播
                        , "\u91cd\u65b0\u53d1\u8d77");//重新发起
                dialogStyle2.setOnLeftButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogStyle2.dismiss();
                        JDRtcSdk.showToRecordDialog3(instanceId);
                    }
                });
                dialogStyle2.setOnRightButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JDConferenceManager manager = JDConferenceManager.getInstance(instanceId);
                        if (manager != null) {
                            manager.postTimeOutDialog();
                        }
                        dialogStyle2.dismiss();
                    }
                });
                dismissDialog();
                // Shares disconnectDialogRef with the fifth callback's dialog. Either one replaces
                // the other through dismissDialog.
                disconnectDialogRef = new WeakReference<>(dialogStyle2);
                dialogStyle2.show();
            }
        });
        // Again the same tip mapping. Its dialog lets the left button hang up, and routes the
        // right button by the current ViewModel call state.
        JDConferenceManager.getInstance(instanceId).setToRecordCallBack5(new JDToRecordInterface() {
            @Override
            public void onRecordTips(int type) {
                RtcUtils.getMain().post(new Runnable() {
                    @Override
                    public void run() {
                        if(type==JDConferenceManager.RouteTypeCode.CALL_INFORM_SUCCESS_AUDIO.getValue()){
                            RecordToast.showToast(JDConferenceActivity.this,"\u901a\u8bdd\u4e2d");//通话中
                        }else if(type==JDConferenceManager.RouteTypeCode.CALL_END_ACTIVE.getValue()){
                            RecordToast.showToast(JDConferenceActivity.this,"\u901a\u8bdd\u7ed3\u675f");//通话结束
                        }else if(type==JDConferenceManager.RouteTypeCode.CALL_END_INACTIVE.getValue()){
                            RecordToast.showToast(JDConferenceActivity.this,"\u5bf9\u65b9\u5df2\u6302\u65ad\uff0c\u901a\u8bdd\u7ed3\u675f");//对方已挂断，通话结束
                        }
                    }
                });
            }

            @Override
            public void onToRecord() {
                MeetingDialog dialogStyle2 = MeetingDialogFactory.getInstance().createJdDialogWithStyle2(JDConferenceActivity.this,
                        "\u7f51\u7edc\u94fe\u63a5\u65ad\u8fde30s\uff0c\u662f\u5426\u91cd\u65b0\u53d1\u8d77"//网络链接断连30s，是否重新发起
                        ,"\u53d6\u6d88"//取消
                        , "\u786e\u5b9a");//确定
                // Dismisses first and then hangs up with the same hangupSafe arguments as the
                // transfer paths.
                dialogStyle2.setOnLeftButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogStyle2.dismiss();
                        JDConferenceManager manager = JDConferenceManager.getInstance(instanceId);
                        if (manager != null) {
                            manager.hangupSafe(null, 10, -1);
                        }
                    }
                });
                dialogStyle2.setOnRightButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JDConferenceManager manager = JDConferenceManager.getInstance(instanceId);
                        if (manager != null) {
                            // With the ViewModel state at 12 the right button opens dialog 2
                            // without hanging up. Any other state hangs up, and the dialog is
                            // dismissed either way.
                            if(getViewModel().getState().callState==12){
                                JDRtcSdk.showToRecordDialog2(instanceId);
                            }else{
                                manager.hangupSafe(null, 10, -1);
                            }
                        }
                        dialogStyle2.dismiss();
                    }
                });
                dismissDialog();
                disconnectDialogRef = new WeakReference<>(dialogStyle2);
                dialogStyle2.show();
            }
        });
    }

    private boolean showWaiting;

    /**
     * Each slot is checked for a live, showing dialog before dismissing. The slot is set to null
     * even if the dialog was already collected or hidden, so no old reference survives.
     */
    private void dismissDialog() {
        if (callDialogRef != null) {
            if (callDialogRef.get() != null && callDialogRef.get().isShowing()) {
                callDialogRef.get().dismiss();
            }
            callDialogRef = null;
        }
        if (recordDialogRef != null) {
            if (recordDialogRef.get() != null && recordDialogRef.get().isShowing()) {
                recordDialogRef.get().dismiss();
            }
            recordDialogRef = null;
        }
        if (confirmDialogRef != null) {
            if (confirmDialogRef.get() != null && confirmDialogRef.get().isShowing()) {
                confirmDialogRef.get().dismiss();
            }
            confirmDialogRef = null;
        }
        if (disconnectDialogRef != null) {
            if (disconnectDialogRef.get() != null && disconnectDialogRef.get().isShowing()) {
                disconnectDialogRef.get().dismiss();
            }
            disconnectDialogRef = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the lock-screen and turn-on settings are in place before
        // the window is created.
        confScreenOn();
        super.onCreate(savedInstanceState);
        MeetingLog.d(TAG, "JDConferenceActivity_onCreate");
        // Wakes the display briefly, so an incoming call turns the screen on.
        wakeScreenOn();
        // instanceId must be set before initConference, because every manager lookup there uses
        // it.
        setInstanceId(getIntent());
        LogUtils.d("avsdk","version:1");
        isToRecordFlag=false;
        initConference();
        // Hands this activity to the manager's activity callback and marks the manager as joined.
        // Throwable is caught so a failure here does not abort creation after the screen is built.
        try {
            JDConferenceManager manager = JDConferenceManager.getInstance(instanceId);
            if (manager != null) {
                if (manager.mRtcActivityCallback != null) {
                    manager.mRtcActivityCallback.onRtcActivity(JDConferenceActivity.this);
                }
            }
            if (manager != null) {
                manager.isJoinedConference = true;
            }
        }catch (Throwable t){
            t.printStackTrace();
        }
    }

    /**
     * Handles a relaunch of the existing activity. It stores the new intent, re-reads the instance
     * id, refreshes the button images and re-initialises the ViewModel. Views are not rebuilt, and
     * observers are not added again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        setInstanceId(intent);
        // Read before init, which may change the state, so ViewModel init gets the flag as it was
        // before the relaunch.
        boolean isSmallWindow= getViewModel().getState().isSmallWindow;
        initViewSource();
        // The observers from onCreate stay registered; only the ViewModel takes the new intent.
        getViewModel().init(getIntent(), isSmallWindow, instanceId);
    }

    /**
     * The proximity lock is created only when PowerManager is available, so mWakeLock can stay
     * null. The receiver is stored in mReceiver so onDestroy can unregister it.
     */
    private void init() {
        mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (mPowerManager != null) {
            mWakeLock = mPowerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, TAG);
        }
        // Every debounce key starts enabled. onClick unboxes these Boolean values, so a missing
        // key would fail on the first tap.
        clickEnableMap.put(KEY_SWITCH_CAMERA, true);
        clickEnableMap.put(KEY_CLOSED_CAMERA, true);
        clickEnableMap.put(KEY_HANDS_FREE, true);
        IntentFilter filter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        registerReceiver(mReceiver = new HomeBroadCastReceiver(), filter);
        permissionsToastFlag = false;
    }

    /**
     * API 27 and later use the activity methods. Older versions use the equivalent window flags.
     */
    private void confScreenOn() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
    }

    /**
     * All of these taps go to onClick. The foreground surface gets its listener in initView
     * instead.
     */
    private void initListener() {
        mZoomInView.setOnClickListener(this);
        mIvCallOutHangUp.setOnClickListener(this);
        mIvCallInHangUp.setOnClickListener(this);
        mIvCallInAnswer.setOnClickListener(this);
        mIvCallInOpenCamera.setOnClickListener(this);
        mAudioIvCallingHangUp.setOnClickListener(this);
        mAudioIvCallingMute.setOnClickListener(this);
        mAudioIvCallingHandfree.setOnClickListener(this);
        mBackgroundSurfaceView.setOnClickListener(this);
        mVideoIvCallingHangUp.setOnClickListener(this);
        mVideoIvCallingMute.setOnClickListener(this);
        mVideoIvCallingOpenCamera.setOnClickListener(this);
        mVideoIvCallingSWCamera.setOnClickListener(this);
    }

    /**
     * Observers are bound to this activity's lifecycle, so they only deliver while it is started
     * and are removed on destroy. This runs once from onCreate and ends by initialising the
     * ViewModel.
     */
    private void initViewModelObserver(boolean isSmallWindow) {
        getViewModel().registerType().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer callType) {
                // A null type is ignored. AUDIO_TYPE passes true, which initializeUIVisibility
                // treats as the audio layout.
                if (callType != null) {
                    initializeUIVisibility(callType == RtcConstant.AUDIO_TYPE);
                }
            }
        });

        getViewModel().registerThatInfo().observe(this, new Observer<UserInfo>() {
            @Override
            public void onChanged(UserInfo userInfo) {
            if (userInfo != null) {
                String name = userInfo.getName();
                String avatar = userInfo.getAvatar();
                // A doctor client in state 7 whose user info asks for the platform shows the
                // platform name and icon instead of the user's own.
                if (JDRtcSdk.Sdk().isDoctorClient && getViewModel().getState().callState == 7
                        && userInfo.showPlatform()) {
                    name = userInfo.getPlatformName();
                    avatar = userInfo.getPlatformIcon();
                }
                // An empty or null name falls back to the pin in both the audio and video labels.
                if (!TextUtils.isEmpty(name)) {
                    mAudioTvUserName.setText(name);
                    mVideoTvUserName.setText(name);
                } else {
                    mAudioTvUserName.setText(userInfo.getPin());
                    mVideoTvUserName.setText(userInfo.getPin());
                }
                mAudioTvDescName.setText("");
                mVideoTvDescName.setText("");
                ImageLoaderInterface imageLoader = JDRtcSdk.Sdk().getImageLoader();
                if (imageLoader != null) {
                    imageLoader.loadImage(mAudioIvUserIcon, avatar);
                    imageLoader.loadImage(mVideoIvUserIcon, avatar);
                }
            } else {
                if (isWaiting()) {
                    ImageLoaderInterface imageLoader = JDRtcSdk.Sdk().getImageLoader();
                    if(imageLoader!=null&&mBgCoverImg!=null){
                        imageLoader.loadImage(mBgCoverImg, JDRtcSdk.Sdk().waitingCover);
                    }
                }
            }
        }
        });

        getViewModel().registerTimer().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String time) {
                // The same formatted time string drives both the audio timer and the top-bar
                // timer.
                mAudioTime.setText(time);
                mZoomTime.setText(time);
            }
        });

        getViewModel().registerHeadsetState().observe(this, new Observer<HandsFreeEvent>() {
            @Override
            public void onChanged(HandsFreeEvent event) {
                if (event != null) {
                    // Both the icon and the clickability come from the event, so plugging in a
                    // wired headset can grey out the button.
                    mAudioIvCallingHandfree.setImageResource(event.isHandsFree() ? R.drawable.jd_rtc_hands_free_selected : R.drawable.jd_rtc_hands_free_normal);
                    setAudioHandFreeButtonClickable(event.isClickable());
                }
            }
        });

        getViewModel().registerCameraSharedState().observe(this, new Observer<CameraShareEvent>() {
            @Override
            public void onChanged(CameraShareEvent event) {
                // Events are handled in a fixed order. An init event only triggers the camera
                // permission check (which then calls cameraEnable). Outside states 1 and 11 only
                // the foreground surface changes. A swap event updates the swap UI. Anything else
                // refreshes the camera buttons and the overlay flags.
                if(event==null){
                    return;
                }
                if(event.isInit()){
                    initCamera=true;
                    checkAndRequestCameraPermission(false);
                    return;
                }
                if (getViewModel().getState().callState != 1 && getViewModel().getState().callState != 11) {
                    changeForegroundView(event);
                    return;
                }
                if (event.isSwap()) {
                    updateSwapUI(false);
                    return;
                }
                // Shared picks the normal icon and enables the switch-camera button. Not shared
                // picks the selected icon and greys the switch button out.
                int res = event.isShared() ? R.drawable.jd_rtc_close_camera_normal : R.drawable.jd_rtc_close_camera_selected;
                mVideoIvCallingOpenCamera.setImageResource(res);
                mIvCallInOpenCamera.setImageResource(res);
                mVideoIvCallingSWCamera.setEnabled(event.isShared());
                if (event.isShared()) {
                    mVideoIvCallingSWCamera.clearColorFilter();
                } else {
                    mVideoIvCallingSWCamera.setColorFilter(DISABLE_COLOR);
                }

                // Starts as true when the remote camera is off. The branch below may then change
                // it.
                showInfo = !JDConferenceManager.getInstance(instanceId).isRemoteCameraEnable();
                if (!JDConferenceManager.getInstance(instanceId).isLocalRenderOnFront()) {
                    changeForegroundView(event);
                    // showInfo ends false only when it started false (remote camera on) and the
                    // local camera is shared. Example: remote on, local shared gives showInfo
                    // false and infoJoinAnim true, so the background and cover are hidden. If the
                    // remote camera is off, showInfo stays true.
                    showInfo = !showInfo && event.isShared() ? false : true;
                    infoJoinAnim = event.isShared() ? true : false;
                    mBackgroundView.setVisibility(!infoJoinAnim ? View.VISIBLE : View.GONE);
                    mBgCover.setVisibility(!infoJoinAnim ? View.VISIBLE : View.GONE);
                    setButtonsVisible();
                } else {
                    // With the local render on front, the foreground surface appears only when the
                    // event is shared and the manager also reports the camera enabled.
                    if (event.isShared() && JDConferenceManager.getInstance(instanceId).isCameraEnable()) {
                        mForegroundSurfaceView.setVisibility(View.VISIBLE);
                        mForegroundSurfaceView.bringToFront();
                    } else {
                        mForegroundSurfaceView.setVisibility(View.GONE);
                    }
                    infoJoinAnim = false;
                }
            }
        });
        // Acts only in state 1, so remote camera changes before the call connects are dropped.
        getViewModel().registerRemoteCameraSharedState().observe(this, new Observer<CameraShareEvent>() {
            @Override
            public void onChanged(CameraShareEvent event) {
                if (event == null) {
                    return;
                }
                if (getViewModel().getState().callState != 1) {
                    return;
                }
                if (event.isSwap()) {
                    updateSwapUI(true);
                } else {
                    // The closed-camera tip shows exactly when the remote camera is not shared.
                    showInfo = !event.isShared();
                    mTvCameraClosedTip.setVisibility(showInfo ? View.VISIBLE : View.GONE);
                    if (JDConferenceManager.getInstance(instanceId).isLocalRenderOnFront()) {
                        mBackgroundView.setVisibility(event.isShared() ? View.GONE : View.VISIBLE);
                        mBgCover.setVisibility(event.isShared() ? View.GONE : View.VISIBLE);
                        setButtonsVisible();
                        // Controls may auto-hide only when the remote camera is shared, the local
                        // camera is enabled and the info is not pinned.
                        infoJoinAnim = event.isShared() && JDConferenceManager.getInstance(instanceId).isCameraEnable() && !showInfo;
                        if (AUTO_HIDE) {
                            delayedHide(AUTO_HIDE_DELAY_MILLIS);
                        }
                    } else {
                        mForegroundSurfaceView.setVisibility(event.isShared() ? View.VISIBLE : View.GONE);
                        mForegroundSurfaceView.bringToFront();
                        // With the local camera disabled, the info stays pinned (showInfo true,
                        // infoJoinAnim false), so show and hide both do nothing.
                        if (!JDConferenceManager.getInstance(instanceId).isCameraEnable()) {
                            showInfo = true;
                            infoJoinAnim = false;
                        } else {
                            infoJoinAnim = showInfo;
                            setButtonsVisible();
                            if (AUTO_HIDE) {
                                delayedHide(AUTO_HIDE_DELAY_MILLIS);
                            }
                        }
                    }
                }
            }
        });
        getViewModel().registerMsgState().observe(this, new Observer<MsgEvent>() {
            @Override
            public void onChanged(MsgEvent event) {
                if (event != null) {
                    setEndpointLog("current_queue_member_out = "+event.content + " type = " +event.type+" callState = " + getViewModel().getState().callState);
                    // The queue count shows only for queue messages while the ViewModel state is
                    // 10. Record messages open dialog 2 in any state.
                    if(RtcConstant.KEY_TYPE_QUEUE.equals(event.type) && getViewModel().getState().callState == 10) {
                        mVideoQueuePeopleTip.setVisibility(View.VISIBLE);
                        mVideoQueuePeopleTip.setText("\u5f53\u524d\u6392\u961f\u4eba\u6570\uff1a" + event.content);//当前排队人数：
                        Log.d(TAG, "current_queue_member = " + event.content);
                        setEndpointLog("current_queue_member_in = "+event.content);
                    }else if(RtcConstant.KEY_TYPE_RECORD.equals(event.type)){
                        setEndpointLog("current_queue_member_in_showToRecordDialog2");
                        JDRtcSdk.showToRecordDialog2(instanceId);
                    }
                }
            }
        });

        // Routes every JDRtcState update to onChanged below.
        getViewModel().registerState().observe(this, this);
        getViewModel().init(getIntent(), isSmallWindow, instanceId);
    }

    /**
     * Copies the manager's current speaker, headset, mute and camera values onto the buttons. It
     * runs from initConference and again from onNewIntent.
     */
    private void initViewSource() {
        int audioHandFreeImageResId = JDConferenceManager.getInstance(instanceId).isSpeakerphoneOn() ? R.drawable.jd_rtc_hands_free_selected : R.drawable.jd_rtc_hands_free_normal;
        mAudioIvCallingHandfree.setImageResource(audioHandFreeImageResId);
        //检查耳机，决定耳机按钮状态
        setAudioHandFreeButtonClickable(!JDRtcHeadSetPlugReceiver.isWiredHeadsetOn(this));

        // Both mute buttons share one icon so the audio and video panels never disagree.
        int res = JDConferenceManager.getInstance(instanceId).isMute() ? R.drawable.jd_rtc_mute_selected : R.drawable.jd_rtc_mute_normal;
        mAudioIvCallingMute.setImageResource(res);
        mVideoIvCallingMute.setImageResource(res);

        int imageResId = JDConferenceManager.getInstance(instanceId).isCameraEnable() ? R.drawable.jd_rtc_close_camera_normal : R.drawable.jd_rtc_close_camera_selected;
        mVideoIvCallingOpenCamera.setImageResource(imageResId);
        mIvCallInOpenCamera.setImageResource(imageResId);
        // Greys out the switch-camera button while the camera is off. Its enabled flag is not
        // changed here.
        if (JDConferenceManager.getInstance(instanceId).isCameraEnable()) {
            mVideoIvCallingSWCamera.clearColorFilter();
        } else {
            mVideoIvCallingSWCamera.setColorFilter(DISABLE_COLOR);
        }
    }

    /**
     * Both surfaces are initialised against the manager's shared EGL base. The foreground surface
     * is the draggable child of the root layout and is set as a media overlay, so it draws above
     * the background SurfaceView.
     */
    private void initView() {
        mBackgroundSurfaceView = findViewById(R.id.surface_video_background);
        VideoRender.init(JDConferenceManager.getInstance(instanceId).getSharedEglBase(), mBackgroundSurfaceView);

        ViewDragFrameLayout root = findViewById(R.id.root);
        mForegroundSurfaceView = findViewById(R.id.surface_video_foreground);
        mForegroundSurfaceView.setOnClickListener(this);
        mForegroundSurfaceView.bringToFront();
        root.setDragChild(mForegroundSurfaceView);
        VideoRender.init(JDConferenceManager.getInstance(instanceId).getSharedEglBase(), mForegroundSurfaceView);
        mForegroundSurfaceView.setZOrderMediaOverlay(true);

        mBackgroundView = findViewById(R.id.background_view);
        ViewStub bgCoverStub = findViewById(R.id.bg_cover);
        // A ViewStub can be inflated only once, so initView must run only once per activity.
        // onNewIntent therefore skips it.
        mBgCover = bgCoverStub.inflate();
        mBgCoverImg = findViewById(R.id.bg_cover_img);

        mVideoUserInfoPanel = findViewById(R.id.cl_video_user_info);
        mVideoIvUserIcon = findViewById(R.id.iv_video_user_icon);
        mVideoTvUserName = findViewById(R.id.tv_video_user_name);
        mVideoTvDescName = findViewById(R.id.tv_video_desc_name);
        mVideoTvCallState = findViewById(R.id.tv_video_call_state);
        mVideoTvCallStateWaiting = findViewById(R.id.tv_video_call_state_waiting);
        // A missing TYPE extra is treated as an audio call when choosing the initial call-state
        // text.
        int callType = getIntent().getIntExtra("TYPE", RtcConstant.AUDIO_TYPE);
        mVideoTvCallState.setText(callType == RtcConstant.AUDIO_TYPE ? R.string.avsdk_invite_to_call : R.string.avsdk_invite_to_call_video);

        mAudioUserInfoPanel = findViewById(R.id.cl_audio_user_info);
        mAudioIvUserIcon = findViewById(R.id.iv_audio_user_icon);
        mAudioTvUserName = findViewById(R.id.tv_audio_user_name);
        mAudioTvDescName = findViewById(R.id.tv_audio_desc_name);
        mAudioTime = findViewById(R.id.tv_audio_time);

        mZoominGroup = findViewById(R.id.fl_top_panel);
        mZoominGroupBottom = findViewById(R.id.fl_bottom_panel);
        mZoomInView = findViewById(R.id.zoom_in_view);
        mZoomTime = findViewById(R.id.tv_time);

        mBottomCallInPanel = findViewById(R.id.cl_bottom_call_in_panel);
        mIvCallInHangUp = findViewById(R.id.iv_call_in_hang_up);
        mTvCallInHangUp = findViewById(R.id.tv_call_in_hang_up);
        mIvCallInAnswer = findViewById(R.id.iv_call_in_answer);
        mTvCallInAnswer = findViewById(R.id.tv_call_in_answer);
        mIvCallInOpenCamera = findViewById(R.id.iv_call_in_open_camera);
        mTvCallInOpenCamera = findViewById(R.id.tv_call_in_open_camera);

        mVideoBottomCallingPanel = findViewById(R.id.cl_video_bottom_calling_panel);
        mVideoIvCallingHangUp = findViewById(R.id.iv_video_calling_hang_up);
        mVideoTvCallingHangUp = findViewById(R.id.tv_video_calling_hang_up);
        mVideoIvCallingMute = findViewById(R.id.iv_video_calling_mute);
        mVideoTvCallingMute = findViewById(R.id.tv_video_calling_mute);
        mVideoIvCallingOpenCamera = findViewById(R.id.iv_video_calling_open_camera);
        mVideoTvCallingOpenCamera = findViewById(R.id.tv_video_calling_open_camera);
        mVideoIvCallingSWCamera = findViewById(R.id.iv_video_calling_switch_camera);
        mVideoTvCallingSWCamera = findViewById(R.id.tv_video_calling_switch_camera);

        mAudioBottomCallingPanel = findViewById(R.id.cl_audio_bottom_calling_panel);
        mAudioIvCallingHangUp = findViewById(R.id.iv_audio_calling_hang_up);
        mAudioTvCallingHangUp = findViewById(R.id.tv_audio_calling_hang_up);
        mAudioIvCallingMute = findViewById(R.id.iv_audio_calling_mute);
        mAudioTvCallingMute = findViewById(R.id.tv_audio_calling_mute);
        mAudioIvCallingHandfree = findViewById(R.id.iv_audio_calling_hands_free);
        mAudioTvCallingHandfree = findViewById(R.id.tv_audio_calling_hands_free);

        mBottomCallOutPanel = findViewById(R.id.cl_bottom_call_out_panel);
        mIvCallOutHangUp = findViewById(R.id.iv_call_out_hang_up);
        mTvCallOutHangUp = findViewById(R.id.tv_call_out_hang_up);

        mTvCameraClosedTip = findViewById(R.id.tv_close_camera);
        mVideoStateTip = findViewById(R.id.video_state_tip);
        mVideoQueuePeopleTip = findViewById(R.id.video_queue_people_tip);

        // These three views open record dialogs 1, 4 and 5 directly through JDRtcSdk.
        findViewById(R.id.test_11).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JDRtcSdk.showToRecordDialog(instanceId);
            }
        });
        findViewById(R.id.test_22).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JDRtcSdk.showToRecordDialog4(instanceId);
            }
        });
        findViewById(R.id.test_33).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JDRtcSdk.showToRecordDialog5(instanceId);
            }
        });
    }

    /**
     * Reads the manager's state, not the ViewModel's. A null state counts as not waiting.
     */
    private boolean isWaiting() {
        JDRtcState state = JDConferenceManager.getInstance(instanceId).getState();
        return state != null && state.callState == 11;
    }

    /**
     * The body is empty and does not call super, so Back never closes the call screen. Users leave
     * through the hang-up or zoom-in buttons.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Acts only when the event reports a connection. It then shows and raises the foreground
     * surface for a shared camera, or hides it otherwise.
     */
    private void changeForegroundView(CameraShareEvent event) {
        if (event.isOnConnected()) {
            if (event.isShared()) {
                mForegroundSurfaceView.setVisibility(View.VISIBLE);
                mForegroundSurfaceView.bringToFront();
            } else {
                mForegroundSurfaceView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Running fades are cancelled before the views are forced opaque and visible. Any listener
     * callbacks from an in-flight fade therefore fire before the final state is set, not after it.
     */
    private void setButtonsVisible() {
        mVideoBottomCallingPanel.animate().cancel();
        mZoominGroup.animate().cancel();
        mZoominGroupBottom.animate().cancel();
        mVideoBottomCallingPanel.setAlpha(1f);
        mVideoBottomCallingPanel.setVisibility(View.VISIBLE);
        mBottomCallOutPanel.setVisibility(View.GONE);
        setEndpointLog("setButtonsVisible_mBottomCallOutPanel_gone");
        mZoominGroup.setAlpha(1f);
        mZoominGroup.setVisibility(View.VISIBLE);
        mZoominGroupBottom.setAlpha(1f);
        mZoominGroupBottom.setVisibility(View.VISIBLE);
    }

    /**
     * The sticky immersive flags hide the status and navigation bars. They reappear briefly on a
     * swipe, which is why these flags are re-applied on resume and on focus changes.
     */
    private void hideSystemUi() {
        if (mDecorView != null) {
            mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }

    /**
     * Assigns rather than adds to the top margin, so running it again gives the same result. Views
     * without margin layout params are left unchanged.
     */
    private void addSafeInsetTop(View view, int safeInsetTop, int extraDp) {
        if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin = safeInsetTop + DpiUtils.dip2px(this, extraDp);
        }
    }

    // 适配刘海屏：把顶部控件下移到安全区域
    private void handleCutout() {
        // The layout mode is set on the window first. Reading the insets is posted to the decor
        // view, because root window insets are only available once the view is attached.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (mDecorView == null) {
                    return;
                }
                WindowManager.LayoutParams attributes = getWindow().getAttributes();
                attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(attributes);
                mDecorView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mDecorView == null) {
                            return;
                        }
                        WindowInsets rootWindowInsets = mDecorView.getRootWindowInsets();
                        if (rootWindowInsets == null) {
                            return;
                        }
                        DisplayCutout displayCutout = rootWindowInsets.getDisplayCutout();
                        if (displayCutout == null) {
                            return;
                        }
                        int safeInsetTop = displayCutout.getSafeInsetTop();
                        // A zero inset means no cutout at the top, so no margins change. Otherwise
                        // the foreground preview sits a further 80 dp below the cutout.
                        if (safeInsetTop > 0) {
                            addSafeInsetTop(mVideoUserInfoPanel, safeInsetTop, 0);
                            addSafeInsetTop(mZoominGroup, safeInsetTop, 0);
                            addSafeInsetTop(mForegroundSurfaceView, safeInsetTop, 80);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("InlinedApi")
    private void show() {
        // When the info is pinned (showInfo true, infoJoinAnim false), show neither changes
        // visibility nor schedules an auto-hide.
        if (showInfo && !infoJoinAnim) {
            return;
        }
        mVisible = true;
        // In states 10 and 11 the tips and the call-out panel are made visible. The calling-panel
        // fade below then hides the call-out panel again when its animation starts.
        if (getViewModel().getState().callState == 10||getViewModel().getState().callState == 11) {
            mVideoStateTip.setVisibility(View.VISIBLE);
            mVideoQueuePeopleTip.setVisibility(View.VISIBLE);
            mBottomCallOutPanel.setVisibility(View.VISIBLE);
            setEndpointLog("show_mBottomCallOutPanel_visible state = STATE_CALLING");
            mVideoBottomCallingPanel.setVisibility(View.GONE);
        }
        // Visibility is switched on in onAnimationStart, so the group becomes visible as the 300
        // ms fade to opaque begins.
        mZoominGroup.animate().alpha(1f).setDuration(UI_ANIMATION_DELAY)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        mZoominGroup.setVisibility(View.VISIBLE);
                        mZoominGroup.setEnabled(true);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                }).start();
        mVideoBottomCallingPanel.animate().alpha(1f).setDuration(UI_ANIMATION_DELAY)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        mVideoBottomCallingPanel.setVisibility(View.VISIBLE);
                        mVideoBottomCallingPanel.setEnabled(true);
                        mBottomCallOutPanel.setVisibility(View.GONE);
                        setEndpointLog("mVideoBottomCallingPanel_onAnimationStart_mBottomCallOutPanel_gone");
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).start();
        if (AUTO_HIDE) {
            // Schedule a runnable to hide the controls after a delay.
            delayedHide(AUTO_HIDE_DELAY_MILLIS);
        }
    }

    /**
     * Controls are disabled at once, but they become GONE only in onAnimationEnd, after the 300 ms
     * fade to transparent.
     */
    private void hide() {
        if (showInfo && !infoJoinAnim) {
            return;
        }
        // Hide UI first
        mVisible = false;
        mZoominGroup.setEnabled(false);
        mZoominGroupBottom.setEnabled(false);
        mVideoBottomCallingPanel.setEnabled(false);
        mVideoStateTip.setVisibility(View.GONE);
        mVideoQueuePeopleTip.setVisibility(View.GONE);
        //如果取消了，调用hide隐藏了控件，此时也要把主动呼出面板给取消掉
        mBottomCallOutPanel.setVisibility(View.GONE);
        setEndpointLog("hide_mBottomCallOutPanel_gone");
        mZoominGroup.animate().alpha(0f).setDuration(UI_ANIMATION_DELAY)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mZoominGroup.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).start();
        mVideoBottomCallingPanel.animate().alpha(0f).setDuration(UI_ANIMATION_DELAY)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mVideoBottomCallingPanel.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).start();
    }

    /**
     * With toggle true, the camera state is flipped through toggleCamera; with false, it is
     * enabled through cameraEnable. Below M, the permission is granted at install time, so the
     * action runs directly. Pending permissions are requested with
     * RTC_CAMERA_PERMISSION_REQUEST_CODE and handled in onRequestPermissionsResult.
     */
    private void checkAndRequestCameraPermission(final boolean toggle) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {Manifest.permission.CAMERA};
            PermissionHelper.checkPermissions(this, new PermissionHelper.Callback() {
                @Override
                public void onGrantAll() {
                    if (toggle) {
                        getViewModel().toggleCamera();
                    } else {
                        getViewModel().cameraEnable();
                    }

                }

                @Override
                public void onPendingGrant(Activity context, List<String> remain) {
                    PermissionHelper.requestPermissions(context, remain, RtcConstant.RTC_CAMERA_PERMISSION_REQUEST_CODE);
                }
            }, permissions);
        } else {
            if (toggle) {
                getViewModel().toggleCamera();
            } else {
                getViewModel().cameraEnable();
            }
        }
    }

    private void checkAndRequestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = null;
            // Audio calls ask for four permissions. Any other call type adds CAMERA, for five.
            if (getViewModel().getState().callType == RtcConstant.AUDIO_TYPE) {
                permissions = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
            } else {
                permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
            }

            // On a full grant, state 10 outside the small window sends the invite and state 7
            // tries autoPickup. Any other state does nothing here. Below M this method does
            // nothing, so neither the invite nor autoPickup runs from it.
            PermissionHelper.checkPermissions(this, new PermissionHelper.Callback() {
                @Override
                public void onGrantAll() {
                    MyLog.d(TAG, "All Permission has Granted");
                    MyLog.d(TAG, "Current CallState is: " + getViewModel().getState().callState);
                    MyLog.d(TAG, "Current SmallWindows state is" + getViewModel().getState().isSmallWindow);
                    if (getViewModel().getState().callState == 10 && !getViewModel().getState().isSmallWindow) {
                        JDConferenceManager.getInstance(instanceId).invite();
                    }else if(getViewModel().getState().callState == 7){
                        autoPickup();
                    }
                }

                @Override
                public void onPendingGrant(Activity context, List<String> remain) {
                    // Missing permissions are requested with RTC_PERMISSION_REQUEST_CODE. The
                    // outcome arrives in onRequestPermissionsResult.
                    PermissionHelper.requestPermissions(context, remain, RtcConstant.RTC_PERMISSION_REQUEST_CODE);
                }
            }, permissions);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RtcConstant.RTC_PERMISSION_REQUEST_CODE) {
            boolean permissionFailed = false;
            List<String> permissionFailList = new ArrayList<>();
            // Every entry is checked on its own. A granted CAMERA with initCamera set only enables
            // the camera. The first granted RECORD_AUDIO or CAMERA in callState 10 or 7 invites,
            // or auto-accepts, straight away and only once, even while other permissions in the
            // same batch were denied.
            boolean started = false;
            // Walks grantResults by index and pairs each entry with permissions at the same index.
            // Denied names are collected for the message built below.
            for (int i = 0; i < grantResults.length; i++) {
                if(grantResults[i] == PackageManager.PERMISSION_DENIED){
                    permissionFailed = true;
                    permissionFailList.add(permissions[i]);
                }else{
                    if(TextUtils.equals(permissions[i],Manifest.permission.CAMERA)&&initCamera){
                        getViewModel().cameraEnable();
                    }else if(!started && (TextUtils.equals(permissions[i], Manifest.permission.RECORD_AUDIO)||TextUtils.equals(permissions[i], Manifest.permission.CAMERA))
                            && (getViewModel().getState().callState == 10|| getViewModel().getState().callState == 7)){
                        started = true;
                        if(getViewModel().getState().callState == 10 && !getViewModel().getState().isSmallWindow){
                            JDConferenceManager.getInstance(instanceId).invite();
                        }else if(getViewModel().getState().callState == 7){
                            autoPickup();
                        }
                    }
                }

            }
            // Builds one denial message. Example: a denied CAMERA then RECORD_AUDIO appends the
            // camera label, a separator, then the recording label, between the fixed prefix and
            // suffix. The reported status ends as whichever of camera or mic comes last in the
            // list, or stays invalid if neither was denied.
            if (permissionFailed) {
                StringBuilder builder = new StringBuilder("\u60a8\u5c1a\u672a\u5f00\u542f");//您尚未开启
                MemberDevicePermissionStatus status = MemberDevicePermissionStatus.kMemberDevicePermissionInvalid;
                for (int i = 0; i < permissionFailList.size(); i++) {
                    if (permissionFailList.get(i).equalsIgnoreCase(Manifest.permission.CAMERA)) {
                        builder.append("\u76f8\u673a");//相机
                        status = MemberDevicePermissionStatus.KMemberPermissionCameraClosed;
                        // Each denied camera or mic permission also sends its own route message to
                        // the manager.
                        JDConferenceManager.getInstance(instanceId).MsgToRoute(JDConferenceManager.RouteTypeCode.CALL_END_SELF_CAMERA_PERMISSION_NONE.getValue(), "");
                    }  else if (permissionFailList.get(i).equalsIgnoreCase(Manifest.permission.RECORD_AUDIO)) {
                        builder.append("\u5f55\u97f3");//录音
                        status = MemberDevicePermissionStatus.KMemberPermissionMicClosed;
                        JDConferenceManager.getInstance(instanceId).MsgToRoute(JDConferenceManager.RouteTypeCode.CALL_END_SELF_MIC_PERMISSION_NONE.getValue(), "");
                    }else if (permissionFailList.get(i).equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)||permissionFailList.get(i).equalsIgnoreCase(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        builder.append("\u8bfb\u5199");//读写
                    }
                    if (i != permissionFailList.size() - 1) {
                        builder.append("\u3001");
                    }
                }
                builder.append("\u6743\u9650\u8bf7\u5728\u8bbe\u7f6e\u4e2d\u6253\u5f00");//权限请在设置中打开
                if(!permissionsToastFlag){
                    ToastUtils.showToast(builder.toString());
                    permissionsToastFlag = true;
                }
                // Any denial ends the call: state 10 hangs up, and state 7 rejects with the status
                // computed above. Other states keep the call.
                if (getViewModel().getState().callState == 10) {
                    getViewModel().hangUp(getViewModel().getState().callState);
                } else if (getViewModel().getState().callState == 7) {
                    getViewModel().rejectInviting(status);
                }
            }
        }else if(requestCode == RtcConstant.RTC_CAMERA_PERMISSION_REQUEST_CODE){
            // Only the CAMERA entry matters here. A grant enables the camera. A denial shows the
            // toast only while permissionsToastFlag is still false, and this path does not set the
            // flag.
            for (int i = 0; i < permissions.length; i++) {
                if(TextUtils.equals(permissions[i],Manifest.permission.CAMERA)){
                    if(grantResults[i]== PackageManager.PERMISSION_GRANTED){
                        getViewModel().cameraEnable();
                    }else{
                        if(!permissionsToastFlag){
                            ToastUtils.showToast("\u60a8\u5c1a\u672a\u5f00\u542f\u76f8\u673a\u6743\u9650\u8bf7\u5728\u8bbe\u7f6e\u4e2d\u6253\u5f00");//您尚未开启相机权限请在设置中打开
                        }
                    }
                }
            }
        }
    }

    /**
     * A restored instance closes itself immediately, so the call screen is never resumed from
     * saved state.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        MyLog.d("avsdk", "finish onRestoreInstanceState");
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        MeetingLog.d(TAG, "JDConferenceActivity_onStart");
        getViewModel().onStart();
        // Media sending is switched back on every time the screen starts.
        JDConferenceManager.getInstance(instanceId).toggleSourceSend(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MeetingLog.d(TAG, "JDConferenceActivity_onResume");
        // Only audio calls listen to the proximity sensor, with the listener registered at UI
        // rate. Video calls instead schedule the control auto-hide when it applies.
        if (getViewModel().getState().callType == RtcConstant.AUDIO_TYPE) {
            SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager != null) {
                Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
                if (sensor != null) {
                    sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
                    // Caps the near threshold at 5.0 or the sensor's maximum range, whichever is
                    // smaller.
                    mProximityThreshold = Math.min(sensor.getMaximumRange(), TYPICAL_PROXIMITY_THRESHOLD);
                }
            }
        } else {
            if (AUTO_HIDE) {
                // Schedule a runnable to hide the controls after a delay.
                delayedHide(AUTO_HIDE_DELAY_MILLIS);
            }
        }
        // The immersive flags are applied again 100 ms after resume.
        mDecorView.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideSystemUi();
            }
        }, 100);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus change. handleCutout assigns margins rather than adding to them, so
        // repeated runs leave the same layout.
        hideSystemUi();
        handleCutout();
    }

    private void delayedHide(int delayMillis) {
        // Removes any pending hide first, so only the latest request counts and the 5 s always
        // runs from the last call.
        mHideHandler.removeCallbacks(mHideRunnable);
        mHideHandler.postDelayed(mHideRunnable, delayMillis);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MeetingLog.d(TAG, "JDConferenceActivity_onResume");
        // Audio calls stop listening to the sensor. Video calls with auto-hide cancel the fades
        // and the pending hide, so nothing runs while paused.
        if (getViewModel().getState().callType == RtcConstant.AUDIO_TYPE) {
            SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager != null) {
                sensorManager.unregisterListener(this);
            }
            // The proximity lock goes with the listener; the next reading after onResume takes it
            // again.
            if (mWakeLock != null && mWakeLock.isHeld()) {
                mWakeLock.release();
                // Reset only when the lock was held, so the next near reading after onResume
                // passes the unchanged check and takes the lock again.
                mPendingProximity = PROXIMITY_UNKNOWN;
            }
        } else {
            if (AUTO_HIDE) {
                mZoominGroup.animate().cancel();
                mVideoBottomCallingPanel.animate().cancel();
                mHideHandler.removeCallbacks(mHideRunnable);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        MeetingLog.d(TAG, "JDConferenceActivity_onStop");
        // Sending is stopped on stop only on KITKAT and older. Newer versions keep sending while
        // the screen is in the background.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            JDConferenceManager.getInstance().toggleSourceSend(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setEndpointLog("JDConferenceActivity_onDestory");
        // Unregisters the receiver from init, releases both renderers and clears the record flag
        // and info callback. It then detaches this activity from the manager and unregisters the
        // control listener.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        mBackgroundSurfaceView.release();
        mForegroundSurfaceView.release();
        isToRecordFlag=false;
        JDConferenceManager.getInstance(instanceId).setRtcInfoCallBack(null);
        // The ringtone is released here only when PermissionHelper.isVivo() is true, the app is in
        // the background and the screen is locked.
        if (PermissionHelper.isVivo() && !UIDispatcher.isAppOnForeground(this) && UIDispatcher.isScreenLocked(this)) {
            RingToneUtil.getInstance(this).releaseRingtone();
        }
        try {
            JDConferenceManager manager = JDConferenceManager.getInstance(instanceId);
            if (manager != null) {
                if (manager.mRtcActivityCallback != null) {
                    manager.mRtcActivityCallback.onRtcActivity(null);
                }
            }
            if (manager != null) {
                manager.isJoinedConference = false;
            }
            if (manager != null) {
                setEndpointLog("JDConferenceActivity_unRegisterRtcControlListener");
                manager.unRegisterRtcControlListener();
            }
        }catch (Throwable t){
            t.printStackTrace();
        }
    }

    /**
     * Zeroes the call time on the given state when one is passed, then always finishes the
     * activity.
     */
    @Override
    public void onRtcHangUp(JDRtcState state) {
        if(state!=null){
            setEndpointLog("JDConferenceActivity_onRtcHangUp callState = "+state.callState);
            state.callTime = 0;
        }else{
            setEndpointLog("JDConferenceActivity_onRtcHangUp state==null");
        }
        setEndpointLog("finish_onchanged_STATE_DISCONNECTED_onRtcHangUp");
        finish();
    }

    @Override
    public void onChanged(JDRtcState state) {
        setEndpointLog("JDConferenceActivity_onChanged find state = "+state);
        // A null state closes the screen at once, without any UI update.
        if (state == null) {
            finish();
            setEndpointLog("JDConferenceActivity_onChanged state==null ");
            return;
        }
        // Recomputed on every state, so leaving state 1, or a non-video call, turns auto-hide off
        // everywhere.
        AUTO_HIDE = state.callState == 1 && state.callType == RtcConstant.VIDEO_TYPE;
        // GONE for callType 0 and VISIBLE otherwise.
        // The camera controls use it directly, and the audio panel uses its inverse.
        int cameraVisibility = state.callType == RtcConstant.AUDIO_TYPE ? View.GONE : View.VISIBLE;
        MyLog.d(TAG, "onChanged， Current State is:  " + state.callState);
        setEndpointLog("onChanged， Current State is:  " + state.callState);
        // States 0, 5 and 6 close the screen. Each remaining case sets the panels for its state,
        // and unlisted states fall to default, which hides the calling and call-out panels.
        switch (state.callState) {
            case 0:
            case 5:
            case 6:
                // Logs the call duration before zeroing callTime on the shared state object.
                LogUtils.d(TAG,"通话时长为 : "+state.callTime+"秒");
                state.callTime = 0;
                setEndpointLog("finish_onchanged_STATE_DISCONNECTED");
                finish();
                break;
            case 2:
                mVideoTvCallState.setText(R.string.avsdk_connecting);
                mVideoTvCallStateWaiting.setVisibility(View.GONE);
                break;
            // In-call layout. It shows the video surface, clears tips and dialogs, shows the
            // calling panels for the call type and starts auto-hide for video.
            case 1:
                mBackgroundSurfaceView.setVisibility(View.VISIBLE);
                mVideoTvCallStateWaiting.setVisibility(View.GONE);
                mVideoStateTip.setVisibility(View.GONE);
                mVideoQueuePeopleTip.setVisibility(View.GONE);
                mBottomCallOutPanel.setVisibility(View.GONE);
                setEndpointLog("onChange_STATE_ANSWERING_mBottomCallOutPanel_gone");
                dismissDialog();
                mVideoBottomCallingPanel.setVisibility(View.VISIBLE);
                // The camera-off look is only applied here. Re-enabling the switch button is left
                // to the camera observer and initViewSource.
                if (!JDConferenceManager.getInstance(instanceId).isCameraEnable()) {
                    mVideoIvCallingOpenCamera.setImageResource(R.drawable.jd_rtc_close_camera_selected);
                    mVideoIvCallingSWCamera.setEnabled(false);
                    mVideoIvCallingSWCamera.setColorFilter(DISABLE_COLOR);
                }
                // The audio calling panel is visible only for audio calls, the inverse of
                // cameraVisibility.
                mAudioBottomCallingPanel.setVisibility(cameraVisibility == View.GONE ? View.VISIBLE : View.GONE);
                mZoomTime.setVisibility(View.VISIBLE);
                mBottomCallInPanel.setVisibility(View.GONE);
                mVideoUserInfoPanel.setVisibility(View.GONE);
                mIvCallInOpenCamera.setVisibility(cameraVisibility);
                mTvCallInOpenCamera.setVisibility(cameraVisibility);
                mAudioUserInfoPanel.setVisibility(View.GONE);
                mZoomInView.setVisibility(View.GONE);
                mAudioTime.setVisibility(View.VISIBLE);
                if (cameraVisibility == View.VISIBLE && AUTO_HIDE) {
                    delayedHide(AUTO_HIDE_DELAY_MILLIS);
                }
                showWaiting = false;
                break;
            // Waiting layout. Every panel is hidden and only the waiting text is shown.
            case 11:
                mZoomInView.setVisibility(View.GONE);
                mAudioUserInfoPanel.setVisibility(View.GONE);
                mVideoUserInfoPanel.setVisibility(View.GONE);
                mBottomCallInPanel.setVisibility(View.GONE);
                mBottomCallOutPanel.setVisibility(View.GONE);
                setEndpointLog("onChange_STATE_WAITING_mBottomCallOutPanel_gone");
                mAudioBottomCallingPanel.setVisibility(View.GONE);
                mVideoBottomCallingPanel.setVisibility(View.GONE);
                mAudioTime.setVisibility(View.GONE);
                mVideoTvCallState.setText("");
                mVideoTvCallStateWaiting.setVisibility(View.VISIBLE);
                mVideoTvCallStateWaiting.setText("\u6b63\u5728\u4e3a\u60a8\u547c\u53eb\u533b\u751f...");//正在为您呼叫医生...
                showWaiting = true;
                break;
            // Incoming-call layout. The answer panel is shown, along with the camera button for
            // non-audio calls.
            case 7:
                mZoomInView.setVisibility(View.GONE);
                mAudioUserInfoPanel.setVisibility(View.GONE);
                mVideoUserInfoPanel.setVisibility(View.GONE);
                mIvCallInOpenCamera.setVisibility(cameraVisibility);
                mTvCallInOpenCamera.setVisibility(cameraVisibility);
                mBottomCallOutPanel.setVisibility(View.GONE);
                setEndpointLog("onChange_STATE_INVITING_mBottomCallOutPanel_gone");
                mBottomCallInPanel.setVisibility(View.VISIBLE);
                mAudioBottomCallingPanel.setVisibility(View.GONE);
                mVideoBottomCallingPanel.setVisibility(View.GONE);
                mVideoTvCallStateWaiting.setVisibility(View.GONE);
                mAudioTime.setVisibility(View.GONE);
                mVideoTvCallState.setText(state.callType == RtcConstant.AUDIO_TYPE ? R.string.avsdk_invite_to_call : R.string.avsdk_invite_to_call_video);
                JDRtcState rtcState = JDConferenceManager.getInstance(instanceId).getState();
                // The ringtone plays only when the manager's own state is also 7, not just the
                // ViewModel's.
                if (rtcState != null && rtcState.callState == 7) {
                    playRingTone();
                }
                showWaiting = false;
                break;
            // Outgoing-call layout, with the call-out panel as the only bottom panel.
            case 10:
                mZoomInView.setVisibility(View.GONE);
                mAudioUserInfoPanel.setVisibility(View.GONE);
                mVideoUserInfoPanel.setVisibility(View.GONE);
                mBottomCallInPanel.setVisibility(View.GONE);
                mBottomCallOutPanel.setVisibility(View.VISIBLE);
                setEndpointLog("onChange_STATE_CALLING_mBottomCallOutPanel_visible");
                mVideoBottomCallingPanel.setVisibility(View.GONE);
                mAudioBottomCallingPanel.setVisibility(View.GONE);
                mAudioTime.setVisibility(View.GONE);
                mVideoTvCallState.setText(R.string.jd_rtc_wait_tips);
                mVideoTvCallStateWaiting.setVisibility(View.GONE);
                // A one-shot refresh. needUpdateSurface and state.that are both cleared after use,
                // so the layout and the user info are applied once per request.
                if(state.needUpdateSurface) {
                    mVideoTvCallState.setText(JDRtcSdk.Sdk().callingDoctor);
                    initializeUIVisibility(state.callType == RtcConstant.AUDIO_TYPE);
                    if(state.that != null) {
                        getViewModel().notifyUpdateThatUserInfo(state.that);
                        state.that = null;
                    }
                    state.needUpdateSurface = false;
                }
                break;
            default:
                mVideoBottomCallingPanel.setVisibility(View.GONE);
                mAudioBottomCallingPanel.setVisibility(View.GONE);
                mZoomTime.setVisibility(View.GONE);
                mBottomCallOutPanel.setVisibility(View.GONE);
                setEndpointLog("onChange_STATE_default_mBottomCallOutPanel_gone");
                break;
        }
    }

    /**
     * Sends the line to the manager's endpoint log when a manager exists, and otherwise to
     * MeetingLog under TAG.
     */
    private void setEndpointLog(String log) {
        JDConferenceManager manager = JDConferenceManager.getInstance(instanceId);
        if (manager != null) {
            manager.setEndpointLog(log);
        } else {
            MeetingLog.d(TAG, log);
        }
    }

    private void initializeUIVisibility(boolean isHidden) {
        // isHidden true means an audio call, for which srcHidden is VISIBLE. Example: audio shows
        // the background view and the zoom-in button and hides the closed-camera tip, with no
        // surfaces bound. Video hides the background, shows the cover only while waiting, and
        // binds surfaces.
        int srcHidden = isHidden ? View.VISIBLE : View.GONE;
        mBackgroundView.setVisibility(srcHidden);
        if (isWaiting()) {
            mBgCover.setVisibility(isHidden ? View.GONE : View.VISIBLE);
        } else {
            mBgCover.setVisibility(View.GONE);
        }
        mVideoUserInfoPanel.setVisibility(View.GONE);
        mAudioUserInfoPanel.setVisibility(View.GONE);
        mZoomInView.setVisibility(srcHidden);
        mVideoBottomCallingPanel.setVisibility(View.GONE);
        mAudioBottomCallingPanel.setVisibility(View.GONE);
        mTvCameraClosedTip.setVisibility(isHidden ? View.GONE : View.VISIBLE);
        JDRtcState state = getViewModel().getState();
        if (!isHidden) {
            // Coming back from the small window during state 1: the manager's floating video
            // windows are destroyed first, then local and remote renderers are bound again. The
            // foreground surface starts hidden when the camera on the front side is active.
            if (state.isSmallWindow && state.callState == 1) {
                JDConferenceManager manager = JDConferenceManager.getInstance(instanceId);
                manager.destroyVideoWindowOnUiThread();
                if (manager.isLocalRenderOnFront()) {
                    getViewModel().setLocalSurface(mBackgroundSurfaceView);
                    if (manager.isCameraEnable() && manager.isCameraOpened()) {
                        mForegroundSurfaceView.setVisibility(View.GONE);
                    }
                    getViewModel().setRemoteSurface(mForegroundSurfaceView);
                } else {
                    getViewModel().setLocalSurface(mBackgroundSurfaceView);
                    if (manager.isRemoteCameraEnable()) {
                        mForegroundSurfaceView.setVisibility(View.GONE);
                    }
                    getViewModel().setRemoteSurface(mForegroundSurfaceView);
                }
            } else if (state.callState == 7 || state.callState == 11) {
                getViewModel().setLocalSurface(mBackgroundSurfaceView);
                getViewModel().setRemoteSurface(mForegroundSurfaceView);
            } else if (state.callState == 10) {
                getViewModel().setLocalSurface(mBackgroundSurfaceView);
                getViewModel().setRemoteSurface(mForegroundSurfaceView);
            }
        }
        // Cleared after the first layout pass, so later calls take the ordinary per-state path.
        if (state.isSmallWindow) {
            state.isSmallWindow = false;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float distance = event.values[0];
        // A reading counts as near when it is non-negative and below the threshold. With a
        // threshold of 5.0, readings of 0 and 3 are near, and 5 is not.
        boolean inPocket = distance >= 0.0f && distance < mProximityThreshold;
        handleProximitySensor(inPocket);
    }

    private void handleProximitySensor(final boolean inPocket) {
        // proximity state unchanged, ignore
        if (mPendingProximity == PROXIMITY_POSITIVE && inPocket || mPendingProximity == PROXIMITY_NEGATIVE && !inPocket) {
            return;
        }

        // Acts only for non-video calls in state 1 with a lock available. In any other case the
        // reading is dropped, and mPendingProximity keeps its old value.
        if (mWakeLock != null && getViewModel().getState().callType != RtcConstant.VIDEO_TYPE && getViewModel().getState().callState == 1) {
            if (inPocket) {
                mPendingProximity = PROXIMITY_POSITIVE;
                if (!mWakeLock.isHeld()) {
                    mWakeLock.acquire();
                }
            } else {
                mPendingProximity = PROXIMITY_NEGATIVE;
                if (mWakeLock.isHeld()) {
                    mWakeLock.release();
                }
            }
            mPendingProximity = inPocket ? PROXIMITY_POSITIVE : PROXIMITY_NEGATIVE;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (viewId == R.id.iv_call_in_hang_up) {
            // Declining an incoming call sends the active-end route message before rejecting
            // through the ViewModel.
            JDConferenceManager.getInstance(instanceId).MsgToRoute(JDConferenceManager.RouteTypeCode.CALL_END_ACTIVE.getValue(), "");
            getViewModel().rejectInviting();
        } else if (viewId == R.id.iv_call_in_answer) {
            getViewModel().acceptInviting();
        } else if (v.getId() ==  R.id.iv_call_out_hang_up || viewId == R.id.iv_audio_calling_hang_up || v.getId() == R.id.iv_video_calling_hang_up) {
            // The call-out button ends a state-10 call with the cancel route code. Both in-call
            // buttons end a state-1 call with the active-end code.
            int callState = viewId ==  R.id.iv_call_out_hang_up ? 10 : 1;
            if (callState == 10) {
                JDConferenceManager.getInstance(instanceId).MsgToRoute(JDConferenceManager.RouteTypeCode.CALL_END_CANCLE_ACTIVE.getValue(), "");
            } else if (callState == 1) {
                JDConferenceManager.getInstance(instanceId).MsgToRoute(JDConferenceManager.RouteTypeCode.CALL_END_ACTIVE.getValue(), "");
            }
            getViewModel().hangUp(callState);
            setEndpointLog("finish_iv_hang_up_or_cancel_click");
        } else if (viewId == R.id.iv_audio_calling_mute || viewId == R.id.iv_video_calling_mute) {
            // The mute button stays disabled and grey until the manager's observer receives a
            // Boolean. The new mute value then updates both icons.
            v.setClickable(false);
            if(v instanceof ImageView){
                ((ImageView)v).setColorFilter(DISABLE_COLOR);
            }
            JDConferenceManager.getInstance(instanceId).mute(new java.util.Observer() {
                @Override
                public void update(Observable o, Object arg) {
                    if (arg instanceof Boolean) {
                        boolean mute = (Boolean) arg;
                        int srcId = mute ? R.drawable.jd_rtc_mute_selected : R.drawable.jd_rtc_mute_normal;
                        mAudioIvCallingMute.setImageResource(srcId);
                        mVideoIvCallingMute.setImageResource(srcId);
                        v.setClickable(true);
                        if(v instanceof ImageView){
                            ((ImageView)v).clearColorFilter();
                        }
                    }
                }
            });
        } else if (viewId == R.id.iv_video_calling_open_camera || viewId == R.id.iv_call_in_open_camera) {
            // This is a one-second debounce. Only the true value gets past the check, so enabled is
            // always true here. The flag flips to false and is restored to true 1000 ms later, and
            // a second tap within that second only shows the toast.
            boolean enabled = clickEnableMap.get(KEY_CLOSED_CAMERA);
            // clickCloseCamera flips the icons before the permission check. The camera toggle
            // itself happens only once the permission is granted.
            if (clickEnableMap.get(KEY_CLOSED_CAMERA)) {
                clickCloseCamera();
                checkAndRequestCameraPermission(true);
                clickEnableMap.put(KEY_CLOSED_CAMERA,!enabled);
                RtcUtils.getMain().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clickEnableMap.put(KEY_CLOSED_CAMERA,enabled);
                    }
                },1000);
            } else {
                ToastUtils.showToast("\u8bf7\u52ff\u9891\u7e41\u70b9\u51fb");//请勿频繁点击
            }
        } else if (viewId == R.id.iv_video_calling_switch_camera) {
            // Same one-second debounce as the camera button: a second tap within 1000 ms only
            // shows the toast.
            boolean enabled = clickEnableMap.get(KEY_SWITCH_CAMERA);
            if (clickEnableMap.get(KEY_SWITCH_CAMERA)) {
                getViewModel().switchCamera();
                clickEnableMap.put(KEY_SWITCH_CAMERA,!enabled);
                RtcUtils.getMain().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clickEnableMap.put(KEY_SWITCH_CAMERA,enabled);
                    }
                },1000);
            } else {
                ToastUtils.showToast("\u8bf7\u52ff\u9891\u7e41\u70b9\u51fb");//请勿频繁点击
            }
        } else if (viewId == R.id.iv_audio_calling_hands_free) {
            boolean enabled = clickEnableMap.get(KEY_HANDS_FREE);
            if (clickEnableMap.get(KEY_HANDS_FREE)) {
                // Flips the speaker from its current state, then reads it back, so the icon shows
                // what the manager actually reports.
                JDConferenceManager.getInstance(instanceId).loadSpeaker(!JDConferenceManager.getInstance(instanceId).isSpeakerphoneOn());
                int imageResId = JDConferenceManager.getInstance(instanceId).isSpeakerphoneOn() ? R.drawable.jd_rtc_hands_free_selected : R.drawable.jd_rtc_hands_free_normal;
                mAudioIvCallingHandfree.setImageResource(imageResId);
                clickEnableMap.put(KEY_HANDS_FREE,!enabled);
                RtcUtils.getMain().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clickEnableMap.put(KEY_HANDS_FREE,enabled);
                    }
                },1000);
            } else {
                ToastUtils.showToast("\u8bf7\u52ff\u9891\u7e41\u70b9\u51fb");//请勿频繁点击
            }
        } else if (viewId == R.id.zoom_in_view) {
            // The screen closes and the small-window route message is sent only when performZoomIn
            // succeeds.
            boolean isZoomIn = getViewModel().performZoomIn(this, getIntent());
            if (isZoomIn) {
                finish();
                JDConferenceManager.getInstance(instanceId).MsgToRoute(JDConferenceManager.RouteTypeCode.CALL_INFROM_SESSION_WINDOW_TURN_SMALL.getValue(), "");
            }
        } else if (viewId == R.id.surface_video_foreground) {
            // Tapping the small draggable surface swaps the local and remote views.
            getViewModel().swapSurface();
        } else if (viewId == R.id.surface_video_background) {
            // Tapping the main surface shows or hides the controls only while auto-hide is active.
            if (AUTO_HIDE) {
                toggle();
            }
        }

        if (viewId != R.id.surface_video_background && viewId != R.id.surface_video_foreground && !isFinishing()) {
            if (AUTO_HIDE) {
                delayedHide(AUTO_HIDE_DELAY_MILLIS);
            }
        }
    }

    private void toggle() {
        // Delegates on mVisible. Both targets return early while the info is pinned, in which case
        // mVisible does not change.
        if (mVisible) {
            hide();
        } else {
            show();
        }
    }

    /**
     * Both paths hide the background, cover and foreground surface. A remote swap also hides the
     * audio info and shows the timer, and a local swap allows the controls to auto-hide.
     */
    private void updateSwapUI(boolean remote) {
        mBackgroundView.setVisibility(View.GONE);
        mBgCover.setVisibility(View.GONE);
        mForegroundSurfaceView.setVisibility(View.GONE);
        if (remote) {
            mAudioUserInfoPanel.setVisibility(View.GONE);
            mZoomTime.setVisibility(View.VISIBLE);
            showInfo = false;
        } else {
            infoJoinAnim = true;
        }
        if (AUTO_HIDE) {
            delayedHide(AUTO_HIDE_DELAY_MILLIS);
        }
    }


    private void clickCloseCamera() {
        // Only this flag decides the icons set here. It is not read back from the manager.
        cameraClose = !cameraClose;
        LogUtils.d("avsdk","click close camera:"+cameraClose);
        int imageResId = !cameraClose ? R.drawable.jd_rtc_close_camera_normal : R.drawable.jd_rtc_close_camera_selected;
        mVideoIvCallingOpenCamera.setImageResource(imageResId);
        mIvCallInOpenCamera.setImageResource(imageResId);
    }

    private void setAudioHandFreeButtonClickable(boolean clickable) {
        // Clickability and the grey filter change together, so a blocked button also looks
        // disabled.
        mAudioIvCallingHandfree.setClickable(clickable);
        if (clickable) {
            mAudioIvCallingHandfree.clearColorFilter();
        } else {
            mAudioIvCallingHandfree.setColorFilter(DISABLE_COLOR);
        }
    }

    public void playRingTone() {
        // The ringtone plays only on KITKAT and later, with true passed to playRingtone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RingToneUtil.getInstance(this).playRingtone(true);
        }
    }

    private void wakeScreenOn() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Acquiring with ACQUIRE_CAUSES_WAKEUP turns the screen on. The lock is released right
        // after, so the method wakes the display but does not keep it on.
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP
                , "bright");
        wakeLock.acquire(2000);
        wakeLock.release();
        MyLog.d(TAG, "wake");
    }

    protected void setInstanceId(Intent intent) {
        // A null intent leaves the previous id in place. A missing extra sets instanceId to null,
        // and only a non-empty id is passed to the ViewModel.
        if (intent != null) {
            instanceId = intent.getStringExtra("INSTANCE_ID");
            MyLog.d("avsdk", "set  instanceId:  " + instanceId);
            if (!TextUtils.isEmpty(instanceId)) {
                getViewModel().setInstanceId(instanceId);
            }
        }
    }
}
