/*
 * Shows a draggable floating overlay window for one conference instance, which switches between a
 * call panel (status or call-timer text) and a video panel that renders a talking member's stream
 * or avatar. The constructor resolves the room client for the instance, inflates the layout and
 * wires touch handling. show adds the view to the WindowManager, prepares the surface with the
 * room's EGL context and registers for meeting and member callbacks; dismiss reverses this. Room
 * callbacks post their work to the main looper and share three pieces of state: the surface's tag
 * (a weak reference to the bound render), displayPinApp and canSwitch. Dragging moves the window,
 * a release snaps it to the nearer side edge, and a tap goes to the WindowClickListener.
 */
package com.jd.lib.meeting.widget;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.jdrtc.MemberMicStatus;
import com.jd.jdrtc.MemberParticipateStatus;
import com.jd.jdrtc.MemberVoiceStatus;
import com.jd.lib.avsdk.JDConferenceManager;
import com.jd.lib.avsdk.JDRtcSdk;
import com.jd.lib.avsdk.R;
import com.jd.lib.avsdk.model.UserInfo;
import com.jd.lib.avsdk.sdk.ImageLoaderInterface;
import com.jd.lib.avsdk.utils.DpiUtils;
import com.jd.lib.avsdk.utils.RtcUtils;
import com.jd.lib.meeting.RoomClient;
import com.jd.lib.meeting.RoomRender;
import com.jd.lib.meeting.event.MeetingStateInterface;
import com.jd.lib.meeting.event.MemberStateInterface;
import com.jd.lib.meeting.utils.MeetingLog;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;

/**
 * Receives both meeting-state and member-state callbacks. The constructor registers it for meeting
 * state, show registers it for both, and dismiss unregisters both.
 */
public class JDMeetingWindow implements MeetingStateInterface, MemberStateInterface {
    private static final String TAG = "JDMeetingWindow";

    /**
     * Key passed to JDConferenceManager.getInstance on every lookup, so each window only sees its
     * own room client, renders and member list.
     */
    private final String instanceId;
    private WindowClickListener mListener;
    /**
     * Layout params used for addView and every updateViewLayout. show replaces them with a new
     * instance each time, so values given to setParams are overwritten when the window is shown.
     */
    private WindowManager.LayoutParams mParams;
    private final WindowManager mWindowManager;
    private View mRootView;
    /**
     * Window size in pixels, used for the params in show and for the edge bounds in reset.
     */
    private int mViewWidth, mViewHeight;
    /**
     * Screen size read once in the constructor from DpiUtils; reset uses it to compute the
     * right-edge position.
     */
    private int mScreenWidth, mScreenHeight;

    /**
     * Touch point inside the view at ACTION_DOWN. It is subtracted from the raw screen point so
     * the window's corner keeps the same offset from the finger while dragging.
     */
    private float xInView;
    private float yInView;
    /**
     * Raw screen point at ACTION_DOWN. ACTION_UP compares it with the latest point to tell a tap
     * from a drag.
     */
    private float xDownInScreen;
    private float yDownInScreen;
    private float xInScreen;
    private float yInScreen;
    /**
     * Last window position written to mParams, in pixels from the top-left corner (gravity
     * TOP|LEFT). updateViewPosition and reset read and update it.
     */
    private int currentX;
    private int currentY;
    private int mStatusBarHeight;
    /**
     * Snap animation started by reset. It is cancelled on a new touch and on dismiss so that it
     * cannot move the window afterwards.
     */
    private ValueAnimator animator;

    private LinearLayout meetingZoomLayout;
    private RelativeLayout meetingZoomCallLayout;
    private ImageView meetingZoomCallHangup;
    private ImageView meetingZoomCallStart;
    private TextView meetingZoomCallText;
    private RelativeLayout meetingZoomVideoLayout;
    private SurfaceViewRenderer meetingZoomVideoSurface;
    private ImageView meetingZoomVideoIcon;
    private TextView meetingZoomVideoText;
    private RelativeLayout meetingZoomBottomLayout;
    private ImageView meetingZoomBottomSpeaker;
    private ImageView meetingZoomBottomVideo;
    private TextView tvVoiceTime;


    private Context mContext;
    private RoomClient roomClient;


    /**
     * The order of the init calls matters. initView binds the views and initCallback resolves
     * roomClient before initBottomResource reads both. The root is inflated with a null parent, so
     * its size comes from the params built in show.
     */
    public JDMeetingWindow(Context context, int viewWidth, int viewHeight,String instanceId) {
        // Keeps the application context, not the caller's, for resources, the package name and the
        // click callback.
        mContext = context.getApplicationContext();
        this.instanceId = instanceId;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        mRootView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.meeting_zoom_window, null, false);
        // Keeps the screen awake for as long as the overlay view is attached.
        mRootView.setKeepScreenOn(true);
        mViewWidth = viewWidth;
        mViewHeight = viewHeight;
        mScreenWidth = DpiUtils.screenWidth();
        mScreenHeight = DpiUtils.screenHeight();
        initView();
        initCallback();
        initBottomResource();
        initTouchEvent();
        initViewPosition(mScreenWidth, mScreenHeight, mViewWidth, mViewHeight);
    }


    /**
     * Starts the window at the right edge. With getStatusBarHeight returning 0, a 1080-wide screen
     * and a 300x400 view give currentX = 780 and currentY = 400.
     */
    private void initViewPosition(int screenWidth, int screenHeight, int viewWidth, int viewHeight) {
        currentX = screenWidth - viewWidth;
        currentY = getStatusBarHeight() + viewHeight;
    }

    /**
     * Sets the speaker and video icons from the room client's flags at construction time only.
     */
    private void initBottomResource() {
        if (roomClient.isOpenSpeaker) {
            meetingZoomBottomSpeaker.setImageResource(R.drawable.meeting_zoom_speaker_active);
        } else {
            meetingZoomBottomSpeaker.setImageResource(R.drawable.meeting_zoom_speaker_close);
        }
        if (roomClient.isOpenVideo) {
            meetingZoomBottomVideo.setImageResource(R.drawable.meeting_zoom_video_active);
        } else {
            meetingZoomBottomVideo.setImageResource(R.drawable.meeting_zoom_video_close);
        }
    }

    private void initCallback() {
        // Looks up the room client shared by the conference instance; isWindowShowing and other
        // flags live on it.
        roomClient = JDConferenceManager.getInstance(instanceId).getRoomClient();
        roomClient.registMeetingStateListener(this);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initTouchEvent() {
        // Consumes every touch event (returns true), so child views under the root get no clicks
        // of their own.
        mRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Stops any running snap so that it does not fight the new drag.
                        cancelAnim();

                        xInView = event.getX();
                        yInView = event.getY();
                        xInScreen = xDownInScreen = event.getRawX();
                        // The y values subtract the status bar height, which is currently 0, so
                        // raw and window coordinates match.
                        yInScreen = yDownInScreen = event.getRawY() - getStatusBarHeight();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        xInScreen = event.getRawX();
                        yInScreen = event.getRawY() - getStatusBarHeight();
                        // New corner = finger position minus the offset inside the view. For
                        // example, a finger at raw (600, 900) with an in-view offset of (50, 40)
                        // moves the corner to (550, 860).
                        updateViewPosition((int) (xInScreen - xInView), (int) (yInScreen - yInView));
                        break;
                    case MotionEvent.ACTION_UP:
                        // Counts as a tap only when no ACTION_MOVE changed the raw point since
                        // ACTION_DOWN. Even a one-pixel move makes the gesture a drag, which ends
                        // in a snap instead.
                        if (xDownInScreen == xInScreen && yDownInScreen == yInScreen) {
                            onClick();
                        } else {
                            reset();
                        }
                        break;
                }
                return true;
            }
        });
    }

    private void cancelAnim() {
        if (animator != null) {
            animator.cancel();
        }
    }

    // 松手后吸附到最近的左右边缘
    private void reset() {
        int x = currentX;
        int y = currentY;
        // Distance from the window's right side to the screen's right edge.
        int rightGap = mScreenWidth - currentX - mViewWidth;
        // Picks the nearer side; a tie goes to the left. For example, on a 1080-wide screen with a
        // 300-wide view at x = 500, rightGap is 280, so the window snaps to 780. At x = 390 both
        // gaps are 390, so it snaps to 0.
        int shortest = Math.min(x, rightGap);
        boolean changeX;
        int endX;
        if (shortest == x) {
            changeX = true;
            endX = 0;
        } else if (shortest == rightGap) {
            endX = mScreenWidth - mViewWidth;
            changeX = true;
        } else {
            endX = x;
            changeX = false;
        }
        if (changeX) {
            // Animates x over 300 ms while y stays fixed at its value when released. Each frame
            // moves the window through updateViewPosition, which keeps currentX in step.
            animator = ValueAnimator.ofInt(x, endX);
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    updateViewPosition(value, y);
                }
            });
            animator.start();
        } else {
            animator = ValueAnimator.ofInt(y, y);
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    updateViewPosition(x, value);
                }
            });
            animator.start();
        }
    }

    /**
     * Returns a fixed waiting label.
     */
    private String getInitContent() {
        return "等待接听";
    }

    /**
     * Always returns 0, so every status-bar correction in the touch and position code is a no-op.
     */
    private int getStatusBarHeight() {

        return 0;
    }

    /**
     * Forwards a tap to the listener if one is set. Without a listener a tap does nothing.
     */
    private void onClick() {
        if (mListener != null) {
            mListener.onClick(mContext, mRootView);
        }
    }

    /**
     * Writes only the coordinates that changed into mParams and currentX/currentY, then relayouts.
     * Any exception from updateViewLayout, such as when the view is not attached, is caught and
     * ignored.
     */
    private void updateViewPosition(int x, int y) {
        if (currentX != x) {
            mParams.x = x;
            currentX = x;
        }
        if (currentY != y) {
            mParams.y = y;
            currentY = y;
        }
        try {
            mWindowManager.updateViewLayout(mRootView, mParams);
        } catch (Exception e) {
        }
    }

    /**
     * Binds the child views. This must run before any method that touches them, including
     * initBottomResource in the constructor.
     */
    private void initView() {
        meetingZoomLayout = mRootView.findViewById(R.id.meeting_zoom_layout);
        meetingZoomCallLayout = mRootView.findViewById(R.id.meeting_zoom_call_layout);
        meetingZoomCallHangup = mRootView.findViewById(R.id.meeting_zoom_call_hangup);
        meetingZoomCallStart = mRootView.findViewById(R.id.meeting_zoom_call_start);
        meetingZoomCallText = mRootView.findViewById(R.id.meeting_zoom_call_text);

        meetingZoomVideoLayout = mRootView.findViewById(R.id.meeting_zoom_video_layout);
        meetingZoomVideoSurface = mRootView.findViewById(R.id.meeting_zoom_video_surface);
        meetingZoomVideoIcon = mRootView.findViewById(R.id.meeting_zoom_video_icon);
        meetingZoomVideoText = mRootView.findViewById(R.id.meeting_zoom_video_text);

        meetingZoomBottomLayout = mRootView.findViewById(R.id.meeting_zoom_bottom_layout);
        meetingZoomBottomSpeaker = mRootView.findViewById(R.id.meeting_zoom_bottom_speaker);
        meetingZoomBottomVideo = mRootView.findViewById(R.id.meeting_zoom_bottom_video);
    }


    /**
     * Stores params for later position updates. show builds and uses its own params, replacing
     * these.
     */
    public void setParams(WindowManager.LayoutParams params) {
        mParams = params;
    }

    /**
     * Does nothing while the room client's isWindowShowing flag is set, so one room client has at
     * most one overlay added through this path. The flag is set before addView and cleared in
     * dismiss.
     */
    public void show() {
        if (roomClient.isWindowShowing) { // 正在显示
            return;
        }
        MeetingLog.d(TAG, "JDMeetingWindow show start", false, null);
        roomClient.isWindowShowing = true;
        // Not focusable, so key input goes to the app beneath. Layout-in-screen keeps x and y
        // relative to the full screen.
        mParams = new WindowManager.LayoutParams();
        mParams.packageName = mContext.getPackageName();
        mParams.width = mViewWidth;
        mParams.height = mViewHeight;
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        // From Android O, overlays must use TYPE_APPLICATION_OVERLAY; earlier versions use
        // TYPE_SYSTEM_ALERT. Either type needs the overlay permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // Top-left gravity makes params.x and params.y offsets from the screen's top-left corner,
        // the same space that currentX, currentY and reset use.
        mParams.gravity = Gravity.TOP | Gravity.LEFT;
        mParams.format = PixelFormat.RGBA_8888;
        mParams.x = currentX;
        mParams.y = currentY;
        mWindowManager.addView(mRootView, mParams);

        // Shares the room's EGL context so that the room's renders can draw into this surface.
        // dismiss releases it.
        meetingZoomVideoSurface.init(JDConferenceManager.getInstance(instanceId).getRoomEglBase().getEglBaseContext(), new RendererCommon.RendererEvents() {
            @Override
            public void onFirstFrameRendered() {
            }

            @Override
            public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {

            }
        });
        meetingZoomVideoSurface.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        // Puts the video surface above a normal surface but below the window's other views.
        meetingZoomVideoSurface.setZOrderMediaOverlay(true);

        roomClient.registMeetingStateListener(this);
        roomClient.registMemberStateListener(this);
        // An incoming invite shows the call panel with the waiting text and the start icon.
        if (roomClient.currentState == RoomClient.State.RECEIVE_INVITING) {
            meetingZoomVideoLayout.setVisibility(View.GONE);
            meetingZoomCallLayout.setVisibility(View.VISIBLE);
            meetingZoomCallHangup.setVisibility(View.GONE);
            meetingZoomCallStart.setVisibility(View.VISIBLE);

            meetingZoomCallText.setTextColor(mContext.getResources().getColor(R.color.m_333333));
            meetingZoomCallText.setText(R.string.meeting_wait_answer);
        } else if (roomClient.isRoomJoined()) {
            meetingZoomCallHangup.setVisibility(View.GONE);
            meetingZoomCallStart.setVisibility(View.VISIBLE);
            meetingZoomVideoLayout.setVisibility(View.GONE);
            meetingZoomCallLayout.setVisibility(View.VISIBLE);
            RoomClient roomClient = JDConferenceManager.getInstance(instanceId).getRoomClient();
            meetingZoomCallText.setTextColor(mContext.getResources().getColor(R.color.m_333333));
            if (roomClient.getTimerStartFlag()) {
                meetingZoomCallText.setText(RtcUtils.formatTime(roomClient.getCallTime()));
                pendingVoice();
            } else {
                meetingZoomCallText.setText(R.string.meeting_wait_answer);
            }
            // Nothing is on the video panel yet, so addMemberAndDisplay may create and bind a
            // render.
            displayPinApp = null;
        }
    }

    /**
     * Cancels pending runnables first, and a video update posted before is dropped by its showing
     * check, so none run against the released surface. The render is stopped before the surface
     * is released.
     */
    public void dismiss() {
        MeetingLog.d(TAG, "startFloat------------------dismiss  isShow = " + roomClient.isWindowShowing, false, null);
        RtcUtils.getMain().removeCallbacks(switchRunnable);
        RtcUtils.getMain().removeCallbacks(voiceRunnable);
        if (meetingZoomVideoSurface != null) {
            stopLastRender(false);
            meetingZoomVideoSurface.release();
        }
        // Removes the view only if the flag says it was added, then clears the flag so a later
        // show can add it again.
        if (roomClient.isWindowShowing) {
            cancelAnim();
            mWindowManager.removeView(mRootView);
            roomClient.isWindowShowing = false;
        }
        // Unregisters both listener types so no more room callbacks reach this window after
        // dismissal.
        JDConferenceManager.getInstance(instanceId).getRoomClient().unRegistMeetingStateListener(this);
        JDConferenceManager.getInstance(instanceId).getRoomClient().unRegistMemberStateListener(this);
    }

    /**
     * Gate read by handleVideo: while it is false, a member change does not switch the video
     * panel. switchRunnable sets it back to true, and dismiss removes a pending switchRunnable.
     */
    private boolean canSwitch = true;
    private final Runnable switchRunnable = new Runnable() {
        @Override
        public void run() {
            canSwitch = true;
        }
    };

    private void pendingSwitch() {
    }

    @SuppressLint("ResourceAsColor")
    private void setVideoText(UserInfo item) {
        if (item == null || TextUtils.isEmpty(item.getName())) {
            meetingZoomVideoText.setText("");
            meetingZoomVideoText.setVisibility(View.GONE);
        } else {
            meetingZoomVideoText.setVisibility(View.VISIBLE);
            meetingZoomVideoText.setText(item.getName());
        }
    }

    /**
     * Callback for a tap on the overlay. It receives the application context and the root view.
     */
    public interface WindowClickListener {
        void onClick(Context context, View rootView);
    }

    public void setWindowClickListener(WindowClickListener listener) {
        mListener = listener;
    }

    /**
     * Removes before posting, so at most one voiceRunnable is pending, and it runs 1500 ms after
     * the latest call.
     */
    private void pendingVoice() {
        RtcUtils.getMain().removeCallbacks(voiceRunnable);
        RtcUtils.getMain().postDelayed(voiceRunnable, (long) (1.5 * 1000));
    }

    public void updateAudioTime() {
    }

    // 找到第一个正在说话的参会成员并显示
    private final Runnable voiceRunnable = new Runnable() {
        @Override
        public void run() {
            // Does nothing until the meeting has started.
            if (!JDConferenceManager.getInstance(instanceId).getRoomClient().isMeetingStart) {
                return;
            }
            CopyOnWriteArrayList<UserInfo> memberDataList = JDConferenceManager.getInstance(instanceId).getMemberDataList();
            if (memberDataList == null) {
                return;
            }
            // Iterating a CopyOnWriteArrayList walks a snapshot, so members added or removed
            // during the loop do not throw. Only the first member that is in the meeting with the
            // mic open and voice on is passed on.
            for (UserInfo item : memberDataList) {
                if (item.getMps() == MemberParticipateStatus.kMemberParticipateIn.swigValue() &&
                        item.getMms() == MemberMicStatus.kMemberMicOpened.swigValue() && item.getMvs() == MemberVoiceStatus.kMemberVoiceOn.swigValue()) {
                    MeetingLog.d(TAG, "handleVideo voiceRunnable item.getPinApp: " + item.getPinApp(), false, null);
                    handleVideo(item);
                    return;
                }
            }
        }
    };

    @Override
    public void handleVideo(UserInfo item) {

        MeetingLog.d(TAG, "handleVideo item.pin app = " + item.getPinApp()
                + " item.isVideoEnable = " + item.isVideoEnable() + " item.mvs = " + item.getMvs(), false, null);
        RtcUtils.getMain().post(new Runnable() {
            @Override
            public void run() {
                RtcUtils.getMain().removeCallbacks(voiceRunnable);
                RoomClient roomClient = JDConferenceManager.getInstance(instanceId).getRoomClient();
                // Ignores updates until the meeting has started and while the window is not shown,
                // so nothing touches a surface that dismiss released.
                if (!roomClient.isMeetingStart || !roomClient.isWindowShowing) {
                    return;
                }

                // The local member is shown only while the speaker is open and it is talking, and
                // only if its render's state is not MODE_NONE.
                if (roomClient.mCurrentMember.getPinApp().equals(item.getPinApp())) {
                    if (roomClient.isOpenSpeaker
                            && item.getMms() == MemberMicStatus.kMemberMicOpened.swigValue()
                            && item.getMvs() == MemberVoiceStatus.kMemberVoiceOn.swigValue()) {
                        RoomRender localRender = JDConferenceManager.getInstance(instanceId).getLocalRender();
                        if (localRender != null && localRender.state != RoomRender.MODE_NONE) {
                            RoomRender lastRender = getLastRender();
                            // Does nothing if the local render is already bound and not free, so
                            // the surface is not restarted for the same member.
                            if (lastRender != null && !lastRender.isFree() && localRender == getLastRender()) { //相同不处理
                                return;
                            }
                            if (!canSwitch) {
                                return;
                            }
                            pendingSwitch();
                            meetingZoomVideoLayout.setVisibility(View.VISIBLE);
                            meetingZoomCallLayout.setVisibility(View.GONE);
                            showCurrentMember(localRender, roomClient, R.id.surface_render);
                            setVideoText(roomClient.mCurrentMember);
                            displayPinApp = roomClient.mCurrentMember.getPinApp();
                        }
                    }
                } else if (item.getMms() == MemberMicStatus.kMemberMicOpened.swigValue() && item.getMvs() == MemberVoiceStatus.kMemberVoiceOn.swigValue()) {
                    MeetingLog.i(TAG, "handleVideo mms item.pin app = " + item.getPinApp() + " , item.isVideoEnable() " + item.isVideoEnable());
                    if (item.isVideoEnable()) { //打开
                        Map<String, RoomRender> remoteRenderMap = JDConferenceManager.getInstance(instanceId).getRemoteRenderMap();
                        // Returns without a change unless a render exists for this member's
                        // pin-app and its state is not MODE_NONE.
                        if (remoteRenderMap == null || remoteRenderMap.get(item.getPinApp()) == null) {
                            return;
                        }
                        RoomRender remoteRender = remoteRenderMap.get(item.getPinApp());

                        if (remoteRender != null && remoteRender.state != RoomRender.MODE_NONE) {
                            RoomRender lastRender = getLastRender();
                            // Skips the switch when this render already holds the surface and is
                            // not free.
                            if (lastRender != null && !lastRender.isFree() && remoteRender == lastRender) {
                                return;
                            }
                            if (!canSwitch) {
                                return;
                            }
                            pendingSwitch();
                            MeetingLog.i(TAG, "handleVideo mms switch item.pin app " + item.getPinApp());
                            meetingZoomVideoLayout.setVisibility(View.VISIBLE);
                            meetingZoomCallLayout.setVisibility(View.GONE);
                            meetingZoomVideoIcon.setVisibility(View.GONE);
                            meetingZoomVideoSurface.setVisibility(View.VISIBLE);

                            // The previous render is stopped and cleared before the new one takes
                            // the same surface, so two renders never draw into it at once.
                            stopLastRender(true); //停止当前大屏在切换
                            remoteRender.setTarget(meetingZoomVideoSurface);
                            remoteRender.setMirror(false);
                            remoteRender.startRender();
                            // MODE_WINDOW marks a render as bound to the surface; stopLastRender sets
                            // the same value.
                            remoteRender.state = RoomRender.MODE_WINDOW;
                            // The tag under R.id.surface_render is what getLastRender and
                            // stopLastRender read next time. A weak reference does not keep the
                            // render alive.
                            meetingZoomVideoSurface.setTag(R.id.surface_render, new WeakReference<RoomRender>(remoteRender));
                            MeetingLog.i(TAG, "remoteRender startRender :  " + remoteRender);
                            setVideoText(item);
                            displayPinApp = item.getPinApp();
                        }
                    } else { // 关闭了视频
                        meetingZoomVideoLayout.setVisibility(View.VISIBLE);
                        meetingZoomCallLayout.setVisibility(View.GONE);
                        meetingZoomVideoSurface.setVisibility(View.GONE);
                        meetingZoomVideoIcon.setVisibility(View.VISIBLE);
                        stopLastRender(true);
                        ImageLoaderInterface imageLoader = JDRtcSdk.Sdk().getMeetingImageLoader();
                        if (imageLoader != null) {
                            imageLoader.loadImage(meetingZoomVideoIcon, item.getAvatar());
                        } else {
                            imageLoader = JDRtcSdk.Sdk().getImageLoader();
                            if (imageLoader != null) {
                                imageLoader.loadImage(meetingZoomVideoIcon, item.getAvatar());
                            }
                        }
                        MeetingLog.i(TAG, "handleVideo mms item.getAvatar :  " + item.getAvatar());
                        setVideoText(item);
                        // The avatar still counts as the displayed member, so an offline callback
                        // for this member returns the window to the call panel.
                        displayPinApp = item.getPinApp();
                    }
                } else if (item.getMms() != MemberMicStatus.kMemberMicOpened.swigValue()) {  //开会中 关闭mic
                    if (item.getMps() == MemberParticipateStatus.kMemberParticipateIn.swigValue()) {
                    }
                }
            }
        });
    }

    /**
     * Returns the render tagged on the surface, or null when there is no tag or the render has
     * been garbage-collected.
     */
    private RoomRender getLastRender() {
        Object tag = meetingZoomVideoSurface.getTag(R.id.surface_render);
        if (tag != null) {
            WeakReference<RoomRender> weakReference = (WeakReference<RoomRender>) tag;
            if (weakReference.get() != null) {
                return weakReference.get();
            }
        }
        return null;
    }

    /**
     * Pin-app of the member on the video panel, or null while the call panel shows.
     * addMemberAndDisplay binds only when it is empty, and showTimerText acts only when it is set.
     */
    private String displayPinApp = null;

    /**
     * Stops the tagged render only if it still has a target, passing isStopDraw through to
     * stopRender. The tag itself stays, so a later getLastRender can still return this render.
     */
    private void stopLastRender(boolean isStopDraw) {
        Object tag = meetingZoomVideoSurface.getTag(R.id.surface_render);
        if (tag != null) {
            WeakReference<RoomRender> weakReference = (WeakReference<RoomRender>) tag;
            if (weakReference.get() != null) {
                RoomRender roomRender = weakReference.get();
                if (roomRender.getTarget() != null) {//旧的有目标

                    roomRender.stopRender(isStopDraw);
                    roomRender.state = RoomRender.MODE_WINDOW;
                }
            }
        }
    }

    /**
     * With local video open, it binds the local render to the surface under the given tag id.
     * Callers pass R.id.surface_render so that getLastRender finds it. Otherwise it hides the
     * surface and shows the local member's avatar.
     */
    private void showCurrentMember(RoomRender localRender, RoomClient roomClient, int id) {
        if (roomClient.isOpenVideo) {
            meetingZoomVideoSurface.setVisibility(View.VISIBLE);
            meetingZoomVideoIcon.setVisibility(View.GONE);

            stopLastRender(true);
            localRender.setTarget(meetingZoomVideoSurface);
            RoomClient roomClientNew = JDConferenceManager.getInstance(instanceId).getRoomClient();
            // Applies the room client's mirroring to the local render before it starts drawing.
            roomClientNew.AutoMirrorLocalRender();
            localRender.startRender();
            localRender.state = RoomRender.MODE_WINDOW;
            meetingZoomVideoSurface.setTag(id, new WeakReference<RoomRender>(localRender));
            MeetingLog.i(TAG, "handleVideo localRender startRender : localRender " + localRender);

        } else {
            meetingZoomVideoSurface.setVisibility(View.GONE);
            meetingZoomVideoIcon.setVisibility(View.VISIBLE);
            stopLastRender(true);
            MeetingLog.d(TAG, "JDMeetingWindow showCurrentMember isClientCall = " + roomClient.isClientCall, false, null);
            // For client calls, the avatar is loaded by the meeting info interface from pin and
            // app id. If no interface is set, the icon is left as it is.
            if (roomClient.isClientCall) {
                MeetingLog.d(TAG, "JDMeetingWindow_showCurrentMember_isClientCall pin = " + roomClient.mCurrentMember.getPin() + " appId = " + roomClient.mCurrentMember.getAppId(), false, null);
                if( roomClient.getMeetingInfoInterface() != null){
                    roomClient.getMeetingInfoInterface().onMemberAvatarLoad(roomClient.mCurrentMember.getPin(),roomClient.mCurrentMember.getAppId(), meetingZoomVideoIcon);
                }
            }else{
                String url = roomClient.mCurrentMember.getAvatar();
                ImageLoaderInterface imageLoader = JDRtcSdk.Sdk().getMeetingImageLoader();
                // The meeting loader is used only with a non-empty URL. Otherwise the general
                // loader gets the same URL, which may be empty.
                if (imageLoader != null && !TextUtils.isEmpty(url)){
                    imageLoader.loadImage(meetingZoomVideoIcon,url);
                }else{
                    imageLoader = JDRtcSdk.Sdk().getImageLoader();
                    if (imageLoader != null){
                        imageLoader.loadImage(meetingZoomVideoIcon,url);
                    }
                }
                MeetingLog.i(TAG, "showCurrentMember loadImage");
            }
        }
    }

    @Override
    public void handleAddNew(UserInfo item) {  //将添加的人置于倒数第二个
        MeetingLog.d(TAG, "handleAddNew item.pin = " + item.getPin() + " item.isVideoEnable = " + item.isVideoEnable()
                + " item.mvs = " + item.getMvs() + " item.mms = " + item.getMms(), false, null);
        // Statuses that count as joining: in the meeting, being invited, PSTN calling or entering.
        // A member who answered also qualifies, whatever the status.
        final int IS_IN_METTING = MemberParticipateStatus.kMemberParticipateIn.swigValue();
        final int IS_INVITING = MemberParticipateStatus.kMemberParticipateInviting.swigValue();
        final int IS_CLIENT_INVITING = MemberParticipateStatus.kMemberParticipatePSTNCalling.swigValue();
        final int IS_ENTER = MemberParticipateStatus.kMemberParticipateEntering.swigValue();
        if (item.getMps() == IS_IN_METTING || item.getMps() == IS_INVITING || item.isAnswer() || item.getMps() == IS_CLIENT_INVITING || item.getMps() == IS_ENTER) {
            MeetingLog.d(TAG, "handleAddNew is_in_meeting_or_inviting  pin = " + item.getPin(), false, null);
            // For example, [A, B, C] becomes [A, B, item, C]. With an empty or missing list the
            // item is not added at all.
            if (getMemberDataList() != null && getMemberDataList().size() > 0) {
                UserInfo memberLast = getMemberDataList().remove(getMemberDataList().size() - 1);
                getMemberDataList().add(item);
                getMemberDataList().add(memberLast);
            }

            // Captures the pin-app now and hands the display step to the main thread.
            final String pinAndApp = item.getPinApp();
            RtcUtils.getMain().post(new Runnable() {
                @Override
                public void run() {
                    addMemberAndDisplay(item, pinAndApp);
                }
            });
        }
    }

    @SuppressLint("ResourceAsColor")
    private void addMemberAndDisplay(UserInfo item, String pinApp) {

        MeetingLog.d(TAG, "addMemberAndDisplay item.pin = " + item.getPin() + " item.isVideoEnable = " + item.isVideoEnable()
                + " item.mvs = " + item.getMvs() + " item.mms = " + item.getMms(), false, null);
        // The map comes from the conference manager and is shared with the room client, so a
        // render put here is visible to it.
        Map<String, RoomRender> remoteRenderMap = getRemoteRenderMap();

        // A render is created only once per pin-app; an existing one is left untouched. While a
        // member is shown none is created, so the shown render keeps the surface; the room client
        // then creates it when the stream comes. The new one is targeted and tagged here but
        // startRender is not called.
        RoomRender remoteRender = remoteRenderMap.get(pinApp);
        if (remoteRender == null && TextUtils.isEmpty(displayPinApp)) {
            remoteRender = new RoomRender();
            // Any render still tagged on the surface is stopped before the new one takes over the
            // target.
            stopLastRender(true);
            remoteRenderMap.put(pinApp, remoteRender);
            remoteRender.setTarget(meetingZoomVideoSurface);
            remoteRender.state = RoomRender.MODE_WINDOW;

            meetingZoomVideoSurface.setTag(R.id.surface_render, new WeakReference<RoomRender>(remoteRender));
            MeetingLog.i(TAG, "addMemberAndDisplay remoteRender " + remoteRender);
            setVideoText(item);
        }
    }

    @Override
    public void joinVideoSuccess() {

    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void handleVoice(boolean isAnswer) {
        // Only an unanswered call returns the window to the waiting text, and showTimerText does
        // so only while a member is displayed.
        if (!isAnswer) {
            showTimerText(R.color.m_333333, R.string.meeting_wait_answer);
        }
    }

    @Override
    public void handleToOffline(UserInfo item, int oldMps) {//   离线
        MeetingLog.d(TAG, "handleToOnline item.isVideoEnable = " + item.isVideoEnable() + " item.mvs = " + item.getMvs(), false, null);
        RtcUtils.getMain().post(new Runnable() {
            @Override
            public void run() {
                if (roomClient == null) {
                    return;
                }
                roomClient.showBusy(item, oldMps);
                if (item.getPinApp().equals(displayPinApp)){
                    showTimerText(R.color.m_333333, R.string.meeting_wait_answer);
                }
            }
        });
    }

    @Override
    public void handleSelf() {

    }

    @Override
    public void handleToOnline(UserInfo item) {

    }

    @SuppressLint("ResourceAsColor")
    private void showTimerText(int color, int string) {
        // Checks before posting and again on the main thread, because displayPinApp or the meeting
        // state can change in between.
        if(TextUtils.isEmpty(displayPinApp) || !JDConferenceManager.getInstance(instanceId).getRoomClient().isMeetingStart){
            return;
        }
        RtcUtils.getMain().post(new Runnable() {
            @Override
            public void run() {
                if(TextUtils.isEmpty(displayPinApp) || !JDConferenceManager.getInstance(instanceId).getRoomClient().isMeetingStart){
                    return;
                }
                    // In a joined room it stops the bound render and shows the call panel with the
                    // running time, or the given text if the timer has not started.
                    if (roomClient.isRoomJoined()) {
                        meetingZoomCallHangup.setVisibility(View.GONE);
                        meetingZoomCallStart.setVisibility(View.VISIBLE);
                        meetingZoomVideoLayout.setVisibility(View.GONE);
                        meetingZoomCallLayout.setVisibility(View.VISIBLE);
                        stopLastRender(true);
                        RoomClient roomClient = JDConferenceManager.getInstance(instanceId).getRoomClient();
                        meetingZoomCallText.setTextColor(mContext.getResources().getColor(color));
                        if (roomClient.getTimerStartFlag()) {
                            meetingZoomCallText.setText(RtcUtils.formatTime(roomClient.getCallTime()));
                        } else {
                            meetingZoomCallText.setText(string);
                        }
                    }
                    // Clears the displayed member and any pending speaker scan even when the room
                    // is not joined, so addMemberAndDisplay may bind a render again.
                    displayPinApp = null;
                    RtcUtils.getMain().removeCallbacks(voiceRunnable);
            }
        });
    }

    /**
     * Looks the list up again through the manager on every call, so each call sees the manager's
     * current list.
     */
    public CopyOnWriteArrayList<UserInfo> getMemberDataList() {
        return JDConferenceManager.getInstance(instanceId).getMemberDataList();
    }

    /**
     * Also looked up on every call; addMemberAndDisplay writes new renders into this map.
     */
    public Map<String, RoomRender> getRemoteRenderMap() {
        return JDConferenceManager.getInstance(instanceId).getRemoteRenderMap();
    }

    @Override
    public void startMeeting() {
        RtcUtils.getMain().post(new Runnable() {
            @Override
            public void run() {
                meetingZoomCallHangup.setVisibility(View.GONE);
                meetingZoomCallStart.setVisibility(View.VISIBLE);
            }
        });
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onTimeCallback(String time) {
        RtcUtils.getMain().post(new Runnable() {
            @Override
            public void run() {
                meetingZoomCallText.setText(time);
                meetingZoomCallText.setTextColor(Color.parseColor("#333333"));
            }
        });
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void closeMeeting(boolean isError) {
        MeetingLog.d("TAG", "room_render_test JDMeetingWindow_closeMeeting fromRemove : " + isError, false, null);
        RtcUtils.getMain().post(new Runnable() {
            @Override
            public void run() {
                meetingZoomVideoLayout.setVisibility(View.GONE);
                meetingZoomCallLayout.setVisibility(View.VISIBLE);
                meetingZoomCallHangup.setVisibility(View.VISIBLE);
                meetingZoomCallStart.setVisibility(View.GONE);

                meetingZoomCallText.setTextColor(Color.parseColor("#F24D0C"));
                meetingZoomCallText.setText(R.string.meeting_zoom_finish);
                RtcUtils.getMain().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        RoomClient roomClient = JDConferenceManager.getInstance(instanceId).getRoomClient();
                        // After an error close, hangupSafe is skipped and only the window is
                        // dismissed.
                        if (!isError){
                            roomClient.hangupSafe(false);
                        }
                        roomClient.dismissMeetingWindow();
                    }
                }, (long) (1.5 * 1000));
            }
        });
    }

}
