/*
 * Routes engine callbacks from two adapters, one for endpoint and audio events and one for video
 * media events, to either a pair of single-call listeners or a multi-party room observer. The
 * public isSingleMode flag picks the target afresh on each event, so changing it redirects every
 * later event. Registration and signal-connection events ignore the flag and go only to the
 * endpoint listener. An incoming invite may rewrite the flag when the SDK is not busy. Many engine
 * events are only logged and reach no listener.
 */
package com.jd.lib.avsdk.callback;

import com.jd.jdrtc.ConferenceCallEvent;
import com.jd.jdrtc.ConferenceId;
import com.jd.jdrtc.ConferenceIdList;
import com.jd.jdrtc.ConferenceInfo;
import com.jd.jdrtc.ConferenceInfoList;
import com.jd.jdrtc.ConferenceMember;
import com.jd.jdrtc.ConferenceMemberList;
import com.jd.jdrtc.ConferenceMemberRelationShipList;
import com.jd.jdrtc.ConferenceType;
import com.jd.jdrtc.DeskshareInviteInfo;
import com.jd.jdrtc.Deskshare_Mode;
import com.jd.jdrtc.EndpointCallback;
import com.jd.jdrtc.InviteInfo;
import com.jd.jdrtc.KeyValuePairList;
import com.jd.jdrtc.MediaEvent;
import com.jd.jdrtc.MemberRole;
import com.jd.jdrtc.MemberStatusList;
import com.jd.jdrtc.StringList;
import com.jd.jdrtc.VideoMediaCallBackInterface;
import com.jd.lib.avsdk.JDRtcSdk;
import com.jd.lib.avsdk.utils.LogUtils;
import com.jd.lib.avsdk.utils.RtcUtils;
import com.jd.lib.meeting.RoomClient;

import java.util.Locale;

/**
 * 适配多JDRTC SDK 回调传递：单人模式转发给 IEndpointCallback / IVideoMediaCallback，多人模式转发给 RoomClient.Observer
 */
public class ConferenceCallback {
    /**
     * Room observer that receives forwarded events when isSingleMode is false; while it is null,
     * those events are logged and dropped.
     */
    private RoomClient.Observer observer;
    /**
     * Defaults to true, so until a setter or an invite changes it, every mode-dependent event goes
     * to the single-call listeners. It is public and also assigned inside OnConferenceInvite, so
     * it can change between two callbacks of the same call; each handler reads its current value.
     */
    public boolean isSingleMode = true;

    /**
     * Returns the one AudioCallback made with this object; its constructor is private, so this
     * getter is how other code obtains the instance.
     */
    public AudioCallback getAudioCallback() {
        return audioCallback;
    }

    /**
     * Returns the one VideoCallback made with this object, for the same reason as the audio
     * getter.
     */
    public VideoCallback getVideoCallback() {
        return videoCallback;
    }

    /**
     * Both adapters are inner, non-static classes, so each handler reads the enclosing object's
     * current listeners and mode flag at call time rather than values captured at construction.
     */
    private AudioCallback audioCallback = new AudioCallback();
    private VideoCallback videoCallback = new VideoCallback();

    /**
     * Single-call listener for conference events; register and signal events reach it in either
     * mode.
     */
    private IEndpointCallback mEndpointCallback;
    private  static String TAG = "ConferenceCallback";

    /**
     * Single-call listener for video events; only VideoCallback uses it, and only while
     * isSingleMode is true.
     */
    private IVideoMediaCallback mVideoMediaCallback;

    /**
     * Replaces any earlier listener; passing null silences the single-call path without errors
     * because every forward checks for null first.
     */
    public void setEndpointCallback(IEndpointCallback callback) {
        mEndpointCallback = callback;
    }

    /**
     * Stores the observer, not a RoomClient; later multi-party events go to it.
     */
    public void setRoomClient(RoomClient.Observer observer) {
        this.observer = observer;
    }

    /**
     * Manual switch of the routing target; an incoming invite received while the SDK is idle can
     * overwrite it afterwards.
     */
    public void setSingleMode(boolean isSingleMode) {
        this.isSingleMode = isSingleMode;
    }

    public void setVideoMediaCallback(IVideoMediaCallback callback){
        this.mVideoMediaCallback = callback;
    }

    /**
     * Adapter for the engine's EndpointCallback: each routed override picks the endpoint listener
     * or the room observer by isSingleMode, and the remaining overrides only log.
     */
    public class AudioCallback extends EndpointCallback {
        private AudioCallback() {
        }

        /**
         * Logged only; neither listener is told about this event.
         */
        @Override
        public void OnCallCalling(ConferenceId conference_id) {
            LogUtils.d(TAG, "OnCallCalling");
        }

        @Override
        public void OnConferenceRemove(ConferenceId conference_id) {
            LogUtils.d(TAG, "OnConferenceRemove");
            // Routing pattern reused by most handlers below: true sends to the single-call
            // listener, false to the room observer, and a null target means the event is dropped
            // after logging.
            if (isSingleMode){
                if(mEndpointCallback != null){
                    mEndpointCallback.onConferenceRemove(conference_id);
                }
            }else{
                if(observer != null){
                    observer.OnConferenceRemove(conference_id);
                }
            }
        }

        @Override
        public void OnDeskShareRemove(ConferenceId conference_id) {
            // Logs an empty message, so desktop-share removal leaves only the tag in the log.
            LogUtils.d(TAG, "");
        }

        @Override
        public void OnApplyConferenceIdResult(ConferenceId conference_id,
                                              ConferenceInfo conference_info) {
            // Logs the holder count from the conference info before the mode check, so this line
            // appears in both modes.
            LogUtils.i(TAG, String.format(Locale.getDefault(), "apply conference id=%s, mems=%d",
                    RtcUtils.safeToString(conference_id), conference_info.getHolders().size()));
            if (isSingleMode){
                if (mEndpointCallback != null) {
                    mEndpointCallback.onApplyConferenceIdResult(conference_id, conference_info);
                }
            }else{
                if(observer != null){
                    observer.OnApplyConferenceIdResult(conference_id, conference_info);
                }
            }
        }

        /**
         * This handler and the following ones through OnDeskShareLeaved only log; delete, member,
         * password, role, modify and record results never reach a listener.
         */
        @Override
        public void OnDeleteConferenceResult(ConferenceId conference_id, int error_no) {
            LogUtils.d(TAG, "OnDeleteConferenceResult");
        }


        /**
         * Status updates and query results are dropped here, so member state reaches listeners
         * only through the sync-state handlers further down.
         */
        @Override
        public void OnConferenceUpdateStatus(ConferenceId conference_id,
                                             ConferenceInfo conference_info) {
            LogUtils.d(TAG, "OnConferenceUpdateStatus");
        }

        @Override
        public void OnConferenceQueryInfo(ConferenceId conference_id,
                                          ConferenceInfo conference_info) {
            LogUtils.d(TAG, "OnConferenceQueryInfo");
        }

        @Override
        public void OnConferenceListRemoveResult(ConferenceIdList
                                                         conference_id_list, String
                                                         operate_json) {
            LogUtils.d(TAG, "OnConferenceListRemoveResult");
        }

        @Override
        public void OnConferenceDurationExpire(ConferenceId conference_id, int
                leave_reason) {
            LogUtils.d(TAG, "OnConferenceDurationExpire");
        }

        @Override
        public void OnConferenceListRelatedResult(ConferenceInfoList
                                                          conference_list, ConferenceMember member) {
            LogUtils.d(TAG, "OnConferenceListRelatedResult");
        }

        @Override
        public void OnQueryMemberRelationShipResult(ConferenceMember member,
                                                    ConferenceMemberRelationShipList relationList, String error) {
            LogUtils.d(TAG, "OnQueryMemberRelationShipResult");
        }

        @Override
        public void OnQueryMemberResult(ConferenceId conference_id,
                                        ConferenceMemberList members, short seq) {
            LogUtils.d(TAG, "OnQueryMemberResult");
        }

        @Override
        public void OnAddMemberResult(ConferenceId conference_id, ConferenceMember responser, int error, String desc) {
            LogUtils.d(TAG, "OnAddMemberResult");
        }

        @Override
        public void OnAddMemberByOther(ConferenceId conference_id,
                                       ConferenceMember member, ConferenceMember invitee,
                                       ConferenceInfo conference_info) {
            LogUtils.d(TAG, "OnAddMemberByOther");
        }

        @Override
        public void OnDeleteMemberResult(ConferenceId conference_id, ConferenceMember responser, int error, String desc) {
            LogUtils.d(TAG, "OnDeleteMemberResult");
        }

        @Override
        public void OnDeleteMemberByOther(ConferenceId conference_id,
                                          ConferenceMember member, ConferenceMember invitee) {
            LogUtils.d(TAG, "OnDeleteMemberByOther");
        }


        @Override
        public void OnCheckPasswordResult(ConferenceId conference_id,
                                          ConferenceMember memeber, int error_no, ConferenceInfo conference_info) {
            LogUtils.d(TAG, "OnCheckPasswordResult");
        }

        @Override
        public void OnConferenceChangeRole(ConferenceId conference_id,
                                           ConferenceMember responser, MemberRole dest_role) {
            LogUtils.d(TAG, "OnConferenceChangeRole");
        }

        @Override
        public void OnModifyResult(ConferenceId conference_id, ConferenceMember responser, ConferenceInfo conference_info, StringList fields, int error) {
            LogUtils.d(TAG, "OnModifyResult");
        }

        @Override
        public void OnDeleteConference(ConferenceId conference_id, ConferenceMember responser) {
            LogUtils.d(TAG, "OnDeleteConference");
        }

        @Override
        public void OnConferenceMuteByOther(ConferenceId conference_id,
                                            ConferenceMember responser, boolean mute) {
            LogUtils.d(TAG, "OnConferenceMuteByOther");
        }

        @Override
        public void OnRecordConferenceResult(ConferenceId conference_id,
                                             boolean is_server_record, long server_id, String error) {
            LogUtils.d(TAG, "OnRecordConferenceResult");
        }

        @Override
        public void OnConferenceDesktopSyncState(ConferenceId conference_id, MemberStatusList memberstatus_list, int bots_status) {
            LogUtils.d(TAG, "OnConferenceDesktopSyncState");
        }

        @Override
        public void OnDeskShareInitBy(ConferenceId conference_id, DeskshareInviteInfo inviteinfo) {
            LogUtils.d(TAG, "OnDeskShareInitBy");
        }

        @Override
        public void OnDeskShareJoined(ConferenceId conference_id, Deskshare_Mode deskmode) {
            LogUtils.d(TAG, "OnDeskShareJoined");
        }

        @Override
        public void OnDeskShareLeaved(ConferenceId conference_id, int error_no, String error_description) {
            LogUtils.d(TAG, "OnDeskShareLeaved");
        }

        @Override
        public void OnAudioDeviceChange(String device_name, String device_state) {
            LogUtils.d(TAG, "OnAudioDeviceChange");
            // Device changes follow the mode flag too, so in multi-party mode the endpoint
            // listener is not told even when it is set.
            if (isSingleMode){
                if(mEndpointCallback != null){
                    mEndpointCallback.onAudioDeviceChange(device_name, device_state);
                }
            }else{
                if(observer != null){
                    observer.onAudioDeviceChange(device_name, device_state);
                }
            }
        }

        @Override
        public void OnMediaEvent(ConferenceId conference_id, MediaEvent event) {
            // Appends the event's text form to the log line before routing.
            LogUtils.d(TAG, "OnMediaEvent" + event.toString());
            if (isSingleMode){
                if (mEndpointCallback != null) {
                    mEndpointCallback.onMediaEvent(conference_id, event);
                }
            }else{
                if (observer != null) {
                    observer.onMediaEvent(conference_id, event);
                }
            }
        }

        @Override
        public void OnConferenceCallEvent(ConferenceId conference_id, ConferenceCallEvent event) {
            LogUtils.d(TAG, "OnConferenceCallEvent" + event.toString());
            if (isSingleMode){
                if (mEndpointCallback != null) {
                    mEndpointCallback.onConferenceCallEvent(conference_id, event);
                }
            }else{
                if (observer != null) {
                    observer.onConferenceCallEvent(conference_id, event);
                }
            }
        }

        @Override
        public void OnConferenceSyncAllState(ConferenceId conference_id, MemberStatusList
                memberstatus_list) {
            LogUtils.d(TAG, "OnConferenceSyncAllState >>>>>");
            // Full sync carries the whole member status list; the partial sync below adds a source
            // value.
            if (isSingleMode){
                if (mEndpointCallback != null) {
                    mEndpointCallback.onConferenceSyncAllState(conference_id, memberstatus_list);
                }
            }else{
                if (observer != null) {
                    observer.onConferenceSyncAllState(conference_id, memberstatus_list);
                }

            }
        }

        @Override
        public void OnConferenceSyncState(ConferenceId conference_id, MemberStatusList
                memberstatus_list, int bots_status) {
            // Logs the list size and bots_status, which the endpoint listener receives as its
            // source argument.
            LogUtils.d(TAG, "OnConferenceSyncState >>>>> conference_id : " + RtcUtils.safeToString(conference_id)
                    + " , memberstatus_list : " + memberstatus_list.size() + " , source : " + bots_status);
            if (isSingleMode){
                if (mEndpointCallback != null) {
                    mEndpointCallback.onConferenceSyncState(conference_id, memberstatus_list, bots_status);
                }
            }else{
                if (observer != null) {
                    observer.OnConferenceSyncState(conference_id, memberstatus_list, bots_status);
                }
            }
        }



        /**
         * Invite failures are logged only, unlike cancellations below, which are routed.
         */
        @Override
        public void OnConferenceInviteFailure(ConferenceId conference_id,
                                              ConferenceMember member, int error_no) {
            LogUtils.d(TAG, "OnConferenceInviteFailure");
        }

        @Override
        public void OnConferenceInviteCancel(ConferenceId conference_id,
                                             int reason, String description) {
            LogUtils.d(TAG, "OnConferenceInviteCancel");
            // The reason code and description pass unchanged to whichever side the mode selects.
            if (isSingleMode){
                if(mEndpointCallback != null){
                    mEndpointCallback.onConferenceInviteCancel(conference_id, reason, description);
                }
            }else{
                if(observer != null){
                    observer.onConferenceInviteCancel(conference_id, reason, description);
                }

            }
        }

        @Override
        public void OnConferenceInvite(InviteInfo invite_info) {
            // Logs the caller, conference, media type, current mode and both busy flags, which
            // together decide the branch below.
            LogUtils.i(TAG, String.format(Locale.getDefault(), "receive inviting from=%s id=%s, mediaType=%s, isSingleMode=%s, isStateBusy=%s, isRoomStateBusy=%s",
                    RtcUtils.safeToString(invite_info.getFrom()),
                    RtcUtils.safeToString(invite_info.getConference_id()),
                    invite_info.getMedia_type().toString(), isSingleMode, JDRtcSdk.isStateBusy(), JDRtcSdk.isRoomStateBusy()));
            // While either busy check holds, the invite is forwarded under the existing mode, so
            // routing for the current call is left unchanged.
            if (JDRtcSdk.isStateBusy() || JDRtcSdk.isRoomStateBusy()){
                if (isSingleMode){
                    if(mEndpointCallback != null){
                        mEndpointCallback.onConferenceInvite(invite_info);
                    }
                }else{
                    if(observer != null){
                        observer.onConferenceInvite(invite_info);
                    }
                }
            }else{
                //判断是否多人变更为单人
                isSingleMode = (invite_info.getConference_type() != ConferenceType.kConferenceJDHealthMulti);
                // With the flag just recomputed from the invite's type, the idle device hands the
                // invite to the matching side. Example: an idle invite of type
                // kConferenceJDHealthMulti sets isSingleMode to false, so the observer receives it
                // and every later routed event, video included; any other type sets it to true.
                if (isSingleMode){
                    if(mEndpointCallback != null){
                        mEndpointCallback.onConferenceInvite(invite_info);
                    }
                }else{
                    if(observer != null){
                        observer.onConferenceInvite(invite_info);
                    }
                }
            }
        }

        @Override
        public void OnConferenceJoined(ConferenceId conference_id) {
            // Joins and leaves are logged at info level with the conference id, then routed by
            // mode.
            LogUtils.i(TAG, String.format(Locale.getDefault(), "join conference id=%s", RtcUtils.safeToString(conference_id)));
            if (isSingleMode){
                if(mEndpointCallback != null){
                    mEndpointCallback.onConferenceJoined(conference_id);
                }
            }else{
                if(observer != null){
                    observer.OnConferenceJoined(conference_id);
                }
            }
        }

        @Override
        public void OnConferenceLeaved(ConferenceId conference_id, int reason, String description) {
            LogUtils.i(TAG, String.format(Locale.getDefault(), "leave conference id=%s reason[code=%d, desc=%s]",
                    RtcUtils.safeToString(conference_id), reason, description));
            if (isSingleMode){
                if(mEndpointCallback != null){
                    mEndpointCallback.onConferenceLeaved(conference_id, reason, description);
                }
            }else{
                if(observer != null){
                    observer.OnConferenceLeaved(conference_id, reason, description);
                }
            }
        }

        @Override
        public void OnSignalConnected() {
            LogUtils.i(TAG, "connect signal server success!");
            // Signal connection state ignores isSingleMode: only the endpoint listener hears it,
            // so an observer alone never learns of connect or disconnect.
            if(mEndpointCallback != null){
                mEndpointCallback.onSignalConnected();
            }
        }

        @Override
        public void OnSignalDisconnected() {
            LogUtils.i(TAG, "disconnect from signal server");
            if(mEndpointCallback != null){
                mEndpointCallback.onSignalDisconnected();
            }

        }

        @Override
        public void OnRegisterFailureWithInfo(int error_no, String
                description) {
            LogUtils.i(TAG, String.format(Locale.getDefault(), "register failed[code=%d, desc=%s]!", error_no, description));
            // Register results likewise bypass the mode check and go only to the endpoint
            // listener.
            if(mEndpointCallback != null){
                mEndpointCallback.onRegisterFailureWithInfo(error_no, description);
            }

        }

        @Override
        public void OnRegisterSuccess() {
            LogUtils.i(TAG, "register success!");
            if(mEndpointCallback != null){
                mEndpointCallback.onRegisterSuccess();
            }

        }

        @Override
        public void OnMsgFromPeer_Message(ConferenceMember srcUser, String message) {
            // Peer messages are routed by mode without any log line.
            if (isSingleMode){
                if(mEndpointCallback != null){
                    mEndpointCallback.OnMsgFromPeer_Message(srcUser, message);
                }
            }else{
                if(observer != null){
                    observer.OnMsgFromPeer_Message(srcUser, message);
                }
            }
        }

        @Override
        public void OnMsgToSrv_Notify_Result(boolean result, KeyValuePairList list, String ack, String info) {
            // Calls the base implementation first, then forwards only in single-call mode; in
            // multi-party mode the observer never sees send results.
            super.OnMsgToSrv_Notify_Result(result, list, ack, info);
            if (isSingleMode && (mEndpointCallback != null)) {
                mEndpointCallback.OnMsgToSrv_Notify_Result(result, list, ack, info);
            }
        }
    }

    /**
     * Adapter for the engine's video media callbacks, with the same mode check as AudioCallback,
     * but its single-call target is the video listener, not the endpoint listener.
     */
    public class VideoCallback extends VideoMediaCallBackInterface {
        private VideoCallback() {
        }

        @Override
        public void OnMediaVideoJoined(int conference_number) {
            // conference_number is logged under the label confId and forwarded unchanged.
            LogUtils.i(TAG, String.format(Locale.getDefault(), "video join confId=%d", conference_number));
            if (isSingleMode){
                if(mVideoMediaCallback != null){
                    mVideoMediaCallback.onMediaVideoJoined(conference_number);
                }
            }else{
                if(observer != null){
                    observer.OnMediaVideoJoined(conference_number);
                }
            }
        }

        @Override
        public void OnMediaVideoLeaved(int conference_number, int leave_reason) {
            // The leave reason is passed through as-is; no code is interpreted here.
            LogUtils.i(TAG, String.format(Locale.getDefault(), "video leave confId=%d, code=%d", conference_number, leave_reason));
            if (isSingleMode){
                if(mVideoMediaCallback != null){
                    mVideoMediaCallback.onMediaVideoLeaved(conference_number, leave_reason);
                }
            }else{
                if(observer != null){
                    observer.onMediaVideoLeaved(conference_number, leave_reason);
                }
            }
        }

        @Override
        public void OnMediaVideoMyShare(boolean is_local, int desk_vid) {
            // Logs the is_local flag under the label enable.
            LogUtils.i(TAG, String.format(Locale.getDefault(), "video share vid=%d enable=%s", desk_vid, is_local?"true":"false"));
            if (isSingleMode){
                if(mVideoMediaCallback != null){
                    mVideoMediaCallback.onMediaVideoMyShare(is_local, desk_vid);
                }
            }else{
                if(observer != null){
                    observer.onMediaVideoMyShare(is_local, desk_vid);
                }
            }
        }

        @Override
        public void OnVideoSourceAdded(int desk_vid, long peer_vid) {
            // The first argument, desk_vid, is logged as confId; both ids are forwarded unchanged.
            LogUtils.i(TAG, String.format(Locale.getDefault(), "on peer view confId=%d, vid=%d", desk_vid, peer_vid));
            if (isSingleMode){
                if(mVideoMediaCallback != null){
                    mVideoMediaCallback.onVideoSourceAdded(desk_vid, peer_vid);
                }
            }else{
                if(observer != null){
                    observer.OnVideoSourceAdded(desk_vid, peer_vid);
                }
            }
        }

        @Override
        public void OnVideoSourceRemoving(int desk_vid, long peer_vid) {
            LogUtils.i(TAG, String.format(Locale.getDefault(), "stop view video confId=%d, vid=%d", desk_vid, peer_vid));
            if (isSingleMode){
                if(mVideoMediaCallback != null){
                    mVideoMediaCallback.onVideoSourceRemoving(desk_vid, peer_vid);
                }
            }else{
                if(observer != null){
                    observer.OnVideoSourceRemoving(desk_vid, peer_vid);
                }
            }
        }
    }
}
