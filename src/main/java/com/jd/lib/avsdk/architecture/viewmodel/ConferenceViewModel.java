/*
 * Connects the call screen to one JDConferenceManager instance, chosen by instanceId, and exposes
 * the call's state to the UI as LiveData. The constructor registers with the default EventBus and
 * onCleared unregisters it, so events posted by the conference layer reach onEventMainThread,
 * which routes each one into the matching LiveData. init or notifyWaitUI seed the LiveData from
 * the launching Intent, and the command methods pass user actions to the manager. Every manager
 * lookup uses the current instanceId, so it must be set by init, notifyWaitUI or setInstanceId
 * before the commands or getState are used.
 */
package com.jd.lib.avsdk.architecture.viewmodel;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.jd.jdrtc.MemberDevicePermissionStatus;
import com.jd.lib.avsdk.JDConferenceManager;
import com.jd.lib.avsdk.event.CameraShareEvent;
import com.jd.lib.avsdk.event.HandsFreeEvent;
import com.jd.lib.avsdk.event.JDRtcState;
import com.jd.lib.avsdk.event.MsgEvent;
import com.jd.lib.avsdk.model.UserInfo;
import com.jd.lib.avsdk.sdk.RtcConstant;
import com.jd.lib.avsdk.utils.PermissionHelper;
import com.jd.lib.avsdk.utils.RtcUtils;

import de.greenrobot.event.EventBus;

import org.webrtc.SurfaceViewRenderer;

public class ConferenceViewModel extends AndroidViewModel {
    private final MutableLiveData<Integer> mCallTypeLiveData = new MutableLiveData<>();
    private final MutableLiveData<UserInfo> mThatInfoLiveData = new MutableLiveData<>();
    private final MutableLiveData<JDRtcState> mStateLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> mTimerLiveData = new MutableLiveData<>();
    private final MutableLiveData<HandsFreeEvent> mHandsFreeLiveData = new MutableLiveData<>();
    private final MutableLiveData<CameraShareEvent> mCameraSharedLiveData = new MutableLiveData<>();
    private final MutableLiveData<CameraShareEvent> mRemoteCameraSharedLiveData = new MutableLiveData<>();
    private final MutableLiveData<MsgEvent> mMsgData = new MutableLiveData<>();
    /**
     * Key passed to JDConferenceManager.getInstance on every call. It stays null until init,
     * notifyWaitUI or setInstanceId sets it, and init and notifyWaitUI set it only when they
     * receive a non-null Intent.
     */
    private String instanceId = null;

    public ConferenceViewModel(Application application) {
        super(application);
        // Registering here rather than in init lets events arrive as soon as the ViewModel exists.
        // The unregister in onCleared must stay paired with this call, or the bus would keep the
        // ViewModel alive.
        EventBus.getDefault().register(this);
    }

    public void init(Intent intent, boolean isWait, String instanceId) {
        if (intent != null) {
            this.instanceId = instanceId;
            intent.getStringExtra("PIN");
            intent.getStringExtra("APP_ID");
            // A missing TYPE extra is treated as an audio call.
            int type = intent.getIntExtra("TYPE", RtcConstant.AUDIO_TYPE);
            UserInfo userInfo = intent.getParcelableExtra("INFO");

            // The user info is published even when it is null, which replaces any earlier value;
            // notifyWaitUI instead skips a null value.
            mThatInfoLiveData.setValue(userInfo);
            mCallTypeLiveData.setValue(type);

            // The camera states are seeded only for video calls, from the manager's current flags.
            // For audio calls both camera LiveData keep whatever value they already had.
            if (type == RtcConstant.VIDEO_TYPE) {
                mRemoteCameraSharedLiveData.setValue(new CameraShareEvent.Builder()
                        .setShared(JDConferenceManager.getInstance(this.instanceId).isRemoteCameraOpened()).create());
                mCameraSharedLiveData.setValue(new CameraShareEvent.Builder()
                        .setShared(JDConferenceManager.getInstance(this.instanceId).isCameraOpened()).create());
            }
        }
        // The state is published even when the Intent is null, using the instanceId already held.
        mStateLiveData.setValue(getState());
    }

    /**
     * Refreshes the UI for an existing or waiting call. Unlike init, it keeps the previous user
     * info when the Intent carries none.
     */
    public void notifyWaitUI(Intent intent, String instanceId) {
        if (intent != null) {
            this.instanceId = instanceId;

            int type = intent.getIntExtra("TYPE", RtcConstant.AUDIO_TYPE);
            UserInfo userInfo = intent.getParcelableExtra("INFO");
            if (userInfo != null)
                notifyUpdateThatUserInfo(userInfo);

            mCallTypeLiveData.setValue(type);

            if (type == RtcConstant.VIDEO_TYPE) {
                mRemoteCameraSharedLiveData.setValue(new CameraShareEvent.Builder()
                        .setShared(JDConferenceManager.getInstance(this.instanceId).isRemoteCameraOpened()).create());
                mCameraSharedLiveData.setValue(new CameraShareEvent.Builder()
                        .setShared(JDConferenceManager.getInstance(this.instanceId).isCameraOpened()).create());
            }
        }
        mStateLiveData.setValue(getState());
    }

    public void notifyUpdateThatUserInfo(UserInfo userInfo) {
        // A null userInfo is ignored, so observers keep the last value they received.
        if (mThatInfoLiveData != null && userInfo != null) {
            mThatInfoLiveData.setValue(userInfo);
        }
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Single EventBus handler for every posted object, called on the main thread, which setValue
     * requires. It dispatches by runtime type, and objects of any other type are dropped.
     */
    public void onEventMainThread(Object o) {
        if (o instanceof JDRtcState) {
            mStateLiveData.setValue((JDRtcState) o);
        } else if (o instanceof String) {
            switch ((String) o) {
                // This is the only string event handled. The timer text is refreshed only while
                // the call is not in the small window, and it is formatted from the manager's
                // callTime.
                case "UpdateWindowTime":
                    if (!JDConferenceManager.getInstance(instanceId).getState().isSmallWindow) {
                        String formatTime = RtcUtils.formatTime(JDConferenceManager.getInstance(instanceId).getState().callTime);
                        mTimerLiveData.setValue(formatTime);
                    }
                    break;
            }
        } else if (o instanceof HandsFreeEvent) {
            mHandsFreeLiveData.setValue((HandsFreeEvent) o);
        } else if (o instanceof CameraShareEvent) {
            CameraShareEvent ev = (CameraShareEvent) o;
            // The same event type serves both sides of the call, and the isRemote flag chooses
            // which LiveData receives it.
            if (ev.isRemote()) {
                mRemoteCameraSharedLiveData.setValue(ev);
            } else {
                mCameraSharedLiveData.setValue(ev);
            }
        } else if (o instanceof MsgEvent) {
            mMsgData.setValue((MsgEvent) o);
        }
    }


    /**
     * Reads the manager's state object on each call rather than caching it. performZoomIn writes
     * fields through this reference, so those changes land in the shared state.
     */
    public JDRtcState getState() {
        return JDConferenceManager.getInstance(instanceId).getState();
    }


    public void hangUp(int code) {
        JDConferenceManager.getInstance(instanceId).hangupSafe(null, code, -1);
    }

    public void acceptInviting() {
        JDConferenceManager.getInstance(instanceId).acceptInviting();
    }

    public void rejectInviting() {
        JDConferenceManager.getInstance(instanceId).rejectInviting();
    }

    public void rejectInviting(MemberDevicePermissionStatus status) {
        JDConferenceManager.getInstance(instanceId).rejectInviting(status);
    }

    public void cameraEnable() {
        // Ignored unless the current call is a video call.
        if (getState().callType == RtcConstant.VIDEO_TYPE)
            JDConferenceManager.getInstance(instanceId).cameraEnable();
    }

    public void setLocalSurface(SurfaceViewRenderer surface) {
        JDConferenceManager.getInstance(instanceId).setSurface(JDConferenceManager.KEY_LOCAL_RENDER, surface, false);
    }

    public void setRemoteSurface(SurfaceViewRenderer surface) {
        JDConferenceManager.getInstance(instanceId).setSurface(JDConferenceManager.KEY_REMOTE_RENDER, surface, false);
    }

    public void swapSurface() {
        JDConferenceManager.getInstance(instanceId).swapVideoRender();
    }

    public void onStart() {
        // Asks the manager to destroy the floating audio window after a delay of 20L, for example
        // when the screen comes back to the foreground.
        JDConferenceManager.getInstance(instanceId).destroyAudioWindowDelayed(20L);
    }

    public void switchCamera() {
        JDConferenceManager.getInstance(instanceId).switchCamera();
    }

    public boolean toggleCamera() {
        return JDConferenceManager.getInstance(instanceId).toggleCamera();
    }

    /**
     * The register methods hand out the mutable LiveData itself, so observers attach directly to
     * the fields that onEventMainThread and init update.
     */
    public MutableLiveData<Integer> registerType() {
        return mCallTypeLiveData;
    }

    public MutableLiveData<JDRtcState> registerState() {
        return mStateLiveData;
    }

    public MutableLiveData<UserInfo> registerThatInfo() {
        return mThatInfoLiveData;
    }

    public MutableLiveData<String> registerTimer() {
        return mTimerLiveData;
    }

    public MutableLiveData<HandsFreeEvent> registerHeadsetState() {
        return mHandsFreeLiveData;
    }

    public MutableLiveData<CameraShareEvent> registerRemoteCameraSharedState() {
        return mRemoteCameraSharedLiveData;
    }

    public MutableLiveData<CameraShareEvent> registerCameraSharedState() {
        return mCameraSharedLiveData;
    }

    public MutableLiveData<MsgEvent> registerMsgState() {
        return mMsgData;
    }

    // Shrinks the call into a floating window: audio window for voice calls or when no remote video is shown,
    // otherwise the remote video render only. Needs the overlay permission on Android M and later.
    public boolean performZoomIn(Activity activity, Intent intentTemp) {
        // When callState is 0 or 5, no window is attempted and the method returns false without
        // touching the state.
        if (getState().callState == 0 || getState().callState == 5)
            return false;
        // intentTemp is stored before any permission check, so it stays in the state even when no
        // floating window starts.
        getState().intentTemp = intentTemp;
        // The audio window is chosen for audio calls, and for video calls when the remote camera
        // is off or callState is 10 or 7. Any other video call falls through to the
        // remote-render-only window.
        if (getState().callType == RtcConstant.AUDIO_TYPE || (getState().callType == RtcConstant.VIDEO_TYPE && (!JDConferenceManager.getInstance(instanceId).isRemoteCameraOpened() || getState().callState == 10 || getState().callState == 7))) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On vivo devices a true result from vivoCheckOverlay shows an alert instead of
                // starting the window, and a false result starts it.
                if (PermissionHelper.isVivo()) {
                    if (PermissionHelper.vivoCheckOverlay(activity)) {
                        PermissionHelper.showOverlayAlert(activity);
                    } else {
                        JDConferenceManager.getInstance(instanceId).startAudioWindow(intentTemp);
                        getState().isSmallWindow = true;
                    }
                } else if (Settings.canDrawOverlays(activity)) {
                    JDConferenceManager.getInstance(instanceId).startAudioWindow(intentTemp);
                    getState().isSmallWindow = true;
                } else {
                    // Only the permission request is made here; no window starts and isSmallWindow
                    // is left unchanged.
                    PermissionHelper.checkAlertWindowPermission(activity);
                }
            } else {
                JDConferenceManager.getInstance(instanceId).startAudioWindow(intentTemp);
                getState().isSmallWindow = true;
            }
        } else {
            // The same permission logic as above, but starting the remote video render window.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (PermissionHelper.isVivo()) {
                    if (PermissionHelper.vivoCheckOverlay(activity)) {
                        PermissionHelper.showOverlayAlert(activity);
                    } else {
                        JDConferenceManager.getInstance(instanceId).startRemoteRenderOnly();
                        getState().isSmallWindow = true;
                    }
                } else if (Settings.canDrawOverlays(activity)) {
                    JDConferenceManager.getInstance(instanceId).startRemoteRenderOnly();
                    getState().isSmallWindow = true;
                } else {
                    PermissionHelper.checkAlertWindowPermission(activity);
                }
            } else {
                JDConferenceManager.getInstance(instanceId).startRemoteRenderOnly();
                getState().isSmallWindow = true;
            }
        }

        // This reports the shared flag rather than the outcome of this call. If an earlier zoom
        // already set isSmallWindow, a call that stops at a permission prompt still returns true.
        return getState().isSmallWindow;
    }
}
