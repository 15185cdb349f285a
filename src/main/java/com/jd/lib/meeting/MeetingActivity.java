/*
 * Runs one meeting screen for the JDConferenceManager chosen by INSTANCE_ID, and closes at once if
 * that manager has no RoomClient. onCreate registers this screen with the RoomClient as a
 * reference, as the activity interface and as both kinds of listener, builds one tile per member,
 * and then dispatchState picks the invite panel, starting or joining the meeting, the running
 * meeting, or finishing. Member callbacks post their view work to the main thread. onResume points
 * the renders back at this screen's surfaces, onPause and onDestroy undo what onResume and
 * onCreate set up, and minimise hands the meeting over to the floating window.
 */
package com.jd.lib.meeting;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jd.jdrtc.MemberMicStatus;
import com.jd.jdrtc.MemberParticipateStatus;
import com.jd.jdrtc.MemberVoiceStatus;
import com.jd.lib.avsdk.JDConferenceManager;
import com.jd.lib.avsdk.JDRtcSdk;
import com.jd.lib.avsdk.R;
import com.jd.lib.avsdk.model.UserInfo;
import com.jd.lib.avsdk.sdk.ImageLoaderInterface;
import com.jd.lib.avsdk.utils.PermissionHelper;
import com.jd.lib.avsdk.utils.RingToneUtil;
import com.jd.lib.avsdk.utils.RtcUtils;
import com.jd.lib.meeting.adapter.CommLayoutAdapter;
import com.jd.lib.meeting.adapter.InviteMemberAdapter;
import com.jd.lib.meeting.event.MeetingStateInterface;
import com.jd.lib.meeting.event.MemberStateInterface;
import com.jd.lib.meeting.model.MemberData;
import com.jd.lib.meeting.utils.DpiUtil;
import com.jd.lib.meeting.utils.MeetingUtils;
import com.jd.lib.meeting.widget.JDMeetingWindow;
import com.jd.lib.meeting.widget.MeetingChatLayout;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.webrtc.SurfaceViewRenderer;

/**
 * The multi-party meeting screen: the invite panel while an invite rings, then the member grid with
 * the call controls. Started by RoomClient, UIDispatcher and NotificationUtils with INSTANCE_ID
 * (and PLAY_RINGTONE_IN_ACTIVITY, or "roomId" for a join by room id).
 */
public class MeetingActivity extends AppCompatActivity implements View.OnClickListener,
        MeetingStateInterface, MemberStateInterface, ActivityInterface {
    private static final String TAG = "MeetingActivity";
    /**
     * onActivityResult reads only the results that carry this request code.
     */
    private static final int REQUEST_CODE_MEMBER = 201;

    /**
     * The key of the manager this screen shows. It is also handed to the chat layout, the adapter
     * and the floating window.
     */
    private String mInstanceId;
    private JDConferenceManager mManager;
    private RoomClient mRoomClient;

    private View mInviteLayout;
    private View mMainLayout;
    private TextView mTimeView;
    private ImageView mMicView;
    private ImageView mSpeakerView;
    private ImageView mCameraView;
    private View mSwitchCameraLayout;
    private View mAddMemberView;
    private MeetingChatLayout mChatLayout;
    private CommLayoutAdapter mAdapter;
    /**
     * Set once the meeting is over, so a timer tick still queued doesn't replace the closing text.
     */
    private boolean mClosed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on for as long as the screen is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // From API 27 the activity methods take the place of the window flags, so an invite shows
        // over the lock screen and wakes the display.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        mInstanceId = getIntent().getStringExtra("INSTANCE_ID");
        mManager = JDConferenceManager.getInstance(mInstanceId);
        // A missing manager and a manager without a RoomClient are handled the same way.
        mRoomClient = mManager != null ? mManager.getRoomClient() : null;
        if (mRoomClient == null) {
            // Returns before any view or listener is set up, which is why onPause and onDestroy
            // check mRoomClient for null.
            finish();
            return;
        }
        setContentView(R.layout.meeting_activity);
        initView();
        // Registered before any join starts, so no RoomClient event is missed.
        mRoomClient.putRef(this);
        // The RoomClient then reaches this screen's surfaces and local video handling through
        // ActivityInterface.
        mRoomClient.setActivityInterface(this);
        mRoomClient.registMeetingStateListener(this);
        mRoomClient.registMemberStateListener(this);
        // The floating window is removed now that this screen shows the meeting.
        mRoomClient.dismissMeetingWindowImmediately();
        // Must run before dispatchState: the local render is made here, and the join started there
        // needs it.
        initGrid();
        // The icons start from the flags already held by RoomClient, such as choices made in an
        // earlier screen.
        updateIcons();
        dispatchState();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent lets dispatchState read the new extras, such as a roomId, while this instance
        // stays on top.
        setIntent(intent);
        dispatchState();
    }

    private void initView() {
        mInviteLayout = findViewById(R.id.meeting_invite_layout);
        mMainLayout = findViewById(R.id.meeting_main_layout);
        mTimeView = findViewById(R.id.meeting_time);
        mMicView = findViewById(R.id.meeting_mic);
        mSpeakerView = findViewById(R.id.meeting_speaker);
        mCameraView = findViewById(R.id.meeting_camera);
        mSwitchCameraLayout = findViewById(R.id.meeting_switch_camera_layout);
        mAddMemberView = findViewById(R.id.meeting_add_member);
        mChatLayout = findViewById(R.id.meeting_chat_layout);
        int[] clickIds = {R.id.meeting_invite_zoom, R.id.meeting_invite_reject, R.id.meeting_invite_accept,
                R.id.meeting_zoom_in, R.id.meeting_add_member, R.id.meeting_mic, R.id.meeting_speaker,
                R.id.meeting_camera, R.id.meeting_switch_camera, R.id.meeting_hangup};
        for (int id : clickIds) {
            findViewById(id).setOnClickListener(this);
        }
    }

    /**
     * One tile per member of the manager's list, self last. The local render goes to the self
     * tile; every other tile's surface is initialised here once.
     */
    private void initGrid() {
        // The same list object is shared with the adapter, and handleAddNew appends to it later.
        if (mManager.getMemberDataList() == null) {
            mManager.setMemberDataList(new CopyOnWriteArrayList<UserInfo>());
        }
        mChatLayout.setInstanceId(mInstanceId);
        mAdapter = new CommLayoutAdapter(this, mManager.getMemberDataList(), mChatLayout, mInstanceId);
        mChatLayout.setAdapter(mAdapter);
        for (CommLayoutAdapter.MeetingViewHolder holder : mAdapter.getViewList()) {
            setTileName(holder, holder.userInfo);
            if (isSelf(holder.userInfo)) {
                RoomRender localRender = mManager.getLocalRender();
                // The first screen creates the local render on the self tile. Later screens
                // reattach the existing render to their new surface.
                if (localRender == null) {
                    mManager.setLocalRender(new RoomRender(holder.surfaceView, mManager.getRoomEglBase()));
                } else {
                    localRender.initAndSet(mManager.getRoomEglBase(), holder.surfaceView);
                }
                showLoading(holder, false);
                // The self tile shows video only while RoomClient has video open.
                showVideo(holder, mRoomClient.isOpenVideo);
            } else {
                // Each remote surface is initialised once here. onResume later points the remote
                // renders at these surfaces.
                RoomRender.init(mManager.getRoomEglBase(), holder.surfaceView);
                // Only members already in the meeting have the loading indicator hidden here. The
                // others wait for handleToOnline.
                if (holder.userInfo.getMps() == MemberParticipateStatus.kMemberParticipateIn.swigValue()) {
                    showLoading(holder, false);
                }
            }
        }
    }

    /**
     * Picks the panel from the RoomClient state. A roomId extra counts as a join whatever the
     * state is, and is checked before the accepted and joining states. A state not listed, with no
     * room joined, finishes the screen.
     */
    private void dispatchState() {
        RoomClient.State state = mRoomClient.getCurrentState();
        if (state == RoomClient.State.RECEIVE_INVITING) {
            showInvitePanel();
        } else if (state == RoomClient.State.APPLY_ROOMID_SUCCESS || getIntent().hasExtra("roomId")) {
            // Starts the creator's join (or the join by room id) now that the local render exists.
            mManager.initMeetingConfig(getIntent());
            showMeetingPanel();
        } else if (state == RoomClient.State.ACCEPT_INVITING || state == RoomClient.State.JOIN_ROOM_PROCESS
                || mRoomClient.isRoomJoined()) {
            showMeetingPanel();
        } else {
            finish();
        }
    }

    private void showInvitePanel() {
        mInviteLayout.setVisibility(View.VISIBLE);
        mMainLayout.setVisibility(View.GONE);
        // When mThat is null, the name, sub name and avatar keep their layout contents.
        UserInfo that = mRoomClient.mThat;
        if (that != null) {
            ((TextView) findViewById(R.id.meeting_invite_name)).setText(that.getName());
            ((TextView) findViewById(R.id.meeting_invite_sub_name)).setText(that.getSubName());
            loadAvatar(findViewById(R.id.meeting_invite_avatar), that);
        }
        RecyclerView memberList = findViewById(R.id.meeting_invite_member_list);
        memberList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        memberList.setAdapter(new InviteMemberAdapter(this, mRoomClient.getInviteMemberList()));
        // The tip is hidden when no other invitees are listed.
        findViewById(R.id.meeting_invite_member_tip).setVisibility(
                mRoomClient.getInviteMemberList().isEmpty() ? View.GONE : View.VISIBLE);
        // Auto answer accepts at once with no ring. Otherwise the ringtone plays only when the
        // starter set PLAY_RINGTONE_IN_ACTIVITY.
        if (mRoomClient.isAutoAnswer) {
            accept();
        } else if (getIntent().getBooleanExtra("PLAY_RINGTONE_IN_ACTIVITY", false)) {
            RingToneUtil.getInstance(this).playRingtone(true);
        }
    }

    private void showMeetingPanel() {
        mInviteLayout.setVisibility(View.GONE);
        mMainLayout.setVisibility(View.VISIBLE);
        // The add button shows only when the host supplied a member-add interface.
        mAddMemberView.setVisibility(mRoomClient.getMemberAddInterface() != null ? View.VISIBLE : View.GONE);
        // Before the timer starts, the waiting text shows. After that, the elapsed call time is
        // shown, formatted by RtcUtils.
        if (mRoomClient.getTimerStartFlag()) {
            mTimeView.setText(RtcUtils.formatTime(mRoomClient.getCallTime()));
        } else {
            mTimeView.setText(R.string.meeting_wait_answer);
        }
    }

    private void updateIcons() {
        mMicView.setSelected(mRoomClient.isOpenAudio);
        mSpeakerView.setSelected(mRoomClient.isOpenSpeaker);
        mCameraView.setSelected(mRoomClient.isOpenVideo);
        // Switching cameras is offered only while video is on.
        mSwitchCameraLayout.setVisibility(mRoomClient.isOpenVideo ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.meeting_invite_accept) {
            accept();
        } else if (id == R.id.meeting_invite_reject) {
            mRoomClient.rejectInviting(this);
        } else if (id == R.id.meeting_hangup) {
            // A hangup during an invite rejects the invite instead of closing a meeting that was
            // never joined.
            if (mRoomClient.getCurrentState() == RoomClient.State.RECEIVE_INVITING) {
                mRoomClient.rejectInviting(this);
            } else {
                mRoomClient.closeMeeting();
            }
        } else if (id == R.id.meeting_mic) {
            // The flag flips first, and Mute then takes its inverse, so opening audio calls
            // Mute(false).
            mRoomClient.isOpenAudio = !mRoomClient.isOpenAudio;
            mRoomClient.Mute(!mRoomClient.isOpenAudio);
            updateIcons();
        } else if (id == R.id.meeting_speaker) {
            mRoomClient.SwitchLoudSpeaker();
            // The flag is read back from the device instead of being toggled, so the icon follows
            // the real speaker state.
            mRoomClient.isOpenSpeaker = mRoomClient.isSpeakerphoneOn();
            updateIcons();
        } else if (id == R.id.meeting_camera) {
            // Without camera permission, the tap only asks for it, and no flag or icon changes.
            if (!hasPermission(Manifest.permission.CAMERA)) {
                return;
            }
            mRoomClient.isOpenVideo = !mRoomClient.isOpenVideo;
            mRoomClient.EnableVideo(mRoomClient.isOpenVideo);
            updateIcons();
            CommLayoutAdapter.MeetingViewHolder self = getSelfHolder();
            if (self != null) {
                showVideo(self, mRoomClient.isOpenVideo);
            }
        } else if (id == R.id.meeting_switch_camera) {
            mRoomClient.switchCamera();
        } else if (id == R.id.meeting_add_member) {
            if (mRoomClient.getMemberAddInterface() != null) {
                // Hands the host's picker the current member list.
                mRoomClient.getMemberAddInterface().onAddMember(this, mRoomClient.getCurrentMemberDataList());
            }
        } else if (id == R.id.meeting_zoom_in || id == R.id.meeting_invite_zoom) {
            minimise();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not end the meeting. It minimises, just like the zoom buttons.
        minimise();
    }

    private void accept() {
        // The result is ignored: the permission is requested, and the accept goes ahead either
        // way.
        hasPermission(Manifest.permission.RECORD_AUDIO);
        // The ring stops before the asynchronous accept, and the meeting panel shows without
        // waiting for the accept to finish.
        RingToneUtil.getInstance(this).releaseRingtone();
        mRoomClient.acceptMeetingInviteAsync();
        showMeetingPanel();
    }

    /**
     * Asks for the permission when it is missing; the user repeats the action once granted.
     */
    private boolean hasPermission(String permission) {
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(this, new String[]{permission}, 0);
        return false;
    }

    /**
     * Swaps this screen for the floating window, which then is the only member listener.
     */
    private void minimise() {
        // Without the overlay permission on API 23 and above, nothing happens and this screen
        // stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionHelper.checkAlertWindowPermission(this)) {
            return;
        }
        // The window is 90 by 160 dp, converted to pixels for this screen's density.
        JDMeetingWindow window = new JDMeetingWindow(this, DpiUtil.dip2px(this, 90), DpiUtil.dip2px(this, 160), mInstanceId);
        window.setWindowClickListener(windowClickListener(mInstanceId));
        // Unregistered before finish, so member updates reach only the window. The meeting-state
        // listener stays until onDestroy.
        mRoomClient.unRegistMemberStateListener(this);
        mRoomClient.jdMeetingWindow = window;
        window.show();
        // finish leads to onPause, which sets background mode and stops sending, and then to
        // onDestroy, which removes the remaining registrations.
        finish();
    }

    /**
     * Static, so the window's listener holds no reference to this finished activity, only to the
     * instance id.
     */
    private static JDMeetingWindow.WindowClickListener windowClickListener(final String instanceId) {
        return new JDMeetingWindow.WindowClickListener() {
            @Override
            public void onClick(Context context, View rootView) {
                Intent intent = new Intent(context, MeetingActivity.class);
                intent.putExtra("INSTANCE_ID", instanceId);
                // The window's context may not be an activity, and starting an activity from one
                // that is not needs NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        };
    }

    /**
     * Picks from MemberSelectActivity: those newly ticked (state 1) and not yet in the meeting are
     * invited.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, a cancelled pick or missing data leaves the meeting as it is.
        if (requestCode != REQUEST_CODE_MEMBER || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        MemberData memberData = data.getParcelableExtra("result_list");
        if (memberData == null || memberData.getMemberList() == null) {
            return;
        }
        for (UserInfo user : memberData.getMemberList()) {
            // A member already in the list under the same pin@appId is skipped, so picking an
            // existing member again sends no invite.
            if (user.getSelectState() == 1 && findMember(user.getPinApp()) == null) {
                // Each invite carries the manager's name, avatar, creator and users fields.
                mRoomClient.ConferenceInvite(user, mManager.name, mManager.avatar, mManager.creator, mManager.users);
            }
        }
    }

    private UserInfo findMember(String pinApp) {
        for (UserInfo item : mManager.getMemberDataList()) {
            if (item.getPinApp().equals(pinApp)) {
                return item;
            }
        }
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On return from the floating window, the window is removed first.
        mRoomClient.dismissMeetingWindowImmediately();
        // Leaves background mode and resumes sending. onPause reverses both.
        mRoomClient.doBackend(false);
        mRoomClient.toggleSourceSend(true);
        // The floating window may have moved the renders onto its own surface.
        for (Map.Entry<String, RoomRender> entry : mManager.getRemoteRenderMap().entrySet()) {
            SurfaceViewRenderer surface = getSurfaceViewByPin(entry.getKey());
            if (surface != null) {
                entry.getValue().setTarget(surface);
                entry.getValue().startRender();
                // Marks the render as shown on this screen. Members without a tile keep their
                // earlier target and mode.
                entry.getValue().state = RoomRender.MODE_ACTIVITY;
            }
        }
        SurfaceViewRenderer selfSurface = getLocalSurfaceView();
        if (mManager.getLocalRender() != null && selfSurface != null) {
            mManager.getLocalRender().setTarget(selfSurface);
            // Mirroring is applied again after the local render moves to this screen's surface.
            mRoomClient.AutoMirrorLocalRender();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // mRoomClient is null when onCreate stopped early.
        if (mRoomClient != null) {
            mRoomClient.doBackend(true);
            mRoomClient.toggleSourceSend(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mRoomClient != null) {
            // Removes everything onCreate registered. After minimise, the member listener may
            // already be gone.
            mRoomClient.removeRef(this);
            mRoomClient.unRegistMeetingStateListener(this);
            mRoomClient.unRegistMemberStateListener(this);
            mRoomClient.setActivityInterface(null);
        }
    }

    // ---- MeetingStateInterface ----

    @Override
    public void startMeeting() {
        // Posted, so the panel changes on the main thread whichever thread the callback came from.
        RtcUtils.getMain().post(new Runnable() {
            @Override
            public void run() {
                showMeetingPanel();
            }
        });
    }

    @Override
    public void onTimeCallback(String time) {
        if (!mClosed) {
            mTimeView.setText(time);
        }
    }

    @Override
    public void closeMeeting(boolean fromRemoved) {
        // Stops a second close, such as a removal that arrives after a local hangup.
        if (mClosed) {
            return;
        }
        mClosed = true;
        // A close caused by removal skips hangupSafe. Any other close calls it once, guarded by
        // mClosed.
        if (!fromRemoved) {
            mRoomClient.hangupSafe(false);
        }
        // The closing text shows in the finish colour for one second before the screen closes.
        mTimeView.setTextColor(getResources().getColor(R.color.meeting_finish));
        mTimeView.setText(R.string.meeting_zoom_finish);
        RtcUtils.getMain().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips finish when the screen is already finishing, for example after the user
                // left.
                if (!isFinishing()) {
                    finish();
                }
            }
        }, 1000);
    }

    @Override
    public void joinVideoSuccess() {
        RtcUtils.getMain().post(new Runnable() {
            @Override
            public void run() {
                // Once video has joined, the mute and speaker choices kept in RoomClient are
                // applied again.
                if (!mRoomClient.isOpenAudio) {
                    mRoomClient.Mute(true);
                }
                mRoomClient.loadSpeaker(mRoomClient.isOpenSpeaker);
            }
        });
    }

    // ---- MemberStateInterface (called on RoomClient's executor) ----

    @Override
    public void handleAddNew(final UserInfo item) {
        int mps = item.getMps();
        // Only members who are in, being invited, being called by PSTN or entering, or who have
        // answered, get a tile. Any other member is dropped.
        if (mps != MemberParticipateStatus.kMemberParticipateIn.swigValue()
                && mps != MemberParticipateStatus.kMemberParticipateInviting.swigValue()
                && mps != MemberParticipateStatus.kMemberParticipatePSTNCalling.swigValue()
                && mps != MemberParticipateStatus.kMemberParticipateEntering.swigValue()
                && !item.isAnswer()) {
            return;
        }
        // Added here, on the executor, so the next sync finds the member; kept before self.
        CopyOnWriteArrayList<UserInfo> list = mManager.getMemberDataList();
        // Inserting at size - 1 keeps the last element, self, last, and an empty list uses index
        // 0. For example, [A, self] becomes [A, new, self].
        list.add(Math.max(list.size() - 1, 0), item);
        RtcUtils.getMain().post(new Runnable() {
            @Override
            public void run() {
                // The screen may have closed before the post ran.
                if (isDestroyed()) {
                    return;
                }
                // The adapter adds the tile, and its surface is then initialised and named the
                // same way initGrid does.
                mAdapter.addViewList(MeetingActivity.this, item, JDRtcSdk.isOutCall);
                CommLayoutAdapter.MeetingViewHolder holder = getHolder(item.getPinApp());
                if (holder != null) {
                    RoomRender.init(mManager.getRoomEglBase(), holder.surfaceView);
                    setTileName(holder, item);
                }
            }
        });
    }

    @Override
    public void handleToOnline(final UserInfo item) {
        RtcUtils.getMain().post(new Runnable() {
            @Override
            public void run() {
                CommLayoutAdapter.MeetingViewHolder holder = getHolder(item.getPinApp());
                if (holder == null) {
                    return;
                }
                showLoading(holder, false);
                // Only out-call meetings show the number row for pstn members, built from their
                // pin.
                if (JDRtcSdk.isOutCall && "pstn".equals(item.getAppId())) {
                    holder.bottomCallLayout.setVisibility(View.VISIBLE);
                    holder.bottomCallNum.setText(MeetingUtils.getOutCallNum(item.getPin()));
                }
            }
        });
    }

    @Override
    public void handleToOffline(final UserInfo item, final int oldMps) {
        RtcUtils.getMain().post(new Runnable() {
            @Override
            public void run() {
                if (mAdapter != null) {
                    // Removes the first tile with the same pin@appId from the adapter only; the
                    // manager's member list is not changed here.
                    for (int i = 0; i < mAdapter.getViewList().size(); i++) {
                        if (item.getPinApp().equals(mAdapter.getViewList().get(i).userInfo.getPinApp())) {
                            mAdapter.deleteViewList(i);
                            break;
                        }
                    }
                }
                // RoomClient gets the participate status from before the change to decide on the
                // busy display.
                mRoomClient.showBusy(item, oldMps);
            }
        });
    }

    @Override
    public void handleVideo(final UserInfo item) {
        RtcUtils.getMain().post(new Runnable() {
            @Override
            public void run() {
                CommLayoutAdapter.MeetingViewHolder holder = getHolder(item.getPinApp());
                if (holder == null) {
                    return;
                }
                // With video on, the avatar is hidden so the surface shows through.
                showVideo(holder, item.isVideoEnable());
                // The speaking icon shows only when the mic is opened and voice is on. Either one
                // off hides it.
                boolean speaking = item.getMms() == MemberMicStatus.kMemberMicOpened.swigValue()
                        && item.getMvs() == MemberVoiceStatus.kMemberVoiceOn.swigValue();
                holder.speakerImageView.setVisibility(speaking ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void handleVoice(boolean isAnswer) {
        // true leaves every indicator as it is. false clears the speaking icon on every tile.
        if (isAnswer) {
            return;
        }
        RtcUtils.getMain().post(new Runnable() {
            @Override
            public void run() {
                if (mAdapter == null) {
                    return;
                }
                for (CommLayoutAdapter.MeetingViewHolder holder : mAdapter.getViewList()) {
                    holder.speakerImageView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void handleSelf() {
        RtcUtils.getMain().post(new Runnable() {
            @Override
            public void run() {
                CommLayoutAdapter.MeetingViewHolder holder = getSelfHolder();
                if (holder != null) {
                    // Loads the avatar of mCurrentMember into the self tile.
                    loadAvatar(holder.userImageView, mRoomClient.mCurrentMember);
                }
            }
        });
    }

    // ---- ActivityInterface ----

    @Override
    public void handleLocalVideo(boolean shareStatus, int videoShareId) {
        // Updates the self tile and the camera icon only. The video flag in RoomClient is not
        // changed here.
        CommLayoutAdapter.MeetingViewHolder holder = getSelfHolder();
        if (holder != null) {
            showVideo(holder, shareStatus);
        }
        mCameraView.setSelected(shareStatus);
    }

    @Override
    public SurfaceViewRenderer getLocalSurfaceView() {
        CommLayoutAdapter.MeetingViewHolder holder = getSelfHolder();
        // null before the grid exists, or when self has no tile.
        return holder != null ? holder.surfaceView : null;
    }

    @Override
    public SurfaceViewRenderer getSurfaceViewByPin(String pinApp) {
        CommLayoutAdapter.MeetingViewHolder holder = getHolder(pinApp);
        return holder != null ? holder.surfaceView : null;
    }

    // ---- tiles ----

    private boolean isSelf(UserInfo info) {
        // Members match by pin@appId. A null on either side means not self.
        return info != null && mRoomClient.mCurrentMember != null
                && info.getPinApp().equals(mRoomClient.mCurrentMember.getPinApp());
    }

    private CommLayoutAdapter.MeetingViewHolder getSelfHolder() {
        return mRoomClient.mCurrentMember != null ? getHolder(mRoomClient.mCurrentMember.getPinApp()) : null;
    }

    private CommLayoutAdapter.MeetingViewHolder getHolder(String pinApp) {
        // null before initGrid has made the adapter, and for a null key.
        if (mAdapter == null || pinApp == null) {
            return null;
        }
        for (CommLayoutAdapter.MeetingViewHolder holder : mAdapter.getViewList()) {
            if (holder.userInfo != null && pinApp.equals(holder.userInfo.getPinApp())) {
                return holder;
            }
        }
        return null;
    }

    private void setTileName(CommLayoutAdapter.MeetingViewHolder holder, UserInfo info) {
        // A null or empty name falls back to the pin.
        holder.itemText.setText(TextUtils.isEmpty(info.getName()) ? info.getPin() : info.getName());
    }

    private void showLoading(CommLayoutAdapter.MeetingViewHolder holder, boolean show) {
        // Both loading views are always shown or hidden together.
        holder.userItemLoading.setVisibility(show ? View.VISIBLE : View.GONE);
        holder.subUserItemLoading.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void showVideo(CommLayoutAdapter.MeetingViewHolder holder, boolean videoOn) {
        // Video on hides both the avatar and its background, leaving the surface visible.
        holder.userImageView.setVisibility(videoOn ? View.GONE : View.VISIBLE);
        holder.userImageBackground.setVisibility(videoOn ? View.GONE : View.VISIBLE);
    }

    private void loadAvatar(ImageView view, UserInfo info) {
        if (info == null) {
            return;
        }
        // Client calls hand the avatar to the host's meeting info interface, if there is one, and
        // never use the SDK loaders.
        if (mRoomClient.isClientCall) {
            if (mRoomClient.getMeetingInfoInterface() != null) {
                mRoomClient.getMeetingInfoInterface().onMemberAvatarLoad(info.getPin(), info.getAppId(), view);
            }
            return;
        }
        // The meeting loader is used only when it is set and the avatar is not empty. Otherwise
        // the general loader gets the same url, even when that url is empty or null.
        ImageLoaderInterface imageLoader = JDRtcSdk.Sdk().getMeetingImageLoader();
        if (imageLoader == null || TextUtils.isEmpty(info.getAvatar())) {
            imageLoader = JDRtcSdk.Sdk().getImageLoader();
        }
        if (imageLoader != null) {
            imageLoader.loadImage(view, info.getAvatar());
        }
    }
}
